package io.flutter.embedding.engine;

/**
 * Stand-in for the Flutter engine's JNI: only the surface-control query that the platform views
 * ask. surfaceControlEnabled plays the engine's setting (off unless an embedder turns it on).
 */
public class FlutterJNI {
    public boolean surfaceControlEnabled;

    public boolean IsSurfaceControlEnabled() {
        return surfaceControlEnabled;
    }
}
