package unnamed;

/**
 * Base of FileUtils2: keeps the flag level OfflineLogCopyTask reads.
 */
public class BaseHelper {
    public final int flagLevel;

    public BaseHelper(int flagLevel) {
        this.flagLevel = flagLevel;
    }
}
