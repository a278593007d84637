package io.flutter.view;

/**
 * Stand-in for the Flutter engine's accessibility bridge: the platform-view controllers only hold
 * the one they are handed, until it is detached.
 */
public class AccessibilityBridge {
}
