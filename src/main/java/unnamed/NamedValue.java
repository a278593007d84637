package unnamed;

/** A key and its value, for building maps. */
public final class NamedValue {
    public final Object key;
    public final Object value;

    public NamedValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
