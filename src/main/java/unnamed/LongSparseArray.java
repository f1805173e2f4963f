/*
 * Maps long keys to objects using two parallel arrays sorted by key and searched by binary search
 * over the first size slots. Slots holding the DELETED sentinel count as absent. get ignores them,
 * put reuses one when it sits at the insertion point, and gc drops them and clears the garbage
 * flag. When garbage is set and the arrays are full, put compacts before growing.
 */
package unnamed;

public class LongSparseArray<E> implements Cloneable {
    public static final Object DELETED = new Object();
    public boolean garbage = false;
    public long[] keys;
    public Object[] values;
    public int size;

    public LongSparseArray() {
        int capacity = ArrayUtils.idealLongArraySize(10);
        this.keys = new long[capacity];
        this.values = new Object[capacity];
        this.size = 0;
    }

    /**
     * Only the values are nulled so their objects can be collected. Stale keys need no clearing
     * because every lookup is bounded by size.
     */
    public void clear() {
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.size = 0;
        this.garbage = false;
    }


    public LongSparseArray<E> clone() {
        LongSparseArray<E> clone = null;
        try {
            clone = (LongSparseArray<E>) super.clone();
            // The arrays are cloned so the copy and the original can change independently, while
            // the stored values themselves are shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    // Removes the deleted entries and packs the remaining ones
    public final void gc() {
        int n = size;
        int o = 0;
        long[] keys = this.keys;
        Object[] values = this.values;

        // Example: keys [1,3,4] with values [a, DELETED, b] become keys [1,4] and values [a,b]
        // with size 2, and each vacated value slot is nulled.
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        garbage = false;
        size = o;
    }

    public E get(long key, E valueIfKeyNotFound) {
        int i = ArrayUtils.binarySearchLongs(keys, size, key);

        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        }

        return (E) values[i];
    }

    public void put(long key, E value) {
        int i = ArrayUtils.binarySearchLongs(keys, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // A negative search result is treated as ~insertionPoint. Overwriting a deleted slot
            // at that point keeps the keys sorted, because the new key lies between that slot's
            // neighbours.
            i = ~i;
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compacting can free room and shift positions, so the insertion point is searched
            // again.
            if (garbage && size >= keys.length) {
                gc();
                i = ~ArrayUtils.binarySearchLongs(keys, size, key);
            }
            if (size >= keys.length) {
                int n = ArrayUtils.idealLongArraySize(size + 1);
                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }
            // Example: with keys [2,5,9], putting 7 gives i = 2. Key 9 moves to index 3, giving
            // [2,5,7,9] with size 4.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }
            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    public String toString() {
        if (garbage) {
            gc();
        }

        if (size <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            if (garbage) {
                gc();
            }
            long key = keys[i];
            buffer.append(key);
            buffer.append('=');
            if (garbage) {
                gc();
            }
            Object value = values[i];
            // A map that holds itself is printed as a placeholder, which avoids endless recursion.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
