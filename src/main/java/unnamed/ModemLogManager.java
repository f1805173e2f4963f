package unnamed;

import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.List;

import com.alravio.catchlog.modem.LogItem;

// 负责管理与调制解调器日志相关的功能
public class ModemLogManager extends CaptureArgs {
    public ArrayList<LogItem> logItems;
    public String tag = ModemLogManager.class.getSimpleName();
    // Rows of the modem log screen: log mask (type 1, radio), custom mask file (type 3), size
    // (type 2).
    private ArrayList<LogItem> modemItems;

    public ModemLogManager() {
        super(1);
    }

    /**
     * Holder idiom: instance is created on first access to this nested class.
     */
    public static class Holder {
        public static final ModemLogManager INSTANCE = new ModemLogManager();
    }

    public List<LogItem> getLogItems() {
        if (modemItems == null) {
            modemItems = new ArrayList<>();
            modemItems.add(new LogItem("LogMask", "默认LogMask", 1, new LogItem.LogItemDetail("LogMask", "默认LogMask",
                    "数据(Full DPL)", "语音(Audio_IMS)", "国际业务(VoWiFi Ut)", "射频(RF)", "搜网(Network Scan)", "功耗(Power)")));
            modemItems.add(new LogItem("自定义LogMask", "", 3, new LogItem.LogItemDetail("自定义LogMask", "", 0, 0)));
            modemItems.add(new LogItem("日志容量(MB)", "10000", 2,
                    new LogItem.LogItemDetail("日志容量(MB)", "ModemLog的容量应该在区间100MB-131072MB。", 100, 131072)));
        }
        return modemItems;
    }

    // Default mask; the rows show the values the modem screen's initSettings sets again.
    public void restoreDefaults() {
        setAllMask();
        List<LogItem> items = getLogItems();
        items.get(0).value = "默认LogMask";
        items.get(1).value = "";
        items.get(2).value = "10000";
    }

    // An empty persist.logd.diag.logmask leaves the diag logger on its default (full) mask.
    public void setAllMask() {
        try {
            SystemProperties.set("persist.logd.diag.logmask", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(tag, "defaultMaskClick");
    }
}
