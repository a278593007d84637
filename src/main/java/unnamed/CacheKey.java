/*
 * Value key pairing a name with a parameter map. Equality and hashing both use these two fields,
 * so equal keys always hash alike.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class CacheKey {
    public final String name;
    public final Map params;

    public CacheKey(
        final String name,
        final Map params
    ) {
        this.name = name;
        this.params = params;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || CacheKey.class != o.getClass()) return false;
        final CacheKey cacheKey = (CacheKey) o;
        // name must be non-null for equals to work, while params may be null on either side
        // because Objects.equals handles that.
        return name.equals(cacheKey.name) && Objects.equals(params, cacheKey.params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, params);
    }
}
