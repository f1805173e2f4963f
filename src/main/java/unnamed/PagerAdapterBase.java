/*
 * Abstract pager adapter base whose subclasses report the page count and whether a view belongs to
 * a page object; destroyItem throws unless overridden.
 */
package unnamed;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {
    public final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object obj);

    public void destroyItem(ViewGroup container, int position, Object view) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }
}
