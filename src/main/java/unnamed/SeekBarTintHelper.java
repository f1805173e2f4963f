/*
 * Adds thumb and tick-mark styling to a SeekBar on top of ProgressBarDrawableHelper.
 * applyStyledDrawables reads the styled attributes, installs the tick-mark drawable and records
 * any tint. applyTickMarkTint pushes that tint onto a mutated copy of the drawable, and
 * drawTickMarks paints the ticks evenly across the padded width. Ticks appear only after
 * applyStyledDrawables has set a drawable.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.R;

public class SeekBarTintHelper extends ProgressBarDrawableHelper {
    /**
     * These flags record whether the attributes supplied a tint list or mode; without them the
     * drawable's own tint is left untouched.
     */
    public boolean hasTickMarkTint = false;
    public boolean hasTickMarkTintMode = false;
    public final SeekBar seekBar;
    public Drawable tickMarkDrawable;
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;

    public SeekBarTintHelper(SeekBar aView) {
        super(aView);
        this.seekBar = aView;
    }

    @Override
    public void applyStyledDrawables(AttributeSet attrs, int defStyleAttr) {
        super.applyStyledDrawables(attrs, defStyleAttr);
        // The wrapped TypedArray is recycled near the end of this method, so every attribute read
        // must come before that.
        TypedArrayWrapper a = TypedArrayWrapper.obtainStyled(this.seekBar.getContext(), attrs, R.styleable.AppCompatSeekBar, defStyleAttr, 0);
        // The thumb is replaced only when the attribute resolves to a resource id.
        Drawable drawableThumb = a.getDrawableIfKnown(R.styleable.AppCompatSeekBar_android_thumb);
        if (drawableThumb != null) {
            this.seekBar.setThumb(drawableThumb);
        }
        Drawable tickMark = a.getDrawable(R.styleable.AppCompatSeekBar_tickMark);
        Drawable drawable = this.tickMarkDrawable;
        // The old drawable's callback is cleared so it no longer invalidates this seek bar.
        if (drawable != null) {
            drawable.setCallback(null);
        }
        this.tickMarkDrawable = tickMark;
        if (tickMark != null) {
            // The callback makes the drawable's invalidations redraw the seek bar; layout
            // direction and state are copied so it draws like the view.
            tickMark.setCallback(this.seekBar);
            tickMark.setLayoutDirection(this.seekBar.getLayoutDirection());
            if (tickMark.isStateful()) {
                tickMark.setState(this.seekBar.getDrawableState());
            }
            // This call still uses the tint state held before this method; the final call below
            // applies the newly read tint.
            applyTickMarkTint();
        }
        this.seekBar.invalidate();
        if (a.hasValue(R.styleable.AppCompatSeekBar_tickMarkTintMode)) {
            this.tickMarkTintMode = TintModeUtils.parseTintMode(a.getInt(R.styleable.AppCompatSeekBar_tickMarkTintMode, -1), this.tickMarkTintMode);
            this.hasTickMarkTintMode = true;
        }
        if (a.hasValue(R.styleable.AppCompatSeekBar_tickMarkTint)) {
            this.tickMarkTintList = a.getColorStateList(R.styleable.AppCompatSeekBar_tickMarkTint);
            this.hasTickMarkTint = true;
        }
        a.typedArray.recycle();
        applyTickMarkTint();
    }

    public final void applyTickMarkTint() {
        if (this.tickMarkDrawable != null && (this.hasTickMarkTint || this.hasTickMarkTintMode)) {
            // mutate gives this drawable its own state, so tinting it does not change other
            // drawables from the same resource.
            Drawable drawable = this.tickMarkDrawable.mutate();
            this.tickMarkDrawable = drawable;
            if (this.hasTickMarkTint) {
                drawable.setTintList(this.tickMarkTintList);
            }
            if (this.hasTickMarkTintMode) {
                this.tickMarkDrawable.setTintMode(this.tickMarkTintMode);
            }
            if (this.tickMarkDrawable.isStateful()) {
                this.tickMarkDrawable.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public void drawTickMarks(Canvas canvas) {
        if (this.tickMarkDrawable != null) {
            // max counts intervals, so ticks are drawn at max + 1 positions; a max of 0 or 1 draws
            // nothing.
            int count = this.seekBar.getMax();
            if (count > 1) {
                int w = this.tickMarkDrawable.getIntrinsicWidth();
                // A negative intrinsic size falls back to a half-size of 1; e.g. width -1 gives
                // bounds from -1 to 1.
                int halfW = (w >= 0 ? w / 2 : 1);
                int h = this.tickMarkDrawable.getIntrinsicHeight();
                int halfH = h >= 0 ? h / 2 : 1;
                // Bounds are centered on the origin, so each draw centers a tick on the current
                // translated point.
                this.tickMarkDrawable.setBounds(-halfW, -halfH, halfW, halfH);
                // E.g. width 220 with padding 10 on each side and max 4 gives spacing 50, so ticks
                // fall at x = 10, 60, 110, 160 and 210.
                float spacing = ((float) ((this.seekBar.getWidth() - this.seekBar.getPaddingLeft()) - this.seekBar.getPaddingRight())) / ((float) count);
                int saveCount = canvas.save();
                // Moves the origin to the left padding edge at the vertical center of the view.
                canvas.translate((float) this.seekBar.getPaddingLeft(), (float) (this.seekBar.getHeight() / 2));
                for (int i = 0; i <= count; i++) {
                    this.tickMarkDrawable.draw(canvas);
                    canvas.translate(spacing, 0.0f);
                }
                // Undoes the start translation and all the per-tick translations.
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
