/*
 * Runs one of four unrelated background jobs, chosen by the kind each constructor sets: a log
 * on/off switch for all handlers (0), a camera log and latest-photo copy (1), a URL permission
 * check that opens diag USB (2), and three shell commands for a touch dump (3). The three Object
 * fields hold that job's arguments, and run casts them back to the types its constructor took, so
 * kind and field types must stay matched. Any kind other than 0, 1 or 2 takes the shell-command
 * branch.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.handle.BaseCodeHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;

    /**
     * The mkdir command is stored in owner and the two tar commands in first and second; run
     * executes them in that order.
     */
    public BackgroundTask(String[] mkdirCmd, String[] firstTarCmd, String[] secondTarCmd) {
        this.kind = 3;
        this.owner = mkdirCmd;
        this.first = firstTarCmd;
        this.second = secondTarCmd;
    }
    public BackgroundTask(AppConfig cfg, Context ctx, Intent state) {
        this.kind = 0;
        this.owner = cfg;
        this.first = ctx;
        this.second = state;
    }
    public BackgroundTask(ModuleManager mgr, String prefix, String[] candidates) {
        this.kind = 1;
        this.owner = mgr;
        this.first = prefix;
        this.second = candidates;
    }
    public BackgroundTask(ModemLogHandler handler, Context ctx, Intent state) {
        this.kind = 2;
        this.owner = handler;
        this.first = ctx;
        this.second = state;
    }
    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                AppConfig cfg = (AppConfig)this.owner;
                Context ctx = (Context)this.first;
                Intent state = (Intent)this.second;

                Objects.requireNonNull(cfg);
                SharedPreferences prefs = ctx.getSharedPreferences("catch_log", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The stored flag is only written to the log line; it does not steer anything that
                // follows.
                boolean disabled = prefs.getBoolean("disable_all_log", false);
                String caller = state.getStringExtra("extra_caller");
                String action = state.getStringExtra("extra_action");
                Logger.info("CatchLogHelper", "notifyDisableAllLogs current state: " + disabled);
                // Nothing changes unless the caller is exactly "internaltest"; for any other
                // caller, including a missing extra, the commit below has no new values to write.
                if ("internaltest".equals(caller)) {
                    // Only the action "start" selects 1; "stop", any other value or a missing
                    // extra selects 0. For example, caller "internaltest" with action "stop"
                    // passes false to every handler and writes "0" to the property, 0 to the
                    // global setting and false to the preference.
                    int desired = "start".equals(action) ? 1 : 0;
                    Logger.info("CatchLogHelper", "notifyDisableAllLogs will set state: " + (desired == 1));
                    // Each handler from cfg.distinctHandlers gets the same state before the
                    // system-wide values are written.
                    for (BaseCodeHandler handler : cfg.distinctHandlers()) {
                        handler.disableLog(ctx, desired == 1);
                    }

                    try {
                        // A failed property write is swallowed, so the global setting and the
                        // preference are still updated.
                        SystemProperties.set("persist.sys.performance.version", desired == 1 ? "1" : "0");
                    } catch (Exception ignored) {}

                    Settings.Global.putInt(ctx.getContentResolver(), "performance_version_state", desired);
                    editor.putBoolean("disable_all_log", desired == 1);
                }

                // commit writes synchronously, and its result is not checked.
                editor.commit();
                return;
            }
            case 1: {
                ModuleManager mgr = (ModuleManager)this.owner;
                String dest = (String)this.first;
                String[] sources = (String[])this.second;

                Objects.requireNonNull(mgr);
                // A failed directory creation is only logged, and the cp commands below still run
                // against dest.
                if (!Files.exists(Paths.get(dest))) {
                    try {
                        Files.createDirectories(Paths.get(dest));
                    } catch (IOException ex) {
                        Log.e("CameraLogHelper", "create the direactory failed , the path:" + dest);
                        Log.e("CameraLogHelper", Log.getStackTraceString(ex));
                    }
                }

                for (String s : sources) {
                    // Each source is copied with cp -rf as a root command, one command per entry,
                    // in array order.
                    LogCollector.runRootWithCallback("CameraLogHelper", "cp -rf " + s + " " + dest, LogLevel.ZERO);
                }

                Context cameraCtx = CitApplication.getApp();
                String nameLast = null;
                Cursor cursor = null;

                try {
                    // Sorting by date_modified descending puts the most recently modified image in
                    // the first row, whose display name is taken.
                    cursor = cameraCtx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified DESC");
                    if (cursor.moveToFirst()) {
                        nameLast = cursor.getString(cursor.getColumnIndex("_display_name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

                if (nameLast != null) {
                    // The file is looked up in DCIM/Camera under public external storage,
                    // whichever folder the media row came from.
                    String photoPath = Environment.getExternalStoragePublicDirectory("") + "/DCIM/Camera/" + nameLast;
                    try {
                        // With no copy options, an existing target file makes Files.copy throw,
                        // and the catch below logs it.
                        Files.copy(Paths.get(photoPath), Paths.get(dest + "/" + nameLast));
                    } catch (IOException ex) {
                        Logger.error("CameraLogHelper", Log.getStackTraceString(ex));
                        Logger.error("CameraLogHelper", "Copy the last photo failed! The file name: " + nameLast);
                    }
                }

                // The cleanup task is queued on the manager's executor only after the copy steps
                // above have been issued.
                mgr.executor.execute(CameraCodeTask.CLEAR_CAMERA_RAW);
                return;
            }
            case 2: {
                ModemLogHandler handler = (ModemLogHandler)this.owner;
                Context ctx = (Context)this.first;
                Intent state = (Intent)this.second;

                Objects.requireNonNull(handler);
                SystemProperties.get("persist.vendor.usb.config");
                SystemProperties.get("sys.usb.config");
                SystemProperties.get("ro.product.device");
                Log.d("ModemCodeHandler", "717717-->HttpPermissionCheck.run");

                String auth = "SALT_PLACEHOLDER" + String.valueOf(System.currentTimeMillis());

                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(auth.getBytes());
                    byte[] bytes = md.digest();
                    for (byte b : bytes) {
                        int v = b;
                        if (b < 0) {
                            v += 256;
                        }

                        Integer.toHexString(v);
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                AndroidHttpClient client = null;

                try {
                    // The first array element is used as the URL; the two lookups use the keys
                    // "internal" and "cpuid".
                    String internalUrl = handler.checkUrlPermission(ctx, ModemLogHandler.class, "internal")[0];
                    String cpuidUrl = handler.checkUrlPermission(ctx, ModemLogHandler.class, "cpuid")[0];
                    // Both URLs must be non-null and non-empty, or no request is made and only an
                    // error is logged.
                    if (internalUrl != null && !internalUrl.isEmpty() && cpuidUrl != null && !cpuidUrl.isEmpty()) {
                        try {
                            client = AndroidHttpClient.newInstance((String)null);
                        } catch (Exception ex) {
                            Logger.info("ModemCodeHandler", "newHttpClient Error");
                        }

                        HttpGet internalGet = new HttpGet(internalUrl);
                        HttpGet cpuidGet = new HttpGet(cpuidUrl);
                        // The two requests run one after the other on the same client, internal
                        // first.
                        HttpResponse internalResponse = client.execute(internalGet);
                        HttpResponse cpuidResponse = client.execute(cpuidGet);
                        // This counts as an error when the internal response is neither 200 nor 302
                        // or the cpuid response is not 200. For example, 500 with 200 does not
                        // reach configureDiagUsb.
                        if ((internalResponse.getStatusLine().getStatusCode() != 200 && internalResponse.getStatusLine().getStatusCode() != 302) || cpuidResponse.getStatusLine().getStatusCode() != 200) {
                            Log.e("ModemCodeHandler", "server return error:" + internalResponse.getStatusLine().getStatusCode());
                            StatusNotifier.notifyStatus("Open diag failed!");
                        } else {
                            EntityUtils.toString(internalResponse.getEntity());
                            // Diag USB setup runs only after both responses pass the status check
                            // above.
                            handler.configureDiagUsb();
                        }
                    } else {
                        Log.e("ModemCodeHandler", "Please push UrlSign.xml!");
                    }
                } catch (IOException ioEx) {
                    Log.e("ModemCodeHandler", "please check if the wifi is connect");
                    StatusNotifier.notifyStatus("Open diag failed");
                } finally {
                    // Once created, the client is closed on every path, including after an
                    // exception.
                    if (client != null) {
                        ModemLogHandler.closeHttpClient(client);
                    }

                }

                return;
            }
            default: {
                String[] cmd0 = (String[])this.owner;
                String[] cmd1 = (String[])this.first;
                String[] cmd2 = (String[])this.second;

                // The three commands share one try, so an exception from an earlier command skips
                // the later ones.
                try {
                    LogCollector.execShell("TouchCodeHandler", cmd0, true);
                    LogCollector.execShell("TouchCodeHandler", cmd1, true);
                    LogCollector.execShell("TouchCodeHandler", cmd2, true);
                } catch (IOException | InterruptedException ex) {
                    Logger.error("TouchCodeHandler", "catchTouchDump Fail!");
                }
            }
        }
    }
}
