package unnamed;

/** Reads back the shared-preference strings that stand for other types. */
public final class PreferenceDecoding {
    /** The prefix that SharedPreferencesSetDoubleContinuation writes in front of a double. */
    static final String DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";

    /** A double that setDouble wrote, else the list that codec reads from stored (null if none). */
    public static Object decode(String stored, ValueCodec codec) {
        if (stored.startsWith(DOUBLE_PREFIX)) {
            return Double.valueOf(stored.substring(DOUBLE_PREFIX.length()));
        }
        return codec.decode(stored);
    }
}
