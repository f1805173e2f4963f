/*
 * Adds a HashMap index from key to Entry on top of EntryMap; get and contains read only the index,
 * while remove updates both.
 */
package unnamed;

import java.util.HashMap;

public class MapBackedCache<K, V> extends EntryMap<K,V> {
    public HashMap<K, Entry<K,V>> entries;

    public MapBackedCache() {
        super();
        this.entries = new HashMap();
    }

    @Override
    public Entry<K,V> get(K key) {
        return this.entries.get(key);
    }

    @Override
    public V remove(K key) {
        V result = super.remove(key);
        this.entries.remove(key);
        return result;
    }

    public boolean contains(K key) {
        return this.entries.containsKey(key);
    }
}
