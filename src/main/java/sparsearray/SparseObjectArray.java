/*
 * Maps int keys to objects in two parallel arrays kept sorted by key, with size counting the used
 * slots. put appends when the key exceeds the last one; otherwise insert binary-searches to
 * replace, reuse a DELETED slot, or shift later entries right. Entries marked DELETED are skipped
 * by get and dropped by gc, which size, valueAt and toString run first when needsGc is set. When
 * full, both arrays are copied into larger ones.
 */
package sparsearray;

import java.util.Arrays;

public final class SparseObjectArray<E> implements Cloneable {
    // Marker for removed entries; gc() compacts them away.
    public static final Object DELETED = new Object();
    /**
     * Set when DELETED markers may sit among the first size slots; position-based readers compact
     * first.
     */
    public boolean needsGc = false;
    /**
     * Ascending within the first size slots; keys[i] pairs with values[i], and later slots are
     * spare capacity.
     */
    public int[] keys;
    public Object[] values;
    public int size;

    public SparseObjectArray() {
        // Round the initial capacity up to an allocation-friendly size.
        int capacity = 40;
        // Shift 6 gives 64 - 12 = 52, the first candidate of at least 40, so both arrays start
        // with 52 / 4 = 13 slots.
        for (int shift = 4; shift < 32; shift++) {
            int candidate = (1 << shift) - 12;
            if (40 <= candidate) {
                capacity = candidate;
                break;
            }
        }
        int length = capacity / 4;
        this.keys = new int[length];
        this.values = new Object[length];
    }

    public final void put(int key, E value) {
        int size = this.size;
        // Only a key above the last one can be appended; equal or smaller keys go to insert. With
        // keys [2, 5], putting 5 replaces, while putting 7 appends.
        if ((size != 0) && (key <= this.keys[size - 1])) {
            this.insert(key, value);
            return;
        }

        // Compaction runs only when the arrays are full, so space held by DELETED slots is
        // reclaimed before growing.
        if ((this.needsGc) && (size >= this.keys.length)) {
            this.gc();
        }

        int currentSize = this.size;
        if (currentSize >= this.keys.length) {
            // When 13 slots are full, (13 + 1) * 4 = 56 rounds up to 128 - 12 = 116, giving 116 /
            // 4 = 29 slots.
            int capacity = (currentSize + 1) * 4;
            for (int shift = 4; shift < 32; shift++) {
                int candidate = (1 << shift) - 12;
                if (capacity <= candidate) {
                    capacity = candidate;
                    break;
                }
            }
            int length = capacity / 4;
            int[] newKeys = new int[length];
            Object[] newValues = new Object[length];
            System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, newValues, 0, this.values.length);
            this.keys = newKeys;
            this.values = newValues;
        }

        // Writing at size keeps the order, since the key is larger than every stored key.
        this.keys[currentSize] = key;
        this.values[currentSize] = value;
        this.size = currentSize + 1;
    }

    public final void insert(int key, E value) {
        // A miss returns minus the insertion point minus one, and ~index recovers the point; for
        // keys [2, 5, 9] and key 7 it returns -3, giving position 2.
        int index = Arrays.binarySearch(this.keys, 0, this.size, key);
        if (index >= 0) {
            this.values[index] = value;
        }
        else {
            int position = ~index;
            int size = this.size;
            // The slot at the insertion point holds a larger key and the one before it a smaller
            // key, so a DELETED slot there can take the new entry without shifting.
            if ((position < size) && (this.values[position] == SparseObjectArray.DELETED)) {
                this.keys[position] = key;
                this.values[position] = value;
                return;
            }

            if ((this.needsGc) && (size >= this.keys.length)) {
                this.gc();
                // gc moves entries down, so the insertion point must be searched again.
                position = ~Arrays.binarySearch(this.keys, 0, this.size, key);
            }

            int currentSize = this.size;
            if (currentSize >= this.keys.length) {
                int capacity = (currentSize + 1) * 4;
                for (int shift = 4; shift < 32; shift++) {
                    int candidate = (1 << shift) - 12;
                    if (capacity <= candidate) {
                        capacity = candidate;
                        break;
                    }
                }
                int length = capacity / 4;
                int[] newKeys = new int[length];
                Object[] newValues = new Object[length];
                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                this.keys = newKeys;
                this.values = newValues;
            }

            // Shifts the tail one slot right to open position; System.arraycopy handles the
            // overlapping ranges.
            if ((this.size - position) != 0) {
                System.arraycopy(this.keys, position, this.keys, position + 1, this.size - position);
                System.arraycopy(this.values, position, this.values, position + 1, this.size - position);
            }

            this.keys[position] = key;
            this.values[position] = value;
            ++this.size;
        }
    }

    @Override
    public final String toString() {
        String result;
        if (this.size() <= 0) {
            result = "{}";
        }
        else {
            int index = 0;
            // 28 characters per entry is only a starting capacity; the builder grows as needed.
            StringBuilder builder = new StringBuilder(this.size * 28);
            builder.append('{');
            while (index < this.size) {
                if (index > 0) {
                    builder.append(", ");
                }

                // Compacting before reading keys[index] keeps the key and the value from valueAt
                // on the same layout.
                if (this.needsGc) {
                    this.gc();
                }

                builder.append(this.keys[index]);
                builder.append('=');
                Object value = this.valueAt(index);
                // The map printing itself would recurse through toString without end, so it prints
                // a placeholder.
                if (value != this) {
                    builder.append(value);
                }
                else {
                    builder.append("(this Map)");
                }

                ++index;
            }

            result = builder.append('}').toString();
        }

        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final SparseObjectArray<E> clone() {
        try {
            SparseObjectArray<E> copy = (SparseObjectArray<E>) super.clone();
            // Copying the arrays keeps later puts on either map from changing the other; the
            // stored values themselves are shared.
            copy.keys = this.keys.clone();
            copy.values = this.values.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public final void gc() {
        int size = this.size;
        int[] keys = this.keys;
        Object[] values = this.values;
        int target = 0;
        // Two-index compaction: values [A, DELETED, B] become [A, B] with size 2, and each vacated
        // source slot is nulled so it no longer holds a reference.
        for (int source = 0; source < size; source++) {
            Object value = values[source];
            if (value != SparseObjectArray.DELETED) {
                if (source != target) {
                    keys[target] = keys[source];
                    values[target] = value;
                    values[source] = null;
                }

                target++;
            }
        }

        this.needsGc = false;
        this.size = target;
    }

    /**
     * Returns fallback when the key is absent or marked DELETED.
     */
    public final Object get(int key, Integer fallback) {
        int index = Arrays.binarySearch(this.keys, 0, this.size, key);
        if (index >= 0) {
            Object value = this.values[index];
            if (value != SparseObjectArray.DELETED) {
                return value;
            }
        }

        return fallback;
    }

    public final int size() {
        if (this.needsGc) {
            this.gc();
        }

        return this.size;
    }

    /**
     * index must be below size(); after compaction it refers to the compacted layout.
     */
    @SuppressWarnings("unchecked")
    public final E valueAt(int index) {
        if (this.needsGc) {
            this.gc();
        }

        return (E) this.values[index];
    }
}
