/*
 * Copies a collection of numbers into a double array in iteration order; an empty collection gives
 * an empty array.
 */
package unnamed;

import java.util.Collection;

public final class SetUtils {
    public static double[] toDoubleArray(Collection<? extends Number> values) {
        double[] array = new double[values.size()];
        int i = 0;
        for (Number value : values) array[i++] = value.doubleValue();
        return array;
    }
}
