/*
 * Lets the user switch three persisted offline-logging system properties on and off, and ask for
 * two kinds of log pull. mRecordingStatus maps each sub-button id to its on/off flag. initData
 * fills it from the properties, and every toggle path updates it before refreshing views and
 * writing the property back through handleLogControl. The master button, its icon and the status
 * label are all derived from that map, so they stay consistent with the sub-buttons. The pull
 * buttons confirm through a dialog and then post a message to the handler of the OfflineLogManager
 * built in onCreate; onDestroy stops that manager's worker thread and drops its handler.
 */
package com.alravio.catchlog.stability;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;
import com.alravio.catchlog.stability.util.StatusHelper;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.util.HashMap;

import unnamed.OfflineLogManager;
import unnamed.SysPropAccess;
import unnamed.ToastUtils;

public class StabilityOfflineLogActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Serves both as the log tag and as the value returned by getClassName.
     */
    private static final String TAG = "StabilityOfflineLogActivity";
    /**
     * Properties are stored and compared as these literal strings, so any other stored value reads
     * as off.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    /**
     * Keyed by the view ids btn_kernel, btn_log and btn_db, and holds whether each one's property
     * is enabled; after initData it has exactly these three entries.
     */
    private final HashMap<Integer, Boolean> mRecordingStatus = new HashMap<>();
    private OfflineLogManager fileManager;
    private TextView mStatusTv;
    private StatusHelper mStatusHelper;
    private Button mGlobalBt;

    @Override
    public String description() {
        return "";
    }

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because the StatusHelper built there wraps mStatusTv,
        // which initView assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mibot_activity_offline_log_manager);
        initView();
        initData();
        fileManager = new OfflineLogManager(this);
    }

    private void initView() {
        CommonToolbar mToolbar = findViewById(R.id.common_toolbar);
        mToolbar.setLeftText(R.string.cit_stability_offline_log);
        mToolbar.setOptionMenuResource(R.drawable.mibot_offline_log_menu);
        mToolbar.setOptionClickListener(this::openSettings);

        mStatusTv = findViewById(R.id.tv_status);
        findViewById(R.id.btn_get_db).setOnClickListener(this);
        findViewById(R.id.btn_get_mtd).setOnClickListener(this);
    }

    private void initData() {
        mStatusHelper = new StatusHelper(mStatusTv);

        // A missing property falls back to FALSE, so an unset property shows as not recording.
        String kernelEnabled = SysPropAccess.get("persist.sys.offlinelog.logcatkernel", FALSE);
        String logcatEnabled = SysPropAccess.get("persist.sys.offlinelog.logcat", FALSE);
        String miuiDbEnabled = SysPropAccess.get("persist.sys.miuiofflinedb", FALSE);

        // TRUE.equals tolerates a null value and treats anything but "true" (for example "1") as
        // off.
        mRecordingStatus.put(R.id.btn_kernel, TRUE.equals(kernelEnabled));
        mRecordingStatus.put(R.id.btn_log, TRUE.equals(logcatEnabled));
        mRecordingStatus.put(R.id.btn_db, TRUE.equals(miuiDbEnabled));

        // setupMasterButton assigns mGlobalBt, which updateMasterButtonState needs, so it must run
        // before any master refresh.
        setupButtons();
        setupMasterButton();

        mStatusHelper.setStatus(isAnySubButtonActive() ? StatusHelper.StatusType.RUNNING : StatusHelper.StatusType.IDLE);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v){
        // Only the two pull buttons come through here; the sub-buttons and the master button have
        // their own lambdas.
        switch (v.getId()) {
            case R.id.btn_get_db:
                MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
                builder.setTitle(getString(R.string.mibot_dialog_title));
                builder.setMessage(getString(R.string.cit_pull_offlinedb_hint));
                builder.setConfirmText(getString(R.string.mibot_dialog_confirm));
                builder.setCancelText(getString(R.string.mibot_dialog_cancel));
                builder.listener = new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onConfirm() {
                        ToastUtils.showToast(R.string.cit_pull_offlinedb, getApplicationContext(),Toast.LENGTH_SHORT);
                        // handler is set to null in onDestroy, and this check then skips the send;
                        // the empty message only carries the what code 1001 for the manager to
                        // dispatch on.
                        if (fileManager.handler != null){
                            fileManager.handler.sendEmptyMessage(1001);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                builder.build().show();
                break;

            case R.id.btn_get_mtd:
                 MessageDialog.MessageDialogBuilder mtdBuilder = new MessageDialog.MessageDialogBuilder(this);
                mtdBuilder.setTitle(getString(R.string.mibot_dialog_title));
                mtdBuilder.setMessage(getString(R.string.cit_pull_mtd_hint));
                mtdBuilder.setConfirmText(getString(R.string.mibot_dialog_confirm));
                mtdBuilder.setCancelText(getString(R.string.mibot_dialog_cancel));
                mtdBuilder.listener = new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onConfirm() {
                        ToastUtils.showToast(R.string.cit_pull_mtd, getApplicationContext(),Toast.LENGTH_SHORT);
                        if (fileManager.handler != null) {
                            // Same flow as the database pull, but posts what code 1002.
                            fileManager.handler.sendEmptyMessage(1002);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                mtdBuilder.build().show();
                break;

            default:
                break;
        }
    }
    private void openSettings(View view) {
        startActivity(StabilityOfflineSettingsActivity.class);
    }

    /**
     * If any sub-button is on, every one is turned off; only when all are off does it turn all on.
     * Example: kernel on, logcat and db off gives targetState false, so all three stop.
     */
    private void toggleAllSubButtons(View view) {
        boolean targetState = !isAnySubButtonActive();
        setAllSubButtons(targetState);
        updateMasterButtonState();
    }

    private boolean isAnySubButtonActive() {
        // Returns at the first true value; an empty map gives false.
        for (boolean active : mRecordingStatus.values()) {
            if (active) return true;
        }
        return false;
    }

    private void setAllSubButtons(boolean targetState) {
        // Calling put on keys that already exist only replaces values, so iterating keySet while
        // doing it does not trigger a ConcurrentModificationException.
        for (Integer buttonId : mRecordingStatus.keySet()) {
            mRecordingStatus.put(buttonId, targetState);
            updateButtonState(findViewById(buttonId), targetState);
            // Each button's property is written individually, so all three properties end up at
            // targetState.
            handleLogControl(buttonId, targetState);
        }
    }

    private void setupButtons() {
        final int[] subButtonIds = {R.id.btn_log, R.id.btn_db, R.id.btn_kernel};
        for (int id : subButtonIds) {
            Button btn = findViewById(id);
            updateButtonState(btn, mRecordingStatus.getOrDefault(id, false));
            // Each lambda captures its own id from the loop, so every button toggles only its own
            // map entry and property.
            btn.setOnClickListener(v -> toggleRecordingState(id));
        }
    }


    private void setupMasterButton() {
        mGlobalBt = findViewById(R.id.btn_kernel_master);
        updateMasterButtonState();
        mGlobalBt.setOnClickListener(this::toggleAllSubButtons);
    }

    private void startActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    /**
     * The map is updated first so that updateMasterButtonState sees the new value; the property is
     * written last, after the UI reflects the change.
     */
    private void toggleRecordingState(int buttonId) {
        boolean currentState = mRecordingStatus.getOrDefault(buttonId, false);
        boolean newState = !currentState;
        mRecordingStatus.put(buttonId, newState);
        Button btn = findViewById(buttonId);
        updateButtonState(btn, newState);
        updateMasterButtonState();
        handleLogControl(buttonId, newState);
    }

    private void updateButtonState(Button btn, boolean isActive) {
        // An active button shows the stop icon and a stop label, and an inactive one shows the
        // play icon and its start label.
        int drawableRes = isActive ? R.drawable.mibot_ic_stop : R.drawable.mibot_ic_play;
        Drawable playDrawable = ContextCompat.getDrawable(this, drawableRes);
        btn.setCompoundDrawablesWithIntrinsicBounds(playDrawable, null, null, null);

        // Converts 8 dp to pixels and truncates; for example, density 2.625 gives 21.0, which
        // becomes 21 px.
        int drawablePadding = (int) (8 * CitApplication.getApp().getResources().getDisplayMetrics().density);
        btn.setCompoundDrawablePadding(drawablePadding);
        btn.setText(isActive ? getStopOriginalText(btn.getId()) : getOriginalText(btn.getId()));
    }

    private void updateMasterButtonState() {
        boolean anyActive = isAnySubButtonActive();
        mGlobalBt.setText(anyActive ?
                getString(R.string.mibot_stop_all_btn) :
                getString(R.string.mibot_start_all_btn));
        // The status label follows the same any-active rule as the master text, so a single
        // running sub-log shows RUNNING.
        mStatusHelper.setStatus(anyActive ? StatusHelper.StatusType.RUNNING : StatusHelper.StatusType.IDLE);

        int drawableRes = anyActive ? R.drawable.mibot_ic_stop : R.drawable.mibot_ic_play;
        Drawable icon = ContextCompat.getDrawable(this, drawableRes);
        mGlobalBt.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    @SuppressLint("NonConstantResourceId")
    private String getOriginalText(int buttonId) {
        // Any id other than the three sub-buttons yields an empty label.
        switch (buttonId) {
            case R.id.btn_kernel: return getString(R.string.cit_kernel_offline_log);
            case R.id.btn_log:return getString(R.string.cit_logcat_offline_log);
            case R.id.btn_db:return getString(R.string.cit_miui_offline_log);
            default: return "";
        }
    }

    @SuppressLint("NonConstantResourceId")
    private String getStopOriginalText(int buttonId) {
        switch (buttonId) {
            case R.id.btn_kernel: return getString(R.string.cit_kernel_offline_log_stop);
            case R.id.btn_log:return getString(R.string.cit_logcat_offline_log_stop);
            case R.id.btn_db:return getString(R.string.cit_miui_offline_log_stop);
            default: return "";
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void handleLogControl(int buttonId, boolean enable) {
         switch (buttonId) {
            case R.id.btn_db:
                SysPropAccess.set("persist.sys.miuiofflinedb", enable ? TRUE : FALSE);
                break;
            case R.id.btn_kernel:
                SysPropAccess.set("persist.sys.offlinelog.logcatkernel", enable ? TRUE : FALSE);
                break;
            case R.id.btn_log:
                SysPropAccess.set("persist.sys.offlinelog.logcat", enable ? TRUE : FALSE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages already due be handled before the looper stops. If the thread
        // is still alive, join waits up to 2000 ms, and an interrupt is only logged so destruction
        // continues.
        if ( fileManager.workerThread != null) {
            fileManager.workerThread.quitSafely(); // 安全终止线程
            if (fileManager.workerThread.isAlive()) { // 双重保险
                try {
                    fileManager.workerThread.join(2000); // 等待线程终止
                } catch (InterruptedException e) {
                    Log.w("m1", "HandlerThread终止超时");
                }
            }
        }
        if (fileManager.handler != null) {
            // Passing null removes every pending callback and message; nulling the field then
            // makes any later confirm callback skip its send.
            fileManager.handler.removeCallbacksAndMessages(null);
            fileManager.handler = null;
        }
        // Clears the helper's reference to the status view so it no longer points at this
        // activity's layout.
        mStatusHelper.statusView = null;
        super.onDestroy();
        Log.d(TAG, "** onDestroy **");
    }
}
