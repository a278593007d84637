package unnamed;

/** Window layout for an extensions API level that no adapter knows: no layout information. */
public final class WindowLayoutFallback {
}
