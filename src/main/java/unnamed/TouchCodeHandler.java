/*
 * Handles the touch log trigger. For host 993993 it probes the touch feature through reflection to
 * set thpVersion. When AppConfig reports hasAction, it follows an extra_action of start, stop or
 * cancel; otherwise it toggles the debug.offline_log.enable property and shows a toast activity.
 * Start turns on three Settings.System display values, clears old dumps and switches the touch log
 * mode on. Stop and cancel restore the saved settings and mode, and stop also archives the logs
 * first. File work is posted as shell tasks to the background handler, and touchState and
 * thpVersion carry state between calls.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.manager.ThreadManager;

import java.lang.reflect.Method;

public class TouchCodeHandler extends BaseCodeHandler {

    /**
     * Holds the mode 1093 value read on start and written back on stop or cancel. It stays 0 until
     * a start runs on this instance, and with version 4 a saved 1 skips the restore.
     */
    public int touchState = 0;
    /**
     * Stays 0 until detection succeeds. A value of 4 switches mode 1093 on both touch ids, and a
     * value of 3 switches mode 1076 on id 0.
     */
    public int thpVersion;

    @Override
    public void disableLog(Context context, boolean disable) {
    }

    @Override
    public void handle(Context context, Intent intent) {
        // getData must not be null, or this throws; any host other than 993993 is only logged.
        String host = intent.getData().getHost();
        Logger.info("TouchCodeHandler", "Touch catchLog handle " + host);
        if ("993993".equals(host)) {
            int value1076 = getTouchMode(0, 1076);
            int value1093 = getTouchMode(0, 1093);
            // For example, 1076 reading 0 with 1093 reading 2 gives 4, and 1076 readable with 1093
            // at 0 gives 3. If 1076 fails with -1, thpVersion keeps whatever an earlier call set.
            if ((value1076 != -1) && (value1093 > 0)) {
                thpVersion = 4;
            } else if (value1076 != -1) {
                thpVersion = 3;
            }

            // Read before any branch, but only the branch without hasAction uses it, as the
            // current toggle state.
            String property = SystemProperties.get("debug.offline_log.enable", "false");
            Logger.info("TouchCodeHandler", new StringBuilder("catchTPLog Start, THP Version is ").append(this.thpVersion).toString());
            Intent toastIntent = new Intent("android.intent.action.MAIN");
            toastIntent.setClass(context, CitForToastActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an activity.
            toastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The toast intent built above is started only in the else branch.
            if (AppConfig.Holder.INSTANCE.hasAction) {
                String action = intent.getStringExtra("extra_action");
                Logger.info("TouchCodeHandler", "extra_cation " + action);
                ContentResolver contentResolver = context.getContentResolver();
                SharedPreferences sharedPreferences = context.getSharedPreferences("catch_log", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Snapshots the three settings only while flag is false. Start sets the flag, so a
                // repeated start keeps the original values instead of the forced 1s.
                if (!sharedPreferences.getBoolean("flag", false)) {
                    edit.putInt("miui_time_floating_window", Settings.System.getInt(contentResolver, "miui_time_floating_window", 0));
                    edit.putInt("show_touches", Settings.System.getInt(contentResolver, "show_touches", 0));
                    edit.putInt("pointer_location", Settings.System.getInt(contentResolver, "pointer_location", 0));
                    edit.apply();
                }

                // start, stop and cancel are distinct strings, so at most one block runs; a null
                // or other action does nothing beyond the snapshot.
                if ("start".equals(action)) {
                    // Saved before anything changes, so that stop or cancel can restore it.
                    this.touchState = getTouchMode(0, 1093);
                    edit.putBoolean("flag", true);
                    edit.apply();
                    Settings.System.putInt(contentResolver, "miui_time_floating_window", 1);
                    Settings.System.putInt(contentResolver, "pointer_location", 1);
                    Settings.System.putInt(contentResolver, "show_touches", 1);
                    clearTouchDumps();
                    // With version 4 the mode is set only when its saved value is 2; for example,
                    // a saved 0 leaves mode 1093 untouched.
                    if (this.touchState == 2 && this.thpVersion == 4) {
                        if (!setTouchMode(0, 1093, 1)) {
                            Logger.error("TouchCodeHandler", "Start setTouchMode 1093 Fail!");
                        }
                        if (!setTouchMode(1, 1093, 1)) {
                            Logger.error("TouchCodeHandler", "Minor start setTouchMode 1093 Fail!");
                        }
                    } else if (this.thpVersion == 3) {
                        if (!setTouchMode(0, 1076, 1)) {
                            Logger.error("TouchCodeHandler", "Start setTouchMode 1076 Fail!");
                        }
                    }
                }

                if ("stop".equals(action)) {
                    Settings.System.putInt(contentResolver, "miui_time_floating_window", sharedPreferences.getInt("miui_time_floating_window", 0));
                    Settings.System.putInt(contentResolver, "pointer_location", sharedPreferences.getInt("pointer_location", 0));
                    Settings.System.putInt(contentResolver, "show_touches", sharedPreferences.getInt("show_touches", 0));
                    // Posted before clearTouchLogs, so on the same handler the archive task is
                    // queued ahead of the deletes.
                    packTouchDumps();
                    edit.putBoolean("flag", false);
                    edit.apply();
                    // Writes the saved value back to both touch ids unless it was 1, while version
                    // 3 resets 1076 to 0 instead. Logs are cleared only on these two paths.
                    if (this.touchState != 1 && this.thpVersion == 4) {
                        if (!setTouchMode(0, 1093, this.touchState)) {
                            Logger.error("TouchCodeHandler", "Stop setTouchMode 1093 Fail!");
                        }
                        if (!setTouchMode(1, 1093, this.touchState)) {
                            Logger.error("TouchCodeHandler", "Minor start setTouchMode 1093 Fail!");
                        }
                        clearTouchLogs();
                    } else if (this.thpVersion == 3) {
                        if (!setTouchMode(0, 1076, 0)) {
                            Logger.error("TouchCodeHandler", "Stop setTouchMode 1076 Fail!");
                        }
                        clearTouchLogs();
                    }
                }

                // Restores the same way as stop but without archiving, so the touch logs are
                // deleted unarchived.
                if ("cancel".equals(action)) {
                    Settings.System.putInt(contentResolver, "miui_time_floating_window", sharedPreferences.getInt("miui_time_floating_window", 0));
                    Settings.System.putInt(contentResolver, "pointer_location", sharedPreferences.getInt("pointer_location", 0));
                    Settings.System.putInt(contentResolver, "show_touches", sharedPreferences.getInt("show_touches", 0));
                    edit.putBoolean("flag", false);
                    edit.apply();
                    if (this.touchState != 1 && this.thpVersion == 4) {
                        if (!setTouchMode(0, 1093, this.touchState)) {
                            Logger.error("TouchCodeHandler", "Cancel setTouchMode 1093 Fail!");
                        }
                        if (!setTouchMode(1, 1093, this.touchState)) {
                            Logger.error("TouchCodeHandler", "Minor cancel setTouchMode 1093 Fail!");
                        }
                        clearTouchLogs();
                    } else if (this.thpVersion == 3) {
                        if (!setTouchMode(0, 1076, 0)) {
                            Logger.error("TouchCodeHandler", "Cancel setTouchMode 1076 Fail!");
                        }
                        clearTouchLogs();
                    }
                }
            } else {
                // The property holds the current toggle. "true" means logging was on, so this pass
                // archives, sets the modes to 0 and sets the property to false; otherwise it
                // clears dumps, sets the modes to 1 and sets the property to true.
                if (TextUtils.equals(property, "true")) {
                    Logger.info("TouchCodeHandler", "MLOG_MAGIC_NUMBER_Touch stop");
                    toastIntent.putExtra("extra", context.getString(R.string.miuilog_not_include_touch));
                    packTouchDumps();
                    if (this.thpVersion == 4) {
                        if (!setTouchMode(0, 1093, 0)) {
                            Logger.error("TouchCodeHandler", "Diag Stop setTouchMode Fail!");
                        }
                        if (!setTouchMode(1, 1093, 0)) {
                            Logger.error("TouchCodeHandler", "Minor diag Stop setTouchMode Fail!");
                        }
                    } else if (this.thpVersion == 3) {
                        if (!setTouchMode(0, 1076, 0)) {
                            Logger.error("TouchCodeHandler", "Diag Stop setTouchMode Fail!");
                        }
                    }
                    SystemProperties.set("debug.offline_log.enable", "false");
                } else {
                    Logger.info("TouchCodeHandler", "MLOG_MAGIC_NUMBER_Touch start");
                    toastIntent.putExtra("extra", context.getString(R.string.miuilog_include_touch));
                    clearTouchDumps();
                    if (this.thpVersion == 4) {
                        if (!setTouchMode(0, 1093, 1)) {
                            Logger.error("TouchCodeHandler", "Diag Start setTouchMode Fail!");
                        }
                        if (!setTouchMode(1, 1093, 1)) {
                            Logger.error("TouchCodeHandler", "Minor diag Start setTouchMode Fail!");
                        }
                    } else if (this.thpVersion == 3) {
                        if (!setTouchMode(0, 1076, 1)) {
                            Logger.error("TouchCodeHandler", "Diag Start setTouchMode Fail!");
                        }
                    }
                    SystemProperties.set("debug.offline_log.enable", "true");
                }
                // Started from context with FLAG_ACTIVITY_NEW_TASK, carrying the start or stop
                // message in its extra.
                context.startActivity(toastIntent);
            }
        }
    }

    /**
     * Posts a mode 0 CommandTask that removes the contents of the touch_dumps directory on shared
     * storage.
     */
    public final void clearTouchDumps() {
        ThreadManager.getBgThreadHandler().post(
                new CommandTask(new String[]{"rm -rf", "/sdcard/MIUI/debug_log/common/touch_dumps/*"},
                        0));
    }

    /**
     * Posts one task carrying two rm commands, one for the bsplog touch directory and one for the
     * vendor touch directory.
     */
    public final void clearTouchLogs() {
        ThreadManager.getBgThreadHandler().post(
                new CommandPairTask(
                        new String[]{"rm -rf", "/data/vendor/bsplog/touch/*"},
                        new String[]{"rm -rf", "/data/vendor/touch/*"}
                )
        );
    }

    /**
     * Posts a task holding a mkdir for the dump directory and two tar commands. touchdump.tgz
     * comes from /data/vendor/touch and touchbsplog.tgz from /data/vendor/bsplog/touch, and -C
     * gives each archive a top-level touch directory.
     */
    public final void packTouchDumps() {
        ThreadManager.getBgThreadHandler().post(
                new BackgroundTask(
                        new String[]{
                                "mkdir -p",
                                "/sdcard/MIUI/debug_log/common/touch_dumps/"
                        }
                        , new String[]{
                        "tar -czf",
                        "/sdcard/MIUI/debug_log/common/touch_dumps/touchdump.tgz",
                        "-C /data/vendor touch"
                }
                        , new String[]{
                        "tar -czf",
                        "/sdcard/MIUI/debug_log/common/touch_dumps/touchbsplog.tgz",
                        "-C /data/vendor/bsplog touch"
                }
                )
        );
    }

    /**
     * Reads a touch mode value of touch id 0 (main) or 1 (minor) for a mode id such as 1076 or
     * 1093. Any failure, including a missing class or a null result, returns -1.
     */
    public final int getTouchMode(int touchId, int modeId) {
        // The class and methods are resolved on every call; getInstance is static, so it is
        // invoked with a null receiver and its result becomes the call target.
        try {

            Class<?> touchFeatureClass = Class.forName("miui.util.ITouchFeature");

            Method getTouchFeature = touchFeatureClass.getMethod("getInstance");
            Method getTouchModeCurValue = touchFeatureClass.getMethod("getTouchModeCurValue", int.class, int.class);
            int value = (int) getTouchModeCurValue.invoke(getTouchFeature.invoke(null), touchId, modeId);

            Logger.info("TouchCodeHandler", "TouchMode Value is " + value);
            return value;
        } catch (Exception e) {
            Logger.error("TouchCodeHandler", "getTouchMode Fail!");
            return -1;
        }
    }

    /**
     * Uses the same reflective lookup as getTouchMode and returns the boolean the feature reports,
     * or false when the lookup, the call or the unboxing fails.
     */
    public final boolean setTouchMode(int touchId, int modeId, int value) {
        try {

            Class<?> touchFeatureClass = Class.forName("miui.util.ITouchFeature");

            Method getTouchFeature = touchFeatureClass.getMethod("getInstance");
            Method setTouchMode = touchFeatureClass.getMethod("setTouchMode", int.class, int.class, int.class);
            boolean done = (boolean) setTouchMode.invoke(getTouchFeature.invoke(null), touchId, modeId, value);

            Logger.info("TouchCodeHandler", "setTouchMode Done,mode " + modeId + " is " + value);
            return done;
        } catch (Exception e) {
            Logger.error("TouchCodeHandler", "setTouchMode Fail!");
            return false;
        }
    }
}
