package com.alravio.catchlog.xmlconfig;

/**
 * The products config key of XmlConfigMgr; no caller reads a value from it.
 */
public class ProductsConfig extends AbXmlConfig {
}
