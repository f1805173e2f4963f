/*
 * Starts or stops offline sensor log capture in response to an intent, and shows a toast activity
 * describing the action. handle first probes for an optional string resource to set isAfterV,
 * which together with isNewLocation picks the toast text. It then reads debug.offline_log.enable
 * and vendor.MB.running to tell whether capture is already running. When AppConfig's hasAction is
 * set, the intent's extra_action chooses start or stop and results go back through
 * sendResultToBugReport; otherwise each call toggles the current state. On the isQualcomm path
 * capture is driven by properties and diag_mdlog services, and stopping also archives ramdumps
 * through compressSensorDumps.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.SystemService;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.manager.ThreadManager;

import java.io.File;

public class SensorLogHandler extends BaseCodeHandler {
  /**
   * Set on each handle call and read together with isNewLocation to choose the after_11 variants
   * of the toast strings.
   */
  public boolean isAfterV = false;
  public boolean isNewLocation = false;

  public SensorLogHandler() {
    // Read once at construction, so later changes to the property are not seen by this instance.
    isNewLocation = "1".equals(SystemProperties.get("persist.logd.diag.newlocation", ""));
  }

  /**
   * Builds the shell commands for preparing the sensor_logs folder and archiving two dump
   * directories. It then posts a single DumpTask to the background handler, so the work leaves the
   * caller's thread; how the commands run is decided inside DumpTask.
   */
  public final void compressSensorDumps() {
    File ramdumpSrc = new File("/data/vendor/bsplog/audio/ssr_dump");
    File ramdumpDst = new File("/data/vendor/ramdump");
    String[] makeDirCmd = {"mkdir -p", "/sdcard/MIUI/debug_log/common/sensor_logs/"};
    String[] removeCmd = {"rm -rf", "/sdcard/MIUI/debug_log/common/sensor_logs/*"};
    String[] tarAudioCmd = {"tar -czf", "/sdcard/MIUI/debug_log/common/sensor_logs/ramdump_ssr.tgz",
      "-C /data/vendor/bsplog/audio ssr_dump"};
    String[] tarVendorCmd = {"tar -czf", "/sdcard/MIUI/debug_log/common/sensor_logs/ramdump.tgz",
      "-C /data/vendor ramdump"};
    ThreadManager.getBgThreadHandler().post(new DumpTask(makeDirCmd, removeCmd, ramdumpDst,
      tarVendorCmd, ramdumpSrc, tarAudioCmd));
  }

  @Override
  public void disableLog(Context context, boolean disabled) {
    // Only logs the request; no capture state changes.
    Logger.warn("SensorCodeHandler", "disableLog: " + disabled);
  }

  @Override
  public void handle(Context context, Intent intent) {
    boolean isAfterV_Location = false;
    try {
      // getIdentifier returns 0 for an absent resource, and getString(0) then throws
      // NotFoundException, so this lookup works as a presence test.
      context.getResources().getString(context.getResources()
        .getIdentifier("catch_log_start_dump_sensor_log_after_v", "string", context.getPackageName()));
      isAfterV_Location = true;
    } catch (Resources.NotFoundException e) {
      isAfterV_Location = false;
    }

    isAfterV = isAfterV_Location;

    Uri data = intent.getData();
    // The data URI's host is passed on as the sub-command in result reports and posted tasks.
    String subCmd = data.getHost();
    Intent i_toast = IntentFactory.create(
      "android.intent.action.MAIN",
      context,
      CitForToastActivity.class,
      Intent.FLAG_ACTIVITY_NEW_TASK
    );

    Logger.log("SensorCodeHandler", "MLOG_MAGIC_NUMBER_SENSOR");
    // Capture counts as running when debug.offline_log.enable is "true" or vendor.MB.running is
    // "1"; either one is enough, since the checks below combine them with OR.
    String offlineLog = SystemProperties.get("debug.offline_log.enable", "false");
    String modemMB = SystemProperties.get("vendor.MB.running", "Unknow");
    AppConfig citConfig = AppConfig.Holder.INSTANCE;
    boolean isCitConfigEnable = citConfig.hasAction;
    if (isCitConfigEnable) {
      String extraAction = intent.getStringExtra("extra_action");
      Logger.log("SensorCodeHandler", extraAction);
      // Both flags default to true when the extras are absent.
      boolean isToast = intent.getBooleanExtra("extra_is_toast", true);
      boolean isCatch284 = intent.getBooleanExtra("extra_is_catch_284", true);
      if ("start".equals(extraAction)) {
        // Start does work only when capture is idle; otherwise the else branch reports success
        // without changing anything.
        if (!TextUtils.equals(offlineLog, "true") && !TextUtils.equals(modemMB, "1")) {
          if (isNewLocation && isAfterV) {
            i_toast.putExtra("extra", context.getString(R.string.start_get_sensor_err_after_11));
          }else {
            i_toast.putExtra("extra", context.getString(R.string.start_get_sensor_err));
          }
          if (BugreportHelper.isQualcomm) {
            // Turns off the buffered sensor diag log and selects the sensor module before enabling
            // offline log and starting the service. The stop path undoes these steps in exactly
            // the reverse order.
            SystemProperties.set("debug.sensors.diag_buffer_log", "false");
            SystemProperties.set("debug.offline_log.module", "sensor");
            SystemProperties.set("debug.offline_log.enable", "true");
            SystemService.start("diag_mdlog_start");
            long startTime = System.currentTimeMillis();
            boolean isStartSuccess = false;

            // Wait up to one second for the offline log property to turn on
            while (true) {
              // The loop re-reads the property on every pass with no pause. isStartSuccess stays
              // false if 1000 ms pass without the property reading "true".
              if (System.currentTimeMillis() - startTime >= 1000L) {
                break;
              }

              if (TextUtils.equals(SystemProperties.get("debug.offline_log.enable", "false"), "true")) {
                isStartSuccess = true;
                break;
              }
            }

            Logger.logFlag("request message: ", isStartSuccess, "SensorCodeHandler");
            BugreportHelper.sendResultToBugReport(context, isStartSuccess, extraAction, subCmd);
          }else {
            if (BugreportHelper.isMediaTek) {
              // Issues the start command first, then posts a modem task with code 9 to the
              // background handler, carrying the action and sub-command.
              BugreportHelper.sendAdbCommand(context, "start", 1);
              ModemLogScheduler.postModemTask(context, extraAction, subCmd, 9, ThreadManager.getBgThreadHandler());
            }else {
              Logger.log("SensorCodeHandler", "unknown platform!!!!");
            }
          }
        }else {
          BugreportHelper.sendResultToBugReport(context, true, extraAction, subCmd);
        }
      }

      if ("stop".equals(extraAction)) {
        // Stop does work only when capture is running. A stop request for an idle capture still
        // reaches the isCatch284 broadcast below.
        if (TextUtils.equals(offlineLog, "true") || TextUtils.equals(modemMB, "1")) {
          if (isNewLocation && isAfterV) {
            i_toast.putExtra("extra", context.getString(R.string.stop_get_sensor_err_after_11));
          }else {
            i_toast.putExtra("extra", context.getString(R.string.stop_get_sensor_err));
          }
          // Triggers a media scan of the diag_logs folder on external storage before the
          // platform-specific stop.
          LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
          if (BugreportHelper.isQualcomm) {
            SystemProperties.set("debug.offline_log.module", "null");
            SystemProperties.set("debug.offline_log.enable", "false");
            SystemService.start("diag_mdlog_stop");
            SystemProperties.set("debug.sensors.diag_buffer_log", "true");
            compressSensorDumps();
            // Success is reported right after the stop calls; unlike start, no property is polled
            // here.
            BugreportHelper.sendResultToBugReport(context, true, extraAction, subCmd);
          } else if (BugreportHelper.isMediaTek) {
            // No result is sent here; the action and sub-command go to the posted task with code
            // 10, which runs on a handler from HandlerProvider.
            ModemLogScheduler.postModemTask(context, extraAction, subCmd, 10, HandlerProvider.get(context, "stop", 1, context));
          } else {
            Logger.log("SensorCodeHandler", "unknown platform!!!!");
          }
        }

        if (isCatch284) {
          BugreportHelper.sendSecretCodeBroadcast(context);
        }
      }

      // The toast activity starts only when requested here, whereas in the branch without
      // hasAction it always starts.
      if (isToast) {
        context.startActivity(i_toast);
      }
    }else {
      // Without hasAction each call toggles: a running capture is stopped, an idle one is started,
      // and no result is sent back.
      if (TextUtils.equals(offlineLog, "true") || TextUtils.equals(modemMB, "1")) {
        if (isNewLocation && isAfterV) {
          i_toast.putExtra("extra", context.getString(R.string.stop_get_sensor_err_after_11));
        }else {
          i_toast.putExtra("extra", context.getString(R.string.stop_get_sensor_err));
        }
        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
        if (BugreportHelper.isQualcomm) {
          SystemProperties.set("debug.offline_log.module", "null");
          SystemProperties.set("debug.offline_log.enable", "false");
          SystemService.start("diag_mdlog_stop");
          SystemProperties.set("debug.sensors.diag_buffer_log", "true");
          compressSensorDumps();
        }else {
          if (BugreportHelper.isMediaTek) {
            // Posts the STOP_MB task, which waits for vendor.MB.running to reach "0" and then
            // copies the newest mobile log.
            HandlerProvider.get(context, "stop", 1, context).post(CameraCodeTask.STOP_MB);
          }else {
            Logger.log("SensorCodeHandler", "unknown platform!!!!");
          }
        }
      }else {
        if (isNewLocation && isAfterV) {
          i_toast.putExtra("extra", context.getString(R.string.start_get_sensor_err_after_11));
        }else {
          i_toast.putExtra("extra", context.getString(R.string.start_get_sensor_err));
        }
        if (BugreportHelper.isQualcomm) {
          SystemProperties.set("debug.sensors.diag_buffer_log", "false");
          SystemProperties.set("debug.offline_log.module", "sensor");
          SystemProperties.set("debug.offline_log.enable", "true");
          SystemService.start("diag_mdlog_start");
        }else {
          if (BugreportHelper.isMediaTek) {
            BugreportHelper.sendAdbCommand(context, "start", 1);
          }else {
            Logger.log("SensorCodeHandler", "unknown platform!!!!");
          }
        }
      }

      context.startActivity(i_toast);
    }
  }
}
