/*
 * Adapts an InternalSubMenu to the platform SubMenu interface. Each call casts the inherited
 * wrappedObject and forwards to it, and the header and icon setters return this so calls can be
 * chained. getItem returns the submenu's item wrapped through the inherited wrapMenuItem.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SubMenuWrapper extends BaseMenuWrapper implements SubMenu {


    /**
     * The wrapped object must be an InternalSubMenu, because every method casts wrappedObject to
     * that type.
     */
    public SubMenuWrapper(Context context, InternalSubMenu subMenu) {
        super(context, subMenu);
    }

    @Override
    public void clearHeader() {
        ((InternalSubMenu) wrappedObject).clearHeader();
    }

    @Override
    public MenuItem getItem() {
        // The raw item is passed through wrapMenuItem before it is returned, so callers get it in
        // the inherited wrapper form.
        return wrapMenuItem(((InternalSubMenu) wrappedObject).getItem());
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        ((InternalSubMenu) wrappedObject).setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        ((InternalSubMenu) wrappedObject).setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        ((InternalSubMenu) wrappedObject).setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        ((InternalSubMenu) wrappedObject).setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        ((InternalSubMenu) wrappedObject).setHeaderView(view);
        return this;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        ((InternalSubMenu) wrappedObject).setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        ((InternalSubMenu) wrappedObject).setIcon(icon);
        return this;
    }
}
