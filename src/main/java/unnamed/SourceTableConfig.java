/*
 * Provides two camlog property keys and a lazily built table that pairs four source names, by list
 * position, with the single-bit masks 256, 512, 1024 and 2048 (bits 8 through 11).
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class SourceTableConfig extends SysPropModule {

    public Pair<String, Integer> sourceTable;

    @Override
    public String[] getPropKeys() {
        return new String[]
                {
                "persist.vendor.camlog.logmask",
                "persist.vendor.camlog.tuning"
                };
    }

    public Pair<String, Integer> getSourceTable() {
        if (this.sourceTable == null) {
            List<String> names = Arrays.asList(
                    "raw",
                    "meta",
                    "manual_input",
                    "register"
            );
            List<Integer> bits = Arrays.asList(
                    256,
                    512,
                    1024,
                    2048
            );
            // Built once and cached, so later calls return the same Pair.
            this.sourceTable = new Pair<>(names, bits);
        }
        return this.sourceTable;
    }
}
