/*
 * Defines the action-bar contract: a menu-visibility listener type, a tab type and methods that
 * subclasses implement or override. Most methods have do-nothing defaults that return false, null
 * or nothing, so a subclass overrides only what it supports. Only getHeight and the two listener
 * add and remove methods must be implemented. The nested LayoutParams adds a gravity to the usual
 * margins for children laid out in the bar.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;

public abstract class ActionBarBase {
    /**
     * Listener type accepted by the add and remove methods below; the boolean carries the new menu
     * visibility.
     */
    public interface OnMenuVisibilityListener {
        public void onMenuVisibilityChanged(boolean isVisible);
    }

    @Deprecated
    public static abstract class Tab {
        public abstract View getCustomView();
        public abstract CharSequence getText();
        public abstract Drawable getIcon();
        public abstract CharSequence getContentDescription();
        public abstract void select();
    }

    public void setWindowTitle(CharSequence title) {

    }

    public abstract void addOnMenuVisibilityListener(OnMenuVisibilityListener listener);

    public abstract void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener);

    public boolean isShowing() {
        return false;
    }

    /**
     * The default returns null, so callers must handle a missing themed context unless a subclass
     * overrides this.
     */
    public Context getThemedContext() {
        return null;
    }

    public boolean isTitleTruncated() {
        return false;
    }

    public void setHomeButtonEnabled(boolean enable) {

    }

    public abstract int getHeight();

    public boolean isShowHideAnimationEnabled() {
        return false;
    }

    public void setShowHideAnimationEnabled(boolean enable) {

    }

    /**
     * Margin layout params with an extra gravity. Each constructor leaves a different gravity:
     * NO_GRAVITY from XML when the attribute is absent, CENTER_VERTICAL | START for explicit
     * sizes, and the source's value when copying another LayoutParams.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Reads android:layout_gravity from the ActionBarLayout styleable. The recycle call
            // releases the TypedArray, which must not be used afterward.
            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ActionBarLayout);
            this.gravity = a.getInt(R.styleable.ActionBarLayout_android_layout_gravity, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            this.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }

        /**
         * Only this overload leaves gravity at the field's NO_GRAVITY, because a plain
         * ViewGroup.LayoutParams has no gravity to copy.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    }

    /**
     * The default returns null, meaning no action mode was started.
     */
    public ActionModeHost startActionMode(ActionModeHost.Callback callback) {
        return null;
    }

    public boolean collapseActionView() {
        return false;
    }

    public boolean onKeyShortcut(KeyEvent event) {
        return false;
    }

    public boolean performMenuShortcut(int keyCode, KeyEvent event) {
        return false;
    }

    public void invalidateOptionsMenu() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
