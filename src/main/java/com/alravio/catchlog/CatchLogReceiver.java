/*
 * Routes magic-code broadcasts: the host of the intent's data URI picks a handler from the shared
 * AppConfig map. The handler is initialized, then either run inline or posted to the background
 * thread, depending on its HandleExecutor annotation. Code 7070 instead posts a background task,
 * but only when a specific internal test package is installed under the system UID on non-MediaTek
 * devices whose first API level is 35 or more. Four codes are ignored on MediaTek. When the intent
 * carries an action, catch items can be saved to an always-on list, and modules started by
 * miuibugreport are tracked in preferences, with a daily job kept scheduled while any remains.
 */
package com.alravio.catchlog;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alravio.catchlog.annotation.HandleExecutor;
import com.alravio.catchlog.job.CheckLogStateJobService;
import com.alravio.catchlog.manager.ThreadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import unnamed.BugreportHelper;
import unnamed.AppConfig;
import unnamed.DiagItem;
import unnamed.BackgroundTask;
import unnamed.Logger;
import unnamed.FilePathUtil;
import unnamed.DeferredTask;

/**
 * 1、Basic function
 *      * Listens for magic code broadcasts (the magic code is the host of the intent data)
 *      * And handles them by executing the logic in the matching handler class.
 * 2、Handle 'disable All logs',
 *      Only executed when the internal test app is installed under the system UID (1000),
 *      on non-MTK devices with a first API level of 35 or higher.
 * 3、Handle enable & disable always-on status of a magic code
 * 4、Keep track of modules started by miuibugreport and schedule the daily log state check job
 */
public class CatchLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true, so intents without data, code 7070 and the ignored MediaTek codes all skip
        // the handler section; only a registered code or an empty host clears it.
        boolean isUnknownMagicCode = true;
        AppConfig configInfo = AppConfig.Holder.INSTANCE;
        Objects.requireNonNull(configInfo);

        String magicCode;
        if (intent.getData() != null) {
            magicCode = intent.getData().getHost();
            if (!TextUtils.isEmpty(magicCode)) {
                Logger.info("CatchLogHelper", "** get magicCode from intent: " + magicCode);
                // 7070 never reaches the handler map: whether or not the package check passes, the
                // flag stays true.
                if ("7070".equals(magicCode) && !BugreportHelper.isMediaTek && BugreportHelper.firstApiLevel >= 35) {
                    //只有存在内测apk时才执行
                    PackageManager pm = context.getPackageManager();
                    // getPackagesForUid may return null, hence the null and length check before
                    // the loop.
                    String[] packages = pm.getPackagesForUid(Process.SYSTEM_UID);
                    boolean exist=false;
                    if(packages!=null&&packages.length>0)
                    {
                        for (String pkg : packages) {
                            if ("com.jtom.userprobation".equals(pkg)) {
                                exist=true;
                                break;
                            }
                        }
                    }
                    if(!exist)
                    {
                        Logger.debug("CatchLogHelper","There has no internal test app, must not excute disable all logs");
                    }else{
                        //do auto close logs in background thread
                        ThreadManager.getBgThreadHandler().post(new BackgroundTask(configInfo, context, intent));
                    }
                } else if (BugreportHelper.isMediaTek
                        && ("717717".equals(magicCode)
                        || "997997".equals(magicCode)
                        || "94343424".equals(magicCode)
                        || "996996".equals(magicCode)
                )) {
                    // These four codes are only logged on MediaTek and are not dispatched, even if
                    // a handler is registered for them.
                    Logger.info("CatchLogHelper", "** MTK Platom,will ignore the magicCode **");
                } else if (!configInfo.handlers.containsKey(magicCode)) {
                    Logger.error("CatchLogHelper", "Undefined magicCode:'" + magicCode + "'", null);
                } else {
                    isUnknownMagicCode = false;
                }
            } else {
                // An empty host is not reported as undefined; the containsKey check further down
                // still decides whether anything runs.
                isUnknownMagicCode = false;
            }
        }
        if (!isUnknownMagicCode) {
            String extraAction = intent.getStringExtra("extra_action");
            // Data is non-null here, because the flag can only be cleared inside the getData check
            // above.
            magicCode = intent.getData().getHost();
            String caller = intent.getStringExtra("extra_caller");
            int flag = intent.getIntExtra("extra_flag", 0);
            int tagId = intent.getIntExtra("extra_tagId", 0);
            // -1 means the caller gave no always-on choice; 1 turns it on and any other value
            // turns it off.
            int alwaysOn = intent.getIntExtra("extra_allways_on", -1);
            // Stored on the shared config and reused below to gate the miuibugreport tracking; it
            // is overwritten by every dispatched intent.
            configInfo.hasAction = !TextUtils.isEmpty(extraAction);
            if (configInfo.handlers.containsKey(magicCode)) {
                String className = null;
                if (configInfo.handlers.get(magicCode) != null) {
                    // Only the runtime class name of the registered instance is kept; it is used
                    // below to look up the HandleExecutor annotation.
                    Class<?> clazz = configInfo.handlers.get(magicCode).getClass();
                    className = clazz.getName();
                }
                if (!TextUtils.isEmpty(className)) {
                    //Pre-defined magicCode
                    Logger.info("CatchLogHelper","excuteMagicNumber className: "+className+" magicNumber: "+magicCode+
                            " extraAction: "+extraAction+" caller: "+caller+" flag: "+flag+" tagId: "+tagId+ " alwaysOn: "+alwaysOn);
                    // Catch items can be switched always on / off by the caller
                    if (configInfo.hasAction && (alwaysOn != -1)) {
                        // Only codes listed in BugreportHelper.catchItems can have their always-on
                        // state stored; other codes are handled without touching the list.
                        boolean isCatchItem = false;
                        for (DiagItem item : BugreportHelper.catchItems) {
                            if (item.magicCode.equals(magicCode)) {
                                isCatchItem = true;
                                break;
                            }
                        }
                        if (isCatchItem) {
                            boolean turnOn = alwaysOn == 1;
                            Logger.debug("CatchLogHelper", "magicCode: " + magicCode + " is set always on + " + alwaysOn + " from: " + caller);
                            SharedPreferences preferences = CitApplication.getApp().getSharedPreferences("catch_log", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // always_on_list is a comma-separated string of codes, empty when
                            // nothing is always on.
                            String list = preferences.getString("always_on_list", "");
                            if (turnOn && !list.contains(magicCode)) {
                                if (TextUtils.isEmpty(list)) {
                                    list = magicCode;
                                } else {
                                    list = FilePathUtil.concat(list, ",", magicCode);
                                }
                            } else if (!turnOn && list.contains(magicCode)) {
                                // Example: '717717,996996' with 996996 turned off splits into two
                                // entries, loses one, and joins back as '717717'; remove drops
                                // only the first equal entry.
                                String[] all = list.split(",");
                                ArrayList<String> toJoin = new ArrayList<>(Arrays.asList(all));
                                toJoin.remove(magicCode);
                                list = String.join(",", toJoin);
                            }
                            // Written back even when neither branch changed it; commit is
                            // synchronous, so the value is stored before the handler runs.
                            editor.putString("always_on_list", list);
                            editor.commit();
                        }
                    }

                    boolean requireBackground = false;
                    try {
                        Class<?> aClass = Class.forName(className);
                        HandleExecutor anno = aClass.getAnnotation(HandleExecutor.class);
                        // Value 1 selects background execution; a missing annotation, any other
                        // value or a ClassNotFoundException keeps the handler on the calling
                        // thread.
                        if (anno != null && anno.value() == 1) {
                            requireBackground = true;
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // init always runs on the calling thread first, before handle either runs
                    // inline or is posted.
                    configInfo.handlers.get(magicCode).init(intent, context);
                    if (requireBackground) {
                        //需要在后台线程中执行代码
                        ThreadManager.getBgThreadHandler().post(new DeferredTask(configInfo, magicCode, context, intent));
                    } else {
                        configInfo.handlers.get(magicCode).handle(context, intent);
                    }

                    if (configInfo.hasAction) {
                        //Track modules started from miuibugreport and schedule or cancel the daily log state check job
                        if ("miuibugreport".equals(intent.getStringExtra("extra_caller"))) {
                            // Code and action are read again from the same intent, so they match
                            // the values taken earlier.
                            magicCode = intent.getData().getHost();
                            String action = intent.getStringExtra("extra_action");
                            SharedPreferences sharedPreferences = context.getSharedPreferences("catch_log", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Copy the set: the instance returned by getStringSet must not be modified
                            Set<String> list = new HashSet<>(sharedPreferences.getStringSet("enable_moudle",new HashSet<>()));
                            if ("start".equals(action)) {
                                // Each start adds the code and schedules the job again; 1000 *
                                // 3600 * 24L is 86,400,000 ms, one day, and the L makes the
                                // product a long.
                                list.add(magicCode);
                                ComponentName componentName = new ComponentName(CitApplication.getApp().getPackageName(), CheckLogStateJobService.class.getName());
                                JobInfo jobInfo = new JobInfo.Builder(CheckLogStateJobService.JOB_ID, componentName)
                                        .setPeriodic(1000 * 3600 * 24L)
                                        .build();
                                JobScheduler scheduler = (JobScheduler) CitApplication.getApp().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                // uptimeMillis counts from boot and excludes deep sleep, so this
                                // value is only comparable with other uptime readings from the
                                // same boot.
                                configInfo.startTime = SystemClock.uptimeMillis();
                                scheduler.schedule(jobInfo);
                            } else if ("stop".equals(action)) {
                                list.remove(magicCode);
                                // The job is cancelled only when no module is left: with {717717,
                                // 996996}, stopping 717717 keeps it, and stopping 996996
                                // afterwards cancels it.
                                if (list.isEmpty()) {
                                    JobScheduler scheduler = (JobScheduler) CitApplication.getApp().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                    scheduler.cancel(CheckLogStateJobService.JOB_ID);
                                }
                            }
                            // Any action other than start or stop still writes back the unchanged
                            // set.
                            editor.putStringSet("enable_moudle",list);
                            editor.commit();
                        }
                    }

                }
            }
        }
    }
}
