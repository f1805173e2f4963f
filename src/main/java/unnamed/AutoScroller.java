/*
 * Turns a touch held near an edge of the touched view into a per-frame scroll of a list. onTouch
 * converts each down or move position into signed per-axis speeds through computeScrollDelta and
 * computeEdgeValue, stores them in the shared ScrollState, and starts ScrollRunnable once the list
 * can move that way. The runnable reposts itself on each animation frame and scales the speed by a
 * ramp that rises over rampUpDuration. After an up or cancel event, updateScroll makes that ramp
 * fall back to zero. canScrollFurther and the runnable cast this object to ListViewScroller, so
 * instances must be of that subclass.
 */
package unnamed;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ListView;

import java.util.WeakHashMap;

/** Scrolls the target list while a touch stays near one of its edges. */
public abstract class AutoScroller implements View.OnTouchListener {
    /**
     * The tap timeout by default, so a touch that lands at an edge and lifts at once never
     * scrolls: updateScroll clears mAnimating before the delayed runnable runs.
     */
    public static final int DEFAULT_ACTIVATION_DELAY = ViewConfiguration.getTapTimeout();
    /**
     * Created on first use in onTouch and reused for every later gesture.
     */
    public Runnable mRunnable;
    public int mActivationDelay;
    /**
     * Set after the first start in a gesture and cleared on ACTION_DOWN, so only that first start
     * waits mActivationDelay.
     */
    public boolean mAlreadyDelayed;
    /**
     * True from a start in onTouch until the runnable's first run; while it is set, updateScroll
     * just stops animating, since there is no ramp to bring down yet.
     */
    public boolean mNeedsReset;
    /**
     * Set on ACTION_DOWN; the first scrolling frame clears it and sends one synthetic
     * ACTION_CANCEL to the target view.
     */
    public boolean mNeedsCancel;
    /**
     * True while ScrollRunnable is scheduled or running; onTouch starts nothing while it is set,
     * and the runnable exits once it is false.
     */
    public boolean mAnimating;
    public boolean mEnabled;
    /**
     * Selects computeEdgeValue's mapping: 0 and 1 ramp inside the edge zone, and 1 also keeps full
     * strength outside the view while animating; 2 responds only to positions outside the view;
     * any other value gives 0.
     */
    public int mEdgeType;
    /**
     * Index 0 is the x axis and 1 the y axis in this and the following arrays, matching the
     * direction argument of computeScrollDelta.
     */
    public float[] mMaximumEdges = {Float.MAX_VALUE, Float.MAX_VALUE};
    public float[] mMaximumVelocity = {Float.MAX_VALUE, Float.MAX_VALUE};
    public float[] mMinimumVelocity = {0.0f, 0.0f};
    /**
     * Edge zone width as a fraction of the touched view's size.
     */
    public float[] mRelativeEdges = {0.0f, 0.0f};
    public float[] mRelativeVelocity = {0.0f, 0.0f};
    public final ScrollState mScrollState = new ScrollState();
    public final Interpolator mInterpolator = new AccelerateInterpolator();
    public final View mTargetView;

    public AutoScroller(View targetView) {
        this.mTargetView = targetView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        float[] maximumVelocity = this.mMaximumVelocity;
        // Speed in pixels per millisecond, scaled by density: at density 2.0, (int)(3150 + 0.5) /
        // 1000 gives 3.15.
        maximumVelocity[1] = maximumVelocity[0] = (int) (1575.0f * density + 0.5f) / 1000.0f;
        float[] minimumVelocity = this.mMinimumVelocity;
        // At density 2.0 this floor is 630 / 1000 = 0.63 px/ms, so any scroll that starts moves at
        // least this fast.
        minimumVelocity[1] = minimumVelocity[0] = (int) (density * 315.0f + 0.5f) / 1000.0f;
        this.mEdgeType = 1;
        float[] maximumEdges = this.mMaximumEdges;
        maximumEdges[0] = Float.MAX_VALUE;
        maximumEdges[1] = Float.MAX_VALUE;
        float[] relativeEdges = this.mRelativeEdges;
        relativeEdges[0] = 0.2f;
        relativeEdges[1] = 0.2f;
        float[] relativeVelocity = this.mRelativeVelocity;
        // Full-strength speed is 0.001 times the target's size per millisecond: a 1000 px tall
        // list gives 1 px/ms before clamping.
        relativeVelocity[0] = 0.001f;
        relativeVelocity[1] = 0.001f;
        this.mActivationDelay = DEFAULT_ACTIVATION_DELAY;
        this.mScrollState.rampUpDuration = 500;
        this.mScrollState.maxElapsedMillis = 500;
    }

    /**
     * Returns a signed speed in px/ms for one axis: positive toward the far edge, negative toward
     * the near edge, and 0 outside both zones. For example, at density 2.0 a targetSize of 1000
     * gives a 200 px border, and coordinate 950 is 50 px from the far edge. That makes edgeDelta
     * 0.75, which the accelerate curve turns into 0.5625. Times scaledRate 1.0 (viewport 1000)
     * this stays 0.5625, and the clamp raises it to the 0.63 minimum.
     */
    public final float computeScrollDelta(int direction, float coordinate, float targetSize, float viewportSize) {
        float border = clamp(this.mRelativeEdges[direction] * targetSize, 0.0f, this.mMaximumEdges[direction]);
        float scrollValue = computeEdgeValue(coordinate, border);
        // Far-edge strength minus near-edge strength, so when both zones overlap on a small view
        // the two pulls offset each other.
        float edgeDelta = computeEdgeValue(targetSize - coordinate, border) - scrollValue;
        float interpolatorLimit;
        if (edgeDelta < 0.0f) {
            // The curve is applied to the magnitude and the sign is then restored, so both
            // directions accelerate alike.
            float interpolated = -this.mInterpolator.getInterpolation(-edgeDelta);
            interpolatorLimit = clamp(interpolated, -1.0f, 1.0f);
        } else if (edgeDelta > 0.0f) {
            float interpolated = this.mInterpolator.getInterpolation(edgeDelta);
            interpolatorLimit = clamp(interpolated, -1.0f, 1.0f);
        } else {
            interpolatorLimit = 0.0f;
        }
        if (interpolatorLimit == 0.0f) {
            return 0.0f;
        }
        float rate = this.mRelativeVelocity[direction];
        float minimum = this.mMinimumVelocity[direction];
        float maximum = this.mMaximumVelocity[direction];
        float scaledRate = rate * viewportSize;
        if (interpolatorLimit > 0.0f) {
            return clamp(interpolatorLimit * scaledRate, minimum, maximum);
        }
        // Clamping the magnitude makes the minimum and maximum apply equally to backward
        // scrolling.
        return -clamp(-interpolatorLimit * scaledRate, minimum, maximum);
    }

    /**
     * Strength of a position measured inward from an edge with a zone of the given size. For
     * example, coordinate 50 with size 200 gives 1 - 50/200 = 0.75, and coordinate 0 gives 1.
     */
    public final float computeEdgeValue(float coordinate, float size) {
        // A zero-width zone never scrolls, and this also avoids dividing by zero.
        if (size == 0.0f) {
            return 0.0f;
        }
        int edgeType = this.mEdgeType;
        if (edgeType != 0 && edgeType != 1) {
            // Grows with distance outside the view and can exceed 1: -100 with size 200 gives 0.5,
            // and -400 gives 2.
            if (edgeType == 2 && coordinate < 0.0f) {
                return coordinate / (-size);
            }
        } else if (coordinate < size) {
            if (coordinate >= 0.0f) {
                return 1.0f - coordinate / size;
            }
            // A finger dragged past the view keeps full strength once scrolling has begun.
            if (this.mAnimating && edgeType == 1) {
                return 1.0f;
            }
        }
        return 0.0f;
    }

    /**
     * Starts stopping by recording the current ramp value and time, so getRampValue ramps down
     * over elapsedMillis. elapsedMillis is the scroll time so far, capped at maxElapsedMillis: 300
     * ms stays 300, and 800 ms becomes 500.
     */
    public final void updateScroll() {
        int elapsed = 0;
        if (this.mNeedsReset) {
            this.mAnimating = false;
        } else {
            ScrollState scrollState = this.mScrollState;
            long now = AnimationUtils.currentAnimationTimeMillis();
            int sinceStart = (int) (now - scrollState.startTime);
            int maxElapsed = scrollState.maxElapsedMillis;
            if (sinceStart > maxElapsed) {
                elapsed = maxElapsed;
            } else if (sinceStart >= 0) {
                elapsed = sinceStart;
            }
            scrollState.elapsedMillis = elapsed;
            scrollState.deltaX1 = scrollState.getRampValue(now);
            scrollState.stopTime = now;
        }
    }

    /**
     * Checks only the sign of deltaY, so horizontal deltas never count. A zero deltaY gives 0/0,
     * which casts to 0 and means no scroll.
     */
    public boolean canScrollFurther() {
        ScrollState scrollState = this.mScrollState;
        float deltaY = scrollState.deltaY;
        int verticalDir = (int) (deltaY / Math.abs(deltaY));
        float deltaX = scrollState.deltaX;
        int horizontalDir = (int) (deltaX / Math.abs(deltaX));
        if (verticalDir != 0) {
            ListView list = ((ListViewScroller) this).listView;
            int count = list.getCount();
            boolean canScroll;
            if (count != 0) {
                int childCount = list.getChildCount();
                int firstPos = list.getFirstVisiblePosition();
                if (verticalDir > 0) {
                    // Down is possible while items lie past the last visible child, or while that
                    // child's bottom is below the list's bottom.
                    canScroll = firstPos + childCount < count || list.getChildAt(childCount - 1).getBottom() > list.getHeight();
                } else {
                    // Up is possible while items lie above the first visible child, or while that
                    // child's top is above the list's top.
                    canScroll = verticalDir < 0 && (firstPos > 0 || list.getChildAt(0).getTop() < 0);
                }
            } else {
                canScroll = false;
            }
            if (canScroll) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!this.mEnabled) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP) {
                updateScroll();
                return false;
            }
            if (actionMasked != MotionEvent.ACTION_MOVE) {
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                updateScroll();
                return false;
            }
        } else {
            // A new gesture: the first scrolling frame must cancel the target's own touch
            // handling, and the activation delay applies again.
            this.mNeedsCancel = true;
            this.mAlreadyDelayed = false;
        }
        // The edge zone comes from the touched view's size, and the speed comes from the target's
        // size.
        float horizontal = computeScrollDelta(0, event.getX(), view.getWidth(), this.mTargetView.getWidth());
        float vertical = computeScrollDelta(1, event.getY(), view.getHeight(), this.mTargetView.getHeight());
        ScrollState scrollState = this.mScrollState;
        scrollState.deltaX = horizontal;
        scrollState.deltaY = vertical;
        // Only a stopped scroller starts; a running one picks up the new deltas from ScrollState
        // on its next frame.
        if (!this.mAnimating && canScrollFurther()) {
            if (this.mRunnable == null) {
                this.mRunnable = new ScrollRunnable();
            }
            this.mAnimating = true;
            // Makes the first run reset the ramp and its timers.
            this.mNeedsReset = true;
            int delay;
            if (!this.mAlreadyDelayed && (delay = this.mActivationDelay) > 0) {
                View view2 = this.mTargetView;
                Runnable runnable = this.mRunnable;
                WeakHashMap<View, ViewAnimatorWrapper> weakHashMap = e4.a;
                view2.postOnAnimationDelayed(runnable, delay);
            } else {
                this.mRunnable.run();
            }
            this.mAlreadyDelayed = true;
        }
        return false;
    }

    public static float clamp(float n, float min, float max) {
        if (n > max) {
            return max;
        }
        if (n < min) {
            return min;
        }
        return n;
    }

    /**
     * Shared by onTouch, updateScroll and ScrollRunnable: the speeds in px/ms, the ramp timing,
     * and the last frame's offsets.
     */
    public static class ScrollState {
        public int rampUpDuration;
        public int maxElapsedMillis;
        public float deltaX;
        public float deltaY;
        /** Ramp value captured when scrolling was asked to stop. */
        public float deltaX1;
        /**
         * Length of the ramp-down, as set by updateScroll.
         */
        public int elapsedMillis;
        public long startTime = Long.MIN_VALUE;
        /**
         * Stays -1 until stopping begins; a non-negative value switches getRampValue to the
         * ramp-down.
         */
        public long stopTime = -1L;
        /**
         * Time of the previous frame; 0 means the runnable has never reset the state.
         */
        public long lastTime = 0L;
        public int scrollX = 0;
        public int scrollY = 0;

        /** Ramp value at the given animation time. */
        public final float getRampValue(long time) {
            if (time < startTime) {
                return 0.0f;
            }
            if (stopTime >= 0 && time >= stopTime) {
                float stopValue = this.deltaX1;
                // The ramp-down climbs from 1 - stopValue to 1: after stopping at the full 0.5, it
                // reads 0.75 halfway and 1 at the end. Over that range the runnable's 4v(1 - v)
                // multiplier falls from 1 through 0.75 to 0.
                return AutoScroller.clamp((float) (time - stopTime) / elapsedMillis, 0.0f, 1.0f) * stopValue + (1.0f - stopValue);
            }
            float sinceStart = (float) (time - startTime);
            float rampUp = AutoScroller.clamp(sinceStart / rampUpDuration, 0.0f, 1.0f);
            // The ramp-up rises from 0 to 0.5: 250 ms into 500 gives 0.25, which is a multiplier
            // of 4 * 0.25 * 0.75 = 0.75.
            return rampUp * 0.5f;
        }
    }

    /**
     * Runs one frame of scrolling and reposts itself until the ramp-down ends, the list cannot
     * move further, or mAnimating is cleared.
     */
    public class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            AutoScroller scroller = AutoScroller.this;
            if (!scroller.mAnimating) {
                return;
            }
            if (scroller.mNeedsReset) {
                scroller.mNeedsReset = false;
                ScrollState state = scroller.mScrollState;
                long now = state.startTime = AnimationUtils.currentAnimationTimeMillis();
                state.stopTime = -1L;
                state.lastTime = now;
                state.deltaX1 = 0.5f;
                state.scrollX = 0;
                state.scrollY = 0;
            }
            ScrollState scroll = AutoScroller.this.mScrollState;
            // The ramp-down is over once elapsedMillis has passed since stopTime.
            boolean finished = scroll.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroll.stopTime + scroll.elapsedMillis;
            if (!finished && AutoScroller.this.canScrollFurther()) {
                AutoScroller self = AutoScroller.this;
                if (self.mNeedsCancel) {
                    self.mNeedsCancel = false;
                    long now = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                    self.mTargetView.onTouchEvent(event);
                    event.recycle();
                }
                if (scroll.lastTime == 0L) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                float value = scroll.getRampValue(currentTime);
                long elapsed = currentTime - scroll.lastTime;
                scroll.lastTime = currentTime;
                // The px/ms speed times this gives the frame's offset. A 16 ms frame at v = 0.5
                // gives 16, and deltaY 0.63 then scrolls (int) 10.08 = 10 px; the cast truncates,
                // so very small offsets become 0.
                float scale = elapsed * (value * 4.0f + -4.0f * value * value);
                scroll.scrollX = (int) (scroll.deltaX * scale);
                int dy = scroll.scrollY = (int) (scale * scroll.deltaY);
                ((ListViewScroller) AutoScroller.this).listView.scrollListBy(dy);
                View view = AutoScroller.this.mTargetView;
                WeakHashMap<View, ViewAnimatorWrapper> weakHashMap = e4.a;
                view.postOnAnimation(this);
                return;
            }
            // Clearing this lets the next qualifying touch start a new scroll.
            AutoScroller.this.mAnimating = false;
        }
    }
}
