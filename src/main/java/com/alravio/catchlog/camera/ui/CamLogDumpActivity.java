/*
 * Provides a camera log control screen that turns checkboxes, spinners, a seek bar and a check
 * list into bits of vendor system properties, mostly persist.vendor.camlog.logmask, .tuning and
 * .logswitch, through the module objects held by the ModuleManager singleton. onCreate builds or
 * reuses the shared key/value tables, binds each row to its handler and then calls init, which
 * reads the same properties back into the widgets. Buttons queue exports and cleanups on the
 * manager's executor, open the camera to check that app, HAL and MIVI logging work, and toggle a
 * floating trace service. The app check is judged by a broadcast receiver and the HAL and MIVI
 * checks by a watch on /dev/camlog. onStart and onStop start and stop every module, and a timed
 * session switches logging off when it ends.
 */
package com.alravio.catchlog.camera.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.catchlog.R;
import com.alravio.catchlog.exception.ReadNullSysPropException;
import com.alravio.catchlog.floatball.FloatService;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.CameraAlgoProperties;
import unnamed.CameraCodeTask;
import unnamed.CameraLogConfig;
import unnamed.CameraLogMaskConfig;
import unnamed.CameraLogMaskModule;
import unnamed.CameraLogMaskProperties;
import unnamed.CameraLogMaskProps;
import unnamed.CameraLogModule;
import unnamed.CameraLogProperties;
import unnamed.CameraPreviewLogProperties;
import unnamed.CamlogPropertyHandler;
import unnamed.Logger;
import unnamed.ModuleManager;
import unnamed.Pair;
import unnamed.SourceTableConfig;
import unnamed.SysPropAccess;
import unnamed.SysPropModule;
import unnamed.TouchStateController;

public class CamLogDumpActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CamLogDumpActivity.class.getSimpleName();

    /**
     * Check flags written to "1" by setPropForCheck when a check capture starts and back to "0"
     * when onActivityResult handles its result.
     */
    public static final String APP_CHECK_KEY = "vendor.logsystem.appcheck";
    public static final String HAL_CHECK_KEY = "vendor.logsystem.halcheck";
    public static final String MIVI_CHECK_KEY = "vendor.logsystem.check";
    /**
     * Request codes given to startActivityForResult; onActivityResult maps each one to its status
     * view, and APP_REQUEST_CODE shares the default branch with any unknown code.
     */
    public static final int APP_REQUEST_CODE = 1;
    public static final int MIVI_REQUEST_CODE = 2;
    public static final int HAL_REQUEST_CODE = 3;
    //button trace enable
    private static int clickflag = 0;
    /**
     * Static, like clickflag above, so the last trace groups and source survive activity
     * recreation and refill the edit texts in onCreate; openFloatBall overwrites them with
     * whatever is typed when the service starts.
     */
    private static String mTraceGroupsEnable = "0x100c0";
    private static String mTraceSource = "atrace";
    /**
     * Static because CheckReceiver is a static nested class and sets it from onReceive; the app
     * branch of onActivityResult reads it to decide pass or fail.
     */
    public static boolean mAppImport = false;
    private TextView mSystemLogStatus;

    /**
     * The shared ModuleManager singleton; every handler reaches its property module through it,
     * either by a getter or by a fixed index into modules.
     */
    private ModuleManager mCameraLogHelper;

    /**
     * Minutes taken from the "timeout" intent extra on non-debug builds; a positive value marks a
     * timed session, which onDestroy closes by switching logging off and killing the camera
     * service.
     */
    private int mTimeOut = 0;
    /**
     * Created on the main thread, so the delayed timeout runnable posted through it runs on the
     * main thread; onDestroy removes it.
     */
    private Handler mHandler = new Handler();
    //file check
    private CheckReceiver mCheckReceiver = new CheckReceiver();
    /**
     * Cleared before each HAL or MIVI capture and again after its result, and set only by the
     * /dev/camlog observer, so true means the device file changed during that capture.
     */
    private boolean mFileModify = false;


    private EditText mTraceGroupEditText;
    private EditText mTraceConfigEditText;


    /**
     * Row wrappers, one per setting; each is built in onCreate, bound to a single handler and then
     * set from the current properties by init.
     */
    private CheckBoxItemView m3ADebugItemView;
    private CheckBoxItemView mAWBLogItemView;
    private CheckBoxItemView mAELogItemView;
    private SpinnerItemView<Integer> mOfflineLogItemView;
    private CheckBoxItemView mAlgoOfflineLogItemView;
    private CheckBoxItemView mDRQLogItemView;
    private CheckBoxItemView mAFLogItemView;
    private CheckBoxItemView mFullSweepItemView;
    private SpinnerItemView<Integer> mPDRawItemView;
    private CheckBoxItemView mRdiRAWItemView;
    private SeekItemView<Integer> mIFEItemView;
    private SpinnerItemView<Integer> mReadBackItemView;
    private SpinnerItemView<Integer> mReadBackTypeItemView;
    private DumpItemView mISPDumpItemView;
    private CheckBoxItemView mISPLogItemView;
    private CheckBoxItemView mAFDLogItemView;
    private CheckBoxItemView mSensorLogItemView;
    private CheckBoxItemView mALCItemView;
    private SpinnerItemView<Integer> mLogEnableItemView;
    private SpinnerItemView<Integer> mSATScreenInfoItemView;
    private SpinnerItemView<Integer> mSATLogEnableItemView;


    /**
     * Tables behind the spinners and dump list: keys are shown in order and the value at the same
     * index is what a handler writes and what init looks up with indexOf. mIFERange is a plain
     * list of seek levels.
     */
    private Pair<String, Integer> mOfflineLogRange;
    private Pair<String, Integer> mPDRawRange;
    private List<Integer> mIFERange;
    private Pair<String, Integer> mReadBackRange;
    private Pair<String, Integer> mReadBackTypeRange;
    private Pair<String, Integer> mISPDumpRange;
    private Pair<String, Integer> mLogEnableTypeRange;
    private Pair<String, Integer> mSATScreenInfoEnableTypeRange;
    private Pair<String, Integer> mSATLogEnableTypeRange;

    /**
     * Watches /dev/camlog for MODIFY events only while a HAL or MIVI check capture runs; onClick
     * starts it and onActivityResult stops it.
     */
    private FileObserver mDevCamlogFileObserver = new FileObserver(new File("/dev/camlog"), FileObserver.MODIFY) {

        @Override
        public void onEvent(int variable, @Nullable String s) {
            /* *
             * variable表明文件的操作类型
             * 具体操作类型：ACCESS、 MODIFY、ATTRIB、CLOSE_WRITE、
             * CLOSE_NOWRITE、OPEN、MOVED_FROM、MOVED_TO、CREATE、
             * DELETE、DELETE_SELF、MOVE_SELF
             * */
            Log.d(TAG, "** mDevCamlogFileObserver  MODIFY **  event=" + variable);
            // onEvent runs on the observer's own thread, while the flag is read on the main thread
            // in onActivityResult.
            mFileModify = true;
        }
    };

    /**
     * Private preferences remembering whether each check has ever passed; once a 1 is stored,
     * later results stay green even when the latest capture showed no logging activity.
     */
    private SharedPreferences mPreference = null;
    private final String PREFERENCE_NAME = "catchlog_camera";
    private final String APP_CHECK = "app_check";
    private final String HAL_CHECK = "hal_check";
    private final String MIVI_CHECK = "mivi_check";


    /*
        =====
        UI
        =====
     */
    public static class SpinnerItemView<V> {
        public Spinner spinner;

        /**
         * Looks up the label and spinner inside root, fills the spinner with keys and reports the
         * selected position, not its value, to the callback; each caller maps the position through
         * its own table. Programmatic setSelection changes, as in init, also reach onItemSelected.
         */
        public SpinnerItemView(String label,
                               Context context,
                               ViewGroup root,
                               List<String> keys,
                               SpinnerCallback callback) {
            TextView desView = root.findViewById(R.id.item_description);
            spinner = root.findViewById(R.id.phase_spinner);

            desView.setText(label);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner, keys);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    callback.onSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        @FunctionalInterface
        public interface SpinnerCallback {
            void onSelected(int position);
        }
    }

    public static class SeekItemView<T> {
        public SeekBar seekBar;
        public TextView valueText;
        public List<T> values;
        public SeekCallback<T> seekCallback;

        /**
         * setMax(values.size() - 1) makes each progress step an index into values; with the four
         * IFE levels the bar runs from 0 to 3. The change listener is handed this wrapper, which
         * carries both the values and the callback.
         */
        public SeekItemView(String label, ViewGroup root, List<T> values, SeekCallback<T> callback) {
            SeekBar mSeekbar = root.findViewById(R.id.seekBar);
            TextView desView = root.findViewById(R.id.item_description);
            TextView mValueText = root.findViewById(R.id.item_value);


            desView.setText(label);
            valueText = mValueText;

            this.values = values;
            this.seekCallback = callback;

            this.seekBar = mSeekbar;
            mSeekbar.setMax(values.size() - 1);

            if (this.seekBar != null) {
                this.seekBar.setOnSeekBarChangeListener(new SeekBarLevelListener(this));
            }
        }

        @FunctionalInterface
        public interface SeekCallback<T> {
            void onChanged(int position, T value);
        }
    }

    public static class CheckBoxItemView {
        public CompoundButton.OnCheckedChangeListener listener;
        public CheckBox checkBox;

        /**
         * The listener is attached straight to the checkbox, so any setChecked that changes the
         * state, including the ones in init, calls it.
         */
        public CheckBoxItemView(String label, ViewGroup root, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
            TextView mTextView = root.findViewById(R.id.item_description);
            CheckBox mCheckBox = root.findViewById(R.id.item_checkbox);


            mTextView.setText(label);

            this.listener = checkedChangeListener;
            this.checkBox = mCheckBox;

            if (this.checkBox != null) {
                this.checkBox.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    public static class DumpItemView {
        public List<CheckItemAdapter.CheckItem> items;
        public CheckItemAdapter.CheckItemListener listener;
        public RecyclerView recyclerView;

        /**
         * The adapter's listener forwards to this.listener at call time, so assigning a new
         * listener to the field later redirects item clicks. items is the same list the adapter
         * reads, which lets init change check marks in place and then notify the adapter.
         */
        public DumpItemView(String label,
                            Context context,
                            TextView v,
                            RecyclerView recyclerView,
                            CheckItemAdapter.CheckItemListener listener,
                            List<CheckItemAdapter.CheckItem> items) {
            v.setText(label);
            this.listener = listener;

            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(new CheckItemAdapter(items,
                    (position, isChecked) -> this.listener.onItemChecked(position, isChecked)));
            this.items = items;
            this.recyclerView = recyclerView;
        }

    }

    /**
     * Shows one checkbox row per CheckItem; a row writes its new state back into the item and
     * reports the row position to the listener.
     */
    public static class CheckItemAdapter extends RecyclerView.Adapter {
        public List<CheckItem> items;
        public CheckItemListener listener;

        /**
         * Mutable label/state pair that starts unchecked and is updated both by row clicks and by
         * init.
         */
        public static class CheckItem {
            public String label;
            public boolean checked;

            public CheckItem(String label) {
                this.label = label;
                this.checked = false;
            }
        }

        public static class CheckItemHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public CheckBox checkBox;

            public CheckItemHolder(@NonNull View itemView) {

                super(itemView);

                label = itemView.findViewById(R.id.dump_item_label);
                checkBox = itemView.findViewById(R.id.dump_item_checkbox);
            }
        }

        @FunctionalInterface
        public interface CheckItemListener {
            void onItemChecked(int position, boolean isChecked);
        }

        public CheckItemAdapter(List<CheckItem> items, CheckItemListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated without attaching it to parent, as RecyclerView adds it itself,
            // and wrapped in a holder.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View itemView = inflater.inflate(R.layout.item_dump_check, parent, false);

            return new CheckItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The lambda captures the position from this bind, stores the new state in the item
            // first and then reports position and state to the listener.
            CheckItemHolder viewHolder = (CheckItemHolder) holder;

            viewHolder.label.setText(items.get(position).label);
            viewHolder.checkBox.setChecked(items.get(position).checked);

            viewHolder.checkBox.setOnCheckedChangeListener((b, c) -> {
                items.get(position).checked = c;
                listener.onItemChecked(position, c);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /*
        =====
        handler methods
        =====
     */
    private void onOfflineSettingsClick(View v) {
        // Shows the offline settings dialog fragment under an empty tag.
        OfflineSettingFragment settingsFragment = new OfflineSettingFragment();
        FragmentManager fm = getSupportFragmentManager();

        settingsFragment.show(fm, "");
    }

    /**
     * Reads the log mask directly through SysPropAccess, treating a missing property as 0, then
     * sets or clears bit 0x8000000 through the properties module. The int literal 0xf7ffffff is
     * negative and sign-extends when widened to long, so clearing touches only that bit and keeps
     * the upper 32 bits; for example 0x18000000 becomes 0x10000000.
     */
    private void onAfLogChecked(CompoundButton view, boolean isChecked) {
        CameraLogProperties helper = mCameraLogHelper.getCameraLogProperties();
        long logMask;
        try {
            logMask = SysPropAccess.read("persist.vendor.camlog.logmask", long.class);
        } catch (ReadNullSysPropException e) {
            e.printStackTrace();
            logMask = 0;
        }

        if (isChecked) {
            helper.writeSysProp("persist.vendor.camlog.logmask", 0x8000000 | logMask);
        } else {
            helper.writeSysProp("persist.vendor.camlog.logmask", 0xf7ffffff & logMask);
        }
    }

    /**
     * Toggles the lowest tuning bit: tuning 0x62 becomes 0x63 when checked and returns to 0x62
     * when unchecked. A missing property reads as 0, so the first write holds only this bit.
     */
    private void onFullSweepChecked(CompoundButton view, boolean isChecked) {
        CameraLogProperties helper = mCameraLogHelper.getCameraLogProperties();
        int tuning;
        try {
            tuning = SysPropAccess.read("persist.vendor.camlog.tuning", int.class);
        } catch (ReadNullSysPropException e) {
            e.printStackTrace();
            tuning = 0;
        }

        if (isChecked) {
            helper.writeSysProp("persist.vendor.camlog.tuning", tuning | 1);
        } else {
            helper.writeSysProp("persist.vendor.camlog.tuning", tuning & ~1);
        }
    }

    /**
     * Writes the chosen phase into bits 4 to 7 of tuning. & binds tighter than |, so the
     * expression is (phase << 4) | (tuning & ~0xf0): PD+SAD (6) with tuning 0x13 gives 0x60 | 0x03
     * = 0x63. If the property cannot be read, the exception skips the write altogether.
     */
    private void onPdRawSelected(int selected) {
        CameraLogProperties helper = mCameraLogHelper.getCameraLogProperties();
        int phase = mPDRawRange.values.get(selected);

        try {
            helper.writeSysProp("persist.vendor.camlog.tuning",
                    phase << 4 | SysPropAccess.read("persist.vendor.camlog.tuning", int.class) & ~0xf0);
        } catch (ReadNullSysPropException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read-modify-write as the full sweep handler but on the 0x2 bit, leaving every other
     * tuning bit as it was.
     */
    private void onRdiRawChecked(CompoundButton view, boolean isChecked) {
        CameraLogProperties helper = mCameraLogHelper.getCameraLogProperties();
        int tuning;
        try {
            tuning = SysPropAccess.read("persist.vendor.camlog.tuning", int.class);
        } catch (ReadNullSysPropException e) {
            e.printStackTrace();
            tuning = 0;
        }

        if (isChecked) {
            helper.writeSysProp("persist.vendor.camlog.tuning", tuning | 2);
        } else {
            helper.writeSysProp("persist.vendor.camlog.tuning", tuning & ~2);
        }
    }

    /**
     * The level for the seek position goes into bits 2 and 3 of tuning: level 3 with tuning 0x63
     * gives 0xc | (0x63 & ~0xc) = 0x6f. It reads through the module with a default of 0, and any
     * failure only skips the write.
     */
    private void onIfeSeekChanged(int value, Integer level) {
        CameraLogProperties helper = mCameraLogHelper.getCameraLogProperties();
        int ifeLevel = level;

        try {
            helper.writeSysProp("persist.vendor.camlog.tuning",
                    ifeLevel << 2 | helper.readSysProp("persist.vendor.camlog.tuning", 0) & ~0xc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the table value for the chosen row; the ReadBack table maps Off, ReadBack and Dump to
     * 0, 1 and 2.
     */
    private void onReadBackChanged(int selected) {
        CamlogPropertyHandler helper = mCameraLogHelper.getPropertyHandler();
        int value = mReadBackRange.values.get(selected);

        helper.writeSysProp("persist.vendor.camlog.readback", value);
    }

    /**
     * The readback type values start at 1, so the first row, ISP_SNAPSHOT, writes 1 and each value
     * is its row index plus one.
     */
    private void onReadBackTypeSelected(int selected) {
        CamlogPropertyHandler helper = mCameraLogHelper.getPropertyHandler();
        int value = mReadBackTypeRange.values.get(selected);

        helper.writeSysProp("persist.vendor.camlog.readback.type", value);
    }

    /**
     * Takes the module at index 1 of the manager's list cast to CameraLogMaskProperties, so that
     * slot must hold that type or the cast throws ClassCastException. Bit 0x4000000 is toggled,
     * and the negative int mask sign-extends so clearing removes only that bit.
     */
    private void onAwbLogChecked(CompoundButton view, boolean isChecked) {
        SysPropModule helper = (CameraLogMaskProperties) mCameraLogHelper.modules.get(1);
        long logMask = helper.readSysProp("persist.vendor.camlog.logmask", 0L);

        helper.writeSysProp("persist.vendor.camlog.logmask",
                isChecked ? logMask | 0x4000000 : logMask & 0xfbffffff);
    }

    /**
     * Index 2 of modules must hold a CameraLogModule; bit 0x2000000 of the log mask is toggled the
     * same way as the AWB bit.
     */
    private void onAeLogChecked(CompoundButton view, boolean isChecked) {
        SysPropModule helper = (CameraLogModule) mCameraLogHelper.modules.get(2);
        long logMask = helper.readSysProp("persist.vendor.camlog.logmask", 0L);

        helper.writeSysProp("persist.vendor.camlog.logmask",
                isChecked ? logMask | 0x2000000 : logMask & 0xfdffffff);
    }

    /**
     * Toggles bit 0x40 of logswitch through the property handler, reading a missing value as 0.
     */
    private void on3ADebugChecked(CompoundButton view, boolean isChecked) {
        CamlogPropertyHandler helper = mCameraLogHelper.getPropertyHandler();
        int logSwitch = helper.readSysProp("persist.vendor.camlog.logswitch", 0);

        helper.writeSysProp("persist.vendor.camlog.logswitch",
                isChecked ? logSwitch | 0x40 : logSwitch & ~0x40);
    }

    /**
     * Replaces the low four bits of logswitch with the chosen value and keeps the rest: Qualcomm
     * (4) with logswitch 0x25 gives 4 | (0x25 & ~0xf) = 0x24. The 0x10, 0x20 and 0x40 bits used by
     * the neighbouring checkboxes survive.
     */
    private void onOfflineLogSelected(int selected) {
        CameraLogConfig helper = mCameraLogHelper.getLogModule();

        helper.writeSysProp("persist.vendor.camlog.logswitch",
                mOfflineLogRange.values.get(selected) | helper.readSysProp("persist.vendor.camlog.logswitch", 0) & ~0xf);
    }

    /**
     * Uses bit 0x10, just above the four offline log bits, so this box and the offline spinner
     * never overwrite each other.
     */
    private void onAlgoOfflineLogChecked(CompoundButton view, boolean isChecked) {
        CameraLogConfig helper = mCameraLogHelper.getLogModule();
        int logSwitch = helper.readSysProp("persist.vendor.camlog.logswitch", 0);

        helper.writeSysProp("persist.vendor.camlog.logswitch",
                isChecked ? logSwitch | 0x10 : logSwitch & ~0x10);
    }

    /**
     * Uses bit 0x20 of logswitch, apart from the offline value and the 0x10 and 0x40 flags.
     */
    private void onDrqLogChecked(CompoundButton view, boolean isChecked) {
        CameraLogConfig helper = mCameraLogHelper.getLogModule();
        int logSwitch = helper.readSysProp("persist.vendor.camlog.logswitch", 0);

        helper.writeSysProp("persist.vendor.camlog.logswitch",
                isChecked ? logSwitch | 0x20 : logSwitch & ~0x20);
    }

    /**
     * Toggles the 0x8 bit of the log mask through the source table config.
     */
    private void onIspLogChecked(CompoundButton view, boolean isChecked) {
        SourceTableConfig helper = mCameraLogHelper.getSourceTableConfig();
        long logMask = helper.readSysProp("persist.vendor.camlog.logmask", 0L);

        helper.writeSysProp("persist.vendor.camlog.logmask",
                isChecked ? logMask | 8 : logMask & ~8);
    }

    /**
     * which is the dump row position and picks a mask from the source table, so the table must
     * list its masks in the same order as the raw, meta, manual_input and register rows built in
     * onCreate. Checking ORs the mask into tuning; unchecking ANDs tuning with the mask's
     * complement.
     */
    private void onIspDumpChecked(int which, boolean isChecked) {
        SourceTableConfig config = mCameraLogHelper.getSourceTableConfig();
        int table_mask = config.getSourceTable().values.get(which);

        if (isChecked) {
            config.writeSysProp("persist.vendor.camlog.tuning",
                    table_mask | config.readSysProp("persist.vendor.camlog.tuning", 0));
        } else {
            config.writeSysProp("persist.vendor.camlog.tuning",
                    ~table_mask & config.readSysProp("persist.vendor.camlog.tuning", 0));
        }
    }

    /**
     * Index 6 of modules must hold a CameraLogMaskModule; this toggles the lowest bit of the log
     * mask.
     */
    private void onAfdLogChecked(CompoundButton view, boolean isChecked) {
        SysPropModule helper = (CameraLogMaskModule) mCameraLogHelper.modules.get(6);
        long logMask = helper.readSysProp("persist.vendor.camlog.logmask", 0L);

        helper.writeSysProp("persist.vendor.camlog.logmask",
                isChecked ? logMask | 1 : logMask & ~1);
    }

    /**
     * Index 7 of modules must hold a CameraLogMaskProps; this toggles the 0x2 bit of the log mask.
     */
    private void onSensorLogChecked(CompoundButton view, boolean isChecked) {
        SysPropModule helper = (CameraLogMaskProps) mCameraLogHelper.modules.get(7);
        long logMask = helper.readSysProp("persist.vendor.camlog.logmask", 0L);

        helper.writeSysProp("persist.vendor.camlog.logmask",
                isChecked ? logMask | 2 : logMask & ~2);
    }

    /**
     * Writes the whole property as 1 when checked and 0 when not, using the module at index 8;
     * init shows the box checked when the low bit is 1.
     */
    private void onAlgoControllerChecked(CompoundButton view, boolean isChecked) {
        CameraAlgoProperties helper = (CameraAlgoProperties) mCameraLogHelper.modules.get(8);

        int prop = isChecked ? 0x1 : 0x0;
        helper.writeSysProp("persist.vendor.camera.cloud.algocontroller.disable", prop);
    }

    /**
     * Passes the table value, not the row, to the last module: Default, On and Off map to 0, 2 and
     * 1, so choosing Off sends 1, the same value the timeout sends.
     */
    private void onLogEnableSelected(int selected) {
        mCameraLogHelper.getLastModule().setLogStatus(
                mLogEnableTypeRange.values.get(selected)
        );
    }

    /**
     * Only 1 (OFF) and 2 (ON) do anything; Default (0) matches no case and leaves the preview
     * debug state as it is. Exceptions from the module are printed and ignored.
     */
    private void onScreenInfoSelected(int selected) {
        CameraPreviewLogProperties helper = mCameraLogHelper.getPreviewLogProperties();
        int debugLevel = mSATScreenInfoEnableTypeRange.values.get(selected);

        try {
            switch (debugLevel) {
                case 1:
                    helper.setPreviewDebug(false);
                    break;
                case 2:
                    helper.setPreviewDebug(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSatLogEnableSelected(int selected) {
        // The selection is only read; no property is written for it
        mSATLogEnableTypeRange.values.get(selected);
    }

    /**
     * Any failure is logged and swallowed, so the caller goes on to open the camera even when the
     * flag was not written.
     */
    private void setPropForCheck(String key, String value) {
        try {
            SysPropAccess.write(key, value);
        } catch (Exception e) {
            Logger.error(TAG, "** setPropForCheck error **");
        }
    }

    /**
     * Sets every widget from the current properties after all listeners are attached, so a
     * checkbox turned on here calls its handler; for the mask and switch bits that
     * read-modify-write finds the bit already set and writes back the same value. Each row reads
     * its property afresh.
     */
    private void init() {
        mAFLogItemView.checkBox.setChecked(
                (mCameraLogHelper.getCameraLogProperties().readSysProp("persist.vendor.camlog.logmask", 0L) & 0x8000000) == 0x8000000
        );

        mFullSweepItemView.checkBox.setChecked(
                (mCameraLogHelper.getCameraLogProperties().readSysProp("persist.vendor.camlog.tuning", 0) & 1) == 1
        );

        mRdiRAWItemView.checkBox.setChecked(
                (mCameraLogHelper.getCameraLogProperties().readSysProp("persist.vendor.camlog.tuning", 0) & 2) == 2
        );

        // The PD raw phase is bits 4 to 7 of tuning; >> binds tighter than &, so tuning 0x63 gives
        // (0x63 >> 4) & 0xf = 6, the PD+SAD row. A missing property selects the row whose value is
        // 0.
        int pdRaw;
        try {
            pdRaw = SysPropAccess.read("persist.vendor.camlog.tuning", int.class) >> 4 & 0xf;
        } catch (ReadNullSysPropException e) {
            e.printStackTrace();
            pdRaw = 0;
        }
        mPDRawItemView.spinner.setSelection(mPDRawRange.values.indexOf(pdRaw));

        // The IFE level is bits 2 and 3: tuning 0x6f gives (0x6f & 0xc) >> 2 = 3, the last seek
        // step.
        int ifeLevel;
        try {
            ifeLevel = (SysPropAccess.read("persist.vendor.camlog.tuning", int.class) & 0xc) >> 2;
        } catch (ReadNullSysPropException e) {
            e.printStackTrace();
            ifeLevel = 0;
        }
        mIFEItemView.seekBar.setProgress(mIFERange.indexOf(ifeLevel));

        int readBack;
        try {
            readBack = SysPropAccess.read("persist.vendor.camlog.readback", int.class);
        } catch (ReadNullSysPropException e) {
            e.printStackTrace();
            readBack = 0;
        }
        mReadBackItemView.spinner.setSelection(mReadBackRange.values.indexOf(readBack));

        // A dump row counts as checked only when every bit of its mask is set in tuning. The item
        // changes in the list the adapter shares and only that row is rebound. The source table
        // must have no more entries than the four dump items, or items.get(i) throws.
        for (int i = 0; i < mISPDumpRange.values.size(); i++) {
            SourceTableConfig config = mCameraLogHelper.getSourceTableConfig();
            int table_mask = mISPDumpRange.values.get(i);
            boolean isChecked = (config.readSysProp("persist.vendor.camlog.tuning", 0) & table_mask) == table_mask;

            mISPDumpItemView.items.get(i).checked = isChecked;
            mISPDumpItemView.recyclerView.getAdapter().notifyItemRangeChanged(i, 1);
        }

        // logswitch flags are tested with != 0 and log mask flags with == mask; for single-bit
        // masks both tests give the same answer.
        m3ADebugItemView.checkBox.setChecked(
                (mCameraLogHelper.getPropertyHandler().readSysProp("persist.vendor.camlog.logswitch", 0) & 0x40) != 0
        );

        mAWBLogItemView.checkBox.setChecked(
                (((CameraLogMaskProperties) mCameraLogHelper.modules.get(1))
                        .readSysProp("persist.vendor.camlog.logmask", 0L) & 0x4000000) == 0x4000000
        );

        mAELogItemView.checkBox.setChecked(
                (((CameraLogModule) mCameraLogHelper.modules.get(2))
                        .readSysProp("persist.vendor.camlog.logmask", 0L) & 0x2000000) == 0x2000000
        );

        mOfflineLogItemView.spinner.setSelection(
                mOfflineLogRange.values.indexOf(
                        mCameraLogHelper.getLogModule().readSysProp("persist.vendor.camlog.logswitch", 0) & 0xf
                )
        );

        mAlgoOfflineLogItemView.checkBox.setChecked(
                (mCameraLogHelper.getLogModule().readSysProp("persist.vendor.camlog.logswitch", 0) & 0x10) != 0
        );

        mDRQLogItemView.checkBox.setChecked(
                (mCameraLogHelper.getLogModule().readSysProp("persist.vendor.camlog.logswitch", 0) & 0x20) != 0
        );

        mISPLogItemView.checkBox.setChecked(
                (mCameraLogHelper.getSourceTableConfig().readSysProp("persist.vendor.camlog.logmask", 0L) & 8) == 8
        );

        mSensorLogItemView.checkBox.setChecked(
                (((CameraLogMaskProps) mCameraLogHelper.modules.get(7))
                        .readSysProp("persist.vendor.camlog.logmask", 0L) & 2) == 2
        );

        mAFDLogItemView.checkBox.setChecked(
                (((CameraLogMaskModule) mCameraLogHelper.modules.get(6))
                        .readSysProp("persist.vendor.camlog.logmask", 0L) & 1) == 1
        );

        // The ALC box shows checked when the low bit of the disable property is 1, matching the 1
        // that onAlgoControllerChecked writes.
        mALCItemView.checkBox.setChecked(
                (((CameraAlgoProperties) mCameraLogHelper.modules.get(8))
                        .readSysProp("persist.vendor.camera.cloud.algocontroller.disable", 0) & 0x1) == 1
        );

        // Screen Info selects ON (value 2) only when all four preview properties read 1, and OFF
        // (value 1) otherwise; the Default row is never chosen here.
        CameraPreviewLogProperties previewLog = mCameraLogHelper.getPreviewLogProperties();
        mSATScreenInfoItemView.spinner.setSelection(mSATScreenInfoEnableTypeRange.values.indexOf(
                ((previewLog.readSysProp("camera.preview.enable.log", 0) == 1) &&
                        (previewLog.readSysProp("camera.preview.debug.debugInfo_view", 0) == 1) &&
                        (previewLog.readSysProp("camera.preview.debug.sat_info", 0) == 1) &&
                        (previewLog.readSysProp("persist.vendor.enable.sat.screeninfo", 0) == 1)) ? 2 : 1)
        );

        // SAT Log Enable always starts on its Default row, the one whose value is 0.
        mSATLogEnableItemView.spinner.setSelection(
                mSATLogEnableTypeRange.values.indexOf(0)
        );

        // An unset readback type reads as 1, which selects the first row, ISP_SNAPSHOT.
        mReadBackTypeItemView.spinner.setSelection(
                mReadBackTypeRange.values.indexOf(
                        mCameraLogHelper.getPropertyHandler().readSysProp("persist.vendor.camlog.readback.type", 1))
        );

        mLogEnableItemView.spinner.setSelection(
                mLogEnableTypeRange.values.indexOf(mCameraLogHelper.getLastModule().getLogEnableType())
        );

        // The status titles are formatted with fixed numbers; appCheckerStatus later rewrites the
        // system log label with the status it reads.
        mSystemLogStatus = findViewById(R.id.system_log_status);
        mSystemLogStatus.setText(String.format(getString(R.string.camera_log_status), 1));
        ((TextView) findViewById(R.id.logsystem_hal_status)).setText(String.format(getString(R.string.hal_check_log_status), 2));
        ((TextView) findViewById(R.id.logsystem_app_status)).setText(String.format(getString(R.string.app_check_log_status), 1));
        ((TextView) findViewById(R.id.logsystem_hal_miui_status)).setText(String.format(getString(R.string.mivi_check_log_status), 1));
    }

    /**
     * Each time the screen resumes, only the log enable spinner is set again from the last
     * module's current type; the other rows keep what init or the user set.
     */
    private void updateUIWhenResume() {
        mLogEnableItemView.spinner.setSelection(
                mLogEnableTypeRange.values.indexOf(mCameraLogHelper.getLastModule().getLogEnableType())
        );
    }

    /*
        ======================
            traceEnable 成员函数
        ======================
    */
    public void openFloatBall(View view) {
        // Does nothing while FloatService runs. Otherwise it locks both edit texts, keeps their
        // text in the static fields so a later onCreate shows it, and hands the same text to the
        // service as extras.
        if (!isServiceExisted()) {
            Intent intent = new Intent(this, FloatService.class);

            mTraceGroupEditText.setEnabled(false);
            mTraceGroupsEnable = mTraceGroupEditText.getText().toString();
            mTraceConfigEditText.setEnabled(false);
            mTraceSource = mTraceConfigEditText.getText().toString();

            intent.putExtra("traceGroupsEnable", mTraceGroupsEnable);
            intent.putExtra("mTraceSource", mTraceSource);
            startService(intent);
        }
    }

    public void stopFloatBall(View view) {
        // Runs only while the service exists; it unlocks the edit texts so new trace settings can
        // be typed and stops the service.
        if (isServiceExisted()) {
            Intent intent = new Intent(this, FloatService.class);

            mTraceGroupEditText.setEnabled(true);
            mTraceConfigEditText.setEnabled(true);
            stopService(intent);
        }
    }

    private boolean isServiceExisted() {
        // Scans up to 1000 running services for one whose process is the floatball process and
        // whose class is FloatService; both must match. A null ActivityManager counts as not
        // running.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // 获取已经开启的服务，最多获取1000个
        if (activityManager != null) {
            List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo info : list) {
                if ("com.alravio.catchlog:floatball".equals(info.process)) {
                    // 找到了对应的服务，返回true
                    if (FloatService.class.getName().equals(info.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        // 没有找到，返回false
        return false;
    }


    /*
        =====
        activity overrides
        =====
     */
    private void appCheckCapture(int requestCode) {
        // Opens the standard image capture action with a log_system_check extra and waits for its
        // result under requestCode, which onActivityResult uses to choose the status row.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("log_system_check", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads vendor.camera.sensor.logsystem with -1 as the default, so a missing property shows
     * red. Only the value 1 shows green, and the label gets the raw number after its title; an
     * exception leaves status at 0.
     */
    private void appCheckerStatus() {
        int status = 0;
        if (!TextUtils.isEmpty("vendor.camera.sensor.logsystem")) {
            try {
                status = SystemProperties.getInt("vendor.camera.sensor.logsystem", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ImageView appcheck = findViewById(R.id.system_log_result);
        if (status != 1) {
            appcheck.setBackgroundColor(getResources().getColor(R.color.red));
        } else {
            appcheck.setBackgroundColor(getResources().getColor(R.color.green));
        }
        String appcheckStats = String.format(getResources().getString(R.string.camera_log_status), 1) + " : " + status;

        mSystemLogStatus.setText(appcheckStats);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug(TAG, "onActivityResult  requestCode=" + requestCode + "; resultCode=" + resultCode);
        // OK and CANCELED both count as a finished capture, so backing out of the camera is still
        // judged; any other result code leaves every status row as it was.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            ImageView check_result = null;
            switch (requestCode) {
                // HAL and MIVI pass when /dev/camlog changed during the capture or a pass is
                // already stored, and a pass is then stored. Both stop the observer, clear the
                // flag and reset their check property.
                case HAL_REQUEST_CODE:
                    Logger.debug(TAG, "HAL_REQUEST_CODE ");
                    check_result = findViewById(R.id.logsystem_hal_result);
                    int hal_check = mPreference.getInt(HAL_CHECK, 0);
                    if (mFileModify || hal_check == 1) {
                        check_result.setBackgroundColor(getResources().getColor(R.color.green));
                        mPreference.edit().putInt(HAL_CHECK, 1).apply();
                    } else {
                        check_result.setBackgroundColor(getResources().getColor(R.color.red));
                    }
                    mDevCamlogFileObserver.stopWatching();
                    mFileModify = false;
                    setPropForCheck(HAL_CHECK_KEY, "0");
                    break;
                case MIVI_REQUEST_CODE:
                    Logger.debug(TAG, "MIVI_REQUEST_CODE");
                    int MIVI_check = mPreference.getInt(MIVI_CHECK, 0);
                    check_result = findViewById(R.id.logsystem_hal_miui_result);
                    if (mFileModify || MIVI_check == 1) {
                        check_result.setBackgroundColor(getResources().getColor(R.color.green));
                        mPreference.edit().putInt(MIVI_CHECK, 1).apply();
                    } else {
                        check_result.setBackgroundColor(getResources().getColor(R.color.red));
                    }
                    mDevCamlogFileObserver.stopWatching();
                    mFileModify = false;
                    setPropForCheck(MIVI_CHECK_KEY, "0");
                    break;
                case APP_REQUEST_CODE:
                // Unknown request codes are judged as the app check. It passes when CheckReceiver
                // has seen the camera's broadcast or a pass is stored, and the file observer plays
                // no part.
                default:
                    check_result = findViewById(R.id.logsystem_app_result);
                    int app_check = mPreference.getInt(APP_CHECK, 0);
                    if (mAppImport || app_check == 1) {
                        check_result.setBackgroundColor(getResources().getColor(R.color.green));
                        mPreference.edit().putInt(APP_CHECK, 1).apply();
                    } else {
                        check_result.setBackgroundColor(getResources().getColor(R.color.red));
                    }
                    setPropForCheck(APP_CHECK_KEY, "0");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        String[] fileNames;

        switch (v.getId()) {
            case R.id.export_bt:
                Log.d(TAG, "** export_bt click event **");

                // Each export goes to a new directory named camlog_ plus a timestamp in the
                // manager's format under the public external storage root, while the toast names
                // only the shared parent. BackgroundTask gets the manager, that path and the
                // wildcard patterns and runs on the manager's executor.
                String timeStamp = LocalDateTime.now().format(mCameraLogHelper.timeFormatter);
                fileNames = new String[]{"/data/vendor/camera/*RAW*", "/data/vendor/camera/Camx_OfflineLog*",
                        "/data/vendor/camera/*.raw", "/data/vendor/camera/ReadBack_index*",
                        "/data/vendor/camera/fixAECData*", "/data/vendor/camera/fixAWBData*",
                        "/data/vendor/camera/fixhdrData.bin", "/data/vendor/camera/fixLSC*",
                        "/data/vendor/camera/fixAnchorData*", "/data/vendor/camera/offlinelog",
                        "/data/local/traces/*.perfetto-trace", "/data/vendor/camera/*.xml"};
                String path = Environment.getExternalStoragePublicDirectory("")
                        + "/MIUI/camsys/camlog_"
                        + timeStamp;
                mCameraLogHelper.executor.execute(new BackgroundTask(mCameraLogHelper, path, fileNames));
                Toast.makeText(this, String.format(getString(R.string.export_toast), "/sdcard/MIUI/camsys/camlog"), Toast.LENGTH_SHORT).show();
                break;
            case R.id.clean_bt:
                Log.d(TAG, "** clean_bt click event **");
                // Clearing is queued as a CameraCodeTask on the same executor that runs exports.
                mCameraLogHelper.executor.execute(CameraCodeTask.CLEAR_CAMERA_RAW);
                Toast.makeText(this, R.string.clean_toast, Toast.LENGTH_SHORT).show();
                break;
            case R.id.check_dump_bt_app:
                // The app check sets its flag, shows the current sensor logging status and then
                // opens the camera.
                setPropForCheck(APP_CHECK_KEY, "1");
                appCheckerStatus();
                appCheckCapture(APP_REQUEST_CODE);
                break;
            case R.id.check_dump_bt_miui:
                // For MIVI, and for HAL below, the flag is cleared and the /dev/camlog watch
                // started before the camera opens, so only changes made during this capture count.
                setPropForCheck(MIVI_CHECK_KEY, "1");
                mFileModify = false;
                mDevCamlogFileObserver.startWatching();
                appCheckCapture(MIVI_REQUEST_CODE);
                break;
            case R.id.check_dump_bt_hal:
                setPropForCheck(HAL_CHECK_KEY, "1");
                mFileModify = false;
                mDevCamlogFileObserver.startWatching();
                appCheckCapture(HAL_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "** onCreate event **");
        this.setContentView(R.layout.activity_cam_dump_log);


        // Each table below is created only when its field on the singleton's module is still null
        // and is reused after that, so every instance of this screen sees the same lists.
        mCameraLogHelper = ModuleManager.getInstance();

        CameraLogConfig offlineConfig = mCameraLogHelper.getLogModule();

        if (offlineConfig.cache == null) {
            // The offline values 0, 2, 4 and 8 all fit in the low four logswitch bits that
            // onOfflineLogSelected replaces.
            List<String> keys = Arrays.asList("Off", "XM", "Qualcomm", "Android");
            List<Integer> values = Arrays.asList(0, 2, 4, 8);
            offlineConfig.cache = new Pair<>(keys, values);
        }

        mOfflineLogRange = offlineConfig.cache;

        CameraLogProperties pdRawConfig = mCameraLogHelper.getCameraLogProperties();

        if (pdRawConfig.propertyValues == null) {
            // Every PD raw value fits in four bits, so shifting it left by 4 stays inside bits 4
            // to 7 of tuning.
            List<String> keys = Arrays.asList("Off", "PD", "PD+LCR", "PD+SAD", "PD+HW");
            List<Integer> values = Arrays.asList(0, 2, 4, 6, 8);
            pdRawConfig.propertyValues = new Pair<>(keys, values);
        }

        mPDRawRange = pdRawConfig.propertyValues;

        // Levels 0 to 3 fit the two tuning bits at positions 2 and 3 that onIfeSeekChanged writes.
        mIFERange = Arrays.asList(0, 1, 2, 3);

        CamlogPropertyHandler readbackPropConfig = mCameraLogHelper.getPropertyHandler();
        if (readbackPropConfig.logSwitchTable == null) {
            List<String> keys = Arrays.asList("Off", "ReadBack", "Dump");

            List<Integer> values = Arrays.asList(0, 1, 2);

            readbackPropConfig.logSwitchTable = new Pair<>(keys, values);
        }

        mReadBackRange = readbackPropConfig.logSwitchTable;

        SourceTableConfig dumpConfig = mCameraLogHelper.getSourceTableConfig();
        // The dump table is taken from the config as it is; its values are the masks used by
        // onIspDumpChecked and init.
        mISPDumpRange = dumpConfig.getSourceTable();

        CamlogPropertyHandler readbackTypeConfig = mCameraLogHelper.getPropertyHandler();
        if (readbackTypeConfig.readbackTable == null) {
            List<String> keys = Arrays.asList("ISP_SNAPSHOT", "AWB_TUNING", "AEC_TUNING");
            List<Integer> values = Arrays.asList(1, 2, 3);
            readbackTypeConfig.readbackTable = new Pair<>(keys, values);
        }

        mReadBackTypeRange = readbackTypeConfig.readbackTable;

        CameraLogMaskConfig enableLogConfig = mCameraLogHelper.getLastModule();
        if (enableLogConfig.keyValue == null) {
            // Key order is the spinner order; value 1 sits under Off, the value the timeout and
            // onDestroy also write.
            List<String> keys = Arrays.asList("Default", "On", "Off");
            List<Integer> values = Arrays.asList(0, 2, 1);
            enableLogConfig.keyValue = new Pair<>(keys, values);
        }

        mLogEnableTypeRange = enableLogConfig.keyValue;

        CameraPreviewLogProperties previewLogConfig = mCameraLogHelper.getPreviewLogProperties();
        // Screen Info and SAT Log Enable use identical keys and values but are kept in separate
        // fields of the preview module.
        if (previewLogConfig.previewLogProperties == null) {
            List<String> keys = Arrays.asList("Default", "OFF", "ON");
            List<Integer> values = Arrays.asList(0, 1, 2);
            previewLogConfig.previewLogProperties = new Pair<>(keys, values);
        }

        mSATScreenInfoEnableTypeRange = previewLogConfig.previewLogProperties;

        CameraPreviewLogProperties satLogConfig = mCameraLogHelper.getPreviewLogProperties();
        if (satLogConfig.satProperties == null) {
            List<String> keys = Arrays.asList("Default", "OFF", "ON");
            List<Integer> values = Arrays.asList(0, 1, 2);
            satLogConfig.satProperties = new Pair<>(keys, values);
        }

        mSATLogEnableTypeRange = satLogConfig.satProperties;

        mPreference = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);

        Button bt = findViewById(R.id.clean_bt);
        bt.setOnClickListener(this);

        bt = findViewById(R.id.export_bt);
        bt.setOnClickListener(this);

        bt = findViewById(R.id.check_dump_bt_app);
        bt.setOnClickListener(this);

        bt = findViewById(R.id.check_dump_bt_hal);
        bt.setOnClickListener(this);

        bt = findViewById(R.id.check_dump_bt_miui);
        bt.setOnClickListener(this);

        ViewGroup root;
        //基础调试
        //3A_DEBUG
        root = findViewById(R.id.basic_3a_debug);
        // Each row helper looks up its widgets inside root, so every included layout must contain
        // the ids the helper expects.
        m3ADebugItemView = new CheckBoxItemView("3A_DEBUG", root, this::on3ADebugChecked);
        //OFFLINE_LOG
        root = findViewById(R.id.basic_offline_log);
        mOfflineLogItemView = new SpinnerItemView<>("OFFLINE_LOG",
                this,
                root,
                mOfflineLogRange.keys,
                this::onOfflineLogSelected);
        //ALGO_OFFLINE_LOG
        root = findViewById(R.id.basic_algo_offline_log);
        mAlgoOfflineLogItemView = new CheckBoxItemView("ALGO_OFFLINE_LOG", root, this::onAlgoOfflineLogChecked);
        //DRQ_LOG
        root = findViewById(R.id.basic_drq_log);
        mDRQLogItemView = new CheckBoxItemView("DRQ_LOG", root, this::onDrqLogChecked);
        //OFFLINE_SETTINGS
        Button bt_offline_settings = findViewById(R.id.basic_offline_log_settings);
        bt_offline_settings.setOnClickListener(this::onOfflineSettingsClick);

        //log调试
        //AF_LOG
        root = findViewById(R.id.log_af_log);
        mAFLogItemView = new CheckBoxItemView("AF_LOG", root, this::onAfLogChecked);
        // FULL_SWEEP
        root = findViewById(R.id.log_full_sweep);
        mFullSweepItemView = new CheckBoxItemView("FULL_SWEEP", root, this::onFullSweepChecked);
        //PDRAW
        root = findViewById(R.id.log_pdraw);
        mPDRawItemView = new SpinnerItemView<>("PDRAW",
                this,
                root,
                mPDRawRange.keys,
                this::onPdRawSelected);
        // RDIRAW
        root = findViewById(R.id.log_rdiraw);
        mRdiRAWItemView = new CheckBoxItemView("RDIRAW", root, this::onRdiRawChecked);
        //IFENO
        root = findViewById(R.id.log_ifeno);
        mIFEItemView = new SeekItemView<>("IFENO", root, mIFERange, this::onIfeSeekChanged);
        //ReadBack
        root = findViewById(R.id.log_readback);
        mReadBackItemView = new SpinnerItemView<>("ReadBack",
                this,
                root,
                mReadBackRange.keys,
                this::onReadBackChanged);
        //ReadBackType
        root = findViewById(R.id.log_readback_type);
        mReadBackTypeItemView = new SpinnerItemView<>("ReadBackType",
                this,
                root,
                mReadBackTypeRange.keys,
                this::onReadBackTypeSelected);
        //AWB_LOG
        root = findViewById(R.id.log_awb_log);
        mAWBLogItemView = new CheckBoxItemView("AWB_LOG", root, this::onAwbLogChecked);
        //AE_LOG
        root = findViewById(R.id.log_ae_log);
        mAELogItemView = new CheckBoxItemView("AE_LOG", root, this::onAeLogChecked);
        //ISP_DUMP
        View dumpRoot = findViewById(R.id.log_dump);
        RecyclerView dumpRecyclerView = dumpRoot.findViewById(R.id.dumpList);
        TextView descriptionView = dumpRoot.findViewById(R.id.item_description);
        CheckItemAdapter.CheckItemListener listener = this::onIspDumpChecked;

        // Labels for the dump rows; their order must match the masks in the source table because
        // one row position indexes both.
        List<String> dump_keys = Arrays.asList("raw", "meta", "manual_input", "register");
        ArrayList<CheckItemAdapter.CheckItem> dump_items = new ArrayList<>();

        for (Object key : dump_keys) {
            if (key != null) {
                dump_items.add(new CheckItemAdapter.CheckItem(key.toString()));
            }
        }

        mISPDumpItemView = new DumpItemView("ISP_DUMP",
                this,
                descriptionView,
                dumpRecyclerView,
                listener,
                dump_items);
        // ISP_LOG
        root = findViewById(R.id.log_isp_log);
        mISPLogItemView = new CheckBoxItemView("ISP_LOG", root, this::onIspLogChecked);
        // AFD_LOG
        root = findViewById(R.id.log_afd_log);
        mAFDLogItemView = new CheckBoxItemView("AFD_LOG", root, this::onAfdLogChecked);
        //SENSOR_LOG
        root = findViewById(R.id.log_sensor);
        mSensorLogItemView = new CheckBoxItemView("SENSOR_LOG", root, this::onSensorLogChecked);

        //算法调试
        //ALC
        root = findViewById(R.id.algo_alc);
        mALCItemView = new CheckBoxItemView("ALC", root, this::onAlgoControllerChecked);

        //基础组件
        //Log Enable
        root = findViewById(R.id.module_log_enable);
        mLogEnableItemView = new SpinnerItemView<>("Log Enable",
                this,
                root,
                mLogEnableTypeRange.keys,
                this::onLogEnableSelected);
        //Screen Info
        root = findViewById(R.id.sat_screen_info);
        mSATScreenInfoItemView = new SpinnerItemView<>("Screen Info",
                this,
                root,
                mSATScreenInfoEnableTypeRange.keys,
                this::onScreenInfoSelected);
        //SAT Log Enable
        root = findViewById(R.id.sat_log_enable);
        mSATLogEnableItemView = new SpinnerItemView<>("SAT Log Enable",
                this,
                root,
                mSATLogEnableTypeRange.keys,
                this::onSatLogEnableSelected);
        //traceenable code
        mTraceGroupEditText = findViewById(R.id.tracegroupsedittxt);
        mTraceConfigEditText = findViewById(R.id.tracesourceedittxt);
        final Button traceButton = findViewById(R.id.trace);
        //判断浮窗是否启动，若启动代表功能正在进行，若未启动提醒启动
        if (!isServiceExisted()) {
            // clickflag mirrors whether the service runs: 0 makes the next press open it and 1
            // makes it close it.
            clickflag = 0;
            mTraceGroupEditText.setText(mTraceGroupsEnable);
            mTraceGroupEditText.setEnabled(true);
            mTraceConfigEditText.setText(mTraceSource);
            mTraceConfigEditText.setEnabled(true);
            traceButton.setText("OPEN FLOAT BALL");
        } else {
            clickflag = 1;
            mTraceGroupEditText.setText(mTraceGroupsEnable);
            mTraceGroupEditText.setEnabled(false);
            mTraceConfigEditText.setText(mTraceSource);
            mTraceConfigEditText.setEnabled(false);
            traceButton.setText("CLOSE FLOAT BALL");
        }

        traceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The modulo brings clickflag back to 0 or 1 before the test and the increment
                    // flips it for the next press; for example 1 stops the service and becomes 2,
                    // and on the next press 2 % 2 = 0 opens it again.
                    clickflag %= 2;
                    if (clickflag == 0) {
                        openFloatBall(view);
                        traceButton.setText("CLOSE FLOAT BALL");
                    } else {
                        stopFloatBall(view);
                        traceButton.setText("OPEN FLOAT BALL");
                    }
                    clickflag++;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        });

        //init
        init();
        // Only on non-debug builds, a positive timeout schedules logging off after that many
        // minutes: a timeout of 10 gives 10 * 60 * 1000 = 600000 ms.
        if (!SysPropAccess.isDebugBuild()) {
            mTimeOut = getIntent().getIntExtra("timeout", 0);
            if (mTimeOut > 0) {
                Log.d(TAG, " ready to OFF LogEnable " + 10 + "min later");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, " Handler postDelayed 10min to OFF LogEnable");
                        // Writes 1, the Off value of the log enable table, and closes the screen;
                        // onDestroy then kills the camera service because mTimeOut is still
                        // positive.
                        mCameraLogHelper.getLastModule().setLogStatus(1);
                        finish();
                    }
                }, mTimeOut * 60 * 1000);
            }
        }
        // Apps targeting Android 14 (UPSIDE_DOWN_CAKE) or later must say whether a runtime
        // receiver is exported; it is exported so the check broadcast from another app can arrive.
        final IntentFilter filter = new IntentFilter("com.android.camera.logsystem.check");
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mCheckReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mCheckReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(mCheckReceiver);
        // A timeout still pending goes with the screen, which ends the timed session below.
        mHandler.removeCallbacksAndMessages(null);
        // A timed session ends with logging off and the camera service killed, whether the timeout
        // fired or the screen closed earlier.
        if (mTimeOut > 0 && !SysPropAccess.isDebugBuild()) {
            mCameraLogHelper.getLastModule().setLogStatus(1);
            mCameraLogHelper.killCameraService(getApplicationContext());
        }
        super.onDestroy();
        Log.d(TAG, "** onDestroy event **");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "** onResume event **");
        // Only the log enable row is refreshed here; see updateUIWhenResume.
        updateUIWhenResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every module is started each time the screen becomes visible, matched by the stop loop
        // in onStop.
        for (TouchStateController controller : mCameraLogHelper.modules) {
            controller.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ModuleManager helper = mCameraLogHelper;

        // If any module is enabled the camera service is killed once, the break keeping it to one
        // kill; afterwards every module is stopped whether or not a kill happened.
        for (TouchStateController controller : helper.modules) {
            if (controller.isEnabled()) {
                helper.killCameraService(this);
                break;
            }
        }

        for (TouchStateController controller : helper.modules) {
            controller.stop();
        }
    }

    /**
     * Static so it holds no activity reference, and it records the result only in the static
     * mAppImport. It reacts only to the check action whose packagesource extra is
     * com.android.camera; missing extras count as no source, and nothing here sets the flag back
     * to false.
     */
    public static class CheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug(TAG, "onReceive");
            final String action = intent.getAction();
            if ("com.android.camera.logsystem.check".equals(action)) {
                final Bundle mBundle = intent.getExtras();
                final String packagesource = mBundle != null ? mBundle.getString("packagesource") : null;
                if ("com.android.camera".equals(packagesource)) {
                    Logger.debug(TAG, "onReceive and check already");
                    mAppImport = true;
                }
            }
        }
    }
}
