/*
 * Overrides finalize with an empty body, so finalization does nothing here.
 */
package unnamed;

public class DisposableHolder {
    @Override
    public void finalize() {
    }
}
