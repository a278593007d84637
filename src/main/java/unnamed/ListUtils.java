/*
 * Wraps varargs in a fixed-size list that is backed by the passed array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    @SafeVarargs
    public static <T> List<T> listOf(T... values) {
        return Arrays.asList(values);
    }
}
