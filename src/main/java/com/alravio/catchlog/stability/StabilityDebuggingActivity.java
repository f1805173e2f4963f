/*
 * A debug screen that shows and changes stability switches: two panic triggers stored in files
 * under /proc/debug_ext/panic_trigger, and four flags held in persist.sys system properties.
 * onCreate inflates the layout, registers this activity as click and item-change listener, loads
 * the current values, and then hides the panic controls on devices whose ro.boot.hwlevel is "MP".
 * Each toggle goes through onItemChange, which returns false when a panic write is not confirmed
 * or when any step throws. Both the panic state checks and the "show panic now" confirm dialog go
 * through one static IoMonitorController.
 */
package com.alravio.catchlog.stability;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.kernel.KernelDebugSettingsItem;
import com.alravio.catchlog.kernel.KernelDebugSettingsSwitchItem;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import unnamed.IoMonitorController;
import unnamed.LogCollector;
import unnamed.ToastUtils;

/**
 * Native 调试开关
 */
public class StabilityDebuggingActivity extends BaseActivity implements View.OnClickListener, KernelDebugSettingsItem.OnItemChangeListener {

    private KernelDebugSettingsItem mShowPanicNow;

    private KernelDebugSettingsSwitchItem mPanicOnShutdownSwitch;
    private KernelDebugSettingsSwitchItem mPanicOnRebootSwitch;
    private KernelDebugSettingsSwitchItem mScoutSwitch;
    private KernelDebugSettingsSwitchItem mCrashOnWatchdogSwitch;
    private KernelDebugSettingsSwitchItem mPanicOnWatchdogDSwitch;
    private KernelDebugSettingsSwitchItem mPanicOnAnrDSwitch;
    private TextView mPanicTitle;
    /**
     * Static, so one controller is shared by every instance of this activity. It reads the panic
     * flags back and shows the trace confirm dialog.
     */
    private static final IoMonitorController kernelPanicTrigger = new IoMonitorController();

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the show-panic item is registered for clicks; any other id does nothing.
        if (id == R.id.show_panic_now) {
            kernelPanicTrigger.showTraceConfirmDialog(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stability_debugging);

        // initView must run first, because initData and initInVisibleView use the fields it
        // assigns.
        initView();
        initData();
        initInVisibleView();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onItemChange(View view, Object newValue) {
        // newValue is cast to Boolean. A non-Boolean value throws ClassCastException, which the
        // catch below turns into a toast and false. An id not listed falls through to return true.
        final int id = view.getId();
        try {
            switch (id) {
                case R.id.panic_On_shutdown_switch: {
                    // shutdown 时是否触发 panic
                    boolean enable = (Boolean) newValue;
                    // The write is checked by reading the flag back. For example, enabling writes
                    // "1"; if isPanicOnShutdown still reports false, the user sees an error toast
                    // and the change is rejected with false.
                    LogCollector.writeToFile(enable ? "1" : "0", "/proc/debug_ext/panic_trigger/panic_on_shutdown", false);
                    if (kernelPanicTrigger.isPanicOnShutdown() != enable) {
                        Toast.makeText(this, getString(R.string.error_enter_kernel_debug), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                }
                case R.id.panic_On_reboot_switch: {
                    // reboot 时是否触发 panic
                    boolean enable = (Boolean) newValue;
                    // This uses the same write-then-read-back check as the shutdown switch,
                    // against the reboot flag.
                    LogCollector.writeToFile(enable ? "1" : "0", "/proc/debug_ext/panic_trigger/panic_on_reboot", false);
                    if (kernelPanicTrigger.isPanicOnReboot() != enable) {
                        Toast.makeText(this, getString(R.string.error_enter_kernel_debug), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                }
                case R.id.scout_switch: {
                    // scout 是否启用
                    boolean enable = (boolean) newValue;
                    final String set_prop = "persist.sys.miui_scout_enable";
                    // Property switches are not read back after set; they return true unless set
                    // or the toast throws.
                    updateSwitch(set_prop, enable, enable ? R.string.str_kernel_debug_scout_param_on : R.string.str_kernel_debug_scout_param_off);
                    return true;
                }
                case R.id.crash_on_watchdog_switch: {
                    // Watchdog 时是否主动 crash
                    boolean enable = (boolean) newValue;
                    final String set_prop = "persist.sys.crashOnWatchdog";
                    updateSwitch(set_prop, enable, enable ? R.string.str_kernel_debug_crash_on_watchdog_param_on : R.string.str_kernel_debug_crash_on_watchdog_param_off);
                    return true;
                }
                case R.id.panic_On_watchdog_d_switch: {
                    // Watchdog 时处于 D 状态是否触发 panic
                    boolean enable = (boolean) newValue;
                    final String set_prop = "persist.sys.panicOnWatchdog_D_state";
                    updateSwitch(set_prop, enable, enable ? R.string.str_kernel_debug_panic_on_watchdog_d_param_on : R.string.str_kernel_debug_panic_on_watchdog_d_param_off);
                    return true;
                }
                case R.id.panic_On_anr_d_switch: {
                    // ANR 时处于 D 状态是否触发 panic
                    boolean enable = (boolean) newValue;
                    final String set_prop = "persist.sys.panicOnAnr_D_state";
                    updateSwitch(set_prop, enable, enable ? R.string.str_kernel_debug_panic_on_anr_d_param_on : R.string.str_kernel_debug_panic_on_anr_d_param_off);
                    return true;
                }
            }
        } catch (Exception e) {
            // This catches failures from the file write, the read-back, the property set or the
            // cast alike.
            Toast.makeText(this, getString(R.string.error_enter_kernel_debug), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void updateSwitch(String prop, boolean enable, int toastResId) {
        // The value is stored as "true" or "false", which SystemProperties.getBoolean in initData
        // parses back.
        SystemProperties.set(prop, String.valueOf(enable));
        ToastUtils.showToast(toastResId, getApplicationContext(), Toast.LENGTH_SHORT);
    }

    private void initView() {
        CommonToolbar toolbar = findViewById(R.id.toolbar_view);
        toolbar.setLeftText(R.string.native_debug);
        toolbar.setOptionMenuVisible(false);
        toolbar.setNavigationViewClickable(false);

        // Each id must exist in activity_stability_debugging, because listeners are attached below
        // without null checks.
        mShowPanicNow = findViewById(R.id.show_panic_now);

        mPanicOnShutdownSwitch = findViewById(R.id.panic_On_shutdown_switch);
        mPanicOnRebootSwitch = findViewById(R.id.panic_On_reboot_switch);
        mScoutSwitch = findViewById(R.id.scout_switch);
        mCrashOnWatchdogSwitch = findViewById(R.id.crash_on_watchdog_switch);
        mPanicOnWatchdogDSwitch = findViewById(R.id.panic_On_watchdog_d_switch);
        mPanicOnAnrDSwitch = findViewById(R.id.panic_On_anr_d_switch);
        mPanicTitle = findViewById(R.id.ensure_panic_title);

        mShowPanicNow.setOnClickListener(this);
        mPanicOnShutdownSwitch.setOnItemChangeListener(this);
        mPanicOnRebootSwitch.setOnItemChangeListener(this);
        mScoutSwitch.setOnItemChangeListener(this);
        mCrashOnWatchdogSwitch.setOnItemChangeListener(this);
        mPanicOnWatchdogDSwitch.setOnItemChangeListener(this);
        mPanicOnAnrDSwitch.setOnItemChangeListener(this);
    }

    private void initInVisibleView() {
        final String hwlevel = "ro.boot.hwlevel";
        final String unknown = "unknown";
        // Only the exact value "MP" hides anything. An unset property reads as "unknown" and
        // leaves everything visible. The four property switches are never hidden.
        if(SystemProperties.get(hwlevel, unknown).equals("MP")) {
            mPanicTitle.setVisibility(View.GONE);
            mShowPanicNow.setVisibility(View.GONE);

            mPanicOnShutdownSwitch.setVisibility(View.GONE);
            mPanicOnRebootSwitch.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // If reading the panic flags throws, both switches keep their layout default and the trace
        // is printed, but the property switches below still load.
        try {
            mPanicOnShutdownSwitch.setChecked(kernelPanicTrigger.isPanicOnShutdown());
            mPanicOnRebootSwitch.setChecked(kernelPanicTrigger.isPanicOnReboot());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unset property defaults to false, so its switch starts unchecked.
        boolean scoutStatus = SystemProperties.getBoolean("persist.sys.miui_scout_enable",false);
        boolean crashOnWatchdogStatus = SystemProperties.getBoolean("persist.sys.crashOnWatchdog", false);
        boolean panicOnWatchdogDStatus = SystemProperties.getBoolean("persist.sys.panicOnWatchdog_D_state", false);
        boolean panicOnAnrDStatus = SystemProperties.getBoolean("persist.sys.panicOnAnr_D_state", false);

        mScoutSwitch.setChecked(scoutStatus);
        mCrashOnWatchdogSwitch.setChecked(crashOnWatchdogStatus);
        mPanicOnWatchdogDSwitch.setChecked(panicOnWatchdogDStatus);
        mPanicOnAnrDSwitch.setChecked(panicOnAnrDStatus);
    }

    @Override
    public String getClassName() {
        return "StabilityDebuggingActivity";
    }

    @Override
    public String description() {
        return "";
    }
}
