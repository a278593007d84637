/*
 * Wraps platform window insets in an implementation picked once, at construction, from the running
 * SDK level. Equality and hashing delegate entirely to that implementation.
 */
package unnamed;

import android.os.Build;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * Wraps {@link WindowInsets} with an implementation chosen by the running SDK level.
 */
public final class WindowInsetsCompat {
    public final WindowInsetsCompatImpl impl;

    /**
     * Constructs a WindowInsetsCompat instance from the given WindowInsets.
     *
     * @param insets The insets to wrap.
     */
    public WindowInsetsCompat(
        final WindowInsets insets
    ) {
        final int SDK_INT = Build.VERSION.SDK_INT;
        // The first threshold met wins: SDK 32 or 33 gets Impl31, 28 gets Impl28 and anything
        // below 28 gets ImplBase.
        if (SDK_INT >= 35)
            impl = new Impl35(this, insets);
        else if (SDK_INT >= 34)
            impl = new Impl34(this, insets);
        else if (SDK_INT >= 31)
            impl = new Impl31(this, insets);
        else if (SDK_INT >= 30)
            impl = new Impl30(this, insets);
        else if (SDK_INT >= 29)
            impl =  new Impl29(this, insets);
        else if (SDK_INT >= 28)
            impl = new Impl28(this, insets);
        else
            impl = new ImplBase(this, insets);
    }

    /**
     * Wraps a WindowInsets to a WindowInsetsCompat.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(
        final WindowInsets insets
    ) {
        // A null argument throws NullPointerException here, before any implementation is chosen.
        return new WindowInsetsCompat(Objects.requireNonNull(insets));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (!(o instanceof WindowInsetsCompat))
            return false;
        final WindowInsetsCompat other = (WindowInsetsCompat) o;
        // Two wrappers are equal only when their implementations are equal, and Objects.equals
        // tolerates a null impl.
        return Objects.equals(impl, other.impl);
    }

    @Override
    public int hashCode() {
        return impl == null
            ? 0
            : impl.hashCode();
    }

    /**
     * Uses the base WindowInsetsCompatImpl with no wrapped insets, whatever the SDK level.
     */
    public WindowInsetsCompat() {
        this.impl = new WindowInsetsCompatImpl(this);
    }
}
