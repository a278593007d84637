package unnamed;

/** The behaviour behind a WindowInsetsCompat; this base holds no platform insets. */
public class WindowInsetsCompatImpl {
    /** The inset types left in consumed insets: none. */
    public static final int CONSUMED = 0;

    public final WindowInsetsCompat host;

    public WindowInsetsCompatImpl(final WindowInsetsCompat host) {
        this.host = host;
    }
}
