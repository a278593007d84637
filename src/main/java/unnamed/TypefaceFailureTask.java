package unnamed;

/** Reports a failed font request's code to its callback. */
public final class TypefaceFailureTask implements Runnable {
    public final InputCallback callback;
    public final int resultCode;

    public TypefaceFailureTask(InputCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        callback.onTypefaceRequestFailed(resultCode);
    }
}
