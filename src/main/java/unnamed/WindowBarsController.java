package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowBarsController extends WindowBarsControllerBase {

    public WindowBarsController(Window window) {
        super(window);
    }

    // 切换浅色导航栏外观
    @Override
    public final void setLightNavigationBars(boolean light) {
        Window w = this.window;
        if (light) {
            // The light path also changes two window flags. The dark path only clears the light
            // navigation bar flag and leaves the window flags as they are.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = w.getDecorView();
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            View decorView = w.getDecorView();
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
}
