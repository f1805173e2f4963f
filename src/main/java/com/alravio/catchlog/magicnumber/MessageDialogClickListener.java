/*
 * On each click, fills the kernel offline dialog's string template with four fixed integers, sets
 * it as the message of the shared builder and shows a newly created dialog; the log adapter given
 * to the constructor is not kept.
 */
package com.alravio.catchlog.magicnumber;

import android.app.AlertDialog;
import android.view.View;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;

public class MessageDialogClickListener implements View.OnClickListener {
    public final AlertDialog.Builder dialogBuilder;

    public MessageDialogClickListener(KernelLogActivity.LogAdapter logAdapter, AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        String text = CitApplication.getApp().getString(R.string.kernel_offline_dialog_msg);
        dialogBuilder.setMessage(String.format(text, 1, 160, 1280, 2));
        dialogBuilder.create().show();
    }
}
