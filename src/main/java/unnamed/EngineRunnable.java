package unnamed;

import android.util.Log;

import app.alvivan.usb.UsbNative;

import org.json.JSONArray;

/**
 * UsbEngine's runnables: 1 the poll loop (native events to handleEvents while playing), 2
 * closeEngine after a detached error, 3 posted by the constructor: starts from a closed engine
 * (flags cleared, no wake lock held).
 */
public final class EngineRunnable implements Runnable {
    /** Time between two native polls. */
    public static final long POLL_MS = 50L;
    public final UsbEngine engine;
    public final int kind;

    public EngineRunnable(UsbEngine engine, int kind) {
        this.engine = engine;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 1) {
            engine.closeEngine();
            return;
        }
        while (engine.playing) {
            try {
                engine.handleEvents(new JSONArray(UsbNative.instance.poll(false)));
            } catch (Throwable t) {
                Log.w("AlvivanUsb", "poll failed: " + t);
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
