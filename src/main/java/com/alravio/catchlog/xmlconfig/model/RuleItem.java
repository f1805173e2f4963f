/*
 * Adds type, which each rule parser sets to its rule block name.
 */
package com.alravio.catchlog.xmlconfig.model;

public class RuleItem extends ConfigItem {
    public String type;
}
