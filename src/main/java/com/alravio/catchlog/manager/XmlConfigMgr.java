/*
 * Lazily builds one configuration object per supported key and caches it in a static map, so every
 * caller asking for the same key gets the same instance.
 */
package com.alravio.catchlog.manager;

import android.text.TextUtils;

import com.alravio.catchlog.xmlconfig.AbXmlConfig;
import com.alravio.catchlog.xmlconfig.AutoTestConfig;
import com.alravio.catchlog.xmlconfig.ProductsConfig;
import com.alravio.catchlog.xmlconfig.RulesConfig;

import java.util.HashMap;
import java.util.Map;

public class XmlConfigMgr extends Manager {
    public static final String AUTO_TEST_XML = "auto_test_xml";
    public static final String PRODUCTS_CONFIG_XML = "products_config_xml";
    public static final String RULES_CONFIG_XML = "rules_config_xml";
    private static Map<String, AbXmlConfig> mConfigMap = new HashMap();

    @Override // com.alravio.catchlog.manager.Manager
    public String description() {
        return "XmlConfigMgr";
    }

    /**
     * Maps the three known keys to RulesConfig, ProductsConfig and AutoTestConfig. A null, empty
     * or unknown key returns null and leaves the map unchanged. Example: two calls with
     * PRODUCTS_CONFIG_XML create one ProductsConfig and return it both times.
     */
    public static AbXmlConfig getConfig(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        AbXmlConfig config = mConfigMap.get(type);
        if (config != null) {
            return config;
        }
        if (RULES_CONFIG_XML.equals(type)) {
            config = new RulesConfig();
            mConfigMap.put(RULES_CONFIG_XML, config);
        } else if (PRODUCTS_CONFIG_XML.equals(type)) {
            config = new ProductsConfig();
            mConfigMap.put(PRODUCTS_CONFIG_XML, config);
        } else if (AUTO_TEST_XML.equals(type)) {
            config = new AutoTestConfig();
            mConfigMap.put(AUTO_TEST_XML, config);
        }
        return config;
    }
}
