/*
 * Walks the set's values array by index. remove steps the index back one and removes that slot, so
 * the next call reads that same slot again, and hasNext rereads the size each time, so it sees
 * removals.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates a HashArraySet in slot order; remove drops the element last returned. */
public final class HashArraySetIterator implements Iterator {
    private final HashArraySet set;
    private int index;
    private boolean removable;

    public HashArraySetIterator(final HashArraySet set) {
        this.set = set;
    }

    @Override
    public boolean hasNext() {
        return index < set.size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // This allows exactly one remove per next; a second remove without a next throws
        // IllegalStateException.
        removable = true;
        return set.values[index++];
    }

    @Override
    public void remove() {
        if (!removable) {
            throw new IllegalStateException();
        }
        removable = false;
        set.removeAt(--index);
    }
}
