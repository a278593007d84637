package unnamed;

import app.alvivan.usb.UsbNative;

import org.json.JSONObject;

/**
 * UsbEngine's executor tasks: 0 info, 1 close, 2 the spike's streamer (closes the engine so the
 * spike can take the device), 3 stop, 4 getVolume.
 */
public final class EngineCallback implements Task {
    public final UsbEngine engine;
    public final int kind;

    public EngineCallback(UsbEngine engine, int kind) {
        this.engine = engine;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        switch (kind) {
            case 0:
                return engine.getDeviceInfo();
            case 1:
                engine.closeEngine();
                return UsbEngine.resultFromError("");
            case 2:
                engine.closeEngine();
                return null;
            case 3:
                return UsbEngine.resultFromError(UsbNative.instance.stopPlayback());
            default:
                return UsbEngine.jsonObjectToMap(new JSONObject(UsbNative.instance.volumeJson()));
        }
    }
}
