/*
 * Gives an iterable's size hint by handing it to CollectionUtils.sizeOrDefault.
 */
package unnamed;

public final class IterableUtils {
    public static int sizeHint(Iterable<?> values) {
        return CollectionUtils.sizeOrDefault(values);
    }
}
