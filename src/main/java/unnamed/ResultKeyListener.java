/*
 * Delivers one result to every listener waiting on its key. The pending list is removed under
 * ResourceCache.LOCK, so only the first delivery for a key reaches those listeners. The listeners
 * are then called outside the lock, so their code never runs while the lock is held.
 */
package unnamed;

import java.util.ArrayList;

public class ResultKeyListener implements Callback.Listener<ResourceCache.ResourceResult> {
    public final String key;

    public ResultKeyListener(String key) {
        this.key = key;
    }

    @Override
    public void onResult(ResourceCache.ResourceResult resourceResult) {
        ArrayList<Callback.Listener<ResourceCache.ResourceResult>> listeners;
        synchronized (ResourceCache.LOCK) {
            SimpleMap<String, ArrayList<Callback.Listener<ResourceCache.ResourceResult>>> pendingMap = ResourceCache.cache;
            ArrayList<Callback.Listener<ResourceCache.ResourceResult>> pending = pendingMap.get(this.key);
            if (pending == null) {
                return;
            }
            pendingMap.remove(this.key);
            listeners = pending;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResult(resourceResult);
        }
    }
}
