package unnamed;

/** Its class loader is the one that window-layout extensions are looked up in. */
public final class WindowLayoutMarker {
}
