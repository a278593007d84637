package unnamed;

import android.view.WindowInsets;

/** The WindowInsetsCompat implementation for SDK 35 and up. */
public class Impl35 extends Impl34 {
    public Impl35(final WindowInsetsCompat host, final WindowInsets insets) {
        super(host, insets);
    }
}
