/*
 * Reads one SharedPreferences entry as a coroutine body, with kind choosing how the stored value
 * is typed or decoded. invoke uses create to copy api, options and key into a fresh instance tied
 * to the caller's continuation, then starts that instance with invokeSuspend. Every branch opens
 * the preferences through PreferencesStore.openPreferences with the given options and returns null
 * when the key is absent.
 */
package unnamed;

import android.content.SharedPreferences;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;
import io.flutter.plugins.sharedpreferences.StringListLookupResultType;
import io.flutter.plugins.sharedpreferences.StringListResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SharedPreferencesLookup extends SuspendLambda implements Function2<Object, Object, Object> {
  // Selects the lookup: 0 boolean, 1 double, 2 long, 3 decoded string list,
  // 4 string, otherwise a string list result with its encoding type.
  public final int kind;
  /**
   * Supplies the preferences file through openPreferences and the listCodec used to decode stored
   * strings.
   */
  public final PreferencesStore api;
  public final SharedPreferencesPigeonOptions options;
  public final String key;

  public SharedPreferencesLookup(
      PreferencesStore api, SharedPreferencesPigeonOptions options, String key, Continuation continuation, int kind) {
    // Arity 2 matches the two invoke arguments, the coroutine scope and the continuation.
    super(2, continuation);
    this.kind = kind;
    this.api = api;
    this.options = options;
    this.key = key;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    int kind = this.kind;
    CoroutineScope scope = (CoroutineScope) obj;
    Continuation continuation = (Continuation) obj2;
    // All cases run the same code; the work is done by the new instance from create, not by this
    // one.
    switch (kind) {
      case 0:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
      case 1:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
      case 2:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
      case 3:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
      case 4:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
      default:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
  }

  @Override
  public final Continuation create(Object obj, Continuation continuation) {
    switch (kind) {
      case 0:
        {
          String key = this.key;
          return new SharedPreferencesLookup(api, options, key, continuation, 0);
        }
      case 1:
        {
          String key = this.key;
          return new SharedPreferencesLookup(api, options, key, continuation, 1);
        }
      case 2:
        {
          String key = this.key;
          return new SharedPreferencesLookup(api, options, key, continuation, 2);
        }
      case 3:
        {
          String key = this.key;
          return new SharedPreferencesLookup(api, options, key, continuation, 3);
        }
      case 4:
        {
          String key = this.key;
          return new SharedPreferencesLookup(api, options, key, continuation, 4);
        }
      default:
        {
          String key = this.key;
          // Any kind above 4 is rebuilt as 5, which still lands in the default branch, so the
          // lookup performed does not change.
          return new SharedPreferencesLookup(api, options, key, continuation, 5);
        }
    }
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    int kind = this.kind;
    String str = this.key;
    SharedPreferencesPigeonOptions sharedPreferencesPigeonOptions = this.options;
    PreferencesStore api = this.api;
    // Stays null unless the key exists and a branch fills it, so a missing key yields null.
    Object result = null;
    switch (kind) {
      case 0:
        {
          // Rethrows the failure if the resume value is a failed Result, before any read happens.
          kotlin.ResultKt.throwOnFailure(obj);
          SharedPreferences sp = PreferencesStore.openPreferences(api, sharedPreferencesPigeonOptions);
          // The true default is only consulted if the key is absent, which contains has just ruled
          // out.
          return sp.contains(str) ? Boolean.valueOf(sp.getBoolean(str, true)) : result;
        }
      case 1:
        {
          kotlin.ResultKt.throwOnFailure(obj);
          SharedPreferences sp = PreferencesStore.openPreferences(api, sharedPreferencesPigeonOptions);
          if (sp.contains(str)) {
            // Doubles are kept as strings and decoded with the store's listCodec; getClass turns a
            // null decode into a NullPointerException, and a decoded value of another type fails
            // the Double cast.
            Object decoded = PreferenceDecoding.decode(sp.getString(str, ""), (ValueCodec) api.listCodec);
            decoded.getClass();
            result = (Double) decoded;
          }
          return result;
        }
      case 2:
        {
          kotlin.ResultKt.throwOnFailure(obj);
          SharedPreferences sp = PreferencesStore.openPreferences(api, sharedPreferencesPigeonOptions);
          if (sp.contains(str)) {
            long value;
            try {
              value = sp.getLong(str, 0L);
            } catch (ClassCastException e) {
              // Older values may have been stored as int.
              value = sp.getInt(str, 0);
            }
            // Boxes whichever read succeeded, so a value stored as int 7 comes back as 7L.
            result = new Long(value);
          }
          return result;
        }
      case 3:
        {
          kotlin.ResultKt.throwOnFailure(obj);
          SharedPreferences sp = PreferencesStore.openPreferences(api, sharedPreferencesPigeonOptions);
          if (sp.contains(str)) {
            String string = sp.getString(str, "");
            string.getClass();
            if (string.startsWith("")
                && !string.startsWith("")) {
              Iterable iterable = (List) PreferenceDecoding.decode(sp.getString(str, ""), (ValueCodec) api.listCodec);
              if (iterable != null) {
                // Only String elements are copied, so a decoded list of "a", 1, "b" becomes "a",
                // "b"; a null decode leaves the result null.
                ArrayList list = new ArrayList<>();
                result = list;
                for (Object item : iterable) {
                  if (item instanceof String) {
                    list.add(item);
                  }
                }
              }
            }
          }
          return result;
        }
      case 4:
        {
          kotlin.ResultKt.throwOnFailure(obj);
          SharedPreferences sp = PreferencesStore.openPreferences(api, sharedPreferencesPigeonOptions);
          // Returns the stored string as is, with no decoding.
          return sp.contains(str) ? sp.getString(str, "") : result;
        }
      default:
        {
          kotlin.ResultKt.throwOnFailure(obj);
          SharedPreferences sp = PreferencesStore.openPreferences(api, sharedPreferencesPigeonOptions);
          // Classifies the stored string by its prefix instead of decoding it; only the
          // JSON_ENCODED result carries the raw string, while PLATFORM_ENCODED and
          // UNEXPECTED_STRING carry null.
          if (sp.contains(str)) {
            String string = sp.getString(str, "");
            string.getClass();
            if (string.startsWith("")) {
              result = new StringListResult(string, StringListLookupResultType.JSON_ENCODED);
            } else {
              result = string.startsWith("")
                  ? new StringListResult(null, StringListLookupResultType.PLATFORM_ENCODED)
                  : new StringListResult(null, StringListLookupResultType.UNEXPECTED_STRING);
            }
          }
          return result;
        }
    }
  }
}
