package com.alravio.catchlog.xmlconfig;

import com.alravio.catchlog.xmlconfig.parse.BatteryInfoParse;

import java.util.List;

import unnamed.StringTriple;

/**
 * The battery values to show (assets/battery_info.xml), read anew on every call.
 */
public class BatteryInfoConfig extends AbXmlConfig {
    public List<StringTriple> getBatteryInfoList() {
        return parseAsset("battery_info.xml", new BatteryInfoParse());
    }
}
