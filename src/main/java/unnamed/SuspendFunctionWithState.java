package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function whose state machine is resumed through a ContinuationWithState. */
public interface SuspendFunctionWithState {
    Object invoke(Object arg, Continuation continuation);
}
