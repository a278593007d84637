/*
 * Static helpers that copy ranges between arrays and turn arrays into growable lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    /** Copies source[startIndex, endIndex) into destination at destinationOffset. */
    public static int[] copyInts(int[] source, int[] destination, int destinationOffset, int startIndex, int endIndex) {
        // Copies endIndex - startIndex elements; start 2 and end 5 copy three elements to
        // destination[offset] through destination[offset + 2], and out-of-range indices throw.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    /** Copies source[startIndex, endIndex) into destination at destinationOffset. */
    public static Object[] copyObjects(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    /** Copies source[startIndex, endIndex) to the start of destination; defaults marks the defaulted arguments. */
    public static Object[] copyObjectsInto(Object[] source, Object[] destination, int startIndex, int endIndex, int defaults) {
        // Always writes from index 0 of destination.
        return copyObjects(source, destination, 0, startIndex, endIndex);
    }

    public static Object[] copyOfObjects(Object[] source, int fromIndex, int toIndex) {
        // A toIndex past the end of source pads the tail with nulls.
        return Arrays.copyOfRange(source, fromIndex, toIndex);
    }

    public static List<Integer> toIntList(int[] values) {
        // Sized up front to the array length, with each int boxed as it is added.
        List<Integer> list = new ArrayList<>(values.length);
        for (int value : values) list.add(value);
        return list;
    }

    public static List<Object> toList(Object[] values) {
        // Wrapped in an ArrayList so the result can grow, unlike the fixed-size Arrays.asList
        // view.
        return new ArrayList<>(Arrays.asList(values));
    }
}
