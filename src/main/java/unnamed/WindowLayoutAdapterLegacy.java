package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

/** Window layout through an API 1 extensions component, whose consumers load through wrapper. */
public final class WindowLayoutAdapterLegacy {
    public final WindowLayoutComponent component;
    public final ClassLoaderWrapper wrapper;

    public WindowLayoutAdapterLegacy(final WindowLayoutComponent component, final ClassLoaderWrapper wrapper) {
        this.component = component;
        this.wrapper = wrapper;
    }
}
