/*
 * Screen for configuring the fbotool through system properties. The user picks one of two mutually
 * exclusive modes with check boxes, package or path, and types a value. On confirm the control
 * property is set to false, the mode number and value are written, and the control property is set
 * back to true. The confirm button stays greyed and disabled until a Handler re-enables it one
 * second later. Each time the screen resumes, a files list under external storage is deleted.
 */
package com.alravio.catchlog.fbs;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.io.File;

import unnamed.ErrorLogger;
import unnamed.Logger;

public class FbsLogDumpActivity extends BaseActivity  {

    private static final String TAG = "FbsLogDumpActivity";

    private CommonToolbar mFbsCt;
    private EditText mFbsModeApkEt;
    private EditText mFbsModePathEt;
    private TextView mFbsModeTitleTv, mFbsModeConfirmTv;
    private LinearLayout mFbsModeApkLl, mFbsModePathLl;
    private CheckBox mFbsModeApkCb, mFbsModePathCb;
    /**
     * Hold the last text read from the matching field; they are only set and used inside the
     * confirm click.
     */
    private String fboModeApk, fboModePath;
    /**
     * -1 until initView runs, then 0 for package mode and 1 for path mode; any other value falls
     * to the switch's default, which writes no mode or path.
     */
    private int mModeState = -1;
    private final static String FBOTOOL_PROPERTY = "persist.sys.fbotool.ctrl";
    private final static String FBOTOOL_MODE = "persist.sys.fbotool.mode";
    private final static String FBOTOOL_PATH = "persist.sys.fbotool.path";
    private Handler mHandler;
    /**
     * Relative path appended to the external storage directory by deleteFile.
     */
    private static final String FBOTOOL_FILE = "/MIUI/debug_log/files_rangs.txt";

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public boolean isNoTitle() {
        return true;
    }

    /**
     * The result of File.delete is ignored, so "file deleted" is logged whenever the file existed,
     * even if deletion failed.
     */
    private void deleteFile() {
        File file = new File(Environment.getExternalStorageDirectory() + FBOTOOL_FILE);
        Logger.debug(TAG, new StringBuilder("path:").append(Environment.getExternalStorageDirectory()).append(FBOTOOL_FILE).toString());
        if (file.exists()) {
            file.delete();
            Logger.debug(TAG, "file deleted");
        }
    }

    private void initView() {
        mFbsCt = findViewById(R.id.fbs_ct);
        mFbsModeTitleTv = findViewById(R.id.fbs_modetitle_tv);
        mFbsModePathCb = findViewById(R.id.fbs_modepath_cb);
        mFbsModeApkCb = findViewById(R.id.fbs_modeapk_cb);
        mFbsModeApkLl = findViewById(R.id.fbs_modeapk_ll);
        mFbsModePathLl = findViewById(R.id.fbs_modepath_ll);
        mFbsModeApkEt = findViewById(R.id.fbs_modeapk_et);
        mFbsModePathEt = findViewById(R.id.fbs_modepath_et);
        mFbsModeConfirmTv = findViewById(R.id.fbs_mode_confirm_tv);
        mFbsCt.setLeftText("Fbs Log工具");
        mFbsCt.setOptionMenuVisible(false);
        mFbsCt.setNavigationViewClickable(true);
        mFbsModeApkCb.setChecked(true);
        mFbsModePathCb.setChecked(false);
        // Set by hand because the setChecked calls above run before any listener is attached, so
        // no listener updates the state for the initial selection.
        mModeState = 0;
        // The two check boxes act as a pair: exactly one mode is selected at a time
        mFbsModePathCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other box fires its listener, which repeats the same assignments;
                // CompoundButton only notifies when the checked state actually changes, so the
                // chain stops after one round.
                if (isChecked) {
                    mModeState = 1;
                    mFbsModePathCb.setChecked(true);
                    mFbsModeApkCb.setChecked(false);
                } else {
                    mModeState = 0;
                    mFbsModePathCb.setChecked(false);
                    mFbsModeApkCb.setChecked(true);
                }
            }
        });
        mFbsModeApkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mModeState = 0;
                    mFbsModeApkCb.setChecked(true);
                    mFbsModePathCb.setChecked(false);
                } else {
                    mModeState = 1;
                    mFbsModeApkCb.setChecked(false);
                    mFbsModePathCb.setChecked(true);
                }
            }
        });
        mFbsModeConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys and disables the button so a second tap cannot start another round of
                // property writes before resetConfirm restores it.
                mFbsModeConfirmTv.setBackgroundColor(getColor(R.color.btn_bg_pressed));
                mFbsModeConfirmTv.setEnabled(false);
                try {
                    // The control property is cleared before the mode and value are written; any
                    // failure is only logged and the flow continues.
                    SystemProperties.set(FBOTOOL_PROPERTY, String.valueOf(false));
                } catch (Exception e) {
                    ErrorLogger.logError("FBOTOOL_PROPERTY false failed ", e, TAG);
                }
                switch (mModeState) {
                    default:
                        break;
                    case 0:
                        fboModeApk = mFbsModeApkEt.getText().toString();
                        // With an empty field the method returns before the final write, so the
                        // control property stays "false". For example, path mode with a blank
                        // field leaves the control property at "false" and changes neither the
                        // mode nor the path.
                        if (TextUtils.isEmpty(fboModeApk)) {
                            Toast.makeText(FbsLogDumpActivity.this, "apk为空，请输入内容", Toast.LENGTH_LONG).show();
                            Logger.debug(TAG, "fboModeApk is null ");
                            resetConfirm();
                            return;
                        } else {
                            Logger.info(TAG, "set mode 0 ");
                            try {
                                // Both writes share one try block, so if the mode write throws,
                                // the path write is skipped and only the error is logged.
                                SystemProperties.set(FBOTOOL_MODE, String.valueOf(0));
                                SystemProperties.set(FBOTOOL_PATH, fboModeApk);
                            } catch (Exception e) {
                                ErrorLogger.logError("set mode 0 failed ", e, TAG);
                            }
                        }
                        break;
                    case 1:
                        fboModePath = mFbsModePathEt.getText().toString();
                        if (TextUtils.isEmpty(fboModePath)) {
                            Toast.makeText(FbsLogDumpActivity.this, "path为空，请输入内容", Toast.LENGTH_LONG).show();
                            Logger.debug(TAG, "fboModePath is null ");
                            resetConfirm();
                            return;
                        } else {
                            Logger.info(TAG, "set mode 1 ");
                            try {
                                SystemProperties.set(FBOTOOL_MODE, String.valueOf(1));
                                SystemProperties.set(FBOTOOL_PATH, fboModePath);
                            } catch (Exception e) {
                                ErrorLogger.logError("set mode 1 failed ", e, TAG);
                            }
                        }
                        break;
                }
                try {
                    // Reached for modes 0 and 1 with non-empty input and for the default case, so
                    // the control property ends at "true" on all of these paths.
                    SystemProperties.set(FBOTOOL_PROPERTY, String.valueOf(true));
                } catch (Exception e) {
                    ErrorLogger.logError("FBOTOOL_PROPERTY true failed ", e, TAG);
                }
                resetConfirm();
            }
        });
    }

    /**
     * Restores the normal color and enabled state 1000 ms later; it needs mHandler to exist, that
     * is, after onCreate and before onDestroy.
     */
    private void resetConfirm() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFbsModeConfirmTv.setBackgroundColor(getColor(R.color.btn_bg_normal));
                mFbsModeConfirmTv.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fbslaunch);
        Log.d(TAG, "** onCreate **");
        initView();
        // Created after initView, but the listeners only use mHandler when clicked, which can only
        // happen after onCreate returns.
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any pending resetConfirm runnable so it cannot touch the views after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "** onResume **");
        // Runs on every resume, including the first after onCreate, so the file is removed each
        // time the screen comes to the front.
        deleteFile();
    }
}
