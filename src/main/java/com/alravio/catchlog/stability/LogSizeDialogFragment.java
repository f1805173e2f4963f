/*
 * Shows a centered dialog where the user types a log size limit, and hands the typed text to a
 * registered listener on confirm. onCreateView inflates the layout once and clears the window
 * background, onStart sets a light dim and makes the window 90% of the display width, and
 * onViewCreated wires both buttons, fills in the range hint and prefills the input from the
 * "limit_key" argument. setOnLogSizeChangeListener must be called before the user can press
 * confirm, because the confirm handler calls the listener without a null check.
 */
package com.alravio.catchlog.stability;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;

import unnamed.BaseDialogFragment;

public class LogSizeDialogFragment extends BaseDialogFragment {

    /**
     * Inflated on the first onCreateView only; later calls on the same instance return this same
     * view.
     */
    public View rootView;
    public EditText limitInput;
    public OnLogSizeChangeListener logSizeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_log_size_limit, container, false);
        }

        // getDialog() is null when the fragment is not shown as a dialog, so the window is only
        // touched when both it and its window exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager manager = window.getWindowManager();
        // The window is sized here rather than in onCreateView, so the dim, gravity and width are
        // set on the dialog's window as it starts.
        window.setDimAmount(0.2f);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // Width is 90% of the display width, truncated: a 1080-pixel-wide display gives 972.
            layoutParams.width = (int) (point.x * 0.9);
            window.setAttributes(layoutParams);
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        limitInput = rootView.findViewById(R.id.et_limit);
        TextView tvMaxMinLimit = rootView.findViewById(R.id.tv_maxmin_limit);
        // The format string receives 160 and 1280 as its two arguments.
        tvMaxMinLimit.setText(String.format(CitApplication.getApp().getString(R.string.log_size_maxmin_limit), 160, 1280));
        // Confirm hands the typed size to the screen; both buttons dismiss the dialog.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
        });
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            logSizeListener.onLogSizeChanged(limitInput.getText().toString());
            dismiss();
        });
        // Prefill is optional: with no arguments, or an empty "limit_key" value, the input keeps
        // the text from the layout.
        Bundle args = getArguments();
        if (args == null) return;
        String value = args.getString("limit_key");
        if (!TextUtils.isEmpty(value)) {
            limitInput.setText(value);
        }
    }

    public void setOnLogSizeChangeListener(OnLogSizeChangeListener listener) {
        this.logSizeListener = listener;
    }

    /**
     * Receives the raw input text, unparsed and possibly empty; any checking is left to the
     * implementer.
     */
    public interface OnLogSizeChangeListener {
        void onLogSizeChanged(String size);
    }
}
