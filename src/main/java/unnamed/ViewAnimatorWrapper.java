/*
 * Wraps a View's property animator behind a weak reference, so the wrapper does not keep the view
 * alive. Every method looks up the view first and does nothing if it has been collected. The
 * setters return this for chaining, and since View.animate() hands back the view's single
 * animator, successive calls configure one animation. Listener and update callbacks are adapted
 * from the wrapper's own interfaces to the framework's animator listeners.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewAnimatorWrapper {

    public WeakReference<View> viewRef;

    public ViewAnimatorWrapper(View v) {
        viewRef = new WeakReference<>(v);
    }

    public ViewAnimatorWrapper alpha(float value) {
        View v = viewRef.get();
        if (v != null) {
            v.animate().alpha(value);
        }
        return this;
    }

    public void cancel() {
        View v = viewRef.get();
        if (v != null) {
            v.animate().cancel();
        }
        return;
    }

    public ViewAnimatorWrapper setDuration(long duration) {
        View v = viewRef.get();
        if (v != null) {
            v.animate().setDuration(duration);
        }
        return this;
    }

    public ViewAnimatorWrapper setListener(ViewAnimationListener l) {
        View v = viewRef.get();
        if (v == null) {
            return this;
        }
        if (l == null) {
            v.animate().setListener(null);
        } else {
            bindListener(v, l);
        }
        return this;
    }

    /**
     * Forwards the start, end and cancel animator events to the listener, passing the view instead
     * of the Animator; the null branch repeats the clearing that setListener already does.
     */
    public final void bindListener(View view, final ViewAnimationListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onCancel(view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onEnd(view);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onStart(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }
    }

    public ViewAnimatorWrapper setUpdateListener(AnimatorUpdateCallback l) {
        View v = viewRef.get();
        if (v != null) {
            // The callback requires l to be an UpdateListenerHolder; it ignores the animated value
            // and, on each frame, invalidates the parent of the holder's owner view. A null l
            // removes the update listener.
            android.animation.ValueAnimator.AnimatorUpdateListener lis = ((l != null) ?
             new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ((View) ((UpdateListenerHolder) l).owner.view.getParent()).invalidate();
                }
            } : null);

            v.animate().setUpdateListener(lis);
        }
        return this;
    }

    public ViewAnimatorWrapper translationY(float value) {
        View v = viewRef.get();
        if (v != null) {
            v.animate().translationY(value);
        }
        return this;
    }
}
