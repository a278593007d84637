package unnamed;

/** A callback that SuspendingContinuation keeps across a suspension. */
public interface Callback {
}
