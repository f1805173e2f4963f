/*
 * Lazily creates Compate instances and caches them by type key in a static map that all callers
 * share. Only the COMPATE_TYPE key produces an object.
 */
package com.alravio.catchlog.manager;

import android.text.TextUtils;

import com.alravio.catchlog.compate.Compate;
import com.alravio.catchlog.compate.CompateImp;

import java.util.HashMap;
import java.util.Map;

public class CompateMgr extends Manager {
    public static final String COMPATE_TYPE = "compate_type";
    private static Map<String, Compate> mCompateMap = new HashMap();

    @Override // com.alravio.catchlog.manager.Manager
    public String description() {
        return "CompateMgr";
    }

    /**
     * Returns null for a null or empty key and for any unknown key. An unknown key is never
     * cached, so each such call repeats the lookup.
     */
    public static Compate getCompate(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        Compate compate = mCompateMap.get(type);
        if (compate != null) {
            return compate;
        }
        if (COMPATE_TYPE.equals(type)) {
            compate = new CompateImp();
            mCompateMap.put(COMPATE_TYPE, compate);
        }
        return compate;
    }
}
