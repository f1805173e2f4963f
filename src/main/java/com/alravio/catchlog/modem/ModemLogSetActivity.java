/*
 * Modem log settings screen on top of the shared log-set base class. The list of items comes from
 * the ModemLogManager singleton, and each user change becomes a write to a persist.logd.diag
 * system property. Size changes go to the diag count property, and each mask choice maps to a
 * config file path. A reset sets the count back to its base value before the manager restores its
 * defaults.
 */
package com.alravio.catchlog.modem;

import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import java.util.List;

import unnamed.Logger;
import unnamed.ModemLogManager;

public class ModemLogSetActivity extends BaseLogSetActivity {
    private static final String TAG = "ModemLogSetActivity";

    public ModemLogSetActivity() {
    }

    @Override
    public String getClassName() {
        return "ModemLogSetActivity";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "** onCreate **");
        this.mMobileCb.setLeftText("Modem Log设置");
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

    @Override
    public String description() {
        return null;
    }

    @Override
    public List<LogItem> getData() {
        return ModemLogManager.Holder.INSTANCE.getLogItems();
    }

    @Override
    public void initSettings() {
        ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
        Logger.log(manager.tag, "initSettings");
        try {
            // Writes "100", which under the divide-by-100 rule in logSizeUpdate matches sizes
            // 10000 to 10099. The manager's restoreDefaults runs afterwards even if this write
            // throws, because the exception is only printed.
            SystemProperties.set("persist.logd.diag.count", String.valueOf(100L));
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.restoreDefaults();
    }

    @Override
    public void logSizeUpdate(long size) {
        super.logSizeUpdate(size);
        // The diag log count is stored in units of 100
        try {
            // Integer division truncates: a size of 1000 writes "10", 150 writes "1", and any size
            // under 100 writes "0". A failed write is printed and otherwise ignored.
            SystemProperties.set("persist.logd.diag.count", String.valueOf(size / 100L));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logMaskUpdate(String mask) {
        super.logMaskUpdate(mask);
        // Labels are matched with exact, case-sensitive equals(). The default label restores the
        // manager's defaults and names no config file. Each other known label points
        // persist.logd.diag.logmask at one config file under /vendor/etc/modem, then logs a click
        // event under the manager's tag.
        if (mask.equals("默认LogMask")) {
            ModemLogManager.Holder.INSTANCE.restoreDefaults();
        } else if (mask.equals("数据(Full DPL)")) {
            ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
            try {
                SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_data.cfg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The click is logged even when the property write above failed.
            Logger.log(manager.tag, "dplMaskClick");
        } else if (mask.equals("语音(Audio_IMS)")) {
            ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
            try {
                SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_ims.cfg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log(manager.tag, "audioMaskClick");
        } else if (mask.equals("国际业务(VoWiFi Ut)")) {
            ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
            try {
                SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_global.cfg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log(manager.tag, "voWifiMaskClick");
        } else if (mask.equals("射频(RF)")) {
            ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
            try {
                SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_RF.cfg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log(manager.tag, "rfMaskClick");
        } else if (mask.equals("搜网(Network Scan)")) {
            ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
            try {
                SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/network_scan_config.cfg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log(manager.tag, "networkScanMaskClick");
        } else {
            // This is the last known label; any label not matched here or above leaves the mask
            // property as it was.
            if (mask.equals("功耗(Power)")) {
                ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
                try {
                    SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_power.cfg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log(manager.tag, "powerMaskClick");
            }

        }
    }
}
