/*
 * Adapts one ValueCollector to three behaviours, chosen by kind, and casts target to the type that
 * kind expects. A mismatched kind and target fails with a ClassCastException on the first emit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

// Collector dispatching on kind: 0 forwards the value to a consumer, 1 triggers an update,
// any other kind stores the value and aborts.
public final class CollectorAdapter implements ValueCollector {
    public final int kind;
    public final Object target;

    public CollectorAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (kind) {
            case 0:
                ((ValueConsumer) target).accept(value);
                return Unit.INSTANCE;
            case 1: {
                ChannelState state = (ChannelState) target;
                Object res;
                // If the source already holds a ResultMarker, the update is skipped and emit
                // completes at once.
                if (!(state.source.currentState() instanceof ResultMarker)) {
                    res = ChannelState.handleUpdate(state, true, continuation);
                    // The suspension marker is passed back so the caller suspends. Any other
                    // result is collapsed to Unit.
                    if (res != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        res = Unit.INSTANCE;
                    }
                } else {
                    res = Unit.INSTANCE;
                }
                return res;
            }
            default:
                ((ValueHolder) target).value = value;
                // The exception carries this adapter, so the code that catches it can tell its own
                // abort apart.
                throw new AbortCollectionException(this);
        }
    }
}
