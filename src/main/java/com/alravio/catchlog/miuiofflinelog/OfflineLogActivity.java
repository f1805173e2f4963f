/*
 * A screen that switches a stability log on and off through system properties, shows how long
 * capture has been running, and deletes its log folder or copies it to external storage. A
 * main-thread handler ticks a day:hour:minute:second counter every second and saves it in the
 * "user" preferences. The button handlers flip the properties and reset the counter. File work
 * runs on a worker HandlerThread through two message codes, and the results come back to the UI
 * thread as toasts. onCreate must find the views before the tick and the listeners start, and
 * onDestroy stops both threads.
 */
package com.alravio.catchlog.miuiofflinelog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.ToastUtils;

public class OfflineLogActivity extends BaseActivity {
    /**
     * The source log folder; FILE_OFFLINELOG_SDCARD is where it is copied for export.
     */
    private static final String FILE_OFFLINELOG = "/data/system/miuiofflinedb";
    private static final String FILE_OFFLINELOG_SDCARD = "/sdcard/miuiofflinedb";
    /**
     * Message codes handled by the worker handler built in onCreate.
     */
    private static int MSG_DEL = 1001;
    private static int MSG_OUT_PUT = 1002;
    /**
     * Persisted property that holds whether capture is on; it is read at startup and toggled by
     * the start button.
     */
    private static final String STABILITY_LOG_STATE = "persist.sys.miuiofflinedb";
    /**
     * A debug property, so it is not persisted and reads false after a reboot. initUI then does
     * not rebuild the elapsed time from the saved start time.
     */
    private static final String SYSTEM_START_FLAG = "debug.system_flag";
    private static final String TAG = OfflineLogActivity.class.getSimpleName();
    private CommonToolbar mCommonBar;
    private Button mClearLogBtn;
    private HandlerThread mHandlerThread;
    private Button mPutSdcardBtn;
    /**
     * True while the timer should advance; the tick keeps running but only counts while this is
     * set.
     */
    private boolean mRunning;
    /**
     * Elapsed capture time in seconds, shown and saved on each tick.
     */
    private int mSeconds = 0;
    private Button mStartBtn;
    private TextView mTimeView;
    private Handler mWorkHandler;
    private final Handler handler = new Handler();

    /**
     * Starts a one-second tick on the main handler that reposts itself until onDestroy removes the
     * handler's callbacks.
     */
    private void runTime() {
        handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Example: 90061 seconds gives 01:01:01:01, meaning one day, one hour, one minute
                // and one second. Hours wrap at 24 because days are shown separately.
                int hours = (OfflineLogActivity.this.mSeconds / 3600) % 24;
                int minutes = (OfflineLogActivity.this.mSeconds % 3600) / 60;
                int secs = OfflineLogActivity.this.mSeconds % 60;
                String time = String.format("%02d:%02d:%02d:%02d", OfflineLogActivity.this.mSeconds / 86400, hours, minutes, secs);
                OfflineLogActivity.this.mTimeView.setText(time);
                // Shows and saves the count before this tick's increment. commit writes
                // synchronously on the main thread every second.
                SharedPreferences.Editor et = OfflineLogActivity.this.getSharedPreferences("user", MODE_PRIVATE).edit();
                et.putInt("crashTiming", OfflineLogActivity.this.mSeconds);
                et.commit();
                if (OfflineLogActivity.this.mRunning) {
                    OfflineLogActivity.this.mSeconds++;
                }
                // Reposting after the work keeps roughly a one-second cadence, but each run's own
                // time adds to the delay.
                handler.postDelayed(this, 1000);
            }
        });
    }

    private void setListeners() {
        // One builder serves both the clear and the export dialogs. Each click sets the message
        // and both buttons again before create, so neither dialog keeps the other's text.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        this.mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // The start flag is set before branching, so initUI later trusts the saved start
                // time.
                SystemProperties.set(OfflineLogActivity.SYSTEM_START_FLAG, "true");
                // Capture was off: reset the counter, start counting and save the current seconds
                // since boot as the start time.
                if (!SystemProperties.getBoolean(OfflineLogActivity.STABILITY_LOG_STATE, false)) {
                    Log.i(OfflineLogActivity.TAG, "turn on stability log function");
                    OfflineLogActivity.this.mSeconds = 0;
                    OfflineLogActivity.this.mRunning = true;
                    SystemProperties.set(OfflineLogActivity.STABILITY_LOG_STATE, "true");
                    OfflineLogActivity.this.mStartBtn.setText(R.string.stop_catching);
                    ToastUtils.showToast(R.string.toast_start_capture, OfflineLogActivity.this.getApplicationContext(), Toast.LENGTH_SHORT);
                    SharedPreferences prefs = OfflineLogActivity.this.getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor et = prefs.edit();
                    et.putInt("laststarttime", (int) (SystemClock.elapsedRealtime() / 1000));
                    et.commit();
                    return;
                }
                // Capture was on: stop counting; mSeconds keeps its value, so the display stays on
                // the last count.
                Log.i(OfflineLogActivity.TAG, "turn off stability log function");
                OfflineLogActivity.this.mRunning = false;
                SystemProperties.set(OfflineLogActivity.STABILITY_LOG_STATE, "false");
                OfflineLogActivity.this.mStartBtn.setText(R.string.start_catching);
                ToastUtils.showToast(R.string.toast_stop_capture, OfflineLogActivity.this.getApplicationContext(), Toast.LENGTH_SHORT);
                SharedPreferences prefs = OfflineLogActivity.this.getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor et = prefs.edit();
                et.putInt("crashTiming", 0);
                et.commit();
            }
        });
        this.mClearLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Log.i(OfflineLogActivity.TAG, "Delete local stability log");
                builder.setMessage(CitApplication.getApp().getString(R.string.delete_offline_content)).setPositiveButton(CitApplication.getApp().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtils.showToast(R.string.toast_delete_offline_log_file, OfflineLogActivity.this.getApplicationContext(), Toast.LENGTH_SHORT);
                        // Deletion runs on the worker thread. This toast only announces the
                        // request; the result toast comes later from the worker.
                        OfflineLogActivity.this.mWorkHandler.sendEmptyMessage(OfflineLogActivity.MSG_DEL);
                    }
                }).setNegativeButton(CitApplication.getApp().getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
                    // Empty handler, so choosing cancel only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
        this.mPutSdcardBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Log.i(OfflineLogActivity.TAG, "Output local stability log");
                builder.setMessage(CitApplication.getApp().getString(R.string.output_offline_content)).setPositiveButton(CitApplication.getApp().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtils.showToast(R.string.toast_output_offline_log_file, OfflineLogActivity.this.getApplicationContext(), Toast.LENGTH_SHORT);
                        OfflineLogActivity.this.mWorkHandler.sendEmptyMessage(OfflineLogActivity.MSG_OUT_PUT);
                    }
                }).setNegativeButton(CitApplication.getApp().getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Returns false for a missing path and the delete result for a plain file. A directory is
     * emptied recursively, ignoring each child's result, and kept itself, and the method returns
     * true.
     */
    private boolean delFiles(File file) throws IOException {
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return file.delete();
        }
        for (File f : file.listFiles()) {
            delFiles(f);
        }
        return true;
    }

    /**
     * Mirrors src into target. Directories are created with mkdir and walked recursively, and
     * plain files are copied in 1 KB chunks. Returns false only when the top-level src is missing;
     * nested results are ignored, but an IOException from any file copy ends the walk and reaches
     * the caller.
     */
    private boolean copyFolder(File src, File target) throws IOException {
        if (!src.exists()) {
            return false;
        }
        if (src.isDirectory()) {
            if (!target.exists()) {
                target.mkdir();
            }
            for (String file : src.list()) {
                copyFolder(new File(src, file), new File(target, file));
            }
            return true;
        }
        // A failed single-file copy is logged and passed on to the caller
        try (InputStream input = new FileInputStream(src);
             OutputStream output = new FileOutputStream(target)) {
            byte[] buf = new byte[1024];
            while (true) {
                int bytesRead = input.read(buf);
                // read returns -1 at the end of the stream, which ends the loop.
                if (bytesRead <= 0) {
                    break;
                }
                output.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return true;
    }

    private void initUI() {
        this.mCommonBar = findViewById(R.id.common_tool_bar);
        this.mCommonBar.setLeftText(R.string.offline_log);
        this.mCommonBar.setOptionMenuVisible(false);
        this.mCommonBar.setNavigationViewClickable(false);
        this.mStartBtn = findViewById(R.id.btn_start);
        this.mClearLogBtn = findViewById(R.id.btn_stop);
        this.mPutSdcardBtn = findViewById(R.id.btn_clear);
        this.mTimeView = findViewById(R.id.time);
        // The persisted property, not the saved instance state, decides the button label and
        // whether the timer counts.
        boolean running = SystemProperties.getBoolean(STABILITY_LOG_STATE, false);
        if (running) {
            this.mStartBtn.setText(R.string.stop_catching);
        } else {
            this.mStartBtn.setText(R.string.start_catching);
        }
        // Seconds since boot, the same clock used for laststarttime.
        int currentTime = (int) (SystemClock.elapsedRealtime() / 1000);
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        if (prefs != null) {
            int crashTiming = prefs.getInt("crashTiming", 0);
            int lastsystemstart = prefs.getInt("laststarttime", 0);
            // Rebuilds the elapsed time as now minus the saved start when capture is on, this boot
            // already set the flag, and a nonzero timer was saved. Example: a saved start of 1000
            // and now 4600 give 3600 seconds, shown as 00:01:00:00. The <= check skips a start
            // time later than now.
            if (running && SystemProperties.getBoolean(SYSTEM_START_FLAG, false) && lastsystemstart <= currentTime && crashTiming > 0) {
                this.mSeconds = currentTime - lastsystemstart;
            }
            // Capture is on but the flag is unset in this boot: save now as the start, and
            // counting begins again from 0.
            if (running && !SystemProperties.getBoolean(SYSTEM_START_FLAG, false)) {
                SharedPreferences.Editor et = prefs.edit();
                et.putInt("laststarttime", (int) (SystemClock.elapsedRealtime() / 1000));
                et.commit();
            }
        }
        // Set after both checks so that they see the value from before this screen opened.
        SystemProperties.set(SYSTEM_START_FLAG, "true");
        int days = this.mSeconds / 86400;
        int hours = (this.mSeconds / 3600) % 24;
        int minutes = (this.mSeconds % 3600) / 60;
        int secs = this.mSeconds % 60;
        this.mTimeView.setText(String.format("%02d:%02d:%02d:%02d", days, hours, minutes, secs));
        this.mRunning = running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_log);
        Log.d(TAG, "** onCreate **");
        // initUI overwrites mRunning from the system property, so this value does not last past
        // it.
        if (savedInstanceState != null) {
            this.mRunning = savedInstanceState.getBoolean("running");
        }
        // initUI must run first, because the tick reads mTimeView and the listeners use the
        // buttons it finds.
        initUI();
        runTime();
        setListeners();
        this.mHandlerThread = new HandlerThread("workThread");
        this.mHandlerThread.start();
        // The worker handler runs on its own looper, so deleting and copying never block the UI;
        // toasts are sent back with runOnUiThread.
        this.mWorkHandler = new Handler(this.mHandlerThread.getLooper()) {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(OfflineLogActivity.TAG, "Thread name: " + Thread.currentThread().getName() + ",thread id: " + Thread.currentThread().getId() + ",get msg: " + msg.what);
                if (msg.what == OfflineLogActivity.MSG_DEL) {
                    File logDir = new File(OfflineLogActivity.FILE_OFFLINELOG);
                    File sdcardDir = new File(OfflineLogActivity.FILE_OFFLINELOG_SDCARD);
                    try {
                        // The success toast needs the /data deletion to return true and the /sdcard
                        // copy deleted or never made. If the /data path is missing, the /sdcard copy
                        // is not deleted and no toast appears.
                        if (OfflineLogActivity.this.delFiles(logDir) && (OfflineLogActivity.this.delFiles(sdcardDir) || !sdcardDir.exists())) {
                            OfflineLogActivity.this.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    ToastUtils.showToast(R.string.toast_del_success, CitApplication.getApp(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    } catch (IOException e) {
                        Log.e(OfflineLogActivity.TAG, "delete stability log fail");
                        OfflineLogActivity.this.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                ToastUtils.showToast(R.string.toast_del_fail, CitApplication.getApp(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } else if (msg.what == OfflineLogActivity.MSG_OUT_PUT) {
                    File logDir = new File(OfflineLogActivity.FILE_OFFLINELOG);
                    File sdcardDir = new File(OfflineLogActivity.FILE_OFFLINELOG_SDCARD);
                    try {
                        // The old export is emptied first so that files removed from the source do
                        // not remain; a missing export folder only returns false.
                        OfflineLogActivity.this.delFiles(sdcardDir);
                        // Success needs the source folder to exist; if it is missing, neither
                        // toast appears.
                        if (OfflineLogActivity.this.copyFolder(logDir, sdcardDir)) {
                            OfflineLogActivity.this.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    ToastUtils.showToast(R.string.toast_get_sdcard_success, CitApplication.getApp(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    } catch (IOException e2) {
                        Log.e(OfflineLogActivity.TAG, "copy stability log folder to sdcard fail");
                        OfflineLogActivity.this.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                ToastUtils.showToast(R.string.toast_get_sdcard_fail, OfflineLogActivity.this.getApplicationContext(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "** onDestroy **");
        // quitSafely lets messages that are already due finish. The worker handler is cleared and
        // the tick callbacks are removed, so no timer runs after destroy.
        this.mHandlerThread.quitSafely();
        this.mWorkHandler.removeCallbacksAndMessages(null);
        this.mWorkHandler = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mRunning", this.mRunning);
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public String getClassName() {
        return "OfflineLogActivity";
    }
}
