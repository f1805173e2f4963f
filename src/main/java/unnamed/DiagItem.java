package unnamed;

/**
 * One catch item: the module's name, its magic code and "true"/"false" for lifecycle support.
 */
public class DiagItem {
    public final String moduleName;
    public final String magicCode;
    public final String supportLifecycle;

    public DiagItem(String moduleName, String magicCode, String supportLifecycle) {
        this.moduleName = moduleName;
        this.magicCode = magicCode;
        this.supportLifecycle = supportLifecycle;
    }
}
