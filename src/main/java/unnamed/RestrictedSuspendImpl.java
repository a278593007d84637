package unnamed;

import kotlin.coroutines.Continuation;

public abstract class RestrictedSuspendImpl extends BaseContinuation {
    public RestrictedSuspendImpl(Continuation continuation) {
        super(continuation);
        if (continuation.getContext() != EmptyContext.instance) {
            ErrorLog.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final ContinuationContext getContext() {
        return EmptyContext.instance;
    }
}
