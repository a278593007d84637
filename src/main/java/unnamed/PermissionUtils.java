package unnamed;

import android.content.Context;

import java.util.List;

/** SHELL */
public final class PermissionUtils {
    public static List<String> getManifestNames(Context context, int permission) {
        return null;
    }
}
