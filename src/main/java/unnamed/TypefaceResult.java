package unnamed;

import android.graphics.Typeface;

/** SHELL */
public final class TypefaceResult {
    public int resultCode;
    public Typeface typeface;
}
