/*
 * Pairs a wrapped object with a context and converts internal menu items and submenus into
 * platform MenuItem and SubMenu wrappers. Each wrapper is built once per source object and cached
 * in a map created on first need, so repeated calls return the same wrapper. Objects of any other
 * type pass through unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.Map;

public abstract class MenuWrapperBase<T> extends ObjectWrapper<T> {
    /**
     * Keyed by the internal item; this stays null until the first item is wrapped.
     */
    public Map<InternalMenuItem, MenuItem> menuItemWrappers;
    public Map<InternalSubMenu, SubMenu> subMenuWrappers;
    public final Context context;

    public MenuWrapperBase(Context context, T object) {
        super(object);
        this.context = context;
    }

    /**
     * Returns the cached wrapper for an internal item, building it with the stored context on
     * first request.
     */
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof InternalMenuItem) {
            InternalMenuItem supportMenuItem = (InternalMenuItem) menuItem;
            if (this.menuItemWrappers == null) {
                this.menuItemWrappers = new ArrayMapView<>();
            }
            MenuItem wrapper = this.menuItemWrappers.get(menuItem);
            if (wrapper == null) {
                wrapper = new androidx.appcompat.view.menu.h(this.context, supportMenuItem);
                this.menuItemWrappers.put(supportMenuItem, wrapper);
            }
            return wrapper;
        }
        return menuItem;
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof InternalSubMenu) {
            InternalSubMenu supportSubMenu = (InternalSubMenu) subMenu;
            if (this.subMenuWrappers == null) {
                this.subMenuWrappers = new ArrayMapView<>();
            }
            SubMenu wrapper = this.subMenuWrappers.get(supportSubMenu);
            if (wrapper == null) {
                wrapper = new SubMenuWrapper(this.context, supportSubMenu);
                this.subMenuWrappers.put(supportSubMenu, wrapper);
            }
            return wrapper;
        }
        return subMenu;
    }
}
