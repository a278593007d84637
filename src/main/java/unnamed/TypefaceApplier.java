/*
 * Applies a loaded Typeface to a FontHost without keeping the host alive. It is held through a
 * weak reference and skipped if already collected. On API 28 and above it first rebuilds the
 * typeface with the requested weight and italic flag, then posts a TypefaceUpdate to the host's
 * view.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class TypefaceApplier {

    /**
     * Under the first constructor this is a WeakReference to the FontHost, which is how
     * applyTypeface reads it; the second constructor stores a String.
     */
    public final Object payload;

    public final int weight;

    public final int style;

    public TypefaceApplier(FontHost host, int weight, int style) {
        this.payload = new WeakReference(host);
        this.weight = weight;
        this.style = style;
    }

    public void applyTypeface(Typeface tf) {
        FontHost host = (FontHost) ((WeakReference) this.payload).get();
        // If the host has been garbage collected, the typeface is dropped silently.
        if (host == null) {
            return;
        }
        // Typeface.create with an explicit weight and italic flag exists only from API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            int weight = this.weight;
            // A weight of -1 means no override, so the typeface is passed on unchanged.
            if (weight != -1) {
                // Only the ITALIC bit is read, so style 3 (BOLD_ITALIC) gives italic true and the
                // bold bit is ignored in favour of the numeric weight.
                boolean italic = (this.style & Typeface.ITALIC) != 0;
                tf = Typeface.create(tf, weight, italic);
            }
        }
        // The weak reference is passed rather than the host, so the queued update does not hold
        // the host either.
        host.view.post(new TypefaceUpdate(0, (WeakReference) this.payload, tf));
    }

    public void dispatchOnMainThread() {
        // Each call creates a Handler on the main looper and queues one MainThreadTask.
        new Handler(Looper.getMainLooper()).post(new MainThreadTask());
    }

    public TypefaceApplier(int weight, String payload, double firstValue, double secondValue, double thirdValue, double fourthValue, int style, int index, ByteBuffer buffer) {
        this.weight = weight;
        this.payload = payload;
        this.style = style;
    }
}
