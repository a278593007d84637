package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

/** Set backed by a sorted array of hashes and a parallel array of values. */
public final class HashArraySet implements Set, Collection {
    /**
     * hashes[i] is the hash of values[i]. Only the first size slots are in use, and lookups report
     * an absent element as ~insertionPoint.
     */
    public int[] hashes;
    public Object[] values;
    public int size;

    /** An empty set on the shared empty arrays. */
    public HashArraySet() {
        this.hashes = EmptyArrays.INTS;
        this.values = EmptyArrays.OBJECTS;
    }

    /**
     * Shifts later elements left by one. If capacity is above 8 and size is under a third of it,
     * the arrays shrink: capacity 30 with 9 elements becomes 9 + 4 = 13; with 8 or fewer elements
     * it becomes 8.
     */
    public final void removeAt(final int index) {
        final int oSize = this.size;
        final Object[] oldValues = this.values;
        // Removing the last element resets to the shared empty arrays.
        if (oSize <= 1) {
            clear();
            return;
        }
        final int nSize = oSize - 1;
        final int[] oldHashes = this.hashes;
        int n = 8;
        if (oldHashes.length > 8 && oSize < oldHashes.length / 3) {
            // Shrink the backing arrays.
            if (oSize > 8) {
                n = oSize + (oSize >> 1);
            }
            final int[] newHashes = this.hashes = new int[n];
            this.values = new Object[n];
            if (index > 0) {
                ArrayUtils.copyInts(oldHashes, newHashes, 0, 0, index);
                ArrayUtils.copyObjectsInto(oldValues, this.values, 0, index, 6);
            }
            if (index < nSize) {
                // Moves the elements after index down by one into the new arrays.
                ArrayUtils.copyInts(oldHashes, this.hashes, index, index + 1, oSize);
                ArrayUtils.copyObjects(oldValues, this.values, index, index + 1, oSize);
            }
        } else {
            if (index < nSize) {
                ArrayUtils.copyInts(oldHashes, oldHashes, index, index + 1, oSize);
                final Object[] values = this.values;
                ArrayUtils.copyObjects(values, values, index, index + 1, oSize);
            }
            // The last slot now holds a duplicate reference; it is cleared so the removed element
            // is not kept alive.
            this.values[nSize] = null;
        }
        // A size change during the copy means another mutation overlapped; fail instead of
        // committing.
        if (oSize != this.size) {
            throw new ConcurrentModificationException();
        }
        this.size = nSize;
    }

    /** Adds the specified {@code element} to this Set if not already present.
     * @return {@code true} if the element has been added, {@code false} if the element is already contained in the set.  */
    @Override
    public final boolean add(final Object element) {
        final int oSize = this.size;
        final int index;
        final int hash;
        // null is stored with hash 0.
        if (element == null) {
            index = FileUtils.indexOf(this, null, 0);
            hash = 0;
        } else {
            hash = element.hashCode();
            index = FileUtils.indexOf(this, element, hash);
        }
        if (index >= 0) {
            return false;
        }
        // indexOf returns ~insertionPoint when absent, e.g. -3 means insert at 2.
        final int insertAt = ~index;
        final int[] oldHashes = this.hashes;
        // Growth when full: below 4 grow to 4, from 4 to 7 grow to 8, from 8 up grow by half (8 ->
        // 12).
        if (oSize >= oldHashes.length) {
            int n = 8;
            if (oSize >= 8) {
                n = (oSize >> 1) + oSize;
            } else if (oSize < 4) {
                n = 4;
            }
            final Object[] oldValues = this.values;
            final int[] newHashes = new int[n];
            this.hashes = newHashes;
            this.values = new Object[n];
            if (oSize != this.size) {
                throw new ConcurrentModificationException();
            }
            if (newHashes.length != 0) {
                ArrayUtils.copyInts(oldHashes, newHashes, 0, 0, oldHashes.length);
                ArrayUtils.copyObjectsInto(oldValues, this.values, 0, oldValues.length, 6);
            }
        }
        // Shift the tail right by one to open the slot at insertAt.
        if (insertAt < oSize) {
            final int[] hashes = this.hashes;
            ArrayUtils.copyInts(hashes, hashes, insertAt + 1, insertAt, oSize);
            final Object[] values = this.values;
            ArrayUtils.copyObjects(values, values, insertAt + 1, insertAt, oSize);
        }
        final int currentSize = this.size;
        if (oSize == currentSize) {
            final int[] hashes = this.hashes;
            if (insertAt < hashes.length) {
                hashes[insertAt] = hash;
                this.values[insertAt] = element;
                this.size = currentSize + 1;
                return true;
            }
        }
        throw new ConcurrentModificationException();
    }

    /** Adds all elements of the specified {@code elements} collection to this Set.
     * @return {@code true} if at least one element has been added, {@code false} otherwise.  */
    @Override
    public final boolean addAll(final Collection elements) {
        // Pre-sizes to current size plus incoming count before adding one by one. Duplicates leave
        // spare capacity, and growth here is exact rather than by half.
        final int oSize = this.size;
        final int n = elements.size() + oSize;
        final int oldSize = this.size;
        final int[] oldHashes = this.hashes;
        boolean modified = false;
        if (oldHashes.length < n) {
            final Object[] oldValues = this.values;
            final int[] newHashes = this.hashes = new int[n];
            this.values = new Object[n];
            if (oldSize > 0) {
                ArrayUtils.copyInts(oldHashes, newHashes, 0, 0, oldSize);
                ArrayUtils.copyObjectsInto(oldValues, this.values, 0, this.size, 6);
            }
        }
        if (this.size != oldSize) {
            throw new ConcurrentModificationException();
        }
        for (final Object element : elements) {
            modified |= add(element);
        }
        return modified;
    }

    @Override
    public final void clear() {
        // Uses the shared empty arrays; the next add grows from 0 to 4.
        if (this.size != 0) {
            this.hashes = EmptyArrays.INTS;
            this.values = EmptyArrays.OBJECTS;
            this.size = 0;
        }
        if (this.size != 0) {
            throw new ConcurrentModificationException();
        }
    }

    /** Returns {@code true} if this set contains the specified {@code element}.  */
    @Override
    public final boolean contains(final Object element) {
        return (element == null
            ? FileUtils.indexOf(this, null, 0)
            : FileUtils.indexOf(this, element, element.hashCode())) >= 0;
    }

    /** Returns {@code true} if this set contains all elements of the specified collection {@code elements}.  */
    @Override
    public final boolean containsAll(final Collection elements) {
        for (final Object element : elements) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    /** Compares this set with another set for equality.
     *
     * Two sets are considered equal if they contain the same number of elements,
     * and all elements of this set are contained in the specified {@code other} set.  */
    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Equal to any Set with the same size that contains every element here. A
        // NullPointerException or ClassCastException from the other set's contains means not
        // equal.
        if (other instanceof Set) {
            if (this.size != ((Set) other).size()) {
                return false;
            }
            try {
                final int n = this.size;
                for (int i = 0; i < n; i++) {
                    if (!((Set) other).contains(this.values[i])) {
                        return false;
                    }
                }
                return true;
            } catch (NullPointerException | ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    /** Returns the hash code value for this set: the sum of hashes of all the elements contained in the set.  */
    @Override
    public final int hashCode() {
        final int[] hashes = this.hashes;
        final int n = this.size;
        int result = 0;
        // Sum of the element hashes, null counting 0; overflow wraps around.
        for (int i = 0; i < n; i++) {
            result += hashes[i];
        }
        return result;
    }

    /** Returns {@code true} if this set contains no elements.  */
    @Override
    public final boolean isEmpty() {
        return this.size <= 0;
    }

    /** Returns an iterator over the elements of this object.  */
    @Override
    public final Iterator iterator() {
        return new HashArraySetIterator(this);
    }

    @Override
    public final boolean remove(final Object element) {
        final int index;
        if (element == null) {
            index = FileUtils.indexOf(this, null, 0);
        } else {
            index = FileUtils.indexOf(this, element, element.hashCode());
        }
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    /** Removes all of this collection's elements that are also contained in the specified {@code elements} collection.
     * @return {@code true} if any of the specified elements were removed from the collection, {@code false} otherwise.  */
    @Override
    public final boolean removeAll(final Collection elements) {
        boolean modified = false;
        for (final Object element : elements) {
            modified |= remove(element);
        }
        return modified;
    }

    /** Retains only the elements in this collection that are contained in the specified collection {@code elements}.
     * @return {@code true} if any element was removed from the collection, {@code false} otherwise.  */
    @Override
    public final boolean retainAll(final Collection elements) {
        boolean modified = false;
        // Goes backwards so the left shift in removeAt never skips an element not yet checked.
        for (int i = this.size - 1; -1 < i; i--) {
            if (!elements.contains(this.values[i])) {
                removeAt(i);
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final Object[] toArray(final Object[] array) {
        final int n = this.size;
        Object[] result = array;
        // A smaller array is replaced by a new one of the same component type. A larger one gets
        // null right after the last element.
        if (array.length < n) {
            result = (Object[]) Array.newInstance(array.getClass().getComponentType(), n);
        } else if (array.length > n) {
            result[n] = null;
        }
        ArrayUtils.copyObjects(this.values, result, 0, 0, this.size);
        return result;
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        final StringBuilder builder = new StringBuilder(this.size * 14);
        builder.append('{');
        final int n = this.size;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            final Object element = this.values[i];
            // A set containing itself prints "(this Set)" instead of recursing forever.
            if (element != this) {
                builder.append(element);
            } else {
                builder.append("(this Set)");
            }
        }
        return builder.append('}').toString();
    }

    @Override
    public final Object[] toArray() {
        return ArrayUtils.copyOfObjects(this.values, 0, this.size);
    }
}
