/*
 * Keeps view models under string keys and clears them together: clear calls each model's clear
 * before emptying the map.
 */
package unnamed;

import java.util.HashMap;

public class ViewModelStore {

    public final HashMap<String, ViewModel> mMap = new HashMap<>();

    public final void clear() {
        for (ViewModel vm : mMap.values()) {
            vm.clear();
        }
        mMap.clear();
    }
}
