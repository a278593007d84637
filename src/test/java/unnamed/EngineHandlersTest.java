/*
 * Starts BridgeActivity and checks, through DartSide calls on the bridge's channels, that platform
 * calls change orientation, system bars and bar colors, that text input, localization and
 * process-text calls reach Android, and that platform views are created, moved, resized, touched,
 * focused and disposed. It then checks the typeface callback and the flow operators built from
 * PlatformChannelHandler, which are driven directly rather than through the bridge. Each test gets
 * its own activity and DartSide from start().
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.alvivan.AppHolder;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The engine's platform, text, platform-view and font handlers from the program's start, and the flows. */
@RunWith(RobolectricTestRunner.class)
public class EngineHandlersTest {
    private Activity activity;
    private DartSide dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
        dart = new DartSide(AppHolder.bridge);
    }

    /**
     * flutter/platform is called with ChannelCodec, whose messages decode to JSONObject, not with
     * the standard codec.
     */
    private Object chrome(String method, Object args) {
        return dart.call("flutter/platform", ChannelCodec.instance, method, args);
    }

    /**
     * Builds a map from alternating keys and values; keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void systemChromeAppliesToTheWindow() {
        View decor = activity.getWindow().getDecorView();
        chrome("SystemChrome.setPreferredOrientations", Arrays.asList("DeviceOrientation.landscapeLeft"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Layout stable, fullscreen and hide navigation (1792), hide navigation (2); the top bar shows.
        chrome("SystemChrome.setEnabledSystemUIOverlays", Arrays.asList("SystemUiOverlay.top"));
        assertEquals(1792 | 2, decor.getSystemUiVisibility());
        // The immersive mode adds FULLSCREEN and IMMERSIVE_STICKY while the overlay bits from the
        // previous call stay set.
        chrome("SystemChrome.setEnabledSystemUIMode", "SystemUiMode.immersiveSticky");
        assertEquals(1792 | 2 | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
        chrome("SystemChrome.setSystemUIOverlayStyle", map("statusBarColor", 0xFF112233,
                "statusBarIconBrightness", "Brightness.dark", "systemNavigationBarIconBrightness", "Brightness.dark"));
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
        int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // Dark icon brightness for both bars sets the LIGHT status and navigation bar flags, which
        // ask Android for dark icons.
        assertEquals(light, decor.getSystemUiVisibility() & light);
        // An unknown orientation answers an error envelope with code error, which DartSide turns
        // into this IllegalStateException message.
        assertEquals("error: No such DeviceOrientation: DeviceOrientation.sideways", assertThrows(IllegalStateException.class,
                () -> chrome("SystemChrome.setPreferredOrientations", Arrays.asList("DeviceOrientation.sideways"))).getMessage());
        // A method the platform handler does not answer gets an empty reply, seen as
        // NOT_IMPLEMENTED.
        assertEquals(DartSide.NOT_IMPLEMENTED, chrome("Clipboard.getData", null));
    }

    @Test
    public void absentOverlayStyleKeysChangeNothing() {
        // The second style names only the status bar color, so the navigation color and
        // light-navigation flag from the first call must survive, and no light-status flag
        // appears.
        chrome("SystemChrome.setSystemUIOverlayStyle", map("systemNavigationBarColor", 0xFF000001,
                "systemNavigationBarIconBrightness", "Brightness.dark"));
        chrome("SystemChrome.setSystemUIOverlayStyle", map("statusBarColor", 0xFF000002));
        assertEquals(0xFF000001, activity.getWindow().getNavigationBarColor());
        assertEquals(0xFF000002, activity.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void textInputShowAndHide() {
        InputMethodManager manager = activity.getSystemService(InputMethodManager.class);
        dart.call("flutter/textinput", ChannelCodec.instance, "TextInput.show", null);
        assertTrue(shadowOf(manager).isSoftInputVisible());
        dart.call("flutter/textinput", ChannelCodec.instance, "TextInput.hide", null);
        assertFalse(shadowOf(manager).isSoftInputVisible());
        // buildEditingState is static, and the text passes through unchanged with selection 1 to
        // 2.
        assertEquals("ab", PlatformChannelHandler.buildEditingState("ab", 1, 2, -1, -1).get("text"));
    }

    @Test
    public void stringResourcesAndTextActions() {
        String call = "Localization.getStringResource";
        assertEquals("Alvivan", dart.call("flutter/localization", ChannelCodec.instance, call, map("key", "app_name")));
        // A locale is accepted and here yields the same string; an unknown key answers null.
        assertEquals("Alvivan", dart.call("flutter/localization", ChannelCodec.instance, call,
                map("key", "app_name", "locale", "fr_FR")));
        assertNull(dart.call("flutter/localization", ChannelCodec.instance, call, map("key", "missing")));

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.alvivan";
        info.activityInfo.name = "app.alvivan.Translate";
        info.nonLocalizedLabel = "Translate";
        // Registers one text-processing activity for the text/plain PROCESS_TEXT intent; the query
        // answers a map of activity name to label.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), info);
        assertEquals(map("app.alvivan.Translate", "Translate"),
                dart.call("flutter/processtext", "ProcessText.queryTextActions", null));
    }

    @Test
    public void platformViews() {
        AppHolder.bridge.registry.add(new ExampleViewPlugin(), activity, AppHolder.bridge);
        String channel = "flutter/platform_views";
        // With the plugin's factory registered, a non-hybrid create with a width answers texture
        // id 0.
        assertEquals(0L, dart.call(channel, "create", map("id", 1, "viewType", "example/label", "direction", 0, "width", 100.0)));
        // Reaches the platform-views delegate through the handler registered for the channel; its
        // first and second controllers are what the rest of the test inspects.
        PlatformChannelHandler delegate = ((PlatformViewsCallHandler) ((PlatformChannelHandler)
                AppHolder.bridge.handlers.get(channel)).first).delegate;
        HostController host = ((CompositionViewController) delegate.second).host;
        View view = host.views.get(1);
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        // offset places the view by margins, so left 20 becomes leftMargin 20.
        dart.call(channel, "offset", map("id", 1, "top", 10.0, "left", 20.0));
        assertEquals(20, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
        // resize answers the new size and sets the layout params, 40.0 becoming height 40 here.
        assertEquals(map("width", 30.0, "height", 40.0), dart.call(channel, "resize", map("id", 1, "width", 30.0, "height", 40.0)));
        assertEquals(40, view.getLayoutParams().height);
        dart.call(channel, "setDirection", map("id", 1, "direction", View.LAYOUT_DIRECTION_RTL));
        assertEquals(View.LAYOUT_DIRECTION_RTL, view.getRawLayoutDirection());
        List<MotionEvent> touches = new ArrayList<>();
        view.setOnTouchListener((v, event) -> touches.add(event));
        // The touch call is one flat list starting with view id 1; the 5.0 in the pointer
        // coordinates list must come out as the dispatched event's x.
        dart.call(channel, "touch", Arrays.asList(1, 0, 0, MotionEvent.ACTION_DOWN, 1, Arrays.asList(Arrays.asList(0, 1)),
                Arrays.asList(Arrays.asList(0.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 5.0, 6.0)), 0, 0, 1.0, 1.0, 0, 0, 4098, 0, 0));
        assertEquals(5f, touches.get(0).getX(), 0);
        // The view must hold focus first, or clearFocus would give the listener no change to
        // record.
        view.setFocusable(true);
        view.requestFocus();
        List<Boolean> focus = new ArrayList<>();
        view.setOnFocusChangeListener((v, has) -> focus.add(has));
        dart.call(channel, "clearFocus", 1);
        assertEquals(false, focus.get(0));
        dart.call(channel, "synchronizeToNativeViewHierarchy", true);
        // synchronizeToNativeViewHierarchy is routed to the legacy controller, delegate.first.
        assertTrue(((LegacyViewController) delegate.first).syncToNativeHierarchy);
        dart.call(channel, "dispose", map("id", 1));
        // dispose detaches the view; a second dispose of the same id and a create with an
        // unregistered view type both answer errors.
        assertNull(view.getParent());
        assertThrows(IllegalStateException.class, () -> dart.call(channel, "dispose", map("id", 1)));
        assertThrows(IllegalStateException.class, () -> dart.call(channel, "create", map("id", 2, "viewType", "none", "direction", 0)));
        // Hybrid views, and with surface control the composition controller, answer no texture id.
        assertNull(dart.call(channel, "create", map("id", 2, "viewType", "example/label", "direction", 0, "hybrid", true)));
        ((CompositionViewController) delegate.second).flutterJni.surfaceControlEnabled = true;
        assertNull(dart.call(channel, "create", map("id", 3, "viewType", "example/label", "direction", 0)));
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        io.flutter.view.AccessibilityBridge bridge = new io.flutter.view.AccessibilityBridge();
        // Attaching accessibility reaches the composition controller, and detaching clears it on
        // the legacy controller too, so both controllers follow the delegate.
        delegate.attachAccessibility(bridge);
        assertSame(bridge, ((CompositionViewController) delegate.second).accessibility.bridge);
        delegate.detachAccessibility();
        assertNull(((LegacyViewController) delegate.first).accessibility.bridge);
    }

    /**
     * Native graphics mode lets getWeight and isItalic reflect the typeface that was applied.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typefaceReachesItsTextViewAndFailureIsReported() {
        TextView text = new TextView(activity);
        activity.setContentView(text);
        // Results reach the TextView through the main looper, so nothing is checked until it is
        // idled; the applier was given weight 700 and style 2, Typeface.ITALIC.
        PlatformChannelHandler fonts = new PlatformChannelHandler(new InputCallback(15,
                new TypefaceApplier(new FontHost(text), 700, 2)), new CallbackExecutor(), 15, false);
        fonts.applyTypeface(new TypefaceResult(Typeface.SANS_SERIF, 0));
        // A null typeface with reason -3 is not applied; it is logged under the InputCallback tag
        // with the reason at the end.
        fonts.applyTypeface(new TypefaceResult(null, -3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(700, text.getTypeface().getWeight());
        assertTrue(text.getTypeface().isItalic());
        assertTrue(ShadowLog.getLogsForTag("InputCallback").get(0).msg.endsWith("-3"));
    }

    /**
     * A completion with the empty coroutine context, passed to collect as the continuation; the
     * flows here finish without suspending, so collect returns with all values gathered.
     */
    private static final CoroutineFragmentsTest.Completion COMPLETION =
            new CoroutineFragmentsTest.Completion(EmptyCoroutineContext.INSTANCE);

    /** onStart emitting 1, 2 before the upstream's 3, 4, 5. */
    private static PlatformChannelHandler numbers() {
        // The loop emits 3 and 4, and the last emit's result is returned, so whatever that emit
        // answers is what the upstream answers.
        ValueFlow upstream = (collector, k) -> {
            for (int i = 3; i < 5; i++) collector.emit(i, k);
            return collector.emit(5, k);
        };
        return new PlatformChannelHandler((StartAction) (collector, k) -> {
            collector.emit(1, k);
            return collector.emit(2, k);
        }, upstream, 5, false);
    }

    private static List<Object> collect(PlatformChannelHandler flow) {
        List<Object> values = new ArrayList<>();
        // The CollectorAdapter wraps the list's add, so values land in emission order.
        flow.collect(new CollectorAdapter(0, (ValueConsumer) values::add), COMPLETION);
        return values;
    }

    @Test
    public void flowsStartTransformAndTakeWhile() {
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), collect(numbers()));
        // state.value starts as null, read as 0, so the sums run 1, 3, 6, 10, 15.
        TransformFunction runningSum = (state, collector, value, k) -> {
            state.value = (state.value == null ? 0 : (Integer) state.value) + (Integer) value;
            return collector.emit(state.value, k);
        };
        assertEquals(Arrays.asList(1, 3, 6, 10, 15), collect(new PlatformChannelHandler(numbers(), runningSum, 6, false)));
    }

    @Test
    public void takeWhileStopsAtTheFirstFalseAndRethrowsAnotherAbort() {
        // The take-while stops at the first value failing the predicate, 3, so only 1 and 2
        // arrive.
        PlatformChannelHandler notThree = new PlatformChannelHandler(numbers(), (ContinuePredicate) (v, k) -> !v.equals(3), 13, false);
        assertEquals(Arrays.asList(1, 2), collect(notThree));
        // first(): the downstream's own abort passes through the take-while to its owner.
        ValueHolder holder = new ValueHolder();
        // This collector keeps the first value, 1, then aborts with an AbortCollectionException it
        // owns; the take-while must rethrow it unchanged since the abort is not its own.
        CollectorAdapter first = new CollectorAdapter(2, holder);
        assertSame(first, assertThrows(AbortCollectionException.class, () -> notThree.collect(first, COMPLETION)).owner);
        assertEquals(1, holder.value);
    }
}
