/*
 * Holds the suspended state of a getAll call on the registrar: the value it resumed with and a
 * label. On resume it stores that value and hands itself back to getAll so the call can continue.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SharedPreferencesGetAllContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SharedPreferencesApiRegistrar registrar;

    public SharedPreferencesGetAllContinuation(SharedPreferencesApiRegistrar sharedPreferencesApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesApiRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this as a resumption, so getAll can recognise the
        // object as its own saved continuation.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.getAll(null, null, this);
    }
}
