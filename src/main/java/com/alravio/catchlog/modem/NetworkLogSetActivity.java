/*
 * Network log settings screen whose list is a single size entry, built on first use and kept on
 * the ModemLogManager singleton so that later instances return the same list. Reset and size
 * changes only write log lines under the manager's tag and touch no system property. Any other
 * size handling is what the base class does in its own logSizeUpdate.
 */
package com.alravio.catchlog.modem;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.ModemLogManager;

/**
 * Network log settings screen. Its single size item is kept on the shared ModemLogManager instance.
 */
public class NetworkLogSetActivity extends BaseLogSetActivity {
   private static final String TAG = "NetworkLogSetActivity";

   public NetworkLogSetActivity() {
   }

   @Override
   public String getClassName() {
      return "NetworkLogSetActivity";
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      Log.d(TAG, "** onCreate **");
      this.mMobileCb.setLeftText("Network Log设置");
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Log.d(TAG, "** onDestroy **");
   }

   @Override
   public String description() {
      return null;
   }

   @Override
   public List<LogItem> getData() {
      ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
      // Build the settings list lazily on first access
      if (manager.logItems == null) {
         manager.logItems = new ArrayList<>();
         LogItem.LogItemDetail range = new LogItem.LogItemDetail("\u65e5\u5fd7\u5bb9\u91cf(MB)",
               "MobileLog\u7684\u5bb9\u91cf\u5e94\u8be5\u5728\u533a\u95f4100MB-131072MB(System Data\u7684\u5bb9\u91cf)\u3002\n\u6ce8\u610f\uff1a\u82e5\u6240\u6709log\u6700\u5927\u503c\u4e4b\u548c\u5927\u4e8e\u5185\u5b58\u503c\uff0c\u53ef\u80fd\u51fa\u73b0\u7a7a\u95f4\u88ab\u5360\u6ee1log\u505c\u6b62\u3002",
               100, 131072);
         // The default is "1000", inside the bounds 100 and 131072 given to the range above.
         LogItem item = new LogItem("\u65e5\u5fd7\u5bb9\u91cf(MB)", "1000", 2, range);
         manager.logItems.add(item);
      }
      return manager.logItems;
   }

   @Override
   public void initSettings() {
      ModemLogManager manager = ModemLogManager.Holder.INSTANCE;
      Logger.log(manager.tag, "initSettings");
      // Both lines only log; unlike the modem screen, this reset writes no property and leaves the
      // item list unchanged.
      Logger.log(manager.tag, "logSizeUpdate");
   }

   @Override
   public void logSizeUpdate(long size) {
      super.logSizeUpdate(size);
      // Logged after the base class has handled the new size.
      Logger.log(ModemLogManager.Holder.INSTANCE.tag, "logSizeUpdate");
   }
}
