/*
 * Supplies SysPropModule with three camlog property keys (log switch, readback and readback type);
 * both Pair fields start null.
 */
package unnamed;

public class CamlogPropertyHandler extends SysPropModule {
    public Pair<String, Integer> logSwitchTable;
    public Pair<String, Integer> readbackTable;

    @Override
    public String[] getPropKeys() {
        return new String[]{
                "persist.vendor.camlog.logswitch",
                "persist.vendor.camlog.readback",
                "persist.vendor.camlog.readback.type"
        };
    }
}
