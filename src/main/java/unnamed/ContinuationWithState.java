/*
 * Saved state of a suspended call of SuspendFunctionWithState: three slots, the resume input and a
 * step counter. Resuming stores the input and re-enters the owner with this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationWithState extends ContinuationImpl {
    public Object first;
    public Object second;
    public ValueHolder third;
    public Object input;
    public int state;
    public final SuspendFunctionWithState owner;

    public ContinuationWithState(
        final SuspendFunctionWithState owner,
        final Continuation continuation
    ) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object input) {
        this.input = input;
        // Sets the sign bit of state, keeping its low 31 bits, before the owner is re-entered with
        // a null first argument.
        state |= Integer.MIN_VALUE;
        return owner.invoke(null, this);
    }
}
