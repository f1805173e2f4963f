/*
 * Runs as a scheduled job that forwards the module names stored in the private "catch_log"
 * preferences to another package as one broadcast. onStartJob first compares the start time shared
 * through AppConfig.Holder.INSTANCE with the uptime clock and stops early when under a minute has
 * passed. Otherwise it joins the stored names into one comma-separated extra. All work ends inside
 * onStartJob, so the job never stays running.
 */
package com.alravio.catchlog.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.alravio.catchlog.CitApplication;

import java.util.HashSet;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.Logger;

public class CheckLogStateJobService extends JobService {

    /**
     * Identifier that callers can use to schedule or cancel this job; job ids must be distinct
     * within the app.
     */
    public static final int JOB_ID = 1135824589;

    private static final String TAG = "CheckLogStateJobService";

    private static final String ACTION_CHECK_LOG_STATE = "com.alravio.catchlog.CHECK_LOG_STATE";
    private static final String EXTRA_MOUDLE = "extra_moudle";

    @Override
    public boolean onStartJob(JobParameters params) {
        long lastUpdateTime = AppConfig.Holder.INSTANCE.startTime;
        long currentUpdateTime = SystemClock.uptimeMillis();
        // A zero start time counts as unset, so the job runs. Otherwise, for example, a start of
        // 10000 and an uptime of 50000 give a 40000 ms gap, and the run is skipped.
        if (lastUpdateTime != 0 && (currentUpdateTime - lastUpdateTime) < 60000) {
            Logger.log(TAG, "onStartJob skip, because it casue by calling schedule method");
            return false;
        }

        SharedPreferences sharedPreferences = CitApplication.getApp().getSharedPreferences("catch_log", Context.MODE_PRIVATE);
        // An absent key yields an empty set, which takes the log-only branch below.
        Set<String> enableMoudles = sharedPreferences.getStringSet("enable_moudle", new HashSet<>());

        if (!enableMoudles.isEmpty()) {
            // Set iteration order is not defined, so the same modules can be joined as "a,b" or as
            // "b,a".
            String moudles = String.join(",", enableMoudles);
            Logger.log(TAG, "enableMoudles: " + moudles);
            Intent intent = new Intent(ACTION_CHECK_LOG_STATE);
            // Lets the broadcast reach the target package even while that package is in the
            // stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra(EXTRA_MOUDLE, moudles);
            intent.setPackage("com.miui.bugreport");
            CitApplication.getApp().sendBroadcast(intent);
        } else {
            Logger.log(TAG, "There has not enable moudle");
        }

        // Return false when your job is done in this method. Otherwise return true.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the system not to reschedule the job when it is stopped.
        return false;
    }
}
