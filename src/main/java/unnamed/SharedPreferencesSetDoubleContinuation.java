/*
 * Runs as a coroutine body that writes one double into the SharedPreferences chosen by the pigeon
 * options. The double is stored as a string with a fixed prefix. invoke builds a fresh copy
 * through create, bound to the given continuation, and runs its body at once. The body never
 * suspends and returns Unit after scheduling the write.
 */
package unnamed;

import android.content.SharedPreferences;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SharedPreferencesSetDoubleContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesStore store;
    public final SharedPreferencesPigeonOptions options;
    public final String key;
    public final double value;

    public SharedPreferencesSetDoubleContinuation(PreferencesStore store, SharedPreferencesPigeonOptions options, String key, double value, Continuation continuation) {
        super(2, continuation);
        this.store = store;
        this.options = options;
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // The scope argument is cast but not otherwise used; only the new continuation matters to
        // the copy.
        return ((SharedPreferencesSetDoubleContinuation) this.create((CoroutineScope)object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        // Copies the four captured values, so each run writes the same key and value.
        return new SharedPreferencesSetDoubleContinuation(this.store, this.options, this.key, this.value, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // If the coroutine resumed with a failed result, its exception is rethrown here before
        // anything is written.
        ResultKt.throwOnFailure(object);
        SharedPreferences.Editor editor = PreferencesStore.openPreferences(this.store, this.options).edit();
        // The value is stored as a string with a fixed prefix in front of it.
        String stored = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + this.value;
        // apply() commits to memory at once and writes to disk in the background without reporting
        // errors.
        editor.putString(this.key, stored).apply();
        return Unit.INSTANCE;
    }
}
