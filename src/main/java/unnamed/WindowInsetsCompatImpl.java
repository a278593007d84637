package unnamed;

/** The behaviour behind a WindowInsetsCompat; this base holds no platform insets. */
public class WindowInsetsCompatImpl {
    public final WindowInsetsCompat host;

    public WindowInsetsCompatImpl(final WindowInsetsCompat host) {
        this.host = host;
    }

    /** Base implementations hold no insets, so two of them are equal; a subclass keeps its own rule. */
    @Override
    public boolean equals(final Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
