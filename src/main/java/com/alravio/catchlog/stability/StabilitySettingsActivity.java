/*
 * Screen of stability debugging settings: switches for MiTrace, the IO monitor and a log
 * enhancement flag, a DEFAULT/ON/OFF spinner for the isUartEnable level, and a ramdump mode item
 * that flips between QPST and FAT. onCreate runs initView to bind views and listeners, then
 * initData, initSpinner and initInVisibleView to load the current state and hide sections; all
 * three use fields set in initView, so it must run first. User changes come back through
 * onItemChange for the switches, onClick for the ramdump item and updateExplanation for the
 * spinner. These write through BlackBoxUtils, IoMonitorController or LogCollector and report the
 * outcome in a toast. The ro.boot.hardware, ro.boot.hwlevel and ro.boot.dp properties, together
 * with TextStyles.isQualcommPlatform(), decide which views are filled or shown.
 */
package com.alravio.catchlog.stability;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;
import com.alravio.catchlog.kernel.BlackBoxUtils;
import com.alravio.catchlog.kernel.KernelDebugSettingsItem;
import com.alravio.catchlog.kernel.KernelDebugSettingsSwitchItem;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.util.ArrayList;

import unnamed.DispatchClickListener;
import unnamed.IoMonitorController;
import unnamed.LogCollector;
import unnamed.TextStyles;

/**
 * 稳定性开发项
 *
 */
public class StabilitySettingsActivity extends BaseActivity implements KernelDebugSettingsItem.OnItemChangeListener, View.OnClickListener {

    private LinearLayout mEmptyLayout;

    private KernelDebugSettingsSwitchItem mMiTrace;

    /**
     * Static, so every instance of this activity shares one controller for reads and writes.
     */
    private static final IoMonitorController kernelPanicTrigger = new IoMonitorController();

    /**
     * Qualcomm layout
     */
    private LinearLayout mQcomLayout;

    private LinearLayout mXringQcomLayout;

    private KernelDebugSettingsSwitchItem mIoMonitor;

    private Spinner logSpinner;
    private TextView explanationText;

    private KernelDebugSettingsSwitchItem mLogEnhanceSwitch;

    private KernelDebugSettingsItem mRamdumpModeSwitch;

    private TextView mPortTitle;

    private RelativeLayout mPortTitleLayout;

    private TextView mDumpTitle;

    /**
     * 记录blackbox的值
     */
    private void setUartLogLevel(int value) {
        // Any exception from BlackBoxUtils.setInt is caught and reported as a failure toast, so
        // callers never see it.
        try {
            BlackBoxUtils.setInt("isUartEnable", value);
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * A failed read returns 0, the same as a stored DEFAULT level, so initSpinner cannot tell a
     * read error from a real 0.
     */
    private int getUartLogLevel() {
        int value = 0;
        try {
            value = BlackBoxUtils.getService().getBlackboxConfig("KernelDebugSettings", "isUartEnable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void initData() {
        // A hardware name starting with "mt" leaves every switch at its layout state.
        if (SystemProperties.get("ro.boot.hardware", " ").startsWith("mt")) {
            return;
        } else if (!TextStyles.isQualcommPlatform()) {
            try {
                mIoMonitor.setChecked(kernelPanicTrigger.isIoMonitorEnabled());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (null != mRamdumpModeSwitch) {
            try {
                if (SystemProperties.get("ro.boot.ramdump", "disable").equals("enable")) {
                    if (BlackBoxUtils.getBoolean("isForceQpstWhenFulldump")) {
                        mRamdumpModeSwitch.setSummary("FAT");
                    } else {
                        mRamdumpModeSwitch.setSummary("QPST");
                    }
                } else {
                    BlackBoxUtils.setBoolean("isForceQpstWhenFulldump", false);
                    mRamdumpModeSwitch.setSummary("QPST");
                    mRamdumpModeSwitch.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when isQualcommPlatform() is true, whether or not the ramdump item exists.
        try {
            mMiTrace.setChecked(kernelPanicTrigger.isMiTraceEnabled());
            mIoMonitor.setChecked(kernelPanicTrigger.isIoMonitorEnabled());
            mLogEnhanceSwitch.setChecked(BlackBoxUtils.getBoolean("isOEMDebugUartLogLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initInVisibleView() {
        // The empty layout is hidden on both branches; the mQcomLayout card is hidden only when
        // isQualcommPlatform() is false.
        if (!TextStyles.isQualcommPlatform()) {
            mEmptyLayout.setVisibility(View.GONE);
            mQcomLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            String hwlevel = SystemProperties.get("ro.boot.hwlevel", "unknown");

            // An "MP" hwlevel hides the port section and the log enhance switch, and an additional
            // ro.boot.dp of "0x20" also hides the dump section.
            if (hwlevel.equals("MP")) {
                mPortTitle.setVisibility(View.GONE);
                mPortTitleLayout.setVisibility(View.GONE);
                mLogEnhanceSwitch.setVisibility(View.GONE);

                String dp = SystemProperties.get("ro.boot.dp", "unknown");
                if ("0x20".equals(dp)) {
                    mDumpTitle.setVisibility(View.GONE);
                    mRamdumpModeSwitch.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initSpinner() {
        if (!TextStyles.isQualcommPlatform()) {
            return;
        }
        // List order sets the positions 0, 1 and 2, which match the stored isUartEnable values
        // used in the switch below and in updateExplanation.
        ArrayList<String> adapterData = new ArrayList<>();
        adapterData.add("DEFAULT");
        adapterData.add("ON");
        adapterData.add("OFF");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.stability_spinner_textview, adapterData);
        logSpinner.setAdapter(adapter);
        // Attached after the first layout, which delivers the initial selection: only a user's
        // choice is stored.
        logSpinner.post(() -> logSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                updateExplanation(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }));

        // Example: a stored 2 selects position 2 ("OFF") and shows the log_level_off text.
        int level = getUartLogLevel();
        // A value of -1 skips the sync, leaving the spinner at its first item and the explanation
        // at its layout text.
        if (level != -1) {
            String message = "";
            switch (level) {
                case 0:
                    message = getString(R.string.log_level_default);
                    break;
                case 1:
                    message = getString(R.string.log_level_on);
                    break;
                case 2:
                    message = getString(R.string.log_level_off);
                    break;
                // Any out-of-range value, such as 5, is shown as DEFAULT at position 0.
                default:
                    message = getString(R.string.log_level_default);
                    level = 0;
                    break;
            }
            logSpinner.setSelection(level);
            explanationText.setText(message);
        }

    }

    private void initView() {
        CommonToolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setLeftText(R.string.stability_debugging);
        // The option menu is shown and clickable only when Settings.Global
        // DEVELOPMENT_SETTINGS_ENABLED is 1; a missing setting counts as 0.
        int dev = Settings.Global.getInt(CitApplication.getApp().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        boolean enabled = dev == 1;

        if (enabled) {
            toolbar.setOptionMenuResource(R.drawable.ic_option_stated);
            DispatchClickListener clickListener = new DispatchClickListener(this);
            toolbar.setOptionClickListener(clickListener);
        } else {
            toolbar.setOptionMenuVisible(false);
            toolbar.setNavigationViewClickable(false);
        }

        mEmptyLayout = findViewById(R.id.empty_check);
        mQcomLayout = findViewById(R.id.qcom_card);
        mXringQcomLayout = findViewById(R.id.xring_qcom_card);
        mMiTrace = findViewById(R.id.mi_trace);
        mIoMonitor = findViewById(R.id.io_monitor);

        logSpinner = findViewById(R.id.spinner);
        explanationText = findViewById(R.id.explanation);

        mLogEnhanceSwitch = findViewById(R.id.log_enhance_switch);

        mRamdumpModeSwitch = findViewById(R.id.ramdump_mode);

        mPortTitle = findViewById(R.id.port_title);
        mPortTitleLayout = findViewById(R.id.port_title_layout);

        mDumpTitle = findViewById(R.id.dump_title);

        // The three switches report through onItemChange, while the ramdump item is a plain click
        // handled in onClick.
        mMiTrace.setOnItemChangeListener(this);
        mIoMonitor.setOnItemChangeListener(this);
        mLogEnhanceSwitch.setOnItemChangeListener(this);
        mRamdumpModeSwitch.setOnClickListener(this);
    }

    private void startStabilityDebugging(View v) {
        startActivity(StabilityDebuggingActivity.class);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onItemChange(View v, Object changeValue) {
        // Returns true when the change was applied, or when the id matches no case. It returns
        // false when the read-back disagrees or any step throws, and shows a failure toast in both
        // cases.
        try {
            switch (v.getId()) {
                case R.id.mi_trace:
                    // MiTrace is toggled by writing to its proc node
                    LogCollector.writeToFile((boolean) changeValue ? "1" : "0", "/proc/mi_trace/enabled", false);
                    // The state is read back from kernelPanicTrigger after the write, so a write
                    // that did not take effect still counts as a failure.
                    if (kernelPanicTrigger.isMiTraceEnabled() != (boolean) changeValue) {
                        Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                case R.id.io_monitor:
                    kernelPanicTrigger.setIoMonitorEnabled(this, (boolean) changeValue);
                    if (kernelPanicTrigger.isIoMonitorEnabled() != (boolean) changeValue) {
                        Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                case R.id.log_enhance_switch:
                    // Unlike the two cases above, there is no read-back here: success is reported
                    // as soon as setBoolean returns without throwing.
                    BlackBoxUtils.setBoolean("isOEMDebugUartLogLevel", (boolean) changeValue);
                    Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String description() {
        return "";
    }

    @Override
    public String getClassName() {
        return "StabilitySettingsActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stability_settings_activity);
        initView();
        initData();
        initSpinner();
        initInVisibleView();
    }

    /**
     * Static entry point that starts StabilityDebuggingActivity through the given activity; the
     * view argument is passed along but not used.
     */
    public static void openStabilityDebugging(StabilitySettingsActivity activity, View v) {
        activity.startStabilityDebugging(v);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ramdump_mode:
                // No break follows this call; control falls into the default case, which only
                // breaks.
                onRamdumpCatchModeClick((KernelDebugSettingsItem) v);
            default:
                break;
        }
    }

    private void onRamdumpCatchModeClick(KernelDebugSettingsItem ramdumpSwitch) {
        try {
            // Toggles on the current summary text: "QPST" sets the flag to true and shows FAT. Any
            // other summary, including null, clears the flag and shows QPST.
            if (ramdumpSwitch.getSummary() != null && ramdumpSwitch.getSummary().equals("QPST")) {
                BlackBoxUtils.setBoolean("isForceQpstWhenFulldump", true);
                ramdumpSwitch.setSummary("FAT");
            } else {
                BlackBoxUtils.setBoolean("isForceQpstWhenFulldump", false);
                ramdumpSwitch.setSummary("QPST");
            }
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 启动指定Activity
     *
     * @param cls 指定Activity
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Called for every selection after the listener is attached, so this is where spinner changes
     * are saved. Each known item sets the text and stores 0, 1 or 2 through setUartLogLevel. "OFF"
     * does not contain "ON", so the order of these checks does not mix up the two.
     */
    private void updateExplanation(String item) {
        if (item.contains("DEFAULT")) {
            explanationText.setText(getString(R.string.log_level_default));
            setUartLogLevel(0);
        } else if (item.contains("ON")) {
            explanationText.setText(getString(R.string.log_level_on));
            setUartLogLevel(1);
        } else if (item.contains("OFF")){
            explanationText.setText(getString(R.string.log_level_off));
            setUartLogLevel(2);
        } else {
            explanationText.setText(getString(R.string.unknown));
        }
    }
}
