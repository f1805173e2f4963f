/*
 * Adapts an ArraySet to the MapHelper view contract so that each stored element serves as both key
 * and value. Reads and lookups go straight to the set's array, size and indexOf. Puts keep only
 * the key. Removals and clears pass through. Asking for a backing Map or setting a value throws.
 */
package unnamed;

import java.util.Map;

public class ArrayBackedMapHelper extends MapHelper<Object, Object> {
    public final ArraySet backing;

    public ArrayBackedMapHelper(ArraySet set) {
        super();
        this.backing = set;
    }

    @Override
    public Map<Object, Object> colGetMap() {
        throw new UnsupportedOperationException("not a map");
    }

    @Override
    public int colGetSize() {
        return this.backing.size;
    }

    @Override
    public Object colGetEntry(int index, int offset) {
        // The offset is ignored, so index 2 yields array[2] whether the key (offset 0) or the
        // value (offset 1) is asked for.
        return this.backing.array[index];
    }

    @Override
    public int colIndexOfKey(Object key) {
        return this.backing.indexOf(key);
    }

    @Override
    public int colIndexOfValue(Object value) {
        return this.backing.indexOf(value);
    }

    @Override
    public void colPut(Object key, Object value) {
        this.backing.add(key);
    }

    @Override
    public Object colSetValue(int index, Object value) {
        throw new UnsupportedOperationException("not a map");
    }

    @Override
    public void colRemoveAt(int index) {
        this.backing.removeAt(index);
    }

    @Override
    public void colClear() {
        this.backing.clear();
    }
}
