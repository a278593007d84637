/*
 * Stores the platform insets beside the host handed to the superclass. Equality and hashing both
 * look only at the insets, so the two always agree.
 */
package unnamed;

import android.view.WindowInsets;

import java.util.Objects;

/** Holds the platform WindowInsets; two are equal when their insets are. */
public class ImplBase extends WindowInsetsCompatImpl {
    public final WindowInsets insets;

    public ImplBase(final WindowInsetsCompat host, final WindowInsets insets) {
        super(host);
        this.insets = insets;
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test also accepts subclasses, so instances of two different levels
        // compare equal when their insets do; null insets on both sides count as equal.
        return o instanceof ImplBase && Objects.equals(insets, ((ImplBase) o).insets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(insets);
    }
}
