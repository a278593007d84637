package io.flutter.view;

/** SHELL stand-in for the engine's accessibility bridge. */
public class b {
}
