package unnamed;

import android.graphics.Typeface;

import java.lang.ref.WeakReference;

/** Kind 0: sets the typeface on the host's view, if the host is still alive. */
public final class TypefaceUpdate implements Runnable {
    public final int kind;
    public final WeakReference host;
    public final Typeface typeface;

    public TypefaceUpdate(final int kind, final WeakReference host, final Typeface typeface) {
        this.kind = kind;
        this.host = host;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        final FontHost fontHost = (FontHost) host.get();
        if (kind == 0 && fontHost != null) {
            fontHost.view.setTypeface(typeface);
        }
    }
}
