package io.flutter.plugins.sharedpreferences;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the shared_preferences_android plugin's Pigeon result class (a Flutter plugin that
 * Maven Central does not serve): a string list lookup's JSON-encoded value and its encoding type.
 */
public final class StringListResult {
    public final String jsonEncodedValue;
    public final StringListLookupResultType type;

    public StringListResult(String jsonEncodedValue, StringListLookupResultType type) {
        this.jsonEncodedValue = jsonEncodedValue;
        this.type = type;
    }

    /** The result as Pigeon sends it: {@code [jsonEncodedValue, type.raw]}. */
    public List<Object> toList() {
        return Arrays.asList(jsonEncodedValue, type.raw);
    }
}
