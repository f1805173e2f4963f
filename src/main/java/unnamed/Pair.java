package unnamed;

import java.util.List;

/** Two index-aligned lists: keys.get(i) is the label of values.get(i). */
public class Pair<K, V> {
    public final List<K> keys;
    public final List<V> values;

    public Pair(List<K> keys, List<V> values) {
        this.keys = keys;
        this.values = values;
    }
}
