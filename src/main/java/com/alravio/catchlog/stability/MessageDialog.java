/*
 * Builds and shows a two-button message dialog from a custom layout. Callers fill a
 * MessageDialogBuilder and call build(), which runs the private constructor to inflate the layout,
 * copy the builder's four strings into it and register the button handlers; they then call show().
 * The context is held only through a WeakReference, and if it is already gone during construction,
 * no AlertDialog is created and show() does nothing. Each button calls the optional listener first
 * and then dismisses the dialog.
 */
package com.alravio.catchlog.stability;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;

import java.lang.ref.WeakReference;

public class MessageDialog {
    public final WeakReference<Context> contextRef;
    public final MessageDialogListener listener;
    /**
     * Stays null when the context was cleared before construction; show() checks for that.
     */
    public AlertDialog dialog;

    private MessageDialog(MessageDialogBuilder builder) {
        this.contextRef = new WeakReference<>(builder.context);
        this.listener = builder.listener;

        // Only the referent read here is used to build the dialog; the WeakReference does not keep
        // the context alive afterwards.
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        dialogBuilder.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.title);
        TextView message = dialogView.findViewById(R.id.message);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView confirm = dialogView.findViewById(R.id.confirm);

        title.setText(builder.title);
        message.setText(builder.message);
        confirm.setText(builder.confirmText);
        cancel.setText(builder.cancelText);

        // Either button closes the dialog after reaching the listener, if one is set.
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            // The lambda reads the dialog field, which is assigned after the handlers are
            // registered; clicks can only arrive once the dialog is shown, and by then the field
            // is set.
            dialog.dismiss();
        });
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dialog.dismiss();
        });
        dialog = dialogBuilder.create();

    }

    public void show() {
        // Guards against a missing dialog and against showing one that is already visible, so
        // repeated calls are harmless.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static class MessageDialogBuilder {
        public final Context context;
        public String title;
        public String message;
        public String confirmText;
        public String cancelText;
        /**
         * Public field with no setter; it is set directly and may stay null, which the click
         * handlers allow.
         */
        public MessageDialogListener listener;

        /**
         * All four strings start empty, so a dialog built without the setters shows blank text in
         * those views.
         */
        public MessageDialogBuilder(Context context) {
            this.context = context;
            this.title = "";
            this.message = "";
            this.confirmText = "";
            this.cancelText = "";
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title == null ? "" : title;
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message == null ? "" : message;
            return this;
        }

        /**
         * Only an explicit null is replaced with the app's R.string.yes text; if this setter is
         * never called, the confirm label stays empty.
         */
        public MessageDialogBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText == null ? CitApplication.getApp().getString(R.string.yes) : confirmText;
            return this;
        }

        public MessageDialogBuilder setCancelText(String cancelText) {
            // Mirrors setConfirmText: null becomes the R.string.no text.
            this.cancelText = cancelText == null ? CitApplication.getApp().getString(R.string.no) : cancelText;
            return this;
        }

        public MessageDialog build() {
            return new MessageDialog(this);
        }
    }

    public interface MessageDialogListener {
        void onConfirm();
        void onCancel();
    }
}
