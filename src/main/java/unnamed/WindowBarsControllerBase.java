package unnamed;

import android.view.Window;

/** Changes the appearance of a window's system bars. */
public abstract class WindowBarsControllerBase {
    public final Window window;

    public WindowBarsControllerBase(final Window window) {
        this.window = window;
    }

    public abstract void setLightNavigationBars(boolean light);
}
