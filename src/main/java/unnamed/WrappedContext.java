/*
 * ContextWrapper subclass with a shared lock object; checkContext returns its argument unchanged
 * on every path.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

public class WrappedContext extends ContextWrapper {

    public static final Object lock = new Object();

    // 检查给定的 Context 对象，原样返回该 Context
    public static Context checkContext(Context context) {

        // context must be non-null: a null fails the instanceof test, and getResources is then
        // called on it.
        if (!(context instanceof WrappedContext)
                && !(context.getResources() instanceof CustomResources)) {
            context.getResources();
            int sdkLevel = ResourcesWrapConfig.sdkLevel;
        }
        return context;
    }

    protected WrappedContext() {
        super(null);
    }
}
