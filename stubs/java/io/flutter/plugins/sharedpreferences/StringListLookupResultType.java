package io.flutter.plugins.sharedpreferences;

/**
 * Stand-in for the shared_preferences_android plugin's Pigeon enum (a Flutter plugin that Maven
 * Central does not serve): how a stored string list is encoded; {@code raw} goes on the wire.
 */
public enum StringListLookupResultType {
    PLATFORM_ENCODED(0),
    JSON_ENCODED(1),
    UNEXPECTED_STRING(2);

    public final int raw;

    StringListLookupResultType(int raw) {
        this.raw = raw;
    }
}
