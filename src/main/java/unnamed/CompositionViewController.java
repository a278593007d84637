package unnamed;

import java.util.HashMap;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * The platform-view controller used when the engine composes with surface control; its registry
 * holds the view factories of both controllers, by view type.
 */
public final class CompositionViewController {
    public final HostController host;
    public final ViewRegistry viewRegistry = new ViewRegistry();
    public final LegacyViewController.Accessibility accessibility = new LegacyViewController.Accessibility();
    public FlutterJNI flutterJni;

    public CompositionViewController(HostController host) {
        this.host = host;
        host.controller = this;
    }

    /** The view factories by view type. */
    public static final class ViewRegistry {
        public final HashMap<String, ViewFactory> factories = new HashMap<>();
    }

    public void markViewActive(int viewId) {
        host.activeViews.add(viewId);
    }

    public void detachAccessibility() {
        accessibility.bridge = null;
    }
}
