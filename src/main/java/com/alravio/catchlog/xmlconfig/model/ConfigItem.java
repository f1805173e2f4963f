/*
 * Base key/value pair; the parsers here never set either field.
 */
package com.alravio.catchlog.xmlconfig.model;

public class ConfigItem {
    public String key;
    public String value;
}
