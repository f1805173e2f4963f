/*
 * Exposes an ArrayMap through the java.util.Map views. getMapView lazily builds one MapHelper per
 * map, and its callbacks read and write the map's interleaved array, where entry i keeps its key
 * at 2i and its value at 2i+1. entrySet, keySet and values each create their view on the first
 * call and cache it in that helper. Later calls therefore return the same object, and edits made
 * through a view land in the map.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMapView<K,V> extends ArrayMap<K,V> implements Map<K, V> {

    /**
     * Null until the first getMapView call; after that it holds the single helper that all three
     * views share.
     */
    public MapHelper<K,V> mapView;

    @Override
    public Set<Map.Entry<K,V>> entrySet() {
        final MapHelper<K, V> mapHelper = getMapView();
        if (mapHelper.entrySet == null) {
            mapHelper.entrySet = mapHelper.new EntrySet();
        }
        return mapHelper.entrySet;
    }

    public final MapHelper<K,V> getMapView() {
        if (mapView == null) {
            mapView = new MapHelper<K, V>() {
                @Override
                public void colClear() {
                    ArrayMapView.this.clear();
                }

                @Override
                public Object colGetEntry(int index, int offset) {
                    // The shift doubles the entry index, and offset 0 selects the key while 1
                    // selects the value, so index 3 with offset 1 reads array[7].
                    return ArrayMapView.this.array[(index << 1) + offset];
                }

                @Override
                public Map<K, V> colGetMap() {
                    return ArrayMapView.this;
                }

                @Override
                public int colGetSize() {
                    return ArrayMapView.this.size;
                }

                @Override
                public int colIndexOfKey(Object key) {
                    return ArrayMapView.this.indexOfKey(key);
                }

                @Override
                public int colIndexOfValue(Object value) {
                    return ArrayMapView.this.indexOfValue(value);
                }

                @Override
                public void colPut(K key, V value) {
                    ArrayMapView.this.put(key, value);
                }

                @Override
                public void colRemoveAt(int index) {
                    ArrayMapView.this.removeAt(index);
                }

                @Override
                public V colSetValue(int index, V value) {
                    // values sit right after their keys in the backing array
                    int valueIndex = (index << 1) + 1;
                    Object[] entries = ArrayMapView.this.array;
                    Object old = entries[valueIndex];
                    entries[valueIndex] = value;
                    // Returns the replaced value, as Map.Entry.setValue does; the cast is
                    // unchecked.
                    return (V) old;
                }
            };
        }
        return mapView;
    }

    @Override
    public Set<K> keySet() {
        MapHelper<K,V> hashMapCollections = getMapView();
        if (hashMapCollections.keySet == null) {
            hashMapCollections.keySet = hashMapCollections.new KeySet();
        }
        return hashMapCollections.keySet;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Reserves room for all incoming entries before the loop; keys that are already present
        // still count toward the reserved space.
        ensureCapacity(size + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Collection<V> values() {
        MapHelper<K,V> hashMapCollections = getMapView();
        if (hashMapCollections.values == null) {
            hashMapCollections.values = hashMapCollections.new ValuesCollection();
        }
        return hashMapCollections.values;
    }


}
