package unnamed;

import android.app.Activity;

/** SHELL */
public final class RationaleHelper {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return false;
    }
}
