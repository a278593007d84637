/*
 * Tests small Android and coroutine pieces on Robolectric: inset comparison, light navigation
 * bars, audio attributes, search view listeners, and PreHandlerExceptionHandler. Each test builds
 * its own objects and checks them at once. The one piece of global state touched is the current
 * thread's uncaught-exception handler, which the last test swaps and puts back.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.widget.SearchView;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Android library fragments and PreHandlerExceptionHandler, on Robolectric's SDK 35. */
@RunWith(RobolectricTestRunner.class)
public class AndroidFragmentsTest {
    /**
     * Builds real platform insets with only a status-bar top inset, so two results differ only by
     * that height.
     */
    private static WindowInsets statusBar(int top) {
        return new WindowInsets.Builder().setInsets(WindowInsets.Type.statusBars(), Insets.of(0, top, 0, 0)).build();
    }

    @Test
    public void windowInsetsCompatPicksSdk35AndComparesInsets() {
        // On SDK 35, toWindowInsetsCompat must pick the Impl35 implementation. Equality must
        // follow inset values, not identity: two 24 px wrappers are equal, and 24 against 48 px
        // are not.
        WindowInsetsCompat compat = WindowInsetsCompat.toWindowInsetsCompat(statusBar(24));
        assertTrue(compat.impl instanceof Impl35);
        assertEquals(compat, new WindowInsetsCompat(statusBar(24)));
        assertNotEquals(compat, new WindowInsetsCompat(statusBar(48)));
        // Two no-argument wrappers must be equal and hash alike, so hashing agrees with equals
        // even with no insets behind them.
        assertEquals(new WindowInsetsCompat(), new WindowInsetsCompat());
        assertEquals(new WindowInsetsCompat().hashCode(), new WindowInsetsCompat().hashCode());
        assertNotEquals(new WindowInsetsCompat().impl, new ImplBase(null, statusBar(24)));
    }

    @Test
    public void lightNavigationBars() {
        // A fully set-up activity is needed for a real window with a decor view whose system UI
        // flags can be read back.
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // Translucent navigation is set first so the test can prove that turning on light bars
        // clears it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        WindowBarsController controller = new WindowBarsController(window);
        controller.setLightNavigationBars(true);
        int flags = window.getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 16 is View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR. Turning the setting on must raise that
        // bit, turning it off must clear it, and other bits are masked out.
        assertEquals(16, window.getDecorView().getSystemUiVisibility() & 16);
        controller.setLightNavigationBars(false);
        assertEquals(0, window.getDecorView().getSystemUiVisibility() & 16);
    }

    @Test
    public void audioAttributesWithUsage() {
        // The constructor's usage must reach the built attributes, and setUsageDirect must replace
        // it and return the builder so build can be chained.
        AudioAttributesBuilderBase builder = new AudioAttributesBuilderApi26(AudioAttributes.USAGE_GAME);
        assertEquals(AudioAttributes.USAGE_GAME, ((AudioAttributes) builder.build().getAudioAttributes()).getUsage());
        AudioAttributes media = (AudioAttributes) builder.setUsageDirect(AudioAttributes.USAGE_MEDIA).build().getAudioAttributes();
        assertEquals(AudioAttributes.USAGE_MEDIA, media.getUsage());
    }

    @Test
    public void searchViewListeners() {
        Context context = RuntimeEnvironment.getApplication();
        SearchView search = new SearchView(context);
        List<Object> seen = new ArrayList<>();
        // Both listeners record into one list, so the order of calls is checked along with the
        // values.
        search.listener = query -> seen.add(query);
        search.mOnQueryTextFocusChangeListener = (view, focused) -> seen.addAll(Arrays.asList(view, focused));
        search.query = "dac";
        // An IME search action must hand the current query to the query listener and report the
        // action as handled.
        assertTrue(new SearchEditorActionListener(search).onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null));
        // The focus listener is given a fresh View but must report the SearchView itself, followed
        // by the focus flag.
        new SearchViewFocusListener(search).onFocusChange(new View(context), true);
        assertEquals(Arrays.asList("dac", search, true), seen);
    }

    @Test
    public void preHandlerDoesNothingOnSdk35() throws Exception {
        PreHandlerExceptionHandler handler = new PreHandlerExceptionHandler();
        // The handler must register under the standard CoroutineExceptionHandler key, or kotlinx
        // would not find it in a context.
        assertSame(CoroutineExceptionHandler.Key, handler.getKey());
        handler.handleException(new IllegalStateException("dropped"));
        List<Throwable> uncaught = new ArrayList<>();
        // The previous handler is kept so it can be restored before the assertion, even though the
        // test swaps in a collector.
        Thread.UncaughtExceptionHandler old = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        CoroutineExceptionHandlerKt.handleCoroutineException(handler, new IllegalStateException("dropped too"));
        Thread.currentThread().setUncaughtExceptionHandler(old);
        assertEquals(List.of(), uncaught); // kotlinx found this element's handler, not the thread's
    }
}
