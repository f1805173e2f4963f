/*
 * Shared base for menu popups. It gives subclasses two static helpers: one measures the width of
 * the item views, and one checks for visible icons. The positioning setters are left abstract. It
 * also serves as the item-click listener for the popup's list and passes each clicked item back
 * through the menu adapter. The overrides of interface methods d, h and e do nothing, and h and e
 * return false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class BaseMenuPopup implements ListPopup, androidx.appcompat.view.menu.j, AdapterView.OnItemClickListener {
    public Rect anchorBounds;

    /**
     * Measures each item view with no size limit and returns the widest width, capped at
     * maxAllowedWidth. An empty adapter returns 0. listAdapter must be the menu adapter type cast
     * below, or the cast throws ClassCastException.
     */
    public static int measureContentWidth(ListAdapter listAdapter, ViewGroup parent, Context context, int maxAllowedWidth) {
        FrameLayout frameLayout = null;
        // Both specs have mode 0 (UNSPECIFIED) and size 0, so each item reports its natural width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        androidx.appcompat.view.menu.d menuAdapter = (androidx.appcompat.view.menu.d) listAdapter;
        int count = menuAdapter.getCount();
        View view = null;
        int maxWidth = 0;
        int itemType = 0;
        for (int index = 0; index < count; index++) {
            int itemViewType = menuAdapter.getItemViewType(index);
            // A recycled view is reused only within the same view type. When the type changes, the
            // old view is dropped so getView builds a new one.
            if (itemViewType != itemType) {
                view = null;
                itemType = itemViewType;
            }
            // The FrameLayout only gives getView a parent for layout params. It is created once,
            // on the first item, and shared by all later items.
            if (frameLayout == null) {
                frameLayout = new FrameLayout(context);
            }
            view = menuAdapter.getView(index, view, frameLayout);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = view.getMeasuredWidth();
            // Returns early, because once one item reaches the cap, no later width can change the
            // result. For example, widths 120 then 400 with a cap of 300 return 300 at the second
            // item.
            if (measuredWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            }
            if (measuredWidth > maxWidth) {
                maxWidth = measuredWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Returns true if at least one item is both visible and has an icon; hidden items with icons
     * don't count. The loop does not stop at the first match, but the result is the same.
     */
    public static boolean hasVisibleIcons(androidx.appcompat.view.menu.e menu) {
        int size = menu.size();
        boolean hasIcons = false;
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() != null) {
                hasIcons = true;
            }
        }
        return hasIcons;
    }

    @Override // androidx.appcompat.view.menu.j
    public void d(Context context, androidx.appcompat.view.menu.e menu) {
    }

    public abstract void initMenu(androidx.appcompat.view.menu.e menu);

    @Override // androidx.appcompat.view.menu.j
    public boolean h(androidx.appcompat.view.menu.e menu, androidx.appcompat.view.menu.g item) {
        return false;
    }

    @Override // androidx.appcompat.view.menu.j
    public boolean e(androidx.appcompat.view.menu.e menu, androidx.appcompat.view.menu.g item) {
        return false;
    }

    public abstract void setAnchorView(View view);

    public abstract void setForceShowIcon(boolean forceShow);

    public abstract void setGravity(int gravity);

    public abstract void setHorizontalOffset(int offset);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void setOverlapAnchor(boolean overlapAnchor);

    public abstract void setVerticalOffset(int offset);

    /**
     * The list may wrap the menu adapter in a HeaderViewListAdapter, so it is unwrapped before the
     * cast. The item itself is read from the outer adapter, because the position given here counts
     * header rows.
     */
    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        androidx.appcompat.view.menu.d menuAdapter;
        ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            menuAdapter = (androidx.appcompat.view.menu.d) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else {
            menuAdapter = (androidx.appcompat.view.menu.d) listAdapter;
        }
        // Cascading popups pass flag 4 so the menu stays open
        menuAdapter.a.r((MenuItem) listAdapter.getItem(position), this, !(this instanceof androidx.appcompat.view.menu.b) ? 0 : 4);
    }
}
