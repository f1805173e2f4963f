/*
 * Lets the user start and stop three kinds of offline capture (mobile logcat, modem diag and
 * network tcpdump), one at a time or all together, and shows how long a full capture has run.
 * Clicks on the UI thread only enqueue message codes on a private HandlerThread; the worker's
 * handler runs the system-property and service calls, copies the captured files, and posts button
 * and timer updates back through runOnUiThread. State is shared through the three control buttons'
 * state codes (0 running, 1 stopped, 2 disabled), the singleton timer, shared preferences and the
 * persist.logd.diag.location property. A start-all sets a fresh timestamped folder as that
 * location before any single log is started.
 */
package com.alravio.catchlog.modem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.os.SystemService;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.ElapsedTimer;
import unnamed.LogCollector;
import unnamed.LogDirFinder;
import unnamed.LogServiceInit;
import unnamed.MobileLogState;
import unnamed.ModemLogController;
import unnamed.ModemPrefs;
import unnamed.NetworkLogChecker;

/**
 * Screen whose three control buttons mirror the live status of each capture and whose start-all
 * button drives them together; the Settings screen can disable a log, which maps to state 2.
 */
public class ModemOfflineLogOperationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ModemOfflineLogOperationActivity";

    /**
     * Control button for mobile logcat capture; its getBtnState() code picks whether a click sends
     * a start or a stop message.
     */
    private CustmCtrlBt mMobileLogCtrlBt;
    private CustmCtrlBt mModemLogCtrlBt;
    private CustmCtrlBt mNetworkLogCtrlBt;
    private Button mStartAllLogBtn;
    private Button mSettingsBtn;
    private Button mCleanLogBtn;
    private TextView mTimeView;
    private CommonToolbar mCommonBar;

    /**
     * Not read or written by the code below; the start-all state is taken from the start-all
     * button label instead.
     */
    private boolean isStartAllLog = false;

    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    /**
     * Message codes for mWorkHandler; they are only switch keys and only need to be distinct.
     */
    private static final int MODEM_LOG_START = 0x3E9;
    private static final int MODEM_LOG_STOP = 0x3EA;
    private static final int MOBILE_LOG_START = 0x3EB;
    private static final int MOBILE_LOG_STOP = 0x3EC;
    private static final int NETWORK_LOG_START = 0x3ED;
    private static final int NETWORK_LOG_STOP = 0x3EE;
    private static final int ALL_LOGS_START = 0x3EF;
    private static final int ALL_LOGS_STOP = 0x3F0;
    /**
     * Self-reposting tick that refreshes the elapsed-time label once per second.
     */
    private static final int SHOWTIME = 0x3F1;
    /**
     * Copies the newest modem log folder into the newest save folder and removes the source;
     * nothing in this class enqueues it.
     */
    private static final int DELAY_LOGS_RM = 0x3F2;

    /**
     * Wall-clock time of the last full stop; static, so the 10 second gap check in onClick also
     * holds when the screen is reopened in the same process.
     */
    private static long lastLogTime = 0;
    /**
     * Lets the very first start-all in the process skip the 10 second gap check, since lastLogTime
     * is still 0.
     */
    private static boolean isFirstTime = true;
    /**
     * Timestamp (yyyyMMdd_HHmmss) of the last save folder created by a start-all.
     */
    private static String lasttime = "";
    /**
     * Finds and wires the views, then derives each button state from the stored Settings choices
     * and the live capture status.
     */
    private void initUI() {
        // init actionbar UI
        mCommonBar = findViewById(R.id.common_toolbar);
        mCommonBar.setLeftText("Modem Log工具");
        mCommonBar.setOptionMenuVisible(false);
        mCommonBar.setNavigationViewClickable(true);
        mTimeView = findViewById(R.id.show_time);

        // init ctrl btn
        mMobileLogCtrlBt = findViewById(R.id.mobile_log_ctrl_bt);
        mMobileLogCtrlBt.setOnClickListener(this);
        mModemLogCtrlBt = findViewById(R.id.modem_log_ctrl_bt);
        mModemLogCtrlBt.setOnClickListener(this);
        mNetworkLogCtrlBt = findViewById(R.id.network_log_ctrl_bt);
        mNetworkLogCtrlBt.setOnClickListener(this);

        // set log ctrl btn disable first
        mMobileLogCtrlBt.setEnabled(false);
        mModemLogCtrlBt.setEnabled(false);
        mNetworkLogCtrlBt.setEnabled(false);

        // init ctrl buttons
        mStartAllLogBtn = findViewById(R.id.start_all_log_bt);
        mStartAllLogBtn.setOnClickListener(this);
        mSettingsBtn = findViewById(R.id.settings_bt);
        mSettingsBtn.setOnClickListener(this);

        // The clean button is hidden and its click handler only logs.
        mCleanLogBtn = findViewById(R.id.clean_logs_bt);
        mCleanLogBtn.setOnClickListener(this);
        mCleanLogBtn.setVisibility(View.GONE);
        // read log state from SharedPreferences
        Log.d(TAG, "** initUI **");
        // The three flags are written by the Settings screen's choices; a missing key defaults to
        // true, meaning the log is controllable and its live status is queried.
        boolean mobileState = getSharedPreferences("modem_name", MODE_PRIVATE)
                .getBoolean("mobileState", true);
        boolean modemState = getSharedPreferences("modem_name", MODE_PRIVATE)
                .getBoolean("modemState", true);
        boolean networkState = getSharedPreferences("modem_name", MODE_PRIVATE)
                .getBoolean("networkState", true);
        // Must run after mWorkHandler exists, because updateCtrlBtn may post a SHOWTIME tick to
        // it.
        updateCtrlBtn(mobileState, modemState, networkState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modem_offline_log_operation);
        Log.d(TAG, "** onCreate **");

        // create SubThread
        mHandlerThread = new HandlerThread("workThread");
        // start HandlerThread
        mHandlerThread.start();

        // create work Handler
        mWorkHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // All cases run on the worker thread, so each one that touches a view goes through
                // one of the update helpers that post to the UI thread.
                super.handleMessage(msg);
                Log.d(TAG, new StringBuilder(" now ,it's run in ")
                        .append(Thread.currentThread().getName()).append(" ,msg.what: ")
                        .append(msg.what).toString());
                switch (msg.what) {
                    // The button update follows the controller call, so the button shows running
                    // only after the start call has returned.
                    case MODEM_LOG_START:
                    {
                        ModemLogController.Holder.INSTANCE.startModemLog();
                        updateModemLogCtrlBtn(0);
                        break;
                    }
                    case MODEM_LOG_STOP:
                    {
                        ModemLogController.Holder.INSTANCE.stopModemLog();
                        updateModemLogCtrlBtn(1);
                        break;
                    }
                    // Capture is switched on by setting the enable property and starting the
                    // logcatlog service; even if either throws, the button is still set to
                    // running.
                    case MOBILE_LOG_START:
                    {
                        Log.d(MobileLogState.Holder.INSTANCE.tag, "startCatchLog");
                        try {
                            SystemProperties.set("debug.offline_log.mobile.enable", "true");
                            SystemService.start("logcatlog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateMobileLogCtrlBtn(0);
                        break;
                    }
                    // Stops the logcatlog service, then moves its output from /data/local/log into
                    // a logcatlog subfolder of the current save location.
                    case MOBILE_LOG_STOP:
                    {
                        MobileLogState mobileLogState = MobileLogState.Holder.INSTANCE;
                        Log.d(mobileLogState.tag, "stopCatchLog");
                        try {
                            SystemProperties.set("debug.offline_log.mobile.enable", "false");
                            SystemService.stop("logcatlog");
                            // move the captured mobile log into the current save location
                            String mobileLogPath = SystemProperties.get("persist.logd.diag.location") + "/logcatlog";
                            // The destination folder is created first so copyDir has a target; the
                            // source files are deleted only after the copy call returns.
                            LogCollector.mkdirsWithPermissions(new File(mobileLogPath), 511, -1, -1);
                            LogCollector.copyDir(new File("/data/local/log"), mobileLogPath);
                            Log.d(mobileLogState.tag, "copy mobile log from /data/local/log to " + mobileLogPath);
                            LogCollector.execShell(mobileLogState.tag,
                                    new String[]{"rm -rf /data/local/log/*"}, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateMobileLogCtrlBtn(1);
                        break;
                    }
                    // Switches on tcpdump capture through its enable property and vendor service,
                    // then marks the button running whatever the calls did.
                    case NETWORK_LOG_START:
                    {
                        Log.d(NetworkLogChecker.Holder.INSTANCE.tag, "startCatchLog");
                        try {
                            SystemProperties.set("debug.offline_log.network.enable", "true");
                            SystemService.start("vendor.diag.tcpdump");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateNetworkLogCtrlBtn(0);
                        break;
                    }
                    // Unlike the mobile log, tcpdump captures go straight into the save location
                    // folder, not a subfolder.
                    case NETWORK_LOG_STOP:
                    {
                        NetworkLogChecker networkLogChecker = NetworkLogChecker.Holder.INSTANCE;
                        Log.d(networkLogChecker.tag, "stopCatchLog");
                        try {
                            SystemProperties.set("debug.offline_log.network.enable", "false");
                            SystemService.stop("vendor.diag.tcpdump");
                            // move the tcpdump captures into the current save location
                            String networkLogPath = SystemProperties.get("persist.logd.diag.location");
                            LogCollector.mkdirsWithPermissions(new File(networkLogPath), 511, -1, -1);
                            LogCollector.execShell(networkLogChecker.tag,
                                    new String[]{"cp ", "/data/vendor/modem/diag_logs/tcpdump*", networkLogPath}, true);
                            Log.d(networkLogChecker.tag,
                                    "copy mobile log from /data/vendor/modem/diag_logs/tcpdump* to " + networkLogPath);
                            LogCollector.execShell(networkLogChecker.tag,
                                    new String[]{"rm -rf /data/vendor/modem/diag_logs/tcpdump*"}, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateNetworkLogCtrlBtn(1);
                        break;
                    }
                    // A status of 0 from a checker means that log is running, so this start is
                    // refused if any of the three is running.
                    case ALL_LOGS_START:
                    {
                        // only start when no log is being captured
                        if (MobileLogState.Holder.INSTANCE.isMobileLogEnabled() != 0
                                && ModemLogController.Holder.INSTANCE.getModemLogStatus() != 0
                                && NetworkLogChecker.Holder.INSTANCE.checkNetworkStatus() != 0) {
                            // This posts to the UI thread, where a new timestamped folder is set
                            // as persist.logd.diag.location. The start messages below are sent
                            // from the UI thread after that, so no log starts in the old folder.
                            updateStartAllLogBtn(true);
                            // Each stopped log (state 1) gets a start message. The
                            // start/stop handlers are reached only through these queued messages,
                            // so they run in order on this thread.
                            runOnUiThread(() -> {
                                if (mMobileLogCtrlBt.getBtnState() == 1) {
                                    operateMobileLog(true);
                                }
                                if (mModemLogCtrlBt.getBtnState() == 1) {
                                    operateModemLog(true);
                                }
                                if (mNetworkLogCtrlBt.getBtnState() == 1) {
                                    operateNetworkLog(true);
                                }
                            });
                        } else {
                            Toast.makeText(ModemOfflineLogOperationActivity.this, "已存在日志正在抓取，请停止后再开始抓取新日志", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // Reads the button states on this worker thread and enqueues a stop only for
                    // logs showing 0 (running); those stops run after this message finishes, while
                    // the label and timer reset is posted to the UI thread.
                    case ALL_LOGS_STOP:
                    {
                        if (mMobileLogCtrlBt.getBtnState() == 0) {
                            operateMobileLog(false);
                        }
                        if (mModemLogCtrlBt.getBtnState() == 0) {
                            operateModemLog(false);
                        }
                        if (mNetworkLogCtrlBt.getBtnState() == 0) {
                            operateNetworkLog(false);
                        }
                        updateStartAllLogBtn(false);

                        break;
                    }
                    // Turns the elapsed time into hh:mm:ss; for 3,725,000 ms that is 3725 s, 1
                    // hour, 125 s left, 2 minutes and 5 seconds, shown as 01:02:05.
                    case SHOWTIME: {
                        ElapsedTimer timer = ElapsedTimer.Holder.INSTANCE;
                        long elapsedTime = System.currentTimeMillis() - timer.startTimeMillis;
                        long tempTime = elapsedTime;
                        tempTime = tempTime / 1000; //换算成秒
                        long showHourTime = tempTime / 3600; //需要显示的小时
                        long tempHourTime = tempTime % 3600;
                        long showMinuteTime = tempHourTime / 60; //需要显示的分钟
                        long showSecondTime = tempHourTime % 60; //需要显示的秒
                        //拼接tiem字符串
                        StringBuilder custTime = new StringBuilder();

                        // Values 0 to 9 get a leading zero; hours above 99 simply widen the field,
                        // for example 123:00:00.
                        if (showHourTime >= 0 && showHourTime <= 9) {
                            custTime.append("0").append(showHourTime).append(":");
                        } else {
                            custTime.append(showHourTime).append(":");
                        }

                        if (showMinuteTime >= 0 && showMinuteTime <= 9) {
                            custTime.append("0").append(showMinuteTime).append(":");
                        } else {
                            custTime.append(showMinuteTime).append(":");
                        }

                        if (showSecondTime >= 0 && showSecondTime <= 9) {
                            custTime.append("0").append(showSecondTime);
                        } else {
                            custTime.append(showSecondTime);
                        }

                        String showTiemStr = custTime.toString();
                        Log.d("J3"
                                , "!!"
                                        + " showHourTime: " + showHourTime
                                        + ",showMinuteTime: " + showMinuteTime
                                        + ",showSecondTime: " + showSecondTime);
                        Log.d(TAG, "** get custTime: " + showTiemStr);
                        //将time字符串装进textview
                        updateShowTimeStr(showTiemStr);
                        // The message reposts itself every second, through this handler rather
                        // than the field that onDestroy clears. It stops only when
                        // updateStartAllLogBtn(false) or onDestroy removes pending SHOWTIME
                        // messages.
                        sendEmptyMessageDelayed(SHOWTIME, 1000);
                        // The shown string is saved each tick so updateCtrlBtn can resume the
                        // display from it after the screen is rebuilt.
                        SharedPreferences.Editor editor = ModemOfflineLogOperationActivity.this.getApplicationContext().getSharedPreferences("modem_name", MODE_PRIVATE).edit();
                        editor.putString("currentTime",custTime.toString());
                        editor.commit();
                    }
                    break;
                    // Logs from boot-time capture are looked up under the fixed diag folder when
                    // persist.logd.diag.bootup is exactly "true"; otherwise under the current save
                    // location.
                    case DELAY_LOGS_RM:
                    {
                        // copy modem logs to the save location, then remove the originals
                        ModemLogController modemLogController = ModemLogController.Holder.INSTANCE;
                        try {
                            String bootup = SystemProperties.get("persist.logd.diag.bootup");
                            String location = SystemProperties.get("persist.logd.diag.location");
                            String sourcePath = bootup.equals("true") ? "/data/vendor/modem/diag_logs" : location;
                            String saveLocation = SystemProperties.get("persist.logd.diag.location");
                            LogDirFinder dirFinder = new LogDirFinder();
                            String modemLogPath = dirFinder.findLatestOtherDir(sourcePath);
                            String savePath = dirFinder.findLatestLogsDir(saveLocation);
                            // Both lookups must give a non-empty path; when either fails nothing
                            // is copied and a failure is logged.
                            if (modemLogPath != null && !modemLogPath.equals("")
                                    && savePath != null && !savePath.equals("")) {
                                String modemLogDest = savePath + "/modemlog";
                                // Permissions on the source folder and its files are widened
                                // before the copy so its contents can be read.
                                LogCollector.execShell(modemLogController.tag,
                                        new String[]{"chmod 777 " + modemLogPath}, true);
                                LogCollector.execShell(modemLogController.tag,
                                        new String[]{"chmod 777 " + modemLogPath + "/*"}, true);
                                LogCollector.mkdirsWithPermissions(new File(modemLogDest), 511, -1, -1);
                                LogCollector.copyDir(new File(modemLogPath), modemLogDest);
                                Log.d(modemLogController.tag, "copy modem log from " + modemLogPath + " to " + modemLogDest);
                                // A source path containing "data" keeps its files after the copy;
                                // this break leaves the whole switch.
                                if (modemLogPath.contains("data")) {
                                    Log.d(modemLogController.tag, "** skip rm modem log for /data **");
                                    break;
                                }
                                // Files are removed first, then the folder itself.
                                LogCollector.execShell(modemLogController.tag,
                                        new String[]{"rm -rf " + modemLogPath + "/*"}, true);
                                LogCollector.execShell(modemLogController.tag,
                                        new String[]{"rm -rf " + modemLogPath}, true);
                                break;
                            }
                            Log.d(modemLogController.tag, "** get modem log location failed **");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Runs before initUI, so the status checks used by updateCtrlBtn come after this init
        // call.
        LogServiceInit.Holder.INSTANCE.init();
        initUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only enqueues the message; the worker thread runs messages in the order they are sent, so
     * several starts and stops never overlap.
     */
    private void operateModemLog(boolean stateStarted) {
        if (stateStarted) {
            mWorkHandler.sendEmptyMessage(MODEM_LOG_START);
        } else {
            mWorkHandler.sendEmptyMessage(MODEM_LOG_STOP);
        }
    }

    private void operateMobileLog(boolean stateStarted) {
        if (stateStarted) {
            mWorkHandler.sendEmptyMessage(MOBILE_LOG_START);
        } else {
            mWorkHandler.sendEmptyMessage(MOBILE_LOG_STOP);
        }
    }

    private void operateNetworkLog(boolean stateStarted) {
        if (stateStarted) {
            mWorkHandler.sendEmptyMessage(NETWORK_LOG_START);
        } else {
            mWorkHandler.sendEmptyMessage(NETWORK_LOG_STOP);
        }
    }

    /**
     * Start-all and stop-all also go through the worker, so their status checks happen there.
     */
    private void operateAllLog(boolean stateStarted) {
        if (stateStarted) {
            mWorkHandler.sendEmptyMessage(ALL_LOGS_START);
        } else {
            mWorkHandler.sendEmptyMessage(ALL_LOGS_STOP);
        }
    }

    /**
     * For each log, false gives state 2 (disabled) without asking its status; true asks the status
     * and maps 0 to running, anything else to stopped.
     */
    private void updateCtrlBtn(boolean mobileLogState, boolean modemLogState, boolean networkLogState) {
        boolean isAllLog = false;
        if (mobileLogState) {
            if (MobileLogState.Holder.INSTANCE.isMobileLogEnabled() == 0) {
                updateMobileLogCtrlBtn(0);
                isAllLog = true;
            } else {
                updateMobileLogCtrlBtn(1);
            }
        } else {
            updateMobileLogCtrlBtn(2);
        }
        if (modemLogState) {
            if (ModemLogController.Holder.INSTANCE.getModemLogStatus() == 0) {
                updateModemLogCtrlBtn(0);
                isAllLog = true;
            } else {
                updateModemLogCtrlBtn(1);
            }
        } else {
            updateModemLogCtrlBtn(2);
        }
        if (networkLogState) {
            if (NetworkLogChecker.Holder.INSTANCE.checkNetworkStatus() == 0) {
                updateNetworkLogCtrlBtn(0);
                isAllLog = true;
            } else {
                updateNetworkLogCtrlBtn(1);
            }
        } else {
            updateNetworkLogCtrlBtn(2);
        }
        // Any running log means a full capture is still in progress, so the timer display resumes
        // and the start-all button shows its stop label.
        if (isAllLog) {
            String currentTime = getApplicationContext().getSharedPreferences("modem_name", MODE_PRIVATE).getString("currentTime", "00:00:00");
            ElapsedTimer timer = ElapsedTimer.Holder.INSTANCE;
            // Taken before timer.start() so it reflects whether the timer was already running on
            // entry.
            boolean resume = !timer.started;
            timer.start();

            Log.d("J3","Show reset time: " + currentTime);
            // The stored string must have three colon-separated numeric parts; with the default
            // 00:00:00 the offset is 0.
            String showHourTime = currentTime.split(":")[0];
            String showMinuteTime = currentTime.split(":")[1];
            String showSecondTime = currentTime.split(":")[2];

            Log.d("J3"
                    , "!!"
                            + " showHourTime: " + showHourTime
                            + ",showMinuteTime: " + showMinuteTime
                            + ",showSecondTime: " + showSecondTime);

            long second = Long.valueOf(showSecondTime);
            long minute = Long.valueOf(showMinuteTime) * 60;
            long hor = Long.valueOf(showHourTime) * 60 * 60;
            // For a stored 00:10:30 this is (30 + 600 + 0) * 1000 = 630,000 ms, which moves the
            // start back so the next tick shows 00:10:31.
            long showTime = (second + minute + hor) * 1000;
            // a new timer resumes from the stored elapsed time; a running one (back from
            // Settings, or the screen reopened) keeps its start
            if (resume) {
                timer.startTimeMillis -= showTime;
            }
            Log.d(TAG, "start timer " + currentTime + " in advance");
            // Starts the tick chain; SHOWTIME then reposts itself each second.
            mWorkHandler.sendEmptyMessageDelayed(SHOWTIME, 1000);
            mStartAllLogBtn.setText("停止");
        } else {
            mStartAllLogBtn.setText("开始");
            ElapsedTimer timer = ElapsedTimer.Holder.INSTANCE;
            if (timer.started) {
                timer.started = false;
            }
        }
    }


    /**
     * Posts to the UI thread because the worker calls it; 0 shows running, 1 stopped and 2
     * disabled, and the state is also saved in preferences.
     */
    private void updateMobileLogCtrlBtn(int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    mMobileLogCtrlBt.setRunningState();
                    mMobileLogCtrlBt.setTip("Mobile Log开始录制");
                    ModemPrefs.saveInt(getApplicationContext(), "mobileLogState", 0);
                    Log.d(TAG, "** updateMobileLogCtrlBtn start **");
                } else if (state == 1) {
                    mMobileLogCtrlBt.setStopState();
                    mMobileLogCtrlBt.setTip("Mobile Log停止录制");
                    ModemPrefs.saveInt(getApplicationContext(), "mobileLogState", 1);
                    Log.d(TAG, "** updateMobileLogCtrlBtn stop **");
                } else if (state == 2) {
                    mMobileLogCtrlBt.setDisableState();
                    mMobileLogCtrlBt.setTip("Mobile Log不受控制");
                    ModemPrefs.saveInt(getApplicationContext(), "mobileLogState", 2);
                }
            }
        });
    }

    /**
     * Same mapping as the mobile button; in state 2 only the button is updated and nothing is
     * saved to preferences.
     */
    private void updateNetworkLogCtrlBtn(int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    mNetworkLogCtrlBt.setRunningState();
                    mNetworkLogCtrlBt.setTip("Network Log开始录制");
                    ModemPrefs.saveInt(getApplicationContext(), "networkLogState", 0);
                    Log.d(TAG, "** updateNetworkLogCtrlBtn start **");
                } else if (state == 1) {
                    mNetworkLogCtrlBt.setStopState();
                    mNetworkLogCtrlBt.setTip("Network Log停止录制");
                    ModemPrefs.saveInt(getApplicationContext(), "networkLogState", 1);
                    Log.d(TAG, "** updateNetworkLogCtrlBtn stop **");
                } else if (state == 2) {
                    mNetworkLogCtrlBt.setDisableState();
                    mNetworkLogCtrlBt.setTip("Network Log不受控制");
                }
            }
        });
    }

    /**
     * Same mapping as the mobile button, saving the code under modemLogState.
     */
    private void updateModemLogCtrlBtn(int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    mModemLogCtrlBt.setRunningState();
                    mModemLogCtrlBt.setTip("Modem Log开始录制");
                    ModemPrefs.saveInt(getApplicationContext(), "modemLogState", 0);
                    Log.d(TAG, "** updateModemLogCtrlBtn start **");
                } else if (state == 1) {
                    mModemLogCtrlBt.setStopState();
                    mModemLogCtrlBt.setTip("Modem Log停止录制");
                    ModemPrefs.saveInt(getApplicationContext(), "modemLogState", 1);
                    Log.d(TAG, "** updateModemLogCtrlBtn stop **");
                } else if (state == 2) {
                    mModemLogCtrlBt.setDisableState();
                    mModemLogCtrlBt.setTip("Modem Log不受控制");
                    ModemPrefs.saveInt(getApplicationContext(), "modemLogState", 2);
                }
            }
        });
    }

    /**
     * Posts the formatted hh:mm:ss text to the UI thread; called from each SHOWTIME tick.
     */
    private void updateShowTimeStr(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimeView.setText(text);
            }
        });
    }

    /**
     * The true branch restarts the timer, sets the start-all button to its stop label and points
     * the save location at a new timestamped folder; the false branch stops the ticks.
     */
    private void updateStartAllLogBtn(boolean startAllBtnState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startAllBtnState) {
                    Log.d(TAG, "** updateStartAllLogBtn true **");
                    mStartAllLogBtn.setText("停止");
                    ElapsedTimer timer = ElapsedTimer.Holder.INSTANCE;
                    timer.start();
                    ModemOfflineLogOperationActivity.this.mWorkHandler.sendEmptyMessageDelayed(SHOWTIME, 1000);
                    try {
                        String logSavePathTmp = SystemProperties.get("persist.logd.diag.location");
                        lasttime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                        // The sdcard test comes first, so a path containing both substrings takes
                        // this branch; one further substring picks between two sdcard bases.
                        if (logSavePathTmp.contains("sdcard")) {
                            if (logSavePathTmp.contains("Examplecorp")) {
                                logSavePathTmp = "/sdcard/Examplecorp/diag_logs";
                            } else {
                                logSavePathTmp = "/sdcard/diag_logs";
                            }
                            // The folder name is the start time in yyyyMMdd_HHmmss form followed
                            // by _logs.
                            logSavePathTmp = logSavePathTmp + "/" + lasttime;
                            logSavePathTmp = logSavePathTmp + "_logs";
                            LogCollector.mkdirsWithPermissions(new File(logSavePathTmp), 511, -1, -1);
                            SystemProperties.set("persist.logd.diag.location",logSavePathTmp);
                            Log.d(TAG, "set location is " + logSavePathTmp );
                        } else if(logSavePathTmp.contains("data")) {
                            logSavePathTmp = "/data/vendor/modem/diag_logs/"+ lasttime;
                            logSavePathTmp = logSavePathTmp + "_logs";
                            LogCollector.mkdirsWithPermissions(new File(logSavePathTmp), 511, -1, -1);
                            SystemProperties.set("persist.logd.diag.location",logSavePathTmp);
                            Log.d(TAG, "set location is " + logSavePathTmp );
                        }
                        // Inside the try, so the all-started flag is saved only when setting up
                        // the folder did not throw.
                        ModemPrefs.saveBoolean(getApplicationContext(), "allStartState",true);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "** updateStartAllLogBtn false **");
                    mStartAllLogBtn.setText("开始");
                    ElapsedTimer timer = ElapsedTimer.Holder.INSTANCE;
                    if (timer.started) {
                        timer.started = false;
                    }
                    // Drops the pending tick so the time label freezes at its last value.
                    mWorkHandler.removeMessages(SHOWTIME);
                    ModemPrefs.saveBoolean(getApplicationContext(), "allStartState", false);
                    // Stamps the stop time for the 10 second gap check in onClick.
                    lastLogTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_log_ctrl_bt:
                Log.d(TAG, "** mobile_log_ctrl_bt click **");
                if (mMobileLogCtrlBt.getBtnState() == 0) {
                    operateMobileLog(false);
                } else {
                    operateMobileLog(true);
                }
                break;
            case R.id.modem_log_ctrl_bt:
                Log.d(TAG, "** modem_log_ctrl_bt click **");
                if (mModemLogCtrlBt.getBtnState() == 0) {
                    operateModemLog(false);
                } else {
                    operateModemLog(true);
                }
                break;
            case R.id.network_log_ctrl_bt:
                Log.d(TAG, "** network_log_ctrl_bt click **");
                if (mNetworkLogCtrlBt.getBtnState() == 0) {
                    operateNetworkLog(false);
                } else {
                    operateNetworkLog(true);
                }
                break;
            case R.id.clean_logs_bt:
                Log.d(TAG, "** clean_logs_bt click **");
                break;
            case R.id.start_all_log_bt:
                Log.d(TAG, "** start_all_log_bt click **");
                // If Settings disabled all three logs there is nothing to start or stop.
                if (mMobileLogCtrlBt.getBtnState() == 2 && mNetworkLogCtrlBt.getBtnState() == 2
                        && mModemLogCtrlBt.getBtnState() == 2) {
                    Toast.makeText(this, "没有日志开启", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The start-all button label, not a flag, decides whether this click stops or
                // starts.
                if (mStartAllLogBtn.getText().equals("停止")) {
                    operateAllLog(false);
                } else {
                    // check log diff from last log
                    long diffTime = (System.currentTimeMillis() - lastLogTime) / 1000;

                    if (diffTime <= 10 && !isFirstTime) {
                        Toast.makeText(this, "请保证两次log间隔10s以上", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    operateAllLog(true);
                    isFirstTime = false;
                }
                break;
            case R.id.settings_bt:
                Log.d(TAG, "** settings_bt click **");
                Intent intent = new Intent(this, ModemOfflineLogSettingsActivity.class);
                // Request code 1000 is the only one onActivityResult acts on.
                startActivityForResult(intent,1000);
                break;
            default:
                break;
        }
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public String getClassName() {
        return "ModemOfflineLogOperationActivity";
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "** resultCode: " + resultCode + ",requestCode: " + requestCode);
        if (resultCode == 1005 && requestCode == 1000) {
                boolean mobileLogState = data
                        .getBooleanExtra("mobileState", true);
                boolean modemLogState = data
                        .getBooleanExtra("modemState", true);
                boolean networkLogState = data
                        .getBooleanExtra("networkState", true);
                Log.d(TAG, "** mobileLogState: " + mobileLogState
                        + ",modemLogState: " + modemLogState
                        + ",networkLogState: " + networkLogState);
                updateCtrlBtn(mobileLogState, modemLogState, networkLogState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "** onDestroy **");
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
    }
}
