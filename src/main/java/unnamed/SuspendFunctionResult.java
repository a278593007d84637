package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function whose state machine is resumed through a SuspendContinuation. */
public interface SuspendFunctionResult {
    Object invoke(Object arg, Continuation continuation);
}
