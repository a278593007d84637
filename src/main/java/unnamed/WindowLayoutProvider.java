/*
 * Builds a window layout adapter on top of the WindowLayoutComponent of the window extensions,
 * loaded through this class's ClassLoader. The adapter variant depends on the extensions API
 * version. If there is no loader or component, or anything throws, the result is null.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.Objects;

public final class WindowLayoutProvider extends LambdaBase implements ValueFactory {
    public static final WindowLayoutProvider instance = new WindowLayoutProvider(0);

    public WindowLayoutProvider(int size) {
        super(size);
    }

    @Override
    public final Object createLayoutComponent() {
        try {
            ClassLoader loader = WindowLayoutMarker.class.getClassLoader();
            ExtensionsLoader sdkLoader = loader != null
                    ? new ExtensionsLoader(loader, new ClassLoaderWrapper(loader))
                    : null;
            if (sdkLoader == null) return null;

            WindowLayoutComponent component = sdkLoader.loadComponent();
            if (component == null) return null;

            ClassLoaderWrapper wrapper = new ClassLoaderWrapper(Objects.requireNonNull(loader));
            int api = ExtensionsVersion.version();
            // For example, version 2 or higher uses WindowLayoutAdapterApi, version 1 uses the
            // legacy adapter with the loader wrapper, and 0 or less uses WindowLayoutFallback.
            return api >= 2 ? new WindowLayoutAdapterApi(component)
                : api == 1 ? new WindowLayoutAdapterLegacy(component, wrapper)
                : new WindowLayoutFallback();
        } catch (Throwable t) {
            return null;
        }
    }
}
