/*
 * Answers device-capability questions mostly from system properties via SysPropAccess, taking mic
 * data from mSoftCompate and audio rules from mConfigCompate. Missing properties fall back to
 * "none", -1, 0 or false, depending on the method.
 */
package com.alravio.catchlog.compate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.text.TextUtils;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.manager.CompateMgr;
import com.alravio.catchlog.xmlconfig.model.AudioRuleItem;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import unnamed.SysPropAccess;

public class CompateImp extends Compate {
    private static final String TAG = "CompateImp";

    private static final String NAVIGATION_EXIST = "1";
    private static final String NAVIGATION_NOT_EXIST = "0";

    @Override
    public List<String> getSupportMicList() {
        return mSoftCompate.getSupportMicList();
    }

    @Override
    public boolean isExistMic(String mic) {
        // Empty names are rejected; otherwise membership is tested against the parsed
        // ro.audio.mic.config list, which is rebuilt on every call.
        if (TextUtils.isEmpty(mic))
            return false;
        List<String> soft = getSupportMicList();
        if (soft.contains(mic))
            return true;
        return false;
    }

    @Override
    public boolean isDualCameraDevice() {
        int numberOfCameras = Camera.getNumberOfCameras();
        // True only for three or more cameras, so exactly two counts as not dual.
        return numberOfCameras > 2;
    }

    @Override
    public boolean isNavigationBar(Context context) {
        boolean bRet = false;
        Resources resources = context.getResources();
        // Starts from the framework's config_showNavigationBar resource, and stays false if it is
        // not found.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            bRet = resources.getBoolean(id);
        }
        // The qemu.hw.mainkeys property, read reflectively, overrides the resource: "1" forces
        // false, "0" forces true, and anything else keeps the resource value. Any reflection
        // failure is swallowed and the resource value stands.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride =
                    (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if (NAVIGATION_EXIST.equals(navBarOverride)) {
                bRet = false;
            } else if (NAVIGATION_NOT_EXIST.equals(navBarOverride)) {
                bRet = true;
            }
        } catch (Exception e) {
        }
        return bRet;
    }

    @Override
    public String getFpType() {
        String property = SysPropAccess.get("persist.sys.fp.vendor");
        if (TextUtils.isEmpty(property)) {
            return "none";
        }
        return property;
    }

    @Override
    public boolean isSupportNfc() {
        boolean hasSystemFeature = CitApplication.getApp().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
        return hasSystemFeature;
    }

    @Override
    public boolean isMiui() {
        String value = SysPropAccess.get("ro.miui.ui.version.name");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return true;
    }

    @Override
    public String getProductName() {
        String property = SysPropAccess.get("ro.product.name");
        if (TextUtils.isEmpty(property)) {
            return "none";
        }
        return property;
    }

    @Override
    public boolean isAndroidVersionMoreO() {
        return true;
    }

    @Override
    public boolean isGlobalVersion() {
        // Any default-locale language other than Chinese ("zh") counts as global, so a device set
        // to English reports true.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (!"zh".equals(lang)) {
            return true;
        }
        return false;
    }

    @Override
    public int getPlatformType() {
        int tag = -1;
        String property = SysPropAccess.get("ro.boot.hwversion");
        if (TextUtils.isEmpty(property)) {
            return tag;
        }
        // Uses only the first character's numeric value: "2.1" gives 2 and "8" gives 8, while "3"
        // or a letter (which maps to 10 or more) gives -1.
        int num = Character.getNumericValue(property.charAt(0));
        if (1 == num || 2 == num) {
            return num;
        }
        if (8 == num) {
            return num;
        }

        return tag;
    }

    @Override
    public int getRomType() {
        // Uses the same property test as isMiui, mapping non-empty to 1 and empty or missing to 0.
        int tag = 0;
        String property = SysPropAccess.get("ro.miui.ui.version.name");
        if (TextUtils.isEmpty(property)) {
            tag = 0;
        } else {
            tag = 1;
        }
        return tag;
    }


    @Override
    public String getAudioCalibrateType() {
        String type = "none";
        List<AudioRuleItem> list = mConfigCompate.getAudioList();
        // The product name comes from the compate registered under "compate_type" in CompateMgr,
        // not necessarily this instance.
        String product = CompateMgr.getCompate("compate_type").getProductName();
        if (null == list || list.isEmpty() || TextUtils.isEmpty(product)) {
            return type;
        }
        // The first rule whose productName equals the product wins; if none matches, the result
        // stays "none".
        for (AudioRuleItem audio : list) {
            if (null != product && product.equals(audio.productName)) {
                type = audio.calibrateType;
                return type;
            }
        }
        return type;
    }

    @Override
    public boolean isSupportWirelee() {
        return true;
    }
}
