/*
 * Reads microphone names from system properties for the compate layer; description() returns the
 * class name.
 */
package com.alravio.catchlog.compate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.SysPropAccess;

public class SoftCompate extends CompateType {

    /**
     * 解析 ro.audio.mic.config 中以 "-" 分隔的麦克风列表
     */
    public List<String> getSupportMicList() {
        List<String> list = new ArrayList<String>();
        String property = SysPropAccess.get("ro.audio.mic.config");
        if (TextUtils.isEmpty(property)) {
            return list;
        }
        // Keeps the first 4, 4, 3 or 5 characters for pieces containing main, back, top or front,
        // checked in that order, so "main-top-back2" gives main, top, back. Empty pieces and
        // pieces naming none of these are dropped.
        String[] nodes = property.split("-");
        for (String node : nodes) {
            if (TextUtils.isEmpty(node)) continue;
            if (node.contains("main")) {
                list.add(node.substring(0, 4));
            } else if (node.contains("back")) {
                list.add(node.substring(0, 4));
            } else if (node.contains("top")) {
                list.add(node.substring(0, 3));
            } else if (node.contains("front")) {
                list.add(node.substring(0, 5));
            }
        }

        return list;
    }


    @Override
    public String description() {
        return SoftCompate.class.getName();
    }
}
