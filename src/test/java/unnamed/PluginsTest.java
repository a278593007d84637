/*
 * Drives the permission handler and the shared-preferences API through the bridge channels a
 * started BridgeActivity registers, with Robolectric shadows setting granted permissions,
 * rationale flags, system services and the manifest. Immediate answers come through DartSide.call;
 * requests that wait on the activity go through request(), whose replies collect in replies once
 * onRequestPermissionsResult or onActivityResult is called. Preference calls are messages whose
 * replies are lists: one value on success, or an error list whose first element is the exception's
 * class name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import app.alvivan.AppHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Permissions and shared preferences through the channels the activity registers, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private static final String PERMISSIONS = "flutter.baseflow.com/permissions/methods";
    private static final String PREFS = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.";
    private static final String AUDIO = "android.permission.READ_MEDIA_AUDIO";
    private static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";
    /**
     * Options with a null file name; they read and write app.alvivan_preferences, as
     * sharedPreferences shows.
     */
    private static final List<Object> DEFAULT_FILE = Arrays.asList(null, false);
    private BridgeActivity activity;
    private DartSide dart;
    /**
     * Decoded envelopes of requests sent by request(), in the order their replies arrive.
     */
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
        dart = new DartSide(AppHolder.bridge);
    }

    private Object permissions(String method, Object arguments) {
        return dart.call(PERMISSIONS, method, arguments);
    }

    /** A request whose answer may come later: it lands in replies. */
    private void request(Integer... codes) {
        MethodCodec codec = StandardCodecHolder.instance;
        ByteBuffer call = codec.encodeMethodCall(new PlatformChannelHandler("requestPermissions", Arrays.asList(codes), 0, false));
        // Unlike DartSide.call this neither waits nor idles the looper, so a request needing the
        // activity's result stays pending; the reply buffer is flipped before decoding.
        AppHolder.bridge.receive(PERMISSIONS, (ByteBuffer) call.flip(), reply -> replies.add(codec.decodeEnvelope((ByteBuffer) reply.flip())));
    }

    private static Map<Integer, Integer> statuses(int... codeStatus) {
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < codeStatus.length; i += 2) map.put(codeStatus[i], codeStatus[i + 1]);
        return map;
    }

    /** Adds names to what the manifest declares. */
    private void declare(String... names) {
        // Edits the package info Robolectric holds, so later permission checks see the added
        // names.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        List<String> all = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        all.addAll(Arrays.asList(names));
        info.requestedPermissions = all.toArray(new String[0]);
    }

    private Object pref(String method, Object... arguments) {
        // The arguments go as one list, and the reply is the decoded message, itself a list.
        return dart.message(PREFS + method, StandardCodecHolder.instance, Arrays.asList(arguments));
    }

    @Test
    public void permissionHandler() {
        // Code 33 reads 0 until READ_MEDIA_AUDIO is granted below, then 1.
        assertEquals(0, permissions("checkPermissionStatus", 33));
        assertEquals(0, permissions("checkPermissionStatus", 1)); // camera: not declared
        assertEquals(1, permissions("checkPermissionStatus", 6)); // mediaLibrary: nothing on Android
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        assertEquals(1, permissions("checkPermissionStatus", 33));

        shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // Service status follows the location switch, 0 when off and 1 when on; without the
        // telephony feature code 8 answers 2.
        assertEquals(0, permissions("checkServiceStatus", 3));
        shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(true);
        assertEquals(1, permissions("checkServiceStatus", 5));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertEquals(2, permissions("checkServiceStatus", 8));

        assertEquals(false, permissions("shouldShowRequestPermissionRationale", 30));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CONNECT, true);
        // Code 30 reads the rationale flag set for BLUETOOTH_CONNECT; code 1 still answers false.
        assertEquals(true, permissions("shouldShowRequestPermissionRationale", 30));
        assertEquals(false, permissions("shouldShowRequestPermissionRationale", 1));

        // Granted: answered at once, nothing asked.
        assertEquals(statuses(33, 1), permissions("requestPermissions", Arrays.asList(33)));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        // Not granted: asked with code 24, answered after the activity's result.
        request(30, 17);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both missing permissions go in one request with code 24, and no reply is sent until its
        // result arrives.
        assertEquals(24, asked.requestCode);
        assertEquals(Arrays.asList(CONNECT, "android.permission.POST_NOTIFICATIONS"), Arrays.asList(asked.requestedPermissions));
        assertTrue(replies.isEmpty());
        // Android's result 0 is granted and -1 denied, so 30 becomes status 1 and 17 becomes 0.
        activity.onRequestPermissionsResult(24, asked.requestedPermissions, new int[]{0, -1});
        assertEquals(Collections.singletonList(statuses(30, 1, 17, 0)), replies);

        assertEquals(true, permissions("openAppSettings", null));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:app.alvivan", settings.getDataString());
    }

    @Test
    public void secondRequestRefusedAndPermanentDenial() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CONNECT, true);
        request(30);
        try {
            // Only one request may run at a time; the second answers an error whose code is
            // PermissionHandler.PermissionManager.
            permissions("requestPermissions", Arrays.asList(33));
            throw new AssertionError("second request answered");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("PermissionHandler.PermissionManager: A request for permissions is already running"));
        }
        // Denied, and no rationale any more where there was one: permanently denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CONNECT, false);
        // The flag went from true to false before this denial, so 30 is reported as 4.
        activity.onRequestPermissionsResult(24, new String[]{CONNECT}, new int[]{-1});
        assertEquals(Collections.singletonList(statuses(30, 4)), replies);
    }

    @Test
    public void notificationsAreNotAskedBelowApi33() {
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // SDK_INT is a static field, so it is set back to 35 in finally to keep other tests
        // unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            // Below API 33 the notification permission is never asked: with notifications
            // disabled, code 17 answers 0 at once.
            assertEquals(statuses(17, 0), permissions("requestPermissions", Arrays.asList(17)));
            assertEquals(null, shadowOf(activity).getLastRequestedPermission());
            request(30, 17);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // For 30 and 17 only BLUETOOTH_CONNECT is asked, and its single grant answers both
            // codes.
            assertEquals(Collections.singletonList(CONNECT), Arrays.asList(asked.requestedPermissions));
            activity.onRequestPermissionsResult(24, asked.requestedPermissions, new int[]{0});
            assertEquals(Collections.singletonList(statuses(30, 1, 17, 0)), replies);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void specialPermissionsGoToTheirSettingsScreens() {
        declare("android.permission.SYSTEM_ALERT_WINDOW");
        // The overlay permission is not asked through a permission request: it opens
        // MANAGE_OVERLAY_PERMISSION for result code 211 and waits.
        request(23);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(211, screen.requestCode);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", screen.intent.getAction());
        assertEquals("package:app.alvivan", screen.intent.getDataString());
        assertTrue(replies.isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        // The answer comes with the activity result for 211 and follows canDrawOverlays, set just
        // before.
        activity.onActivityResult(211, -1, null);
        assertEquals(Collections.singletonList(statuses(23, 1)), replies);
        assertEquals(1, permissions("checkPermissionStatus", 23));
    }

    @Test
    public void calendarCodes() {
        // No calendar permission is declared, so codes 0 and 37 answer 0 without asking.
        assertEquals(statuses(0, 0, 37, 0), permissions("requestPermissions", Arrays.asList(0, 37)));
        declare("android.permission.READ_CALENDAR");
        assertEquals(statuses(0, 0), permissions("requestPermissions", Arrays.asList(0))); // one of two declared
        declare("android.permission.WRITE_CALENDAR");
        request(37);
        // Code 37 asks for both calendar permissions, write first.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList("android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"), Arrays.asList(asked));
        activity.onRequestPermissionsResult(24, asked, new int[]{0, 0});
        // The two grants answer code 37 and also 0 and 36, so one result settles the codes that
        // share these permissions.
        assertEquals(Collections.singletonList(statuses(0, 1, 36, 1, 37, 1)), replies);
    }

    @Test
    public void sharedPreferences() {
        // A set answers a one-element list holding null, and each get wraps its value the same
        // way.
        assertEquals(Collections.singletonList(null), pref("setDouble", "ratio", 0.75, DEFAULT_FILE));
        assertEquals(Arrays.asList(0.75), pref("getDouble", "ratio", DEFAULT_FILE));
        SharedPreferences file = activity.getSharedPreferences("app.alvivan_preferences", Context.MODE_PRIVATE);
        // Values written straight through SharedPreferences are read by the channel, so both use
        // the same default file.
        file.edit().putBoolean("gapless", true).putLong("volume", 42L).putString("device", "DAC").apply();
        assertEquals(Arrays.asList(true), pref("getBool", "gapless", DEFAULT_FILE));
        // getInt answers a Long, 42L, for a value stored with putLong.
        assertEquals(Arrays.asList(42L), pref("getInt", "volume", DEFAULT_FILE));
        assertEquals(Arrays.asList("DAC"), pref("getString", "device", DEFAULT_FILE));
        assertEquals(Collections.singletonList(null), pref("getString", "missing", DEFAULT_FILE));
        Map<String, Object> all = new HashMap<>();
        all.put("gapless", true);
        all.put("volume", 42L);
        all.put("device", "DAC");
        all.put("ratio", 0.75);
        // A null allow list answers every key, including ratio set through the channel earlier.
        assertEquals(Arrays.asList(all), pref("getAll", null, DEFAULT_FILE));
        all.keySet().retainAll(Arrays.asList("ratio", "device"));
        // An allow list filters the keys, and a listed key that is absent, missing, is left out.
        assertEquals(Arrays.asList(all), pref("getAll", Arrays.asList("ratio", "device", "missing"), DEFAULT_FILE));
        // A file the options name; a wrong type answers an error list.
        activity.getSharedPreferences("other", Context.MODE_PRIVATE).edit().putString("device", "amp").apply();
        assertEquals(Arrays.asList("amp"), pref("getString", "device", Arrays.asList("other", false)));
        // The error list names the exception by its simple class name.
        assertEquals("ClassCastException", ((List<?>) pref("getBool", "device", DEFAULT_FILE)).get(0));
    }

    @Test
    public void intStoredByOlderVersionsAndHiddenListPrefixes() {
        activity.getSharedPreferences("app.alvivan_preferences", Context.MODE_PRIVATE).edit().putInt("count", 7).apply();
        // A value stored with putInt is widened to Long when read.
        assertEquals(Arrays.asList(7L), pref("getInt", "count", DEFAULT_FILE));
        activity.getSharedPreferences("app.alvivan_preferences", Context.MODE_PRIVATE).edit().putString("list", "[]").apply();
        // SharedPreferencesLookup's hidden prefixes: kind 3 never decodes, kind 5 is always JSON_ENCODED.
        assertEquals(Collections.singletonList(null), pref("getPlatformEncodedStringList", "list", DEFAULT_FILE));
        // getStringList answers the stored string paired with 1.
        assertEquals(Arrays.asList(Arrays.asList("[]", 1)), pref("getStringList", "list", DEFAULT_FILE));
    }
}
