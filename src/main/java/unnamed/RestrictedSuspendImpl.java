/*
 * Base continuation for coroutines that may only run in the empty coroutine context: the
 * constructor rejects any other caller context, and getContext always reports
 * EmptyCoroutineContext.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class RestrictedSuspendImpl extends ContinuationImpl {
    public RestrictedSuspendImpl(Continuation continuation) {
        super(continuation);
        // Identity comparison against the singleton context; on a mismatch ErrorLog.fail runs and
        // construction ends by throwing.
        if (continuation.getContext() != EmptyCoroutineContext.INSTANCE) {
            ErrorLog.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
