/*
 * Gives an ImageView compat-style image loading and tinting. loadFromAttributes runs once with the
 * inflation attributes: it loads srcCompat when no image is set yet, then passes tint and tintMode
 * to the view's own tint setters. setImageResourceCompat swaps the drawable, and the two tint
 * setters store their value in imageTint, which is created on first use. Each of these three
 * methods ends in applySupportImageTint, so the stored tint is pushed onto whatever drawable is
 * current.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.R;

public class ImageViewHelper {
    public L3 imageTint;
    public final ImageView view;

    public ImageViewHelper(ImageView imageView) {
        this.view = imageView;
    }

    /**
     * Does nothing unless both a drawable is set and a tint was stored through the setters; the
     * view's current drawable state goes to DrawableCache.applyTintList along with the stored
     * tint.
     */
    public void applySupportImageTint() {
        L3 imageTintInfo;
        Drawable drawable = this.view.getDrawable();
        if (drawable != null) {
            Rect bounds = TintModeUtils.tempRect;
        }
        if (drawable != null && (imageTintInfo = this.imageTint) != null) {
            DrawableCache.applyTintList(drawable, imageTintInfo, this.view.getDrawableState());
        }
    }

    /**
     * Attributes are read from the AppCompatImageView styleable with defStyleAttr and no default
     * style resource. The finally block recycles the TypedArray even when a read throws, so every
     * read must happen inside the try.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArrayWrapper obtainStyled = TypedArrayWrapper.obtainStyled(this.view.getContext(), attrs, R.styleable.AppCompatImageView, defStyleAttr, 0);
        try {
            Drawable drawable = this.view.getDrawable();
            int resourceId;
            // srcCompat is read only when the view has no drawable yet, so an image that is
            // already set wins; -1 is the marker for an absent attribute.
            if (drawable == null && (resourceId = obtainStyled.getResourceId(R.styleable.AppCompatImageView_srcCompat, -1)) != -1) {
                ImageView imageView = view;
                drawable = ResourceDrawables.loadDrawable(imageView.getContext(), resourceId);
                if (drawable != null) {
                    this.view.setImageDrawable(drawable);
                }
            }
            if (drawable != null) {
                Rect bounds = TintModeUtils.tempRect;
            }
            // The tint and tint mode from XML go to the ImageView's setImageTintList and
            // setImageTintMode, not straight into imageTint.
            if (obtainStyled.hasValue(R.styleable.AppCompatImageView_tint)) {
                this.view.setImageTintList(obtainStyled.getColorStateList(R.styleable.AppCompatImageView_tint));
            }
            if (obtainStyled.hasValue(R.styleable.AppCompatImageView_tintMode)) {
                // An unset mode reads as -1, and null is passed as the fallback to parseTintMode.
                this.view.setImageTintMode(TintModeUtils.parseTintMode(obtainStyled.getInt(R.styleable.AppCompatImageView_tintMode, -1), null));
            }
        } finally {
            obtainStyled.typedArray.recycle();
        }
    }

    public void setImageResourceCompat(int resId) {
        Drawable drawable;
        // Resource id 0 clears the image. A non-zero id whose drawable fails to load also ends
        // with a null drawable on the view.
        if (resId != 0) {
            drawable = ResourceDrawables.loadDrawable(view.getContext(), resId);
            if (drawable != null) {
                Rect bounds = TintModeUtils.tempRect;
            }
            this.view.setImageDrawable(drawable);
        } else {
            this.view.setImageDrawable(null);
        }
        // Re-applies the stored tint to the newly set drawable, or skips the tint when the
        // drawable is null.
        applySupportImageTint();
    }

    public void setImageTintList(ColorStateList tintList) {
        // imageTint is created lazily, so a view that never gets a tint keeps it null and
        // applySupportImageTint skips the tint step.
        if (this.imageTint == null) {
            this.imageTint = new L3();
        }

        this.imageTint.a = tintList;
        this.imageTint.d = true;
        applySupportImageTint();
    }

    public void setImageTintMode(PorterDuff.Mode tintMode) {
        if (this.imageTint == null) {
            this.imageTint = new L3();
        }

        this.imageTint.b = tintMode;
        this.imageTint.c = true;
        applySupportImageTint();
    }
}
