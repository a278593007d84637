/*
 * Maps the permission handler's numeric codes to Android permission names. It answers two kinds of
 * question: which of a code's names the app's manifest declares, and which codes a given name
 * belongs to. The table is filled once in the static block and is only read after that. Codes
 * 0..39 fit the table, and codes with no entry stay null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The permission handler's permission codes and the Android permission names behind them. */
public final class PermissionUtils {
    /** Android names by permission code (without "android.permission."); null: no Android counterpart. */
    private static final String[][] NAMES = new String[40][];

    static {
        // Several codes share names: 0 and 37 are identical, 3 and 5 are identical, 7 and 14 both
        // use RECORD_AUDIO, and 36 repeats WRITE_CALENDAR.
        put(0, "READ_CALENDAR", "WRITE_CALENDAR");
        put(1, "CAMERA");
        put(2, "READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS");
        put(3, "ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION");
        put(4, "ACCESS_BACKGROUND_LOCATION");
        put(5, "ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION");
        put(7, "RECORD_AUDIO");
        put(8, "READ_PHONE_STATE", "READ_PHONE_NUMBERS", "CALL_PHONE", "READ_CALL_LOG", "WRITE_CALL_LOG",
                "ADD_VOICEMAIL", "USE_SIP", "ANSWER_PHONE_CALLS");
        put(9, "READ_MEDIA_IMAGES");
        put(12, "BODY_SENSORS");
        put(13, "SEND_SMS", "RECEIVE_SMS", "READ_SMS", "RECEIVE_WAP_PUSH", "RECEIVE_MMS");
        put(14, "RECORD_AUDIO");
        put(15, "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        put(16, "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        put(17, "POST_NOTIFICATIONS");
        put(18, "ACCESS_MEDIA_LOCATION");
        put(19, "ACTIVITY_RECOGNITION");
        put(21, "BLUETOOTH");
        put(22, "MANAGE_EXTERNAL_STORAGE");
        put(23, "SYSTEM_ALERT_WINDOW");
        put(24, "REQUEST_INSTALL_PACKAGES");
        put(27, "ACCESS_NOTIFICATION_POLICY");
        put(28, "BLUETOOTH_SCAN");
        put(29, "BLUETOOTH_ADVERTISE");
        put(30, "BLUETOOTH_CONNECT");
        put(31, "NEARBY_WIFI_DEVICES");
        put(32, "READ_MEDIA_VIDEO");
        put(33, "READ_MEDIA_AUDIO");
        put(34, "SCHEDULE_EXACT_ALARM");
        put(35, "BODY_SENSORS_BACKGROUND");
        put(36, "WRITE_CALENDAR");
        put(37, "READ_CALENDAR", "WRITE_CALENDAR");
    }

    private static void put(int code, String... names) {
        // The varargs array is stored first and then prefixed in place, so the stored entries
        // carry the prefix; put(1, "CAMERA") leaves {"android.permission.CAMERA"}.
        NAMES[code] = names;
        for (int i = 0; i < names.length; i++) {
            names[i] = "android.permission." + names[i];
        }
    }

    /**
     * The code's Android names that the manifest declares: null for a code with no Android
     * counterpart, empty when none is declared (manageExternalStorage has none before API 30).
     */
    public static List<String> getManifestNames(Context context, int permission) {
        // Codes out of range and gaps in the table, such as 6 or 10, give null instead of
        // throwing, and PermissionRequester reports null as granted.
        if (permission < 0 || permission >= NAMES.length || NAMES[permission] == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        // This check comes before the manifest is read, so code 22 below API 30 is empty whatever
        // is declared; PermissionRequester turns that into status 2.
        if (permission == 22 && Build.VERSION.SDK_INT < 30) {
            return names;
        }
        // The manifest's requested permissions are fetched again on every call.
        List<String> declared = declared(context);
        for (String name : NAMES[permission]) {
            // Results keep the table's order, not the manifest's; for code 0 with only
            // WRITE_CALENDAR declared the list has one name, so calendarPermissionsDeclared
            // returns false.
            if (declared.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /** The codes whose Android names include name. */
    static List<Integer> codesOf(String name) {
        List<Integer> codes = new ArrayList<>();
        for (int code = 0; code < NAMES.length; code++) {
            // The scan covers the whole table, so one name can yield several codes: WRITE_CALENDAR
            // gives [0, 36, 37] and ACCESS_COARSE_LOCATION gives [3, 5].
            if (NAMES[code] != null && Arrays.asList(NAMES[code]).contains(name)) {
                codes.add(code);
            }
        }
        return codes;
    }

    private static List<String> declared(Context context) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // A manifest with no permissions and a failed package lookup both give an empty list,
            // so every code with names then returns empty.
            return requested == null ? new ArrayList<>() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }
}
