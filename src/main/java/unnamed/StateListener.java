/*
 * Callback interface for six lifecycle transitions; each call receives the LifecycleProvider whose
 * state changed.
 */
package unnamed;

public interface StateListener {
    void onCreated(LifecycleProvider provider);

    void onStarted(LifecycleProvider provider);

    void onResumed(LifecycleProvider provider);

    void onPaused(LifecycleProvider provider);

    void onStopped(LifecycleProvider provider);

    void onDestroyed(LifecycleProvider provider);
}
