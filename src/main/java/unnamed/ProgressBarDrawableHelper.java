/*
 * Loads a ProgressBar's indeterminate and progress drawables from style attributes and rebuilds
 * them so bitmaps become horizontally repeating, rounded ShapeDrawables before setting them back
 * on the bar. tileDrawable recurses through WrapperDrawable and LayerDrawable. It wraps progress
 * layers in a left-anchored horizontal ClipDrawable so the drawable level controls the visible
 * width. Animation frames get the same treatment one by one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarDrawableHelper {
    /**
     * Order matters: index 0 reads the indeterminate drawable and index 1 the progress drawable.
     */
    public static final int[] PROGRESS_ATTRS = {android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
    /**
     * Holds the first bitmap tileDrawable meets; later bitmaps never replace it.
     */
    public Bitmap tileBitmap;
    public final ProgressBar progressBar;

    public ProgressBarDrawableHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void applyStyledDrawables(AttributeSet attrs, int defStyleAttr) {
        TypedArrayWrapper arrWrapper = TypedArrayWrapper.obtainStyled(this.progressBar.getContext(), attrs, PROGRESS_ATTRS, defStyleAttr, 0);
        Drawable indDrawable = arrWrapper.getDrawable(0);
        if (indDrawable != null) {
            // Each frame is tiled with clipping and set to level 10000, the maximum, so the clip
            // shows the whole frame. The one-shot flag and per-frame durations are copied over.
            if (indDrawable instanceof AnimationDrawable) {
                AnimationDrawable animDrawable = (AnimationDrawable) indDrawable; //这是一个动画可绘制对象
                int frameCount = animDrawable.getNumberOfFrames();
                AnimationDrawable tiledAnimDrawable = new AnimationDrawable();
                tiledAnimDrawable.setOneShot(animDrawable.isOneShot());
                for (int i = 0; i < frameCount; i++) {
                    Drawable tiledFrame = tileDrawable(animDrawable.getFrame(i), true);
                    tiledFrame.setLevel(10000);
                    tiledAnimDrawable.addFrame(tiledFrame, animDrawable.getDuration(i));
                }
                tiledAnimDrawable.setLevel(10000);
                indDrawable = tiledAnimDrawable;
            }
            this.progressBar.setIndeterminateDrawable(indDrawable);
        }
        Drawable sdDrawable = arrWrapper.getDrawable(1);
        if (sdDrawable != null) {
            // The top level gets no clip; inside a LayerDrawable only the progress layers are
            // clipped.
            this.progressBar.setProgressDrawable(tileDrawable(sdDrawable, false));
        }
        // Recycled after both reads; the array must not be used afterwards.
        arrWrapper.typedArray.recycle();
    }

    public final Drawable tileDrawable(Drawable drawable, boolean addClip) {
        // The wrapper keeps its identity: its child is replaced by the tiled version, and the same
        // wrapper is returned at the end.
        if (drawable instanceof WrapperDrawable) {
            Drawable tileDrawable;
            WrapperDrawable wrapperDrawable = (WrapperDrawable) drawable;
            Drawable wrapped = wrapperDrawable.getWrapped();
            if (wrapped != null) {
                tileDrawable = tileDrawable(wrapped, addClip);
                wrapperDrawable.setWrapped(tileDrawable);
            }
        } else {
            if (drawable instanceof LayerDrawable) {
                int i;
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int numberOfLayers = layerDrawable.getNumberOfLayers();
                Drawable[] drawableArr = new Drawable[numberOfLayers];
                for (i = 0; i < numberOfLayers; i++) {
                    int id = layerDrawable.getId(i);
                    // Only progress and secondaryProgress layers are clipped, so other layers,
                    // such as a background, keep full width.
                    boolean isProgressLayer = id == android.R.id.progress || id == android.R.id.secondaryProgress;
                    drawableArr[i] = tileDrawable(layerDrawable.getDrawable(i), isProgressLayer);
                }
                LayerDrawable tiledLayers = new LayerDrawable(drawableArr);
                // Layer ids are copied so the bar can still find its progress layers by id.
                for (i = 0; i < numberOfLayers; i++) {
                    tiledLayers.setId(i, layerDrawable.getId(i));
                }
                return tiledLayers;
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (this.tileBitmap == null) {
                    this.tileBitmap = bitmap;
                }
                // The eight radii are the x and y values for each of the four corners, all 5
                // pixels.
                float[] radii = new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f};
                RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
                ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
                Drawable tiledDrawable = shapeDrawable;
                Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                Shader.TileMode tileMode2 = Shader.TileMode.CLAMP;
                // REPEAT along x tiles the bitmap across the width; CLAMP along y extends the edge
                // pixels vertically.
                BitmapShader bitmapShader = new BitmapShader(bitmap, tileMode, tileMode2);
                shapeDrawable.getPaint().setShader(bitmapShader);
                shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
                // Gravity 3 is LEFT and orientation 1 is HORIZONTAL, so at level 5000 the left
                // half shows.
                return addClip ? new ClipDrawable(tiledDrawable, 3, 1) : tiledDrawable;
            }
        }
        // Any other drawable type, and any wrapper, comes back as passed in.
        return drawable;
    }
}
