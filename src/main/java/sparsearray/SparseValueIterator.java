/*
 * Iterates over the values of a SparseObjectArray in ascending key order by position, calling size
 * and valueAt on each step, so DELETED entries are compacted away first; removal is rejected.
 */
package sparsearray;

import java.util.Iterator;

public final class SparseValueIterator implements Iterator<Object> {
    public int position = 0;
    public final SparseObjectArray<Object> map;

    public SparseValueIterator(SparseObjectArray<Object> map) {
        this.map = map;
    }

    @Override
    public final boolean hasNext() {
        return this.position < this.map.size();
    }

    @Override
    public final Object next() {
        return this.map.valueAt(this.position++);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
