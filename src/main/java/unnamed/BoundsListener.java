/*
 * Callback type with one method that is handed a rectangle of bounds.
 */
package unnamed;

import android.graphics.Rect;

public interface BoundsListener {
    void onBoundsChanged(Rect rect);
}
