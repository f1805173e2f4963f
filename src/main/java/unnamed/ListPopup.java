/*
 * Contract for a popup holding a list view that can be shown, queried and dismissed.
 */
package unnamed;

import android.widget.ListView;

public interface ListPopup {
    void dismiss();

    ListView getListView();

    boolean isShowing();

    void show();
}
