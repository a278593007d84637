package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.HashMap;
import java.util.List;

/**
 * The permission handler's request state: statuses (0 denied, 1 granted, 2 restricted, 4
 * permanently denied), and the request being asked, answered once nothing is left pending.
 */
public final class PermissionRequester {
    /** The permissions whose settings screens answer with request codes 209..214. */
    private static final int[] SPECIAL = {16, 22, 23, 24, 27, 34};
    public Activity activity;
    public int pendingCount;
    public CallbackHolder callback;
    public HashMap<Integer, Integer> results = new HashMap<>();
    /** Whether a rationale was due for each requested name before the request. */
    public HashMap<String, Boolean> rationales = new HashMap<>();

    public int checkPermissionStatus(int permission) {
        List<String> names = PermissionUtils.getManifestNames(activity, permission);
        if (names == null) {
            // No Android counterpart: nothing to grant.
            return 1;
        }
        if (names.isEmpty()) {
            return permission == 22 && Build.VERSION.SDK_INT < 30 ? 2 : 0;
        }
        for (int special : SPECIAL) {
            if (special == permission) {
                return specialStatus(permission);
            }
        }
        if (permission == 17 && Build.VERSION.SDK_INT < 33) {
            return activity.getSystemService(NotificationManager.class).areNotificationsEnabled() ? 1 : 0;
        }
        for (String name : names) {
            if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
        }
        return 1;
    }

    /** Opens the settings screen of action for this package; its result comes with requestCode. */
    public void launchSpecialPermission(String action, int requestCode) {
        Intent intent = new Intent(action);
        // The notification policy screen is not one per package.
        if (!action.equals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)) {
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivityForResult(intent, requestCode);
        pendingCount++;
    }

    public boolean calendarPermissionsDeclared() {
        return PermissionUtils.getManifestNames(activity, 0).size() == 2;
    }

    /** The system's answer to a request (code 24): each name's status goes to the codes it stands for. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 24 || callback == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            String name = permissions[i];
            // Denied with a rationale due before and none now: the user said not to ask again.
            int status = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1
                    : Boolean.TRUE.equals(rationales.get(name)) && !RationaleHelper.shouldShowRationale(activity, name) ? 4 : 0;
            for (int code : PermissionUtils.codesOf(name)) {
                Integer known = results.get(code);
                // A code with several names is granted only when all of them are.
                if (known == null || known == 1) {
                    results.put(code, status);
                }
            }
        }
        pendingCount -= permissions.length;
        answerWhenDone();
    }

    /** A special permission's settings screen has closed: its status is read again. */
    public void onActivityResult(int requestCode) {
        if (requestCode < 209 || requestCode > 214 || callback == null) {
            return;
        }
        int permission = SPECIAL[requestCode - 209];
        results.put(permission, specialStatus(permission));
        pendingCount--;
        answerWhenDone();
    }

    private void answerWhenDone() {
        if (pendingCount == 0) {
            CallbackHolder answered = callback;
            callback = null;
            answered.reply(results);
        }
    }

    private int specialStatus(int permission) {
        boolean granted;
        switch (permission) {
            case 16:
                granted = activity.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(activity.getPackageName());
                break;
            case 22:
                granted = Environment.isExternalStorageManager();
                break;
            case 23:
                granted = Settings.canDrawOverlays(activity);
                break;
            case 24:
                granted = Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls();
                break;
            case 27:
                granted = activity.getSystemService(NotificationManager.class).isNotificationPolicyAccessGranted();
                break;
            default:
                granted = Build.VERSION.SDK_INT < 31 || activity.getSystemService(AlarmManager.class).canScheduleExactAlarms();
        }
        return granted ? 1 : 0;
    }
}
