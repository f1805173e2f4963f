/*
 * Edits the kernel and logcat log size limits, persisted as system properties, and offers an MTD
 * oops log export plus a history screen. initData reads both properties, substitutes the minimum
 * constants when they are missing or empty, and shows them in their rows. Tapping a size row opens
 * LogSizeDialogFragment, seeded with the cached value. Its callback goes through sizeChanged with
 * the row's flag, which updates the row text, the cached field and the property together. Export
 * asks for confirmation, then requests the mtdoopslog service start through ctl.start.
 */
package com.alravio.catchlog.stability;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;
import com.alravio.catchlog.kernel.KernelDebugSettingsItem;
import com.alravio.catchlog.kernel.MdHistoryShowActivity;
import com.alravio.catchlog.view.CommonToolbar;

import unnamed.SysPropAccess;

public class StabilityOfflineSettingsActivity extends FragmentActivity {
    private static final String TAG = StabilityOfflineSettingsActivity.class.getSimpleName();
    /**
     * Tells sizeChanged which row and property a dialog result belongs to.
     */
    private static final int KERNEL_LOG_FLAG = 1;
    private static final int LOGCAT_LOG_FLAG = 2;
    /**
     * Defaults shown and cached when the matching property is unset or empty.
     */
    private static final int kernel_log_size_min = 160;
    private static final int logcat_log_size_min = 640;
    /**
     * The current value for each row, handed to the dialog as its starting limit.
     */
    private String mKernelLogSize = null;
    private String mLogcatLogSize = null;
    private SettingsItemEditLayout mKernelLogSizeLayout;
    private SettingsItemEditLayout mLogcatLogSizeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mibot_activity_offline_log_settings);
        initView();
        initData();
    }

    private void initView() {
        CommonToolbar mToolbar = findViewById(R.id.common_toolbar);
        mToolbar.setLeftText(R.string.cit_log_settings);
        // The toolbar has no option menu here and its navigation view is not clickable.
        mToolbar.setOptionMenuVisible(false);
        mToolbar.setNavigationViewClickable(false);

        mKernelLogSizeLayout = findViewById(R.id.sil_kernel_log_size_layout);
        mLogcatLogSizeLayout = findViewById(R.id.sil_logcat_log_size_layout);
        KernelDebugSettingsItem mExportMtdLog = findViewById(R.id.sil_export_mtd_log);
        KernelDebugSettingsItem mHistoryShow = findViewById(R.id.sil_history_show);

        mKernelLogSizeLayout.setOnClickListener(this::kernelSizeClicked);
        mLogcatLogSizeLayout.setOnClickListener(this::logcatSizeClicked);
        mExportMtdLog.setOnClickListener(this::exportClicked);
        mHistoryShow.setOnClickListener(this::historyClicked);
    }

    private void kernelSizeClicked(View view) {
        showEditDialog(KERNEL_LOG_FLAG, mKernelLogSize);
    }

    private void logcatSizeClicked(View view) {
        showEditDialog(LOGCAT_LOG_FLAG, mLogcatLogSize);
    }

    private void exportClicked(View view){
        exportMtdLog();
    }

    private void historyClicked(View view){
        Intent intent = new Intent(this, MdHistoryShowActivity.class);
        startActivity(intent);
    }

    /**
     * Flags other than the two constants are ignored, leaving both rows and properties unchanged.
     */
    private void sizeChanged(int flag, String size) {
        if (flag == KERNEL_LOG_FLAG) {
            mKernelLogSizeLayout.setLimitText(size);
            mKernelLogSize = size;
            SysPropAccess.set("persist.offlinelog.kernel.size", String.valueOf(size));
        } else if (flag == LOGCAT_LOG_FLAG) {
            mLogcatLogSizeLayout.setLimitText(size);
            mLogcatLogSize = size;
            SysPropAccess.set("persist.offlinelog.logcat.size", String.valueOf(size));
        }
    }

    private void initData() {
        // The single-argument get may return null or empty, which the checks below both treat as
        // unset.
        mKernelLogSize = SysPropAccess.get("persist.offlinelog.kernel.size");
        mLogcatLogSize = SysPropAccess.get("persist.offlinelog.logcat.size");
        // For example, an empty kernel property makes the row show "160".
        if (mKernelLogSize == null || mKernelLogSize.isEmpty()) {
            mKernelLogSize = String.valueOf(kernel_log_size_min);
        }
        if (mLogcatLogSize == null || mLogcatLogSize.isEmpty()) {
            mLogcatLogSize = String.valueOf(logcat_log_size_min);
        }
        mKernelLogSizeLayout.setLimitText(mKernelLogSize);
        mLogcatLogSizeLayout.setLimitText(mLogcatLogSize);
    }

    private void showEditDialog(int type, String limit) {
        LogSizeDialogFragment dialog = new LogSizeDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog reads its initial value from the "limit_key" argument.
        bundle.putString("limit_key", limit);
        dialog.setArguments(bundle);
        // The lambda captures type, so one dialog class serves both rows; a kernel row tap yields
        // flag 1 and writes the kernel size property.
        dialog.setOnLogSizeChangeListener(size -> sizeChanged(type, size));
        dialog.show(getSupportFragmentManager(), "");
    }

    private void exportMtdLog() {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(StabilityOfflineSettingsActivity.this);
        builder.setTitle(getString(R.string.mibot_dialog_title));
        builder.setMessage(getString(R.string.cit_pull_mtdoopslog));
        builder.setConfirmText(getString(R.string.mibot_dialog_confirm));
        builder.setCancelText(getString(R.string.mibot_dialog_cancel));
        builder.listener = new MessageDialog.MessageDialogListener() {
            @Override
            public void onConfirm() {
                try {
                    // Writing ctl.start asks the Android init process to start the named service.
                    // The toast is shown only if this call did not throw, and any Throwable is
                    // logged instead of propagating out of the click handler.
                    SystemProperties.set("ctl.start", "mtdoopslog");
                    Toast.makeText(StabilityOfflineSettingsActivity.this.getApplicationContext(),
                            CitApplication.getApp().getString(R.string.plz_pull_mtdoopslog), Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "Call System Service mtdoopslog.");
                } catch (Throwable t) {
                    Log.i(TAG, "Call System Service mtdoopslog failed:" + t.getMessage());
                }
            }

            @Override
            public void onCancel() {
            }
        };
        builder.build().show();
    }
}
