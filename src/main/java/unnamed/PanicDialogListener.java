/*
 * A dialog click starts a named thread that calls the controller's triggerPanicNow, so that work
 * stays off the caller's thread.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Objects;

public final class PanicDialogListener implements DialogInterface.OnClickListener {
    public final IoMonitorController controller;

    public PanicDialogListener(IoMonitorController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Objects.requireNonNull(this.controller);
        new Thread(this.controller::triggerPanicNow, "MagicNum-PanicNow").start();
    }
}
