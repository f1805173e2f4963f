/*
 * Starts a group of view animations together and reports one start and one end for the whole
 * group. start2 applies the shared duration and interpolator to each item and starts it. The
 * shared adapter counts each item's end and calls the outer listener once all items have finished,
 * after which the set can run again.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewAnimationSet {
    public final ArrayList<ViewAnimatorWrapper> items = new ArrayList<>();

    /**
     * -1 means unset, because start2 applies a duration only when it is zero or more.
     */
    public long duration = -1;

    public Interpolator interpolator;

    public boolean running;

    public ViewAnimationListener listener;

    public final ViewAnimationListenerAdapter animatorListener = new ViewAnimationListenerAdapter() {
        public boolean started = false;
        public int finishedCount = 0;

        @Override
        public void onAnimationEnd(View view) {
            finishedCount += 1;
            // Example: with three items, the outer end fires on the third callback, and then the
            // counters and running reset for the next run.
            if (finishedCount == items.size()) {
                // All animators finished
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
                finishedCount = 0;
                started  = false;
                running = false;
            }
        }

        @Override
        public void onAnimationStart(View view) {
            // The started flag lets only the first item's start reach the outer listener.
            if (!started) {
                started = true;
                if (listener != null) {
                    listener.onAnimationStart(null);
                }
            }
        }
    };

    public void cancel() {
        if (!running) {
            return;
        }
        Iterator<ViewAnimatorWrapper> it = items.iterator();
        while (it.hasNext()) {
            ViewAnimatorWrapper item = it.next();
            item.cancel();
        }
        running = false;
    }

    public void start2() {
        if (running) {
            return;
        }
        Iterator<ViewAnimatorWrapper> it = items.iterator();
        while (it.hasNext()) {
            ViewAnimatorWrapper item = it.next();
            if (duration >= 0) {
                item.setDuration(duration);
            }
            if (interpolator != null) {
                View view = item.viewRef.get();
                if (view != null) {
                    view.animate().setInterpolator(interpolator);
                }
            }
            // The counting adapter is attached only when an outer listener exists.
            if (listener != null) {
                item.setListener(animatorListener);
            }
            View view = item.viewRef.get();
            if (view != null) {
                view.animate().start();
            }
        }
        running = true;
    }
}
