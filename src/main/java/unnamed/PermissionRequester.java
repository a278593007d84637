package unnamed;

import android.app.Activity;

import java.util.HashMap;

/** SHELL: the permission handler's request state. */
public final class PermissionRequester {
    public Activity activity;
    public int pendingCount;
    public CallbackHolder callback;
    public HashMap<Integer, Integer> results = new HashMap<>();
    public HashMap<String, Boolean> rationales = new HashMap<>();

    public int checkPermissionStatus(int permission) {
        return 0;
    }

    public void launchSpecialPermission(String action, int requestCode) {
    }

    public boolean calendarPermissionsDeclared() {
        return false;
    }
}
