/*
 * A drawable that draws nothing and ignores alpha and colour filters.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;

public class CustomDrawable extends AbstractDrawable {
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reports full transparency, which matches the empty draw.
        return PixelFormat.TRANSPARENT;
    }
}
