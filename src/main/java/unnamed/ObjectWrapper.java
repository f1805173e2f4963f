/*
 * Mutable generic holder. One constructor rejects null with IllegalArgumentException, and the
 * other starts with an empty HashMap cast to T.
 */
package unnamed;

import java.util.HashMap;

public class ObjectWrapper<T> {
    public T value;

    public ObjectWrapper(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Wrapped Object can not be null.");
        }
        //noinspection unchecked
        this.value = (T) value;
    }

    public ObjectWrapper() {
        //noinspection unchecked
        this.value = (T) new HashMap<>();
    }
}
