/*
 * Small helpers: reading a file as UTF-8 text, null-tolerant equals and hash, and the lookup for a
 * HashArraySet, which keeps hashes sorted in step with its values array.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

public final class FileUtils {
    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object value) {
        return Objects.hashCode(value);
    }

    /**
     * The index of element in the set, found by a binary search of the sorted hashes and then a
     * scan of the run of equal hashes; ~insertionPoint when absent.
     */
    public static int indexOf(HashArraySet set, Object element, int hash) {
        int size = set.size;
        // An empty set answers ~0, that is -1: insert at slot 0.
        if (size == 0) return ~0;
        int low = 0, high = size - 1, index = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midHash = set.hashes[mid];
            if (midHash < hash) low = mid + 1;
            else if (midHash > hash) high = mid - 1;
            else {
                index = mid;
                break;
            }
        }
        // With no equal hash, low is the insertion point; for hashes [3, 7] and hash 5, low ends
        // at 1 and the answer is ~1 = -2.
        if (index < 0) return ~low;
        if (Objects.equals(element, set.values[index])) return index;
        int end = index + 1;
        // Equal hashes form a contiguous run that the search can land anywhere in, so it scans
        // right and then left; when the element is absent it answers ~end, placing a new element
        // after the run.
        for (; end < size && set.hashes[end] == hash; end++) {
            if (Objects.equals(element, set.values[end])) return end;
        }
        for (int i = index - 1; i >= 0 && set.hashes[i] == hash; i--) {
            if (Objects.equals(element, set.values[i])) return i;
        }
        return ~end;
    }
}
