/*
 * Wraps two calls that need API 33: disabling auto handwriting on a view, and empty
 * ResolveInfoFlags.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.view.View;

/** Calls that exist from API 33. */
public final class Api33Helper {
    public static void configureView(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0);
    }
}
