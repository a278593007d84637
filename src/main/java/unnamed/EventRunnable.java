package unnamed;

import android.util.Log;

import app.alvivan.usb.UsbNative;

import java.util.HashMap;

import org.json.JSONObject;

/** A volume key on the engine's executor: steps the DAC volume one step and sends a "volume" event. */
public final class EventRunnable implements Runnable {
    /** dB per key step. */
    public static final double STEP_DB = 1.0;
    public final UsbEngine engine;
    public final boolean up;

    public EventRunnable(UsbEngine engine, boolean up) {
        this.engine = engine;
        this.up = up;
    }

    @Override
    public final void run() {
        try {
            String error = UsbNative.instance.stepVolumeDb(up ? STEP_DB : -STEP_DB);
            if (error.length() > 0) Log.w("AlvivanUsb", "stepVolumeDb: " + error);
            HashMap<String, Object> event = UsbEngine.jsonObjectToMap(new JSONObject(UsbNative.instance.volumeJson()));
            event.put("type", "volume");
            engine.sendEvent(event);
        } catch (Throwable t) {
            Log.w("AlvivanUsb", "volume step failed: " + t);
        }
    }
}
