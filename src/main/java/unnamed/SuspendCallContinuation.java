/*
 * Holds the resume state for SuspendOwner.suspendCall: when resumed it saves the result, marks
 * label with its sign bit and calls suspendCall again with itself so execution continues there.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public final SuspendOwner owner;

  public SuspendCallContinuation(SuspendOwner owner, Continuation continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    // Flags the call as being resumed.
    this.label |= Integer.MIN_VALUE;
    return owner.suspendCall(null, this);
  }
}
