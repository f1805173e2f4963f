/*
 * Abstract typeface callback whose helpers post work to the given Handler or, when that is null,
 * to a new main-looper Handler.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

public abstract class TypefaceResultCallback {
    public abstract void onTypefaceLoaded(Typeface typeface);

    /**
     * Posts a Runnable whose body is empty, and n is not read.
     */
    public final void postEmptyCallback(int n, Handler handler) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * onTypefaceLoaded runs later on the target handler's thread, not during this call.
     */
    public final void postTypefaceCallback(final Typeface typeface, Handler handler) {
        Handler target;
        if (handler == null) {
            target = new Handler(Looper.getMainLooper());
        } else {
            target = handler;
        }

        target.post(new Runnable() {
            public void run() {
                TypefaceResultCallback.this.onTypefaceLoaded(typeface);
            }
        });
    }
}
