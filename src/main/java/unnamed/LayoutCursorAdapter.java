/*
 * Abstract cursor adapter that keeps one layout resource id for both its view and item layouts,
 * plus a LayoutInflater.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;

public abstract class LayoutCursorAdapter extends BaseCursorAdapter {
    public int layoutResId;
    
    public int itemLayoutResId;
    
    public LayoutInflater inflater;

    @Deprecated
    public LayoutCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.layoutResId = layout;
        this.itemLayoutResId = layout;
        // The inflater is fetched once, here, from the context's layout inflater system service.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
