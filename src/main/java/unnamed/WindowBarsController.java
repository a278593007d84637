package unnamed;

import android.view.View;
import android.view.Window;

public final class WindowBarsController extends WindowBarsControllerBase {

    public WindowBarsController(Window window) {
        super(window);
    }

    // 切换浅色导航栏外观
    @Override
    public final void setLightNavigationBars(boolean light) {
        Window w = this.window;
        if (light) {
            // The light path also changes two window flags. The dark path only clears bit 16 and
            // leaves the window flags as they are.
            w.clearFlags(134217728);
            w.addFlags(Integer.MIN_VALUE);
            View decorView = w.getDecorView();
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() | 16);
        } else {
            View decorView = w.getDecorView();
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() & ~16);
        }
    }
}
