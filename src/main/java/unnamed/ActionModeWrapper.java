/*
 * Bridges an action-mode API onto an ActionBarContextView and a MenuBuilder. Title, subtitle,
 * custom view and title-optional calls are forwarded to the context view, and menu events go back
 * to the caller's Callback. The constructor registers this object with the menu it creates, so
 * item selections arrive in onMenuItemSelected and pass to callback.onActionItemClicked.
 * invalidate asks the callback to prepare the menu again, and finish ends the mode once, sending
 * an accessibility event before onDestroyActionMode.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ActionModeWrapper extends ActionModeHost implements MenuBuilder.Callback {

    // Used to resolve title and subtitle resources.
    public Context context;
    /**
     * Target of all title, subtitle and custom-view calls; its own context, not the context field,
     * backs the menu and the menu inflater.
     */
    public ActionBarContextView contextView;

    /**
     * Held weakly, so getCustomView returns null once the view has been collected as well as when
     * none was set.
     */
    @Nullable
    public WeakReference<View> customViewRef;

    public Callback callback;
    public MenuBuilder menu;
    // Ensures that onDestroyActionMode is called only once.
    public boolean finished;

    public ActionModeWrapper(Context context, ActionBarContextView view, Callback callback, boolean isFloating) {
        this.context = context;
        this.contextView = view;
        this.callback = callback;

        // The menu is built on the context view's context, the same context getMenuInflater gives
        // its inflater.
        MenuBuilder menu = new MenuBuilder(view.getContext());
        menu.l = 1;


        this.menu = menu;
        menu.e = this;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        invalidate();
        contextView.showOverflowMenu();
    }

    @Override
    public void finish() {
        if (finished) {
            // Ignore repeated calls to finish().
            return;
        }
        finished = true;

        // The accessibility event goes out before the callback's onDestroyActionMode, and neither
        // step runs on a second call.
        contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        callback.onDestroyActionMode(this);
    }

    @Nullable
    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new ActionMenuInflater(contextView.getContext());
    }

    @Nullable
    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(@Nullable View view) {
        contextView.setCustomView(view);
        // Passing null drops the reference, so getCustomView returns null afterwards.
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitleRes(int resId) {
        // Resource ids resolve through the stored context field, not the context view's own
        // context.
        contextView.setSubtitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(@Nullable CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitleRes(int resId) {
        contextView.setTitle(context.getString(resId));
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setTitleOptional(boolean titleOptional) {
        // The hint is kept in the inherited field as well as applied to the view, while
        // isTitleOptional reads the value back from the view.
        this.titleOptionalHint = titleOptional;
        contextView.setTitleOptional(titleOptional);
    }
}
