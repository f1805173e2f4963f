/*
 * Settings screen for the mobile log buffers, built on BaseLogSetActivity. getData supplies the
 * rows, four buffer toggles plus a size entry, and keeps them on the shared LogSizeController so
 * they persist across screens. Each toggle click is forwarded to the controller's setter for that
 * buffer. initSettings turns every buffer on and marks every row checked.
 */
package com.alravio.catchlog.modem;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogSizeController;
import unnamed.Logger;

public class MobileLogSetActivity extends BaseLogSetActivity {
    private final static String TAG = MobileLogSetActivity.class.getSimpleName();
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "** onCreate **");
        mMobileCb.setLeftText("Mobile Log设置");
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public void checkBoxClick(View checkBox, int position, LogItem item) {

        super.checkBoxClick(checkBox, position, item);
      
        String title = item.title;
        // The checked state is read after the superclass handler has run.
        boolean isCheck = item.checked;
        if(title.equals("Main")){
            LogSizeController.Holder.INSTANCE.setMainLogEnabled(isCheck);
        }  else if(title.equals("System")){
            LogSizeController.Holder.INSTANCE.setSystemLogEnabled(isCheck);
        }  else if(title.equals("Radio")){
            LogSizeController.Holder.INSTANCE.setRadioLogEnabled(isCheck);
        }  else if(title.equals("Kernel")){
            LogSizeController.Holder.INSTANCE.setKernelLogEnabled(isCheck);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "** onDestroy **");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    }

  
    @Override
    public void logSizeUpdate(final long newVal) {
        super.logSizeUpdate(newVal);
        Logger.log(LogSizeController.Holder.INSTANCE.tag, "logSizeUpdate ");
    }

    @Override
    public void initSettings() {
        // Needs controller.items already built by getData, because the loop below reads it without
        // a null check.
        LogSizeController controller = LogSizeController.Holder.INSTANCE;
        Logger.log(controller.tag, "initSettings");
        Logger.log(controller.tag, "logSizeUpdate ");
        controller.setMainLogEnabled(true);
        controller.setSystemLogEnabled(true);
        controller.setRadioLogEnabled(true);
        controller.setKernelLogEnabled(true);
        // The rows show it too
        for (LogItem item : controller.items) {
            item.checked = true;
        }
    }


    @Override
    public List<LogItem> getData() {
        LogSizeController controller = LogSizeController.Holder.INSTANCE;
        // The item list is built once and then kept by the controller
        if (controller.items == null) {
            (controller.items = new ArrayList<>()).add(new LogItem("Main", true, 0));
            controller.items.add(new LogItem("System", true, 0));
            controller.items.add(new LogItem("Radio", true, 0));
            controller.items.add(new LogItem("Kernel", true, 0));
            // Range bounds are 100 and 131072, in the unit named by the label.
            LogItem.LogItemDetail sizeConfig = new LogItem.LogItemDetail("\u65e5\u5fd7\u5bb9\u91cf(MB)",
                    "MobileLog\u7684\u5bb9\u91cf\u5e94\u8be5\u5728\u533a\u95f4100MB-131072MB(System Data\u7684\u5bb9\u91cf)\u3002\n\u6ce8\u610f\uff1a\u82e5\u6240\u6709log\u6700\u5927\u503c\u4e4b\u548c\u5927\u4e8e\u5185\u5b58\u503c\uff0c\u53ef\u80fd\u51fa\u73b0\u7a7a\u95f4\u88ab\u5360\u6ee1log\u505c\u6b62\u3002",
                    100, 131072);
            // The default of 1000 lies inside the 100 to 131072 range given in the detail.
            controller.items.add(new LogItem("\u65e5\u5fd7\u5bb9\u91cf(MB)", "1000", 2, sizeConfig));
        }
        return controller.items;
    }
}
