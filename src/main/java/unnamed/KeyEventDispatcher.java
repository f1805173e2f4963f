/*
 * Single-method contract for handing a KeyEvent to a superclass dispatch and returning a boolean
 * result.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventDispatcher {
    boolean superDispatchKeyEvent(KeyEvent event);
}
