package unnamed;

/**
 * One row of the offline log screen: a log kind switched on and off, and sized, through system
 * properties. sizeText holds the size typed in the row, until the switch stores it.
 */
public abstract class OfflineLogConfig {
    public String sizeText;

    public abstract String getTitle();

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean enabled);

    /** The stored size as text; empty when unset. */
    public abstract String getSizeProperty();

    public abstract void setSize(int size);

    public abstract int getDefaultSize();

    public abstract int getMaxSize();

    /** The default is also the smallest size accepted. */
    public int getMinSize() {
        return getDefaultSize();
    }

    public int getSize() {
        String size = getSizeProperty();
        return size == null || size.isEmpty() ? getDefaultSize() : Integer.parseInt(size);
    }

    public String getLogName() {
        return getTitle();
    }
}
