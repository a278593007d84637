package unnamed;

/** SHELL */
public final class TypefaceFailureTask implements Runnable {
    public TypefaceFailureTask(InputCallback callback, int resultCode) {
    }

    @Override
    public void run() {
    }
}
