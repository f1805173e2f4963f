/*
 * Common abstract base for drawables in this package; it adds nothing to Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class AbstractDrawable extends Drawable {
}
