/*
 * Plain holder for a header view and a footer view.
 */
package unnamed;

import android.view.View;

import androidx.core.widget.NestedScrollView;

public class NestedScrollViewHolder implements NestedScrollView.b {
    public View footerView;
    public View headerView;
}
