package unnamed;

import android.content.SharedPreferences;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;
import io.flutter.plugins.sharedpreferences.StringListLookupResultType;
import io.flutter.plugins.sharedpreferences.StringListResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SharedPreferencesLookup extends SuspendLambdaBase implements BiCall {
  // Selects the lookup: 0 boolean, 1 double, 2 long, 3 decoded string list,
  // 4 string, otherwise a string list result with its encoding type.
  public final int kind;
  public final dm api;
  public final SharedPreferencesPigeonOptions options;
  public final String key;

  public SharedPreferencesLookup(
      dm api, SharedPreferencesPigeonOptions options, String key, Continuation continuation, int kind) {
    super(2, continuation);
    this.kind = kind;
    this.api = api;
    this.options = options;
    this.key = key;
  }

  @Override
  public final Object apply(Object obj, Object obj2) {
    int kind = this.kind;
    Scope scope = (Scope) obj;
    Continuation continuation = (Continuation) obj2;
    switch (kind) {
      case 0:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeStep(Unit.INSTANCE);
      case 1:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeStep(Unit.INSTANCE);
      case 2:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeStep(Unit.INSTANCE);
      case 3:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeStep(Unit.INSTANCE);
      case 4:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeStep(Unit.INSTANCE);
      default:
        return ((SharedPreferencesLookup) create(scope, continuation)).invokeStep(Unit.INSTANCE);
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
          return new SharedPreferencesLookup(api, options, key, continuation, 5);
        }
    }
  }

  @Override
  public final Object invokeStep(Object obj) {
    int kind = this.kind;
    String str = this.key;
    SharedPreferencesPigeonOptions sharedPreferencesPigeonOptions = this.options;
    dm api = this.api;
    Object result = null;
    fh.getCOROUTINE_SUSPENDED();
    switch (kind) {
      case 0:
        {
          kotlin.a.a(obj);
          SharedPreferences sp = dm.a(api, sharedPreferencesPigeonOptions);
          return sp.contains(str) ? Boolean.valueOf(sp.getBoolean(str, true)) : result;
        }
      case 1:
        {
          kotlin.a.a(obj);
          SharedPreferences sp = dm.a(api, sharedPreferencesPigeonOptions);
          if (sp.contains(str)) {
            Object decoded = PreferenceDecoding.decode(sp.getString(str, ""), (ValueCodec) api.d);
            decoded.getClass();
            result = (Double) decoded;
          }
          return result;
        }
      case 2:
        {
          kotlin.a.a(obj);
          SharedPreferences sp = dm.a(api, sharedPreferencesPigeonOptions);
          if (sp.contains(str)) {
            long value;
            try {
              value = sp.getLong(str, 0L);
            } catch (ClassCastException e) {
              // Older values may have been stored as int.
              value = sp.getInt(str, 0);
            }
            result = new Long(value);
          }
          return result;
        }
      case 3:
        {
          kotlin.a.a(obj);
          SharedPreferences sp = dm.a(api, sharedPreferencesPigeonOptions);
          if (sp.contains(str)) {
            String string = sp.getString(str, "");
            string.getClass();
            if (string.startsWith("")
                && !string.startsWith("")) {
              Iterable iterable = (List) PreferenceDecoding.decode(sp.getString(str, ""), (ValueCodec) api.d);
              if (iterable != null) {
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
          kotlin.a.a(obj);
          SharedPreferences sp = dm.a(api, sharedPreferencesPigeonOptions);
          return sp.contains(str) ? sp.getString(str, "") : result;
        }
      default:
        {
          kotlin.a.a(obj);
          SharedPreferences sp = dm.a(api, sharedPreferencesPigeonOptions);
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
