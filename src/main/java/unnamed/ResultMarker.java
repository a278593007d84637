package unnamed;

/** The state of a source that has its final result; no more updates are taken. */
public final class ResultMarker {
}
