/*
 * Runnable that performs one of two Wi-Fi log actions for a WifiCodeHandler, chosen by taskType.
 * Type 0 looks up two URLs and requests both over HTTP. It switches the USB diag config only when
 * both answer with accepted codes, and reports failure through StatusNotifier otherwise. Every
 * other type sets monitor mode 7 and reports the outcome. On each path that creates the HTTP
 * client, the client is closed before run returns or rethrows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

import com.alravio.catchlog.handle.WifiCodeHandler;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class CatchLogTask implements Runnable {
    public final WifiCodeHandler logController;
    public final Context context;
    /**
     * 0 selects the HTTP check; any other value selects the monitor-mode setup.
     */
    public final int taskType;

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                WifiCodeHandler wifiCodeHandler = logController;
                Context ctx = context;
                Objects.requireNonNull(wifiCodeHandler);
                SystemProperties.get("persist.vendor.usb.config");
                SystemProperties.get("sys.usb.config");
                SystemProperties.get("ro.product.device");
                Log.d("WifiCodeHandler", "94343424-->HttpPermissionCheck.run");
                String signSource = "SIGN_KEY_PLACEHOLDER" + String.valueOf(System.currentTimeMillis());
                try {
                    MessageDigest instance = MessageDigest.getInstance("MD5");
                    instance.update(signSource.getBytes());
                    for (byte b : instance.digest()) {
                        int i = b;
                        if (b < 0) {
                            i += 256;
                        }
                        Integer.toHexString(i);
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                HttpClient httpClient = null;
                try {
                    try {
                        // Only the first element of each checkUrl result is used. A null or empty
                        // URL logs an error and skips both requests, leaving the client null.
                        String internalUrl = wifiCodeHandler.checkUrl(ctx, WifiCodeHandler.class, "internal")[0];
                        String cpuidUrl = wifiCodeHandler.checkUrl(ctx, WifiCodeHandler.class, "cpuid")[0];
                        if (internalUrl == null || internalUrl.isEmpty() || cpuidUrl == null || cpuidUrl.isEmpty()) {
                            Log.e("WifiCodeHandler", "Please push UrlSign.xml!");
                        } else {
                            httpClient = wifiCodeHandler.createHttpClient(null);
                            HttpResponse internalResponse = httpClient.execute(new HttpGet(internalUrl));
                            HttpResponse cpuidResponse = httpClient.execute(new HttpGet(cpuidUrl));
                            // Success needs the first URL to answer 200 or 302 and the second to
                            // answer exactly 200. For example, 302 and 200 passes, while 200 and
                            // 404 fails.
                            if ((internalResponse.getStatusLine().getStatusCode() != 200 && internalResponse.getStatusLine().getStatusCode() != 302) || cpuidResponse.getStatusLine().getStatusCode() != 200) {
                                StatusNotifier.notifyStatus("Open CNSS diag failed!");
                            } else {
                                // Reads the body to consume the entity; the returned string is
                                // discarded.
                                EntityUtils.toString(internalResponse.getEntity());
                                wifiCodeHandler.switchUsbDiagConfig();
                            }
                        }
                        // With no client there is nothing to close, so return. Otherwise control
                        // falls through to the close after the outer try.
                        if (httpClient == null) {
                            return;
                        }
                    } catch (IOException e) {
                        Log.e("WifiCodeHandler", "please check if the wifi is connect");
                        StatusNotifier.notifyStatus("Open CNSS diag failed");
                        if (httpClient == null) {
                            return;
                        }
                    }
                } catch (Throwable th) {
                    if (httpClient != null) {
                        wifiCodeHandler.closeHttpClient(httpClient);
                    }
                    throw th;
                }
                wifiCodeHandler.closeHttpClient(httpClient);
                return;
            default:
                WifiCodeHandler monitorHandler = logController;
                Context context = this.context;
                Objects.requireNonNull(monitorHandler);
                // 0 reports success and -1 reports failure. Any other result returns without a
                // notice.
                int monitorMode = WifiCodeHandler.setMonitorMode(context, 7);
                if (monitorMode == 0) {
                    StatusNotifier.notifyStatus("Set monitor mode success!");
                    return;
                } else if (monitorMode == -1) {
                    StatusNotifier.notifyStatus("Fail to set monitor mode!");
                    return;
                } else {
                    return;
                }
        }
    }

    public CatchLogTask(WifiCodeHandler handler, Context context, Intent intent, int taskType) {
        this.taskType = taskType;
        this.logController = handler;
        this.context = context;
    }
}
