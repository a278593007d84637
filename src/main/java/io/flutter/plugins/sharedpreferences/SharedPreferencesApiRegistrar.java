package io.flutter.plugins.sharedpreferences;

import android.content.Context;

import unnamed.BinaryMessenger;

/** SHELL: the shared-preferences API (the plugins issue writes it). */
public final class SharedPreferencesApiRegistrar {
    public static void setUp(BinaryMessenger messenger, Context context) {
    }
}
