/*
 * Runs a catchLog handler named by the 'class' extra on the IntentService worker thread. It reuses
 * the instance registered in the shared AppConfig map, so that instance's state carries over. A
 * new instance is made only when none is registered. The handler is then initialized, handled and
 * finished, in that order.
 */
package com.alravio.catchlog;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alravio.catchlog.handle.BaseCodeHandler;

import java.util.Map;

import unnamed.AppConfig;

public class CatchLogService extends IntentService {
    private static final String TAG = "CatchLogService";
    private Context mContext = CitApplication.getApp();

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public CatchLogService(String name) {
        super(name);
    }

    public CatchLogService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String clsName = bundle.getString("class");
        if (clsName == null || TextUtils.isEmpty(clsName)) {
            //Without a handler class name there is nothing to execute
            return;
        }
        Log.d(TAG, "onHandleWork: start to execute catchLog handle method, class name is " + clsName);
        try {
            // initialize is false, so static initializers do not run just to check the type.
            Class<?> clazz = Class.forName(clsName, false, CatchLogService.class.getClassLoader());
            if (!BaseCodeHandler.class.isAssignableFrom(clazz)) {
                Log.e(TAG, "onHandleWork: " + clsName + " is not a catchLog handler");
                return;
            }
            // The registered instance keeps the handler's state; the one under this magic code wins
            BaseCodeHandler handler = null;
            String host = intent.getData() == null ? null : intent.getData().getHost();
            for (Map.Entry<String, BaseCodeHandler> entry : AppConfig.Holder.INSTANCE.handlers.entrySet()) {
                // A later match replaces the first one only if its key equals the host: with
                // entries under 'a' and 'b' and host 'b', 'b' wins whatever the order.
                if (entry.getValue().getClass() == clazz && (handler == null || entry.getKey().equals(host))) {
                    handler = entry.getValue();
                }
            }
            if (handler == null) {
                // Needs an accessible no-argument constructor, otherwise the exception is logged
                // and nothing runs.
                handler = clazz.asSubclass(BaseCodeHandler.class).newInstance();
            }
            AppConfig.Holder.INSTANCE.hasAction = !TextUtils.isEmpty(intent.getStringExtra(BaseCodeHandler.EXTRA_ACTION));
            handler.init(intent, mContext);
            // handle gets the service itself, while init and afterHandle get the application
            // context.
            handler.handle(this, intent);
            handler.afterHandle(intent, mContext);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

    }
}
