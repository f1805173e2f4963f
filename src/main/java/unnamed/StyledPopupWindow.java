/*
 * PopupWindow that also applies the AppCompat PopupWindow styleable: overlapAnchor when present,
 * and popupBackground, loaded through DrawableLoader when it names a resource. The three overrides
 * only delegate to PopupWindow.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.R;

public class StyledPopupWindow extends PopupWindow {
    public StyledPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.PopupWindow, defStyleAttr, defStyleRes
        );
        // Overlap is set only when the attribute exists, so the platform default holds otherwise.
        if (obtainStyledAttributes.hasValue(R.styleable.PopupWindow_overlapAnchor)) {
            setOverlapAnchor(obtainStyledAttributes.getBoolean(R.styleable.PopupWindow_overlapAnchor, false));
        }

        Drawable drawable;
        if (obtainStyledAttributes.hasValue(R.styleable.PopupWindow_android_popupBackground)) {
            int resourceId = obtainStyledAttributes.getResourceId(R.styleable.PopupWindow_android_popupBackground, 0);
            // A resource id of 0 means the value is not a resource reference, such as an inline
            // color, so TypedArray.getDrawable builds it instead.
            drawable = (resourceId == 0) ? obtainStyledAttributes.getDrawable(R.styleable.PopupWindow_android_popupBackground) : DrawableLoader.load(context, resourceId);
        } else {
            // Without the attribute, getDrawable returns null and the background is set to null.
            drawable = obtainStyledAttributes.getDrawable(R.styleable.PopupWindow_android_popupBackground);
        }
        setBackgroundDrawable(drawable);
        // Recycled only after every read; the array cannot be used afterwards.
        obtainStyledAttributes.recycle();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        super.update(anchor, xoff, yoff, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
