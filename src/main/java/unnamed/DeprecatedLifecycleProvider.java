/*
 * Deprecated LifecycleProvider variant whose getLifecycle returns a LifecycleRegistry directly.
 */
package unnamed;

@Deprecated
public interface DeprecatedLifecycleProvider extends LifecycleProvider {

    androidx.lifecycle.LifecycleRegistry getLifecycle();
}
