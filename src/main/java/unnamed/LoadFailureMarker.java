package unnamed;

/** Marks a failed load of the window-layout extensions. */
public final class LoadFailureMarker {
    public static final LoadFailureMarker instance = new LoadFailureMarker();
}
