/*
 * Pairs a DisposeHandle with the Disposable type; toString shows the wrapped handle.
 */
package unnamed;

public final class DisposeOnCancel implements Disposable {
    public final DisposeHandle handle;

    public DisposeOnCancel(final DisposeHandle handle) {
        this.handle = handle;
    }

    @Override
    public final String toString() {
        return "DisposeOnCancel[" + this.handle + "]";
    }
}
