package unnamed;

import android.os.SystemProperties;

/**
 * Offline log settings shared by the modem log screens: which logs the tool controls, the QCRIL
 * choice, and the storage folder the session folders go under (persist.logd.diag.location).
 */
public class LogServiceInit {
    public String tag = LogServiceInit.class.getSimpleName();
    public final Config config = new Config();

    public static class Config {
        public boolean mobileEnabled;
        public boolean modemEnabled;
        public boolean networkEnabled;
        public boolean qcrilEnabled;
        public boolean bootLogEnabled;
    }

    public static class Holder {
        public static final LogServiceInit INSTANCE = new LogServiceInit();
    }

    // With no location yet, logs go to the sdcard folder, the settings screen's default.
    public void init() {
        if (SystemProperties.get("persist.logd.diag.location", "").isEmpty()) {
            selectSdcardStorage();
        }
    }

    public void setMobileEnabled(boolean enabled) {
        Logger.logFlag("setMobileEnabled", enabled, tag);
        config.mobileEnabled = enabled;
    }

    public void setModemEnabled(boolean enabled) {
        Logger.logFlag("setModemEnabled", enabled, tag);
        config.modemEnabled = enabled;
    }

    public void setNetworkEnabled(boolean enabled) {
        Logger.logFlag("setNetworkEnabled", enabled, tag);
        config.networkEnabled = enabled;
    }

    public void setQcrilEnabled(boolean enabled) {
        Logger.logFlag("setQcrilEnabled", enabled, tag);
        config.qcrilEnabled = enabled;
    }

    public void selectDataStorage() {
        SystemProperties.set("persist.logd.diag.location", "/data/vendor/modem/diag_logs");
    }

    // "1" in persist.logd.diag.newlocation selects the brand folder, as on the settings screen.
    public void selectSdcardStorage() {
        boolean newLocation = "1".equals(SystemProperties.get("persist.logd.diag.newlocation", ""));
        SystemProperties.set("persist.logd.diag.location", newLocation ? "/sdcard/Examplecorp/diag_logs" : "/sdcard/diag_logs");
    }
}
