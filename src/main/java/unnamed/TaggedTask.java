package unnamed;

import android.graphics.Typeface;

/** Kind 1 (the one the code builds): hands the loaded typeface to the font callback. */
public final class TaggedTask implements Runnable {
    public final int kind;
    public final InputCallback callback;
    public final Typeface typeface;

    public TaggedTask(int kind, InputCallback callback, Typeface typeface) {
        this.kind = kind;
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        callback.onTypefaceRetrieved(typeface);
    }
}
