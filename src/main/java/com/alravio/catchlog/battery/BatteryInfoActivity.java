/*
 * Shows battery info rows refreshed once a second. A Timer task on its own thread builds or
 * refreshes a list of StringTriple rows from BatteryInfoConfig and hands it to the list view. It
 * then messages mHandler, which refreshes the adapter on the main thread. The first run creates
 * the config and shows its list as it comes; later runs refill each row's third value from the
 * path in its second. onDestroy cancels the timer through exit.
 */
package com.alravio.catchlog.battery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;
import com.alravio.catchlog.xmlconfig.BatteryInfoConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.LogCollector;
import unnamed.Logger;
import unnamed.StringTriple;

public class BatteryInfoActivity extends BaseActivity {

    private static final String TAG = BatteryInfoActivity.class.getSimpleName();

    private Timer mTimer;
    private static final long PERIOD_TIME = 1000;
    private BatteryInfoListView mListView;
    private CommonToolbar mCommonBar;

    private BatteryInfoConfig mBatteryInfoConfig;

    /**
     * Created during construction on the main thread, so handleMessage runs there, where the list
     * view may safely be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mListView.notifyData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_info);
        mListView = (BatteryInfoListView) findViewById(R.id.battery_listview);
        mCommonBar = (CommonToolbar) findViewById(R.id.tool_bar);
        mCommonBar.setLeftText(description());
        mCommonBar.setOptionMenuVisible(false);
        mCommonBar.setNavigationViewClickable(false);
        //操作ListView
        mTimer = new Timer();
        // Runs on the Timer's background thread, so it only swaps data and leaves the view refresh
        // to mHandler.
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.debug(TAG, new StringBuilder("timer task schedule:").append(Process.myTid()).toString());
                // The config is created lazily on the first tick, and that first list is shown
                // without reading any values.
                if(mBatteryInfoConfig == null){
                    mBatteryInfoConfig = new BatteryInfoConfig();
                    List<StringTriple> batteryInfoList = mBatteryInfoConfig.getBatteryInfoList();

                    mListView.setData(batteryInfoList);
                } else {

                    List<StringTriple> batteryInfoList = mBatteryInfoConfig.getBatteryInfoList();
                    for (StringTriple stringTriple : batteryInfoList) {
                        String second = stringTriple.second;
                        // Rows with no path are left unchanged; the others get the first line read
                        // from that path.
                        if(TextUtils.isEmpty(second))continue;
                        stringTriple.third = LogCollector.readFirstLine(second);
                    }
                    mListView.setData(batteryInfoList);

                }

                // Hands the refresh to the main thread after the new list is in place.
                mHandler.sendEmptyMessage(0);
            }
        };
        // No initial delay, then repeats every PERIOD_TIME (1000 ms) with fixed delay between
        // runs.
        mTimer.schedule(timerTask, 0, PERIOD_TIME);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, "battery info on stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        exit();
        Logger.debug(TAG, "battery info on destory");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.debug(TAG, "battery info on back");
    }

    @Override
    public String description() {
        return getString(R.string.battery_back_text);
    }

    @Override
    public String getClassName() {
        return BatteryInfoActivity.class.getName();
    }

    /**
     * Cancelling stops future ticks; a tick already running still completes.
     */
    private void exit() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
