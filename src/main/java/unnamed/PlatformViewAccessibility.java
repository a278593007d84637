/*
 * Lets a view controller take or drop the engine's accessibility bridge.
 */
package unnamed;

public interface PlatformViewAccessibility {
    void attachAccessibility(io.flutter.view.AccessibilityBridge bridge);

    void detachAccessibility();
}
