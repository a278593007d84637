package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

/** Loads the device's window-layout extensions component by reflection. */
public final class ExtensionsLoader {
    public final ClassLoader loader;
    public final ClassLoaderWrapper wrapper;

    public ExtensionsLoader(final ClassLoader loader, final ClassLoaderWrapper wrapper) {
        this.loader = loader;
        this.wrapper = wrapper;
    }

    /** The extensions object of the device's provider; throws when the device has none. */
    public static Object windowExtensions(final ClassLoader loader) throws ReflectiveOperationException {
        return loader.loadClass("androidx.window.extensions.WindowExtensionsProvider")
            .getMethod("getWindowExtensions").invoke(null);
    }

    /** The component, or null when the device has no extensions or they offer no layout component. */
    public WindowLayoutComponent loadComponent() {
        try {
            final Object extensions = windowExtensions(loader);
            final Object component = extensions.getClass().getMethod("getWindowLayoutComponent").invoke(extensions);
            return component instanceof WindowLayoutComponent ? (WindowLayoutComponent) component : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
