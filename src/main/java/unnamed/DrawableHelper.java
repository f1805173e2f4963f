/*
 * Static helpers that forward auto-mirroring, hotspot and tint settings to the Drawable's own
 * methods with the arguments unchanged. A null drawable therefore throws NullPointerException.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableHelper {
    public static boolean isDrawableAutoMirrored(Drawable drawable) {
        return drawable.isAutoMirrored();
    }

    public static void setDrawableAutoMirrored(Drawable drawable, boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    public static void setDrawableHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    /**
     * The four ints are the edges of the hotspot region, passed in left, top, right, bottom order.
     */
    public static void setDrawableHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    public static void setDrawableTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setDrawableTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }
}
