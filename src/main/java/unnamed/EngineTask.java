package unnamed;

import java.util.Map;

/**
 * UsbEngine's runnables with a value: 8 androidUsbOutput (waits on its own thread, answers the payload,
 * a MethodResult, on the main thread), 9 sends the payload, an event map, to the engine's sink if any.
 */
public final class EngineTask implements Runnable {
    public final int kind;
    public final UsbEngine engine;
    public final Object payload;

    public EngineTask(int kind, UsbEngine engine, Object payload) {
        this.kind = kind;
        this.engine = engine;
        this.payload = payload;
    }

    @Override
    public final void run() {
        if (kind == 9) {
            EventSink sink = engine.sink;
            if (sink != null) sink.success((Map) payload);
            return;
        }
        MethodResult result = (MethodResult) payload;
        try {
            boolean found = engine.waitForAudioDevice();
            engine.mainHandler.post(() -> result.success(found));
        } catch (InterruptedException e) {
            engine.mainHandler.post(() -> result.error("usb_engine", e.toString(), null));
        }
    }
}
