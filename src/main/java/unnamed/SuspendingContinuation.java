/*
 * Saved state of a suspended call of SuspendFunction, with a callback slot. Resuming stores the
 * value, sets the sign bit of state and re-enters the owner.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {
    public Callback callback;
    public Object value;
    public int state;
    public final SuspendFunction owner;

    public SuspendingContinuation(
        final SuspendFunction owner,
        final Continuation continuation
    ) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        value = result;
        state |= Integer.MIN_VALUE;
        return owner.invoke(null, this);
    }
}
