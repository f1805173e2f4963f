/*
 * Shows a confirmation dialog that, when accepted, asks this app to start trace logging and tells
 * the bug report app the result. Accepting sets the shared AppConfig hasAction flag and sends a
 * secret-code broadcast limited to this package. Declining or leaving the dialog reports failure,
 * but only while hasAction is already set. isOutsideClicked works as in the Bluetooth dialog: the
 * buttons clear it, and onStop reports only when it is still true.
 */
package com.alravio.catchlog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.alravio.catchlog.R;

import unnamed.AppConfig;
import unnamed.BugreportHelper;

public class CitTraceLoggingConfirmActivity extends AlertActivity implements DialogInterface.OnClickListener {

    /**
     * True until a button is pressed, so onStop can tell a dismissal without a button from a
     * button press.
     */
    private boolean isOutsideClicked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOutsideClicked = true;
        final AlertController.AlertParams p = mAlertParams;
        p.mIconAttrId = android.R.attr.alertDialogIcon;
        p.mTitle = getString(R.string.dialog_trace_logging_title);
        p.mView = createView();
        p.mPositiveButtonText = getString(R.string.dialog_trace_logging_positive_btn_text);;
        p.mPositiveButtonListener = this;
        p.mNegativeButtonText = getString(R.string.dialog_trace_logging_negative_btn_text);;
        p.mNegativeButtonListener = this;
        setupAlert();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after finish() as well, so the buttons clear the flag first to avoid a second,
        // false result.
        if(isOutsideClicked && AppConfig.Holder.INSTANCE.hasAction) {
            sendResult2BugReport(false);
        }
    }

    private View createView() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dlg_version, null);
        TextView tvDlg = (TextView) view.findViewById(R.id.tv_dlg_path);
        String dlgText = getString(R.string.dialog_trace_logging_summary) + "\n\n" + getString(R.string.dialog_trace_logging_content) + "\n";
        tvDlg.setText(dlgText);
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        switch (which) {
            case BUTTON_NEGATIVE:
                isOutsideClicked = false;
                if (AppConfig.Holder.INSTANCE.hasAction) {
                    sendResult2BugReport(false);
                }
                finish();
                break;
            case BUTTON_POSITIVE:
                isOutsideClicked = false;
                AppConfig appConfig = AppConfig.Holder.INSTANCE;
                // Because this is set before the check below, accepting always reports success.
                // The flag also stays set on the shared instance for later dialogs.
                appConfig.hasAction = true;
                intent = new Intent(BugreportHelper.secretCodeAction);
                intent.setData(Uri.parse("android_secret_code://899421"));
                intent.putExtra("extra_action", "start");
                intent.putExtra("extra_is_toast", false);
                intent.putExtra("extra_is_catch_284", false);
                intent.putExtra("isConfirm", true);
                // setPackage limits delivery to this app's own receivers, which act on the start
                // action and the extras above.
                intent.setPackage("com.alravio.catchlog");
                sendBroadcast(intent);
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.start_trace_logging_succeed), Toast.LENGTH_LONG).show();

                if (appConfig.hasAction) {
                    sendResult2BugReport(true);
                }
                finish();
                break;
            default:
        }
    }

    /**
     * Same result broadcast as the Bluetooth dialog; FLAG_INCLUDE_STOPPED_PACKAGES lets it reach
     * the bug report package even while that package is stopped.
     */
    private void sendResult2BugReport(boolean isSuccess) {
        Intent intent = new Intent("com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT");
        intent.setPackage("com.miui.bugreport");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("extra_is_success", isSuccess);
        sendBroadcast(intent);
    }
}
