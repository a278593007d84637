package unnamed;

import android.view.WindowInsets;

/** The WindowInsetsCompat implementation for SDK 34 and up. */
public class Impl34 extends Impl31 {
    public Impl34(final WindowInsetsCompat host, final WindowInsets insets) {
        super(host, insets);
    }
}
