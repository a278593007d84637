package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

/** Window layout through an extensions component of API 2 or higher, called directly. */
public final class WindowLayoutAdapterApi {
    public final WindowLayoutComponent component;

    public WindowLayoutAdapterApi(final WindowLayoutComponent component) {
        this.component = component;
    }
}
