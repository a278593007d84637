package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    /** An insertion-ordered map of the pairs; a later pair with the same key wins. */
    public static Map mapOf(NamedValue... pairs) {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        for (NamedValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
