package unnamed;

/** Posted to the main looper by TypefaceApplier.dispatchOnMainThread; it carries nothing to apply. */
public final class MainThreadTask implements Runnable {
    @Override
    public void run() {
    }
}
