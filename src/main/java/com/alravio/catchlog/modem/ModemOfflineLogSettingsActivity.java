/*
 * Offline log settings screen that restores three log-source switches, a QCRIL checkbox and a
 * storage choice from shared preferences, pushes each into the LogServiceInit singleton, and keeps
 * preferences and service in step as the user changes them. On create it first initialises the
 * service. On a device whose ro.hardware is "qcom" it then builds the QCRIL hook agent through
 * reflection, caching the pieces in QcRilHookLoader's static fields, and only after that builds
 * the view. The back key hands the three switch states to the caller as the activity result.
 */
package com.alravio.catchlog.modem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.lang.reflect.Proxy;

import unnamed.LogServiceInit;
import unnamed.Logger;
import unnamed.ModemPrefs;
import unnamed.QcRilHook;
import unnamed.QcRilHookCallback;
import unnamed.QcRilHookLoader;
import unnamed.SettingClickListener;
import unnamed.SysPropAccess;

public class ModemOfflineLogSettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModemOfflineLogSettingsActivity";
    private CommonToolbar mLogSettingCt;
    private RelativeLayout mSettingMobileRl;
    private Switch mSettingMobileSw;
    private RelativeLayout mSettingModemRl;
    private Switch mSettingModemSw;
    private RelativeLayout mSettingNetworkRl;
    private Switch mSettingNetworkSw;
    private CheckBox mSettingCaptureCb;
    private RelativeLayout mSettingCaptureRl;
    private CheckBox mSettingQcrilCb;
    private RelativeLayout mSettingQcrilRl;
    private RadioGroup mSettingPathRg;
    private RadioButton mSettingDataRb;
    private RadioButton mSettingSdcardRb;
    /**
     * Holds whichever of the two sdcard radio buttons is not in use; initView hides it.
     */
    private RadioButton mSettingSdcardRbDisable;
    private Button mTrainModeBtn;
    /**
     * These three flags mirror the switches and are the values onBackPressed returns to the
     * caller.
     */
    private boolean mMobileState;
    private boolean mModemState;
    private boolean mNetworkState;
    private boolean mBootLogState;
    private boolean mQcrilState;
    /**
     * Value 0 selects data storage and 1 the sdcard; initView ignores any other stored value.
     */
    private int mLogStorage;

    public ModemOfflineLogSettingsActivity() {
    }

    @Override
    public String getClassName() {
        return "ModemOfflineLogSettingsActivity";
    }

    @Override
    public boolean isNoTitle() {
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_modem_offline_log_settings);
        Log.d(TAG, "** onCreate **");
        // Runs before initView, which pushes the stored settings into this same singleton.
        LogServiceInit.Holder.INSTANCE.init();
        // Set up the QCRIL hook agent via reflection on Qualcomm platforms
        Logger.log("Y2", "InitQCRilHook, context = " + this);
        // The loader fields are static, so the application context is kept, not an activity,
        // and later instances reuse it.
        if (QcRilHookLoader.mContext == null) {
            QcRilHookLoader.mContext = getApplicationContext();
            Logger.log("Y2", "init mContext = " + QcRilHookLoader.mContext);
        }
        // Reads the hardware property with "unknown" as the fallback. Only an exact "qcom" builds
        // the hook; every other value just logs and goes on to initView.
        if (!SysPropAccess.get("ro.hardware", "unknown").equals("qcom")) {
            Logger.log("Y2", "Unknown platform.");
        } else {
            // Each of the three cached pieces is filled only while it is null, so after a
            // successful first run later instances reuse them.
            if (QcRilHookLoader.mQcRilHookClass == null) {
                try {
                    QcRilHookLoader.mQcRilHookClass = QcRilHook.class;
                } catch (Exception e) {
                    Logger.log("Y2", "load mQcRilHookClass failed, error:" + e.toString());
                }
                Logger.log("Y2", "init mQcRilHookClass = " + QcRilHookLoader.mQcRilHookClass);
            }
            if (QcRilHookLoader.mQcRilHookCallbackClass == null) {
                try {
                    QcRilHookLoader.mQcRilHookCallbackClass = QcRilHookCallback.class;
                } catch (Exception e) {
                    Logger.log("Y2", "load mQcRilHookCallbackClass failed, error:" + e.toString());
                }
                Logger.log("Y2", "init mQcRilHookCallbackClass = " + QcRilHookLoader.mQcRilHookCallbackClass);
            }
            if (QcRilHookLoader.mQcRilHookCallbackObj == null) {
                try {
                    // Builds a dynamic proxy that implements the callback interface and routes
                    // every call on it to CallbackHandler. If the callback class is still null,
                    // newProxyInstance throws, and the catch turns that into a log line.
                    QcRilHookLoader.mQcRilHookCallbackObj = Proxy.newProxyInstance(QcRilHookLoader.class.getClassLoader(),
                            new Class[]{QcRilHookLoader.mQcRilHookCallbackClass}, new QcRilHookLoader.CallbackHandler());
                } catch (Exception e) {
                    Logger.log("Y2", "load mQcRilHookCallbackObj failed, error:" + e.toString());
                }
            }
            // Unlike the cached pieces, the agent is rebuilt on every create. It uses the
            // constructor that takes a Context and the callback interface, passing this activity
            // and the proxy. A null class makes getConstructor throw, which is caught and logged.
            try {
                QcRilHookLoader.mHookAgent = QcRilHookLoader.mQcRilHookClass
                        .getConstructor(Context.class, QcRilHookLoader.mQcRilHookCallbackClass)
                        .newInstance(this, QcRilHookLoader.mQcRilHookCallbackObj);
            } catch (Exception e) {
                Logger.log("Y2", "load MtbHookAgent failed, error:" + e.toString());
            }
        }
        this.initView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "** onDestroy **");
    }

    private void initView() {
        // Reads five settings from the "modem_name" preferences. The three switches default to on,
        // QCRIL to off, and storage to 1, the sdcard.
        this.mMobileState = this.getSharedPreferences("modem_name", MODE_PRIVATE).getBoolean("mobileState", true);
        this.mModemState = this.getSharedPreferences("modem_name", MODE_PRIVATE).getBoolean("modemState", true);
        this.mNetworkState = this.getSharedPreferences("modem_name", MODE_PRIVATE).getBoolean("networkState", true);
        this.mQcrilState = this.getSharedPreferences("modem_name", MODE_PRIVATE).getBoolean("qcrilState", false);
        this.mLogStorage = this.getSharedPreferences("modem_name", MODE_PRIVATE).getInt("storageState", 1);
        this.mLogSettingCt = this.findViewById(R.id.log_setting_toolbar);
        this.mSettingMobileRl = this.findViewById(R.id.setting_mobile_rl);
        this.mSettingMobileSw = this.findViewById(R.id.setting_mobile_sw);
        this.mSettingModemRl = this.findViewById(R.id.setting_modem_rl);
        this.mSettingModemSw = this.findViewById(R.id.setting_modem_sw);
        this.mSettingNetworkRl = this.findViewById(R.id.setting_network_rl);
        this.mSettingNetworkSw = this.findViewById(R.id.setting_network_sw);
        this.mSettingQcrilRl = this.findViewById(R.id.setting_qcril_rl);
        this.mSettingQcrilCb = this.findViewById(R.id.setting_qcril_cb);
        this.mSettingPathRg = this.findViewById(R.id.setting_path_rg);
        this.mSettingDataRb = this.findViewById(R.id.setting_data_rb);
        // When persist.logd.diag.newlocation is exactly "1", the new-location button serves as the
        // sdcard choice; in every other case, including an unset property, the older button does.
        // Either way the unused button is hidden, so only one sdcard option shows.
        if ("1".equals(SystemProperties.get("persist.logd.diag.newlocation", ""))) {
            this.mSettingSdcardRb = this.findViewById(R.id.setting_sdcard_new_rb);
            this.mSettingSdcardRbDisable = this.findViewById(R.id.setting_sdcard_rb);
            this.mSettingSdcardRbDisable.setVisibility(View.GONE);
        } else {
            this.mSettingSdcardRb = this.findViewById(R.id.setting_sdcard_rb);
            this.mSettingSdcardRbDisable = this.findViewById(R.id.setting_sdcard_new_rb);
            this.mSettingSdcardRbDisable.setVisibility(View.GONE);
        }

        this.mTrainModeBtn = this.findViewById(R.id.train_mode_btn);
        this.mTrainModeBtn.setOnClickListener(this);
        // Each row gets its own listener carrying an index, 0 to 3 in row order.
        this.mSettingMobileRl.setOnClickListener(new SettingClickListener(this, 0));
        this.mSettingModemRl.setOnClickListener(new SettingClickListener(this, 1));
        this.mSettingNetworkRl.setOnClickListener(new SettingClickListener(this, 2));
        this.mSettingQcrilRl.setOnClickListener(new SettingClickListener(this, 3));
        this.mLogSettingCt.setLeftText("设置");
        this.mLogSettingCt.setOptionMenuVisible(false);
        // Initial states are applied before any change listener is attached further down, so these
        // setChecked calls do not trigger a second save to preferences.
        this.mSettingMobileSw.setChecked(this.mMobileState);
        LogServiceInit.Holder.INSTANCE.setMobileEnabled(this.mMobileState);
        this.mSettingModemSw.setChecked(this.mModemState);
        LogServiceInit.Holder.INSTANCE.setModemEnabled(this.mModemState);
        this.mSettingNetworkSw.setChecked(this.mNetworkState);
        LogServiceInit.Holder.INSTANCE.setNetworkEnabled(this.mNetworkState);
        LogServiceInit service = LogServiceInit.Holder.INSTANCE;
        Logger.log(service.tag, "bootLogFetchChecked:checkfalse");
        // Boot logging is switched off every time the view is built, whatever was stored: the
        // bootup property gets an empty value and the service config flag is cleared. If the
        // property write throws, the exception is printed and the config flag is left unchanged.
        try {
            SystemProperties.set("persist.logd.diag.bootup", "");
            service.config.bootLogEnabled = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mSettingQcrilCb.setChecked(this.mQcrilState);
        LogServiceInit.Holder.INSTANCE.setQcrilEnabled(this.mQcrilState);
        // A stored value other than 0 or 1 leaves both radio buttons unchecked and selects no
        // storage in the service.
        if (this.mLogStorage == 0) {
            this.mSettingDataRb.setChecked(true);
            LogServiceInit.Holder.INSTANCE.selectDataStorage();
        } else if (this.mLogStorage == 1) {
            this.mSettingSdcardRb.setChecked(true);
            LogServiceInit.Holder.INSTANCE.selectSdcardStorage();
        }

        // From here on, each control change updates its field, saves it through ModemPrefs, and
        // then pushes it to the service, in that order.
        this.mSettingQcrilCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: " + isChecked);
                ModemOfflineLogSettingsActivity.this.mQcrilState = isChecked;
                ModemPrefs.saveBoolean(ModemOfflineLogSettingsActivity.this, "qcrilState", isChecked);
                LogServiceInit.Holder.INSTANCE.setQcrilEnabled(isChecked);
            }
        });
        this.mSettingMobileSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                ModemOfflineLogSettingsActivity.this.mMobileState = isChecked;
                Log.d(TAG, "mMobileState:" + ModemOfflineLogSettingsActivity.this.mMobileState);
                ModemPrefs.saveBoolean(ModemOfflineLogSettingsActivity.this, "mobileState", isChecked);
                LogServiceInit.Holder.INSTANCE.setMobileEnabled(isChecked);
            }
        });
        this.mSettingModemSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                ModemOfflineLogSettingsActivity.this.mModemState = isChecked;
                Log.d(TAG, "mModemState:" + ModemOfflineLogSettingsActivity.this.mModemState);
                ModemPrefs.saveBoolean(ModemOfflineLogSettingsActivity.this, "modemState", isChecked);
                LogServiceInit.Holder.INSTANCE.setModemEnabled(isChecked);
            }
        });
        this.mSettingNetworkSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                ModemOfflineLogSettingsActivity.this.mNetworkState = isChecked;
                Log.d(TAG, "mNetworkState:" + ModemOfflineLogSettingsActivity.this.mNetworkState);
                ModemPrefs.saveBoolean(ModemOfflineLogSettingsActivity.this, "networkState", isChecked);
                LogServiceInit.Holder.INSTANCE.setNetworkEnabled(isChecked);
            }
        });
        this.mSettingPathRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the data button's counts as the sdcard, including -1 when the
                // group's check is cleared.
                if (checkedId == ModemOfflineLogSettingsActivity.this.mSettingDataRb.getId()) {
                    ModemOfflineLogSettingsActivity.this.mLogStorage = 0;
                    ModemPrefs.saveInt(ModemOfflineLogSettingsActivity.this, "storageState", ModemOfflineLogSettingsActivity.this.mLogStorage);
                    LogServiceInit.Holder.INSTANCE.selectDataStorage();
                } else {
                    ModemOfflineLogSettingsActivity.this.mLogStorage = 1;
                    ModemPrefs.saveInt(ModemOfflineLogSettingsActivity.this, "storageState", ModemOfflineLogSettingsActivity.this.mLogStorage);
                    LogServiceInit.Holder.INSTANCE.selectSdcardStorage();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("mobileState", this.mMobileState);
        intent.putExtra("modemState", this.mModemState);
        intent.putExtra("networkState", this.mNetworkState);
        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // reach the caller. Code 1005 carries the three switch states under the same keys the
        // preferences use.
        this.setResult(1005, intent);
        super.onBackPressed();
        Logger.log(TAG, "按下了back键   onBackPressed()");
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.setting_mobile_rl:
                intent = new Intent();
                intent.setClass(this, MobileLogSetActivity.class);
                this.startActivity(intent);
                break;
            case R.id.setting_modem_rl:
                intent = new Intent();
                intent.setClass(this, ModemLogSetActivity.class);
                this.startActivity(intent);
                break;
            case R.id.setting_network_rl:
                intent = new Intent();
                intent.setClass(this, NetworkLogSetActivity.class);
                this.startActivity(intent);
                break;

            case R.id.setting_qcril_rl:
                // Toggling the checkbox fires its change listener, so this row click also saves
                // the new QCRIL state and pushes it to the service.
                if (this.mSettingQcrilCb.isChecked()) {
                    this.mSettingQcrilCb.setChecked(false);
                } else {
                    this.mSettingQcrilCb.setChecked(true);
                }
                break;
            case R.id.train_mode_btn:
                Log.d(TAG, "** train_mode_btn click **");
                // Starts the scan screen for a result, under request code 1000.
                Intent scanIntent = new Intent(this, MetroScanActivity.class);
                this.startActivityForResult(scanIntent, 1000);
        }

    }
}
