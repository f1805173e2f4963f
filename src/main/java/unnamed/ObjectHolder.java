/*
 * Wraps one object in a final field, so the reference cannot change after construction.
 */
package unnamed;

public class ObjectHolder {
    public final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }

}
