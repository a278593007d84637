package unnamed;

import android.os.Handler;
import android.util.Log;

/**
 * Runs a task on the executor thread and answers on the host's main handler: kind 0 for
 * UsbEngine (error code "usb_engine"), 1 for UsbSpikePlugin ("usb_spike").
 */
public final class AsyncRunnable implements Runnable {
    public final Task task;
    public final Object host;
    public final MethodResult result;
    public final int kind;

    public AsyncRunnable(Task task, Object host, MethodResult result, int kind) {
        this.task = task;
        this.host = host;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Handler main = kind == 0 ? ((UsbEngine) host).mainHandler : ((UsbSpikePlugin) host).mainHandler;
        try {
            Object value = task.call();
            main.post(() -> result.success(value));
        } catch (Throwable t) {
            String code = kind == 0 ? "usb_engine" : "usb_spike";
            Log.e("AlvivanUsb", code + " task failed", t);
            main.post(() -> result.error(code, t.toString(), null));
        }
    }
}
