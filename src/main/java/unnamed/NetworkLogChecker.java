/*
 * Reports whether network offline logging is on by reading debug.offline_log.network.enable: it
 * returns 0 when the value equals "true" and 1 otherwise.
 */
package unnamed;

import android.os.SystemProperties;
import android.util.Log;

public class NetworkLogChecker extends CaptureArgs {

    public String tag = NetworkLogChecker.class.getSimpleName();

    public NetworkLogChecker() {
        super(0);
    }

    /**
     * The holder class gives one lazily created shared instance.
     */
    public static class Holder {
        public static final NetworkLogChecker INSTANCE = new NetworkLogChecker();
    }

    public int checkNetworkStatus() {
        String enable = "";
        try {
            // 获取 network 日志启用状态
            enable = SystemProperties.get("debug.offline_log.network.enable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the property read throws, enable stays empty and the result is 1.
        if (enable.equals("true")) {
            Log.d(tag, "network 正在运行");
            return 0; // 正在运行
        } else {
            Log.d(tag, "network 没有运行");
            return 1; // 没有运行
        }
    }
}
