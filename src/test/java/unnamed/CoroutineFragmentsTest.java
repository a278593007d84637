/*
 * Checks hand-built coroutine pieces against the kotlin runtime without running a dispatcher. Four
 * continuation classes are resumed and must call back into their owning suspend function, each
 * setting the high flag bit on its state field. A restricted suspension must reject any context
 * but the empty one. CollectorAdapter behaves differently by its kind number, and DisposeOnCancel
 * must show its handle in toString.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineName;
import org.junit.Test;

/** Continuations re-enter their owner, restricted suspension, collectors, DisposeOnCancel. */
public class CoroutineFragmentsTest {
    /** Plays the suspend function of each continuation: it answers "done" at once. */
    static final class Owner implements SuspendOwner, SuspendFunction, SuspendFunctionResult, SuspendFunctionWithState {
        /**
         * Records each continuation that reaches invoke, so the test can check which continuations
         * re-entered and in what order.
         */
        final List<Object> seen = new ArrayList<>();

        @Override
        public Object suspendCall(Object arg, Continuation continuation) {
            // Delegates to invoke, so every continuation type lands in one recorder whichever
            // entry it calls.
            return invoke(arg, continuation);
        }

        @Override
        public Object invoke(Object arg, Continuation continuation) {
            seen.add(continuation);
            // A plain value, not a suspension marker, so each continuation finishes at once and
            // resumes its completion with it.
            return "done";
        }
    }

    /** The caller's continuation: keeps what it is resumed with. */
    static final class Completion implements Continuation<Object> {
        final CoroutineContext context;
        Object result;

        Completion(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            // Keeps the last value, so the test sees what the continuations passed on.
            this.result = result;
        }
    }

    @Test
    public void continuationsReenterTheirOwnerWithTheFlagBit() {
        Owner owner = new Owner();
        Completion completion = new Completion(EmptyCoroutineContext.INSTANCE);
        SuspendCallContinuation a = new SuspendCallContinuation(owner, completion);
        SuspendingContinuation b = new SuspendingContinuation(owner, completion);
        SuspendContinuation c = new SuspendContinuation(owner, completion);
        ContinuationWithState d = new ContinuationWithState(owner, completion);
        // All four states start at 2, so the flag bit can be checked without disturbing the label.
        a.label = b.state = c.state = d.state = 2;
        a.resumeWith("a");
        b.resumeWith("b");
        c.resumeWith("c");
        d.resumeWith("d");
        assertEquals(Arrays.asList(a, b, c, d), owner.seen);
        // Resuming must keep label 2 and set the sign bit, giving 2 | Integer.MIN_VALUE for each
        // continuation.
        for (int state : new int[] {a.label, b.state, c.state, d.state}) assertEquals(2 | Integer.MIN_VALUE, state);
        assertEquals(Arrays.asList("a", "b", "c", "d"), Arrays.asList(a.result, b.value, c.result, d.input));
        // Because the owner returned "done" without suspending, the result must reach the shared
        // completion.
        assertEquals("done", completion.result);
    }

    private static RestrictedSuspendImpl restricted(CoroutineContext context) {
        return new RestrictedSuspendImpl(new Completion(context)) {
            @Override
            protected Object invokeSuspend(Object result) {
                // Returns its input unchanged; only the constructor's context check is under test
                // here.
                return result;
            }
        };
    }

    @Test
    public void restrictedSuspensionNeedsTheEmptyContext() {
        assertSame(EmptyCoroutineContext.INSTANCE, restricted(EmptyCoroutineContext.INSTANCE).getContext());
        // Any non-empty context, here one carrying only a name, makes construction throw.
        assertThrows(IllegalArgumentException.class, () -> restricted(new CoroutineName("player")));
    }

    @Test
    public void collectorAdapterKinds() {
        Completion completion = new Completion(EmptyCoroutineContext.INSTANCE);
        List<Object> consumed = new ArrayList<>();
        // Kind 0 passes each value to the consumer and returns Unit.
        assertSame(Unit.INSTANCE, new CollectorAdapter(0, (ValueConsumer) consumed::add).emit("x", completion));
        assertEquals(Arrays.asList("x"), consumed);

        Object[] sourceState = {"running"};
        ChannelState state = new ChannelState(() -> sourceState[0]);
        CollectorAdapter update = new CollectorAdapter(1, state);
        assertSame(Unit.INSTANCE, update.emit("y", completion));
        // The source state changes from "running" to a ResultMarker between the two emits. Only
        // one of those emits counts as an update.
        sourceState[0] = new ResultMarker();
        assertSame(Unit.INSTANCE, update.emit("z", completion));
        assertEquals(1, state.updates);

        ValueHolder holder = new ValueHolder();
        CollectorAdapter first = new CollectorAdapter(2, holder);
        // Kind 2 stores the first value in the holder, then stops collection by throwing an abort
        // exception owned by this same adapter.
        assertSame(first, assertThrows(AbortCollectionException.class, () -> first.emit("w", completion)).owner);
        assertEquals("w", holder.value);
    }

    @Test
    public void disposeOnCancelShowsItsHandle() {
        DisposeHandle handle = new DisposeHandle() {
            @Override
            public String toString() {
                return "usb";
            }
        };
        // The handle's own toString is shown inside the brackets.
        assertEquals("DisposeOnCancel[usb]", new DisposeOnCancel(handle).toString());
    }
}
