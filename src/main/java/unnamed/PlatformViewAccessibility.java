package unnamed;

public interface PlatformViewAccessibility {
    void attachAccessibility(io.flutter.view.b bridge);

    void detachAccessibility();
}
