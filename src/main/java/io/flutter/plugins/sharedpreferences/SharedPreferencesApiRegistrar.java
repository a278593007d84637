/*
 * Serves the shared-preferences async API to the Dart side. setUp builds one instance and puts a
 * handler on each channel, and each handler closes over its method's index. handle decodes the
 * options from the last argument and runs the matching coroutine to completion with runBlocking on
 * the message thread. It replies with a one-element list holding the result, or with a
 * three-element error list when anything throws. Indices 0 to 5 go through
 * SharedPreferencesLookup, 6 stores a double, and 7 reads a whole file through getAll, a state
 * machine driven by its frame's label.
 */
package io.flutter.plugins.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.InterruptibleKt;

import unnamed.BinaryMessenger;
import unnamed.MessageRoute;
import unnamed.PreferenceDecoding;
import unnamed.PreferencesStore;
import unnamed.ReplyReceiver;
import unnamed.SharedPreferencesGetAllContinuation;
import unnamed.SharedPreferencesLookup;
import unnamed.SharedPreferencesSetDoubleContinuation;
import unnamed.StandardCodecHolder;

/**
 * The shared-preferences API behind its Pigeon channels, one basic message channel per method (the
 * message is the argument list, the reply {@code [result]} or {@code [code, message, details]}).
 * getAll is a suspend function in compiled form: SharedPreferencesGetAllContinuation re-enters it.
 */
public final class SharedPreferencesApiRegistrar {
    /**
     * Channel names are this prefix plus a method name, so index 2 listens on the prefix followed
     * by "getInt".
     */
    private static final String CHANNEL = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.";
    /** SharedPreferencesLookup's kinds 0..5 in order, then setDouble and getAll. */
    private static final String[] METHODS = {"getBool", "getDouble", "getInt", "getPlatformEncodedStringList",
            "getString", "getStringList", "setDouble", "getAll"};
    /**
     * One store serves all eight handlers; getAll also reads its listCodec to decode stored
     * strings.
     */
    public final PreferencesStore store;

    public SharedPreferencesApiRegistrar(Context context) {
        store = new PreferencesStore(context);
    }

    public static void setUp(BinaryMessenger messenger, Context context) {
        SharedPreferencesApiRegistrar api = new SharedPreferencesApiRegistrar(context);
        // The index i picks the branch of handle, so this array's order must match those branches:
        // 0 to 5 are lookups, 6 is setDouble and 7 is getAll.
        for (int i = 0; i < METHODS.length; i++) {
            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop variable.
            int method = i;
            new MessageRoute(messenger, CHANNEL + METHODS[i], StandardCodecHolder.instance)
                    .setMessageHandler((message, reply) -> api.handle(method, (List<?>) message, reply));
        }
    }

    @SuppressWarnings("unchecked")
    private void handle(int method, List<?> args, ReplyReceiver reply) {
        // Stays null for setDouble, so its reply is [null].
        Object result = null;
        try {
            // The options come last: [fileName, useDataStore].
            SharedPreferencesPigeonOptions options = SharedPreferencesPigeonOptions.fromList((List<?>) args.get(args.size() - 1));
            // The six lookups share one continuation that gets the method index and the key from
            // args[0]; getInt on ["count", options] passes index 2 and key "count".
            if (method < 6) {
                result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        new SharedPreferencesLookup(store, options, (String) args.get(0), null, method));
                // A string-list result is converted with toList before it goes into the reply.
                if (result instanceof StringListResult) {
                    result = ((StringListResult) result).toList();
                }
            } else if (method == 6) {
                // Here args are [key, value, options]; a value that is not a Double fails the cast
                // and goes back as an error reply.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        new SharedPreferencesSetDoubleContinuation(store, options, (String) args.get(0), (Double) args.get(1), null));
            } else {
                // For getAll, args[0] is the allow list; null reads every key.
                List<String> allowList = (List<String>) args.get(0);
                // runBlocking holds this thread until getAll finishes, including any wait on the
                // IO dispatcher.
                result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> getAll(allowList, options, continuation));
            }
        } catch (Throwable e) {
            // Error reply [code, message, details]: a ClassCastException gives code
            // "ClassCastException" and message e.toString().
            reply.reply(Arrays.asList(e.getClass().getSimpleName(), e.toString(),
                    "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e)));
            // Returning here keeps a second, success reply from being sent.
            return;
        }
        // A success is always wrapped as a one-element list, even when result is null.
        reply.reply(Collections.singletonList(result));
    }

    /**
     * {@code suspend fun getAll(allowList, options): Map}: the values of the file (only the allowed
     * keys when there is a list), read on the IO dispatcher, with doubles and lists decoded.
     */
    @SuppressWarnings("unchecked")
    public final Object getAll(List<String> allowList, SharedPreferencesPigeonOptions options, Continuation continuation) {
        SharedPreferencesGetAllContinuation frame;
        // A frame with the sign bit set in its label is this call being resumed: the bit is
        // cleared and the saved label is used, so 0x80000001 becomes 1. Any other continuation is
        // the caller's and gets wrapped in a new frame at label 0.
        if (continuation instanceof SharedPreferencesGetAllContinuation
                && (((SharedPreferencesGetAllContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (SharedPreferencesGetAllContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SharedPreferencesGetAllContinuation(this, continuation);
        }
        // On a resume this holds the value or failure that runInterruptible produced.
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // Opened only on the first entry; the resumed path never reaches it.
                SharedPreferences preferences = PreferencesStore.openPreferences(store, options);
                // Set before the call that may suspend, so a later resume lands in case 1.
                frame.label = 1;
                result = InterruptibleKt.runInterruptible(Dispatchers.getIO(), () -> {
                    // A copy, so the trimming and decoding below do not touch the map
                    // SharedPreferences returned.
                    Map<String, Object> found = new HashMap<>(preferences.getAll());
                    if (allowList != null) {
                        // Keys {a, b, c} with allow list [a, c] leave a and c; an empty list
                        // leaves none.
                        found.keySet().retainAll(allowList);
                    }
                    return found;
                }, frame);
                // When runInterruptible suspends, the marker goes back up to runBlocking, which
                // resumes through the frame later.
                if (result == suspended) {
                    return suspended;
                }
                break;
            case 1:
                // Resumed: result is already the map, unless it carries a failure, which is
                // rethrown here.
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        Map<String, Object> values = (Map<String, Object>) result;
        // Only String values go to PreferenceDecoding; a null from decode keeps the raw string,
        // and other types pass through unchanged.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() instanceof String) {
                Object decoded = PreferenceDecoding.decode((String) entry.getValue(), store.listCodec);
                if (decoded != null) {
                    entry.setValue(decoded);
                }
            }
        }
        // Returned straight to runBlocking, or after a resume handed on through the frame.
        return values;
    }
}
