package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Counts the updates that a kind-1 CollectorAdapter triggers while its source is not finished. */
public final class ChannelState {
    /** Reports the state of what the updates are for; a ResultMarker once it is finished. */
    public interface Source {
        Object currentState();
    }

    public final Source source;
    public int updates;

    public ChannelState(final Source source) {
        this.source = source;
    }

    /** Records one update; a pending update never suspends here, so the answer is Unit. */
    public static Object handleUpdate(final ChannelState state, final boolean pending, final Continuation continuation) {
        if (pending) {
            state.updates++;
        }
        return Unit.INSTANCE;
    }
}
