package unnamed;

import android.app.Activity;

/** Whether the system would show the user a rationale before asking for a permission again. */
public final class RationaleHelper {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
