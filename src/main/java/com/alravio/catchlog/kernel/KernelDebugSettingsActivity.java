/*
 * Shows a screen of kernel debug controls and wires each control to a system backend, but only on
 * hardware whose boot property matches; on other hardware it shows only the empty layout. onCreate
 * runs initUI, applyAllStatus and bindListeners in that order, because reading status and binding
 * listeners both use the views that initUI looks up. Switch changes arrive in onItemChange, which
 * writes a proc file or a blackbox setting and, for proc files, reads the value back. Clicks go
 * through onClick to dmesg dumps, the ramdump mode toggle, a panic dialog or the history screen.
 * Outcomes are reported through one reused toast.
 */
package com.alravio.catchlog.kernel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.LogCollector;
import unnamed.IBlackboxService;
import unnamed.IoMonitorController;

public class KernelDebugSettingsActivity extends BaseActivity implements
        KernelDebugSettingsItem.OnItemChangeListener, View.OnClickListener {

    private static final String TAG = KernelDebugSettingsActivity.class.getSimpleName();
    private static final String KEY_SELECTED_OPTION = "selectedOption";
    private static final String HARDWARE_PROP = "ro.boot.hardware";
    private static final String HARDWARE_LEVEL_PROP = "ro.boot.hwlevel";

    private KernelDebugSettingsItem mRamdumpModeSwitch;
    private KernelDebugSettingsSwitchItem mPanicOnShutdownSwitch;
    private KernelDebugSettingsSwitchItem mPanicOnRebootSwitch;
    private KernelDebugSettingsSwitchItem mMitrace;
    private KernelDebugSettingsSwitchItem mLogEnhanceSwitch;
    private Spinner logSpinner;
    private KernelDebugSettingsItem mDumpCurrentDmesgItem;
    private KernelDebugSettingsItem mDumpBootupDmesgItem;
    private KernelDebugSettingsItem mShowPanicNow;
    private KernelDebugSettingsItem mMdHistoryShow;
    private TextView explanationText;

    /**
     * Holds the last toast, so a new message cancels the previous one instead of queuing behind
     * it.
     */
    private Toast mGlobalToast;
    private LinearLayout mEmptyLayout;
    private CommonToolbar mCommonBar;

    /**
     * Static, so one controller serves every instance of this screen; it reads the panic and trace
     * states and shows the panic confirmation dialog.
     */
    private static final IoMonitorController kernelPanicTrigger = new IoMonitorController();


    /**
     * Copies current states into the views created by initUI, so it must run after initUI. The two
     * blocks have separate try statements, so a ramdump failure does not keep the switches from
     * being set. Within the second block, an exception leaves any later switches at their layout
     * defaults.
     */
    private void applyAllStatus() {
        if (mRamdumpModeSwitch != null) {
            try {
                // The "disable" default means a missing property counts as not enabled.
                boolean isEnabled = SystemProperties.get("ro.boot.ramdump", "disable").equals("enable");
                if (isEnabled) {
                    boolean isFatFormat = BlackBoxUtils.getBoolean("isForceQpstWhenFulldump");
                    // A true flag is shown as "FAT" and a false one as "QPST", the same two labels
                    // that onRamdumpCatchModeClick flips between.
                    mRamdumpModeSwitch.setSummary(isFatFormat ? "FAT" : "QPST");
                } else {
                    // With the property not enabled, the stored flag is reset to false so it
                    // matches the "QPST" label shown next.
                    BlackBoxUtils.setBoolean("isForceQpstWhenFulldump", false);
                    mRamdumpModeSwitch.setSummary("QPST");
                    mRamdumpModeSwitch.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            mPanicOnShutdownSwitch.setChecked(kernelPanicTrigger.isPanicOnShutdown());
            mPanicOnRebootSwitch.setChecked(kernelPanicTrigger.isPanicOnReboot());
            mMitrace.setChecked(kernelPanicTrigger.isMiTraceEnabled());
            mLogEnhanceSwitch.setChecked(BlackBoxUtils.getBoolean("isOEMDebugUartLogLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a path in the debug_log directory under external storage, naming the file
     * 100s_dmesg.txt when is100sDmesg is true and dmesg.txt otherwise. It then hands an open
     * descriptor for that file to the blackbox service. Any exception, including one from a null
     * service, is caught and shown as the error toast.
     */
    private void doDumpDmesgToSdcard(boolean is100sDmesg) {
        IBlackboxService service = BlackBoxUtils.getService();
        final StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory().getPath());
        path.append("/MIUI/debug_log/");
        if (is100sDmesg) {
            path.append("100s_dmesg.txt");
        } else {
            path.append("dmesg.txt");
        }
        final File file = new File(path.toString());
        // The mkdirs result is not checked; if the directory is missing, open throws and the catch
        // below shows the error toast.
        file.getParentFile().mkdirs();
        // The file is created if absent and emptied if present. try-with-resources closes the
        // descriptor after the service has written to it.
        try (final ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            if (is100sDmesg) {
                // 100s dmesg
                service.getStreamLogByPfd("KernelMagicNum", (byte) 5, 0, pfd);
                showSimpleToast(getString(R.string.operator_success_with_100s));
            } else {
                // current dmesg
                service.getRuntimeLog("KernelMagicNum", 0, pfd);
                showSimpleToast(getString(R.string.operator_success_with_markime));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSimpleToast(getString(R.string.operator_error));
        }
    }

    private void doMinidumpHistoryShow() {
        Intent intent = new Intent(this, MdHistoryShowActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the stored UART level through the blackbox service. Any failure, including a null
     * service, yields 0, which initUI shows as DEFAULT.
     */
    private int getUartLogLevel() {
        try {

            IBlackboxService service = BlackBoxUtils.getService();
            int prop = service.getBlackboxConfig("KernelDebugSettings", "isUartEnable");
            return prop;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void initEmptyVisibility(boolean emptied) {
        if (emptied) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void initUI() {

        mCommonBar = findViewById(R.id.title_bar);
        mCommonBar.setLeftText(R.string.kernel_debug);
        mCommonBar.setOptionMenuVisible(false);
        mCommonBar.setNavigationViewClickable(false);

        mShowPanicNow = findViewById(R.id.show_panic_now);
        mRamdumpModeSwitch = findViewById(R.id.ramdump_catch_mode);
        mDumpCurrentDmesgItem = findViewById(R.id.dump_current_dmesg);
        mDumpBootupDmesgItem = findViewById(R.id.dump_bootup_dmesg);
        mPanicOnShutdownSwitch = findViewById(R.id.panic_on_shutdown);
        mPanicOnRebootSwitch = findViewById(R.id.panic_on_reboot);
        // Initialize spinner and explanation text views
        explanationText = findViewById(R.id.explanation_text);
        logSpinner = findViewById(R.id.log_spinner);

        List<String> options = new ArrayList<>();
        options.add("DEFAULT");
        options.add("ON");
        options.add("OFF");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, options);
        logSpinner.setAdapter(adapter);

        // Attached after the first layout, which delivers the initial selection: only a user's
        // choice is stored.
        logSpinner.post(() -> logSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedOption = parent.getItemAtPosition(position).toString();
                updateExplanation(selectedOption);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        }));

        int prop = getUartLogLevel();
        // A level of -1 leaves the spinner on its first item and the explanation text unset. Every
        // other value selects an entry.
        if (prop != -1) {
            String explanation;
            switch (prop) {
                case 1:
                    explanation = getString(R.string.on_summary);
                    break;
                case 2:
                    explanation = getString(R.string.off_summary);
                    break;
                // Values other than 1 and 2, for example 5, are forced to 0, so setSelection
                // always gets a valid index into the three options.
                case 0:
                default:
                    explanation = getString(R.string.default_summary);
                    prop = 0;
                    break;
            }
            // Set default checked for spinner based on prop value
            logSpinner.setSelection(prop);
            explanationText.setText(explanation);
        }

        mLogEnhanceSwitch = findViewById(R.id.log_enhance_mode);
        mMdHistoryShow = findViewById(R.id.minidump_history_show);
        mMitrace = findViewById(R.id.mitrace_item);

        // A missing property counts as "MP", which hides the history entry; only other levels show
        // it.
        String hwLevel = SystemProperties.get(HARDWARE_LEVEL_PROP, "MP");
        if (hwLevel.equals("MP")) {
            mMdHistoryShow.setVisibility(View.GONE);
        } else {
            mMdHistoryShow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the level under the same "isUartEnable" name that getUartLogLevel reads, and reports
     * the result in a toast.
     */
    private void setUartLogLevel(int prop) {
        try {
            BlackBoxUtils.setInt("isUartEnable", prop);
            showSimpleToast(getString(R.string.operator_success));
        } catch (Exception e) {
            e.printStackTrace();
            showSimpleToast(getString(R.string.operator_error));
        }
    }

    /**
     * Toggles based on the summary text, not on the stored flag. A "QPST" summary sets the flag to
     * true and shows "FAT"; anything else, null included, sets it to false and shows "QPST". The
     * summary changes only after setBoolean returns, so an exception leaves the label as it was.
     */
    private void onRamdumpCatchModeClick(KernelDebugSettingsItem item) {
        try {
            if (item.getSummary() != null && item.getSummary().equals("QPST")) {
                BlackBoxUtils.setBoolean("isForceQpstWhenFulldump", true);
                item.setSummary("FAT");
            } else {
                BlackBoxUtils.setBoolean("isForceQpstWhenFulldump", false);
                item.setSummary("QPST");
            }
            showSimpleToast(getString(R.string.operator_success));
        } catch (Exception e) {
            showSimpleToast(getString(R.string.operator_error));
            e.printStackTrace();
        }
    }

    /**
     * Must run after initUI. Most items get the activity as their own view click listener, which
     * replaces the listener the item set on itself. mMdHistoryShow keeps its own listener and
     * forwards through setClickListener, so it reaches onClick with the item itself as the view.
     */
    private void bindListeners() {
        Log.d(TAG, "** bindListeners **");

        mShowPanicNow.setOnClickListener(this);
        mRamdumpModeSwitch.setOnClickListener(this);
        mDumpCurrentDmesgItem.setOnClickListener(this);
        mDumpBootupDmesgItem.setOnClickListener(this);
        mPanicOnShutdownSwitch.setOnItemChangeListener(this);
        mPanicOnRebootSwitch.setOnItemChangeListener(this);
        mLogEnhanceSwitch.setOnItemChangeListener(this);
        mMdHistoryShow.setClickListener(this);
        mMitrace.setOnItemChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a toast that is still showing, so it does not stay on screen after this activity
        // is gone.
        if (mGlobalToast != null) {
            mGlobalToast.cancel();
            mGlobalToast = null;
        }
    }

    @Override
    public void onClick(View item) {
        // Dispatches on view id. Each case works only because bindListeners attached this activity
        // to that view.
        switch (item.getId()) {
            case R.id.show_panic_now:
                kernelPanicTrigger.showTraceConfirmDialog(this);
                break;
            case R.id.ramdump_catch_mode:
                // The cast holds because the view with this id is the mRamdumpModeSwitch item.
                onRamdumpCatchModeClick((KernelDebugSettingsItem) item);
                break;
            case R.id.dump_current_dmesg:
                doDumpDmesgToSdcard(false);
                break;
            case R.id.dump_bootup_dmesg:
                doDumpDmesgToSdcard(true);
                break;
            case R.id.minidump_history_show:
                doMinidumpHistoryShow();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemChange(View item, Object value) {
        try {
            switch (item.getId()) {
                case R.id.panic_on_shutdown:
                    LogCollector.writeToFile((boolean) value ? "1" : "0",
                            "/proc/debug_ext/panic_trigger/panic_on_shutdown", false);
                    if (kernelPanicTrigger.isPanicOnShutdown() != (boolean) value) {
                        showSimpleToast(getString(R.string.operator_error));
                        return false;
                    }
                    break;
                case R.id.panic_on_reboot:
                    LogCollector.writeToFile((boolean) value ? "1" : "0",
                            "/proc/debug_ext/panic_trigger/panic_on_reboot", false);
                    if (kernelPanicTrigger.isPanicOnReboot() != (boolean) value) {
                        showSimpleToast(getString(R.string.operator_error));
                        return false;
                    }
                    break;
                case R.id.log_enhance_mode:
                    // This case has no read-back, so true is returned whenever setBoolean does not
                    // throw.
                    BlackBoxUtils.setBoolean("isOEMDebugUartLogLevel", (boolean) value);
                    showSimpleToast(getString(R.string.operator_success));
                    break;
                case R.id.mitrace_item:
                    LogCollector.writeToFile((boolean) value ? "1" : "0", "/proc/mi_trace/enabled", false);
                    if (kernelPanicTrigger.isMiTraceEnabled() != (boolean) value) {
                        showSimpleToast(getString(R.string.operator_error));
                        return false;
                    }
                default:
                    break;
            }
            // Ids that no case handles also return true, which accepts the change.
            return true;
        } catch (Exception e) {
            showSimpleToast(getString(R.string.operator_error));
            return false;
        }
    }

    /**
     * Cancelling first means that rapid actions show only the latest message.
     */
    private void showSimpleToast(String msg) {
        if (mGlobalToast != null) {
            mGlobalToast.cancel();
        }
        mGlobalToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mGlobalToast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kernel_debug_settings_activity);
        Log.d(TAG, "** onCreate **");

        // When the property is missing, the " " default lacks the checked substring, so the screen
        // counts as unsupported.
        boolean supported = SystemProperties.get(HARDWARE_PROP, " ").contains("qcom");
        mEmptyLayout = findViewById(R.id.empty);
        if (supported) {
            initUI();
            applyAllStatus();
            bindListeners();
            initEmptyVisibility(false);
        } else {
            initEmptyVisibility(true);
        }
    }

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public String description() {
        return null;
    }

    /**
     * Maps the spinner text to a level and stores it immediately: DEFAULT is 0, ON is 1 and OFF is
     * 2. Matching uses contains, checking DEFAULT first. Each of the three fixed options reaches
     * only its own branch. Any other text shows the unknown summary and stores nothing.
     */
    private void updateExplanation(String selectedOption) {
        if (selectedOption.contains("DEFAULT")) {
            explanationText.setText(getString(R.string.default_summary));
            setUartLogLevel(0);
        } else if (selectedOption.contains("ON")) {
            explanationText.setText(getString(R.string.on_summary));
            setUartLogLevel(1);
        } else if (selectedOption.contains("OFF")) {
            explanationText.setText(getString(R.string.off_summary));
            setUartLogLevel(2);
        } else {
            explanationText.setText(getString(R.string.unknown_summary));
        }
    }
}
