package com.alravio.catchlog.xmlconfig;

/**
 * The auto-test config key of XmlConfigMgr; no caller reads a value from it.
 */
public class AutoTestConfig extends AbXmlConfig {
}
