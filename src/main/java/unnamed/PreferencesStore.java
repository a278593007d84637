package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;

/** The shared-preferences API's store: the context whose preference files it opens, and its list codec. */
public final class PreferencesStore {
    public final Context context;
    public final ValueCodec listCodec = new ValueCodec();

    public PreferencesStore(Context context) {
        this.context = context;
    }

    /** The file the options name; the default preferences file when they name none. */
    public static SharedPreferences openPreferences(PreferencesStore store, SharedPreferencesPigeonOptions options) {
        String name = options.fileName != null ? options.fileName : store.context.getPackageName() + "_preferences";
        return store.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
