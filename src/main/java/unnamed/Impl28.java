package unnamed;

import android.view.WindowInsets;

/** The WindowInsetsCompat implementation for SDK 28 and up. */
public class Impl28 extends ImplBase {
    public Impl28(final WindowInsetsCompat host, final WindowInsets insets) {
        super(host, insets);
    }
}
