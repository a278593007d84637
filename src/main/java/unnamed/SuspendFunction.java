package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function whose state machine is resumed through a SuspendingContinuation. */
public interface SuspendFunction {
    Object invoke(Object arg, Continuation continuation);
}
