/*
 * Captures activity, window and SurfaceFlinger state into files when a broadcast arrives, but only
 * if the global setting dumpState equals 1. onReceive only checks that flag and passes a lambda
 * calling dumpOnFileThread to ThreadManager.executeOnFileThread, so the dump itself happens
 * outside onReceive. doDump creates a folder named by the current time under external storage,
 * then runs three dumpsys commands in turn through dumpToFile. dumpToFile streams each command's
 * standard output line by line into its own file. Failures are logged rather than thrown out of
 * doDump.
 */
package com.alravio.catchlog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import com.alravio.catchlog.manager.ThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.Logger;

public class ScreenshotReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenshotReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent){
        Logger.error(TAG, "onReceive Screenshot!!!!", null);
        // Any value other than 1, including a missing setting (which yields the default -1),
        // leaves dumping off.
        boolean enableDump = Settings.Global.getInt(context.getContentResolver(), "dumpState", -1) == 1;
        Logger.error(TAG, "enableDump: " + enableDump, null);
        if(enableDump) {
            ThreadManager.executeOnFileThread(() -> dumpOnFileThread(this));
        }
    }
    private void dumpOnReceive(){
        doDump();
    }

    // Entry point of the runnable posted to the file thread
    public static void dumpOnFileThread(ScreenshotReceiver receiver){
        receiver.dumpOnReceive();
    }

    private void doDump(){
        try{
            // The format has one-second resolution, so two dumps in the same second share a
            // folder, and FileWriter truncates and rewrites the earlier files.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            String timestamp = sDateFormat.format(new Date());
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MIUI/debug_log/screenshot_dump/" + timestamp;
            File dirParent = new File(dirPath);
            // Creates the folder only when it is absent; an existing folder falls through to the
            // dumps, while a failed mkdirs returns before any command runs.
            if (!dirParent.exists() ? !dirParent.mkdirs() : false){
                Logger.error(TAG, "doDump fail, ensure dir fail", null);
                return;
            }
            // Commands run one after another; an exception from one, including the wrapped
            // IOException from dumpToFile, reaches the catch below and skips the rest.
            dumpToFile("dumpsys activity", new File(dirParent, "dump_activity"));
            dumpToFile("dumpsys window", new File(dirParent, "dump_window"));
            dumpToFile("dumpsys SurfaceFlinger", new File(dirParent, "dump_sf"));
        } catch(Exception e){
            Logger.error(TAG, "doDump error => ", e);
        }
    }

    private void dumpToFile(String command, File targetFile){
        long start = SystemClock.uptimeMillis();
        Process process = null;
        InputStream processInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        FileWriter fileWriter = null;
        try {
            process = Runtime.getRuntime().exec(command);
            processInputStream = process.getInputStream();
            inputStreamReader = new InputStreamReader(processInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            targetFile.deleteOnExit();
            fileWriter = new FileWriter(targetFile);
            String readLine;
            // Only standard output is read; stderr is never consumed. Lines are rejoined with a
            // newline whatever their original endings were.
            while ((readLine = bufferedReader.readLine()) != null) {
                fileWriter.append(readLine).append("\n");
            }
            fileWriter.flush();
        } catch (IOException ex){
            throw new RuntimeException(ex);
        } finally {
            // 关流
            if (process != null){
                process.destroy();
            }
            if (processInputStream != null){
                // Each close has its own try, so a failing close is logged and the later closes
                // still run.
                try{processInputStream.close();} catch (IOException exx){Logger.error(TAG,"dumpToFile close processInputStream error ", exx);}
            }
            if (inputStreamReader != null){
                try{inputStreamReader.close();} catch (IOException exx){Logger.error(TAG,"dumpToFile close InputStreamReader error ", exx);}
            }
            if (bufferedReader != null){
                try{bufferedReader.close();} catch (IOException exx){Logger.error(TAG,"dumpToFile close BufferedReader error ", exx);}
            }
            if (fileWriter != null){
                try{fileWriter.close();} catch (IOException exx){Logger.error(TAG,"dumpToFile close FileWriter error ", exx);}
            }
            // Uptime is unaffected by wall-clock changes, and this time is logged even when the
            // command failed.
            long cost = SystemClock.uptimeMillis() - start;
            Logger.debug(TAG, "exec " + command + " cost " + cost + "ms, targetFile => " + targetFile.getAbsolutePath());
        }
    }
}
