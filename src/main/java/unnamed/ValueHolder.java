package unnamed;

/** A mutable box for one value. */
public final class ValueHolder {
    public Object value;
}
