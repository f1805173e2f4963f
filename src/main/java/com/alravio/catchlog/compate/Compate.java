/*
 * Abstract device-capability query, with concrete answers supplied by subclasses such as
 * CompateImp. Each instance gets two helpers: one reading config rules and one reading system
 * properties.
 */
package com.alravio.catchlog.compate;

import android.content.Context;

import java.util.List;

public abstract class Compate {

    /**
     * Created per instance; ConfigCompate loads the rules config when it is constructed.
     */
    public ConfigCompate mConfigCompate = new ConfigCompate();
    public SoftCompate mSoftCompate = new SoftCompate();

    //软件配置的麦克风列表
    public abstract List<String> getSupportMicList();

    //判断是否存在该麦克风
    public abstract boolean isExistMic(String mic);

    //判断是否存在双摄像头
    public abstract boolean isDualCameraDevice();

    //判断是否存在NavigationBar
    public abstract boolean isNavigationBar(Context context);

    //获取指纹类型
    public abstract String getFpType();

    //判断是否支持nfc
    public abstract boolean isSupportNfc();

    //判断是否为MIUI
    public abstract boolean isMiui();

    //Product 名称
    public abstract String getProductName();

    //判断是否大于Android O
    public abstract boolean isAndroidVersionMoreO();

    //判断是否是国际版
    public abstract boolean isGlobalVersion();

    //获取平台类型
    public abstract int getPlatformType();

    //rom type //1:miui  0:common
    public abstract int getRomType();

    //校音方案类型
    public abstract String getAudioCalibrateType();

    public abstract boolean isSupportWirelee();

}
