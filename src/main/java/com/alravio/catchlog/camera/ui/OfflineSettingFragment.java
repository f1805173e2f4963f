/*
 * Bottom-anchored dialog for editing five persist.vendor.camlog.* system properties through the
 * log module. onCreateDialog builds the dialog once and caches it in mDialog, and initResources
 * then fills each field from its property, defaulting to an empty string. onPause writes every
 * field back under the same key, so the reads in initResources and the writes in onPause must keep
 * matching keys.
 */
package com.alravio.catchlog.camera.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.alravio.catchlog.R;

import unnamed.BaseDialogFragment;
import unnamed.ModuleManager;

public class OfflineSettingFragment extends BaseDialogFragment {

    public EditText mOfflineLogFileCountEt;
    public EditText mAndroidLogFileSizeEt;
    public EditText mOverrideLogLevelEt;
    public EditText mCamxLogInfoLevelEt;
    public EditText mCamxLogVerboseLevelEt;

    private Dialog mDialog;

    /**
     * Requires mDialog to already have its content view set, since the fields are looked up on the
     * dialog rather than on a fragment view.
     */
    private void initResources() {
        mOfflineLogFileCountEt = mDialog.findViewById(R.id.offline_file_count_et);
        mAndroidLogFileSizeEt = mDialog.findViewById(R.id.offline_size_et);
        mOverrideLogLevelEt = mDialog.findViewById(R.id.override_log_level_et);
        mCamxLogInfoLevelEt = mDialog.findViewById(R.id.camx_col_info_log_level_et);
        mCamxLogVerboseLevelEt = mDialog.findViewById(R.id.camx_col_verbose_log_level_et);

        mOfflineLogFileCountEt.setText(ModuleManager.getInstance().getLogModule().readSysProp("persist.vendor.camlog.offlinelogNum", ""));
        mAndroidLogFileSizeEt.setText(ModuleManager.getInstance().getLogModule().readSysProp("persist.vendor.camlog.logSize", ""));
        mOverrideLogLevelEt.setText(ModuleManager.getInstance().getLogModule().readSysProp("persist.vendor.camlog.overrideloglevels", ""));
        mCamxLogInfoLevelEt.setText(ModuleManager.getInstance().getLogModule().readSysProp("persist.vendor.camlog.camxinfologlevels", ""));
        mCamxLogVerboseLevelEt.setText(ModuleManager.getInstance().getLogModule().readSysProp("persist.vendor.camlog.camxverboseloglevels", ""));
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Reusing the cached dialog keeps the fields and their edited text when the fragment asks
        // for its dialog again; only the first call reads the properties.
        if (mDialog == null) {
            View dev = LayoutInflater.from(getActivity()).inflate(R.layout.poplayer_seek, null);
            mDialog = new AppCompatDialog(getContext(), R.style.Theme_TranslucentDialog);
            mDialog.setContentView(dev);
            mDialog.setCanceledOnTouchOutside(true);

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            // Height is a third of the display: for example, 2400 px gives 800. Width fills the
            // screen and the dialog sits at the bottom.
            height = height / 3;
            Window window = mDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);

            window.setGravity(Gravity.BOTTOM);

            initResources();
        }
        return mDialog;
    }


    /**
     * The fields are assigned only in initResources, so this depends on onCreateDialog having run
     * first. Each field's text is written as is, so clearing a field writes an empty value.
     */
    @Override
    public void onPause() {
        super.onPause();
        ModuleManager.getInstance().getLogModule().writeSysProp("persist.vendor.camlog.offlinelogNum", mOfflineLogFileCountEt.getText().toString());
        ModuleManager.getInstance().getLogModule().writeSysProp("persist.vendor.camlog.logSize", mAndroidLogFileSizeEt.getText().toString());
        ModuleManager.getInstance().getLogModule().writeSysProp("persist.vendor.camlog.overrideloglevels", mOverrideLogLevelEt.getText().toString());
        ModuleManager.getInstance().getLogModule().writeSysProp("persist.vendor.camlog.camxinfologlevels", mCamxLogInfoLevelEt.getText().toString());
        ModuleManager.getInstance().getLogModule().writeSysProp("persist.vendor.camlog.camxverboseloglevels", mCamxLogVerboseLevelEt.getText().toString());
    }
}
