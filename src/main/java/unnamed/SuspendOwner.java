package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function whose state machine is resumed through a SuspendCallContinuation. */
public interface SuspendOwner {
    Object suspendCall(Object arg, Continuation continuation);
}
