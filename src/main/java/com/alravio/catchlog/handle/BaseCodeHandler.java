/*
 * Base class for handlers that act on an intent. init records whether the intent carried a
 * non-empty action extra and takes the magic code from the data URI host. It also picks the given
 * context, or the application one when none is passed. Subclasses then implement handle and
 * disableLog.
 */
package com.alravio.catchlog.handle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alravio.catchlog.CitApplication;

public abstract class BaseCodeHandler {
    public static final String EXTRA_ACTION = "extra_action";
    public boolean mIsFromMiui = false;
    private String magicCode = null;
    public Context mContext = null;

    public abstract void disableLog(Context context, boolean disable);
    public abstract void handle(Context context, Intent intent);

    public String getMagicCode() {
        return magicCode;
    }

    /**
     * Call this before relying on getMagicCode or mContext. A null intent leaves mIsFromMiui false
     * and magicCode null, but mContext is still set.
     */
    public void init(Intent intent, Context context) {
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_ACTION))) {
                mIsFromMiui = true;
            }

            if (intent.getData() != null) {
                magicCode = intent.getData().getHost();
            }
        }

        if (context != null) {
            mContext = context;
        } else {
            mContext = CitApplication.getApp();
        }
    }

    public void afterHandle(Intent intent, Context context) {
    }
}
