/*
 * Immutable holder that gives any object value-based equals, hashCode and toString. Two wrappers
 * are equal when both values are null or the values are equal.
 */
package unnamed;

public final class DisplayCutoutWrapper {
    public final Object value;

    public DisplayCutoutWrapper(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DisplayCutoutWrapper that = (DisplayCutoutWrapper) o;
        if (value == null) {
            return that.value == null;
        } else {
            return value.equals(that.value);
        }
    }

    @Override
    public int hashCode() {
        // A null value hashes to 0, which agrees with equals treating two null values as equal.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("DisplayCutoutCompat{")
                .append(value)
                .append("}").toString();
    }
}
