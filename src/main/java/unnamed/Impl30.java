package unnamed;

import android.view.WindowInsets;

/** The WindowInsetsCompat implementation for SDK 30 and up. */
public class Impl30 extends Impl29 {
    public Impl30(final WindowInsetsCompat host, final WindowInsets insets) {
        super(host, insets);
    }
}
