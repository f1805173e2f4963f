/*
 * Draws an action bar container's backgrounds by reading the container's fields at draw time, so
 * whichever drawables the container holds when a frame is drawn are the ones painted. In split
 * mode only the split background is drawn and supplies the outline. Otherwise the main background
 * is drawn, and the stacked background is layered over it when the container is stacked.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ActionBarBackgroundDrawable extends Drawable {
    public ActionBarBackgroundDrawable(ActionBarContainer actionBarContainer) {
        this.container = actionBarContainer;
    }

    public void draw(Canvas canvas) {
        ActionBarContainer actionBarContainer = this.container;
        if (!actionBarContainer.mIsSplit) {
            Drawable drawable = actionBarContainer.mBackground;
            if (drawable != null) {
                drawable.draw(canvas);
            }
            Drawable drawable2 = this.container.mStackedBackground;
            // The stacked layer is painted after the main one, so it covers it. It needs both a
            // drawable and the stacked flag.
            if (drawable2 == null || !this.container.mIsStacked) {
                return;
            }
            drawable2.draw(canvas);
        } else {
            Drawable drawable3 = actionBarContainer.mSplitBackground;
            if (drawable3 != null) {
                drawable3.draw(canvas);
            }
        }
    }

    public int getOpacity() {
        return 0;
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * The outline comes from the same drawable that forms the bottom layer in draw, so the stacked
     * layer never shapes it.
     */
    public void getOutline(Outline outline) {
        if (this.container.mIsSplit) {
            Drawable drawable = this.container.mSplitBackground;
            if (drawable != null) {
                drawable.getOutline(outline);
                return;
            }
            return;
        }
        Drawable drawable2 = this.container.mBackground;
        if (drawable2 != null) {
            drawable2.getOutline(outline);
        }
    }

    public final ActionBarContainer container;
}
