package unnamed;

import android.graphics.Typeface;

/** Kind 1 (the one the code builds): hands the loaded typeface (second) to the font callback (first). */
public final class TaggedTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaggedTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        ((InputCallback) first).onTypefaceRetrieved((Typeface) second);
    }
}
