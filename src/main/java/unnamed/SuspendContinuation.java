/*
 * Saved state of a suspended call of SuspendFunctionResult. Resuming stores the result, sets the
 * sign bit of state and re-enters the owner with this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final SuspendFunctionResult owner;

    public SuspendContinuation(
        final SuspendFunctionResult owner,
        final Continuation continuation
    ) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        return owner.invoke(null, this);
    }
}
