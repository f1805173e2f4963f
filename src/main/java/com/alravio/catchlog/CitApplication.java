/*
 * Keeps a static reference to the application, set in onCreate before the thread manager starts,
 * and can end its own process by killing the current pid.
 */
package com.alravio.catchlog;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.alravio.catchlog.manager.ThreadManager;

public class CitApplication extends Application {

  private static final String TAG = CitApplication.class.getSimpleName();
  private static CitApplication mInstance;

  public static void exitApplication() {
    Process.killProcess(Process.myPid());
  }

  public static Context getApp() {
    return mInstance;
  }

  private void init() {
    ThreadManager.initialize();
  }

  @Override public void onCreate() {
    super.onCreate();
    mInstance = this;
    init();

  }

}
