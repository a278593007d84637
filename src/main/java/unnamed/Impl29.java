package unnamed;

import android.view.WindowInsets;

/** The WindowInsetsCompat implementation for SDK 29 and up. */
public class Impl29 extends Impl28 {
    public Impl29(final WindowInsetsCompat host, final WindowInsets insets) {
        super(host, insets);
    }
}
