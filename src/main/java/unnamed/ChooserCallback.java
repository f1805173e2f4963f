/*
 * Turns a resource lookup result into a typeface callback posted on the given handler. A null
 * result posts error code 1, a nonzero code posts that code, and code 0 posts the loaded typeface.
 */
package unnamed;

import android.os.Handler;

public class ChooserCallback implements Callback.Listener {
    public final TypefaceResultCallback dispatcher;
    public final Handler handler;

    public ChooserCallback(TypefaceResultCallback typefaceResultCallback, Handler handler) {
        this.dispatcher = typefaceResultCallback;
        this.handler = handler;
    }

    @Override
    public void onResult(Object result) {
        // result must be a ResourceCache.ResourceResult or null; any other type throws
        // ClassCastException.
        ResourceCache.ResourceResult resourceResult = (ResourceCache.ResourceResult) result;
        if (resourceResult == null) {
            this.dispatcher.postEmptyCallback(1, this.handler);
            return;
        }
        int code = resourceResult.code;
        if (code != 0) {
            this.dispatcher.postEmptyCallback(code, this.handler);
        } else {
            this.dispatcher.postTypefaceCallback(resourceResult.typeface, this.handler);
        }
    }
}
