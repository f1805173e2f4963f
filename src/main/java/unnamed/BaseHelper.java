package unnamed;

/**
 * Base of FileUtils2: keeps the flag level it was built with (OfflineLogCopyTask copies only at
 * level 1).
 */
public class BaseHelper {
    public final int flagLevel;

    public BaseHelper(int flagLevel) {
        this.flagLevel = flagLevel;
    }
}
