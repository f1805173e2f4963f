/*
 * Callback pair fired when a menu item is hovered or selected.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemListener {
    void onMenuItemHovered(androidx.appcompat.view.menu.e menu, MenuItem item);

    void onMenuItemSelected(androidx.appcompat.view.menu.e menu, MenuItem item);
}
