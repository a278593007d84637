package unnamed;

import android.view.WindowInsets;

/** The WindowInsetsCompat implementation for SDK 31 and up. */
public class Impl31 extends Impl30 {
    public Impl31(final WindowInsetsCompat host, final WindowInsets insets) {
        super(host, insets);
    }
}
