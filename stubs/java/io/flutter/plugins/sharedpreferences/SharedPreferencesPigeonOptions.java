package io.flutter.plugins.sharedpreferences;

import java.util.List;

/**
 * Stand-in for the shared_preferences_android plugin's Pigeon options class (a Flutter plugin that
 * Maven Central does not serve): the preferences file to use and whether DataStore backs it.
 */
public final class SharedPreferencesPigeonOptions {
    public final String fileName;
    public final boolean useDataStore;

    public SharedPreferencesPigeonOptions(String fileName, boolean useDataStore) {
        this.fileName = fileName;
        this.useDataStore = useDataStore;
    }

    /** The options as Pigeon sends them: {@code [fileName, useDataStore]}. */
    public static SharedPreferencesPigeonOptions fromList(List<?> list) {
        return new SharedPreferencesPigeonOptions((String) list.get(0), (Boolean) list.get(1));
    }
}
