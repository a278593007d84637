package io.flutter.embedding.engine;

/** SHELL stand-in for the engine's JNI. */
public class FlutterJNI {
    public boolean IsSurfaceControlEnabled() {
        return false;
    }
}
