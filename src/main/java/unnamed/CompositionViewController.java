package unnamed;

import java.util.HashMap;

/** SHELL */
public final class CompositionViewController {
    public HostController host;
    public final ViewRegistry viewRegistry = new ViewRegistry();
    public final LegacyViewController.Accessibility accessibility = new LegacyViewController.Accessibility();
    public io.flutter.embedding.engine.FlutterJNI flutterJni;

    public static final class ViewRegistry {
        public final HashMap<String, Object> factories = new HashMap<>();
    }

    public void markViewActive(int viewId) {
    }

    public void detachAccessibility() {
    }
}
