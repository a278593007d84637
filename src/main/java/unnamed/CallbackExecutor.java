package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Runs a font request's callbacks on the main thread. */
public final class CallbackExecutor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void execute(Runnable task) {
        handler.post(task);
    }
}
