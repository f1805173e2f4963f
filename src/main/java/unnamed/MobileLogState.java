/*
 * Reports whether the offline mobile log is enabled by reading debug.offline_log.mobile.enable and
 * logging the value read, with one instance shared through a lazy holder.
 */
package unnamed;

import android.os.SystemProperties;
import android.util.Log;

public class MobileLogState extends CaptureArgs {

    public String tag;

    public static class Holder {
        public static final MobileLogState INSTANCE = new MobileLogState();
    }

    public MobileLogState() {
        super(0);
        tag = MobileLogState.class.getSimpleName();
    }


    public int isMobileLogEnabled() {
        String result = "";
        try {
            result = SystemProperties.get("debug.offline_log.mobile.enable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact string "true" counts; any other value, or a failed read that leaves the
        // starting empty string, gives 1.
        if (result.equals("true")) {
            Log.d(tag, "mobile log 正在运行" + result);
            return 0; //0为正在运行
        } else {
            Log.d(tag, "mobile log 没有运行" + result);
            return 1;//1为没有运行
        }

    }

}
