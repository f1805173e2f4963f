/*
 * Shows a confirmation dialog that, when accepted, turns on Bluetooth logging and restarts the
 * Bluetooth adapter so it takes effect. onCreate builds the dialog from mAlertParams, using
 * createView for the body and this activity as the listener for both buttons. onClick does the
 * work and then finishes. isOutsideClicked starts true and either button clears it, so onStop
 * reports failure to the bug report app only when the dialog is left some other way. The shared
 * AppConfig flag hasAction gates every report.
 */
package com.alravio.catchlog.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.alravio.catchlog.R;

import unnamed.AppConfig;
import unnamed.BugreportHelper;
import unnamed.FilePathUtil;

public class CitBluetoothLoggingConfirmActivity extends AlertActivity implements DialogInterface.OnClickListener {

    private static final String TAG = CitBluetoothLoggingConfirmActivity.class.getSimpleName();
    private static final String SELECT_LOGD_SIZE_PROPERTY = "persist.logd.size";
    /**
     * Size written to persist.logd.size; the current value is compared as a string, so only this
     * exact text skips the rewrite.
     */
    private static final String BT_DEBUG_SIZE = "8388608";

    /**
     * True until a button is pressed; onStop reads it to tell a dismissal without a button from a
     * button press.
     */
    private boolean isOutsideClicked = true;
    /**
     * Holds the Bluetooth tag level read just before the positive button overwrites it with
     * verbose; empty until then, and static so it outlives this instance.
     */
    public static String btLogLevel = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: ****");
        isOutsideClicked = true;
        final AlertController.AlertParams p = mAlertParams;
        p.mIconAttrId = android.R.attr.alertDialogIcon;
        p.mTitle = getString(R.string.dialog_bluetooth_logging_title);
        p.mView = createView();
        p.mPositiveButtonText = getString(R.string.dialog_bluetooth_logging_positive_btn_text);;
        p.mPositiveButtonListener = this;
        p.mNegativeButtonText = getString(R.string.dialog_bluetooth_logging_negative_btn_text);;
        p.mNegativeButtonListener = this;
        setupAlert();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ****");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: *****");
        // Reached on back, an outside touch or leaving the screen; both buttons clear the flag
        // first, so finishing after a button never sends a second, false result.
        if(isOutsideClicked && AppConfig.Holder.INSTANCE.hasAction) {
            sendResult2BugReport(false);
        }
    }

        private View createView() {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dlg_version, null);
            TextView tvDlg = (TextView) view.findViewById(R.id.tv_dlg_path);
            // Summary and content are joined with a blank line into the single text view of the
            // shared dlg_version layout.
            String dlgText = getString(R.string.dialog_bluetooth_logging_summary) + "\n\n" + getString(R.string.dialog_bluetooth_logging_content) + "\n";
            tvDlg.setText(dlgText);
            return view;
        }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
            case BUTTON_NEGATIVE:
                isOutsideClicked = false;
                if(AppConfig.Holder.INSTANCE.hasAction) {
                    sendResult2BugReport(false);
                }
                finish();
                break;
            case BUTTON_POSITIVE:
                isOutsideClicked = false;
                // The hardware name picks the vendor branch: an exact "qcom" sets full snoop mode,
                // names starting with "mt" or the O platform take the logger-broadcast path, and
                // anything else gets only the generic properties above.
                String platform = SystemProperties.get("ro.boot.hardware", "Unknown");
                SystemProperties.set("persist.bluetooth.btsnoopenable", "true");
                btLogLevel = SystemProperties.get("persist.log.tag.bluetooth", "");
                SystemProperties.set("persist.log.tag.bluetooth", "verbose");
                if(TextUtils.equals(platform, "qcom")) {
                    SystemProperties.set("persist.bluetooth.btsnooplogmode", "full");
                } else if(platform.startsWith("mt") || BugreportHelper.isOPlatform) {
                    // On the O platform, full snoop mode is set in addition to the broadcasts.
                    if(BugreportHelper.isOPlatform) {
                        SystemProperties.set("persist.bluetooth.btsnooplogmode", "full");
                    }
                    // Four logger commands are sent in a fixed sequence, each with its own target
                    // value, and "start" comes last.
                    sendBroadcast2MTKLogger("set_stack_log_enabled_1", 64);
                    sendBroadcast2MTKLogger("set_btfwlog_level_3", 64);
                    sendBroadcast2MTKLogger("switch_taglog", 1);
                    sendBroadcast2MTKLogger("start", 97);
                } else {
                    Log.d(TAG, "unknown platform!!!!");
                }
                String currSize = SystemProperties.get(SELECT_LOGD_SIZE_PROPERTY);
                String flag = SystemProperties.get("ro.config.low_ram");
                // The logd buffer is raised only on devices not flagged low-RAM and only when its
                // size differs; logd-reinit then restarts logd so the new size applies.
                if(!flag.equals("true") && currSize != null && !currSize.equals(BT_DEBUG_SIZE)){
                    SystemProperties.set(SELECT_LOGD_SIZE_PROPERTY, BT_DEBUG_SIZE);
                    SystemProperties.set("ctl.start", "logd-reinit");
                }
                // The adapter is cycled so it restarts under the new settings: if it is on, it is
                // disabled, and after a one-second pause it is enabled again. An interrupted pause
                // only prints the trace and goes on.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter.isEnabled()) {
                    Log.d(TAG, "Disable BT for logging");
                    adapter.disable();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "Enable BT for logging");
                adapter.enable();
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.start_bluetooth_logging_succeed), Toast.LENGTH_LONG).show();

                if(AppConfig.Holder.INSTANCE.hasAction) {
                    sendResult2BugReport(true);
                }
                finish();
                break;
            default:
        }
    }

    /**
     * The action and the explicit receiver component are both built from ACTION_BASE through
     * FilePathUtil.concat. Only receivers holding SET_DEBUG_APP get the broadcast.
     */
    private void sendBroadcast2MTKLogger(String command, int cmd_target) {
        String ACTION_BASE = "com.debug.loggerui";
        Intent intent = new Intent(FilePathUtil.concat(ACTION_BASE, ".ADB_CMD"));
        intent.putExtra("cmd_name", command);
        intent.putExtra("cmd_target", cmd_target);
        intent.setComponent(new ComponentName(ACTION_BASE, FilePathUtil.concat(
                ACTION_BASE, ".framework.LogReceiver")));
        sendBroadcast(intent, "android.permission.SET_DEBUG_APP");
    }

    /**
     * Called from onStop and from both buttons. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
     * reach the bug report package even while it is stopped, and extra_is_success carries the
     * outcome.
     */
    private void sendResult2BugReport(boolean isSuccess) {
        Intent intent = new Intent("com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT");
        intent.setPackage("com.miui.bugreport");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("extra_is_success", isSuccess);
        sendBroadcast(intent);
    }
}
