package unnamed;

/** Creates the window-layout component adapter, or null when there is none. */
public interface ValueFactory {
    Object createLayoutComponent();
}
