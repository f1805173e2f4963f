/*
 * Registration goes through install, because the constructor only caches the view's current
 * ViewTreeObserver. Attaching to a window refreshes that cache, since a view can receive a new
 * observer when attached. Detaching from the window unregisters without running the action.
 * onPreDraw unregisters first, then runs the action, and returns true so that frame still draws.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs the action once, just before the view's next draw, then unregisters itself.
 */
public class PreDrawOnce implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

    public final Runnable action;
    public ViewTreeObserver observer;
    public final View view;

    public PreDrawOnce(View view, Runnable action) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.action = action;
    }

    public static PreDrawOnce install(View view, Runnable action) {
        PreDrawOnce pre = new PreDrawOnce(view, action);
        view.getViewTreeObserver().addOnPreDrawListener(pre);
        view.addOnAttachStateChangeListener(pre);
        return pre;
    }

    public void detach() {
        // A dead cached observer can no longer be edited, so the view's current observer is used
        // instead.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public boolean onPreDraw() {
        this.detach();
        this.action.run();
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        observer = v.getViewTreeObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        detach();
    }
}
