/*
 * Shared tag and attribute names for parsers that each read one named rule block; description
 * returns that block's name.
 */
package com.alravio.catchlog.xmlconfig.parse;

public abstract class AbRulesParse implements IConfigParse {
    public static final String RULE_TAG = "rule";
    public static final String ITEM_TAG = "item";
    public static final String RULE_ATTR_NAME = "name";
    public static final String ITEM_ATTR_PRODUCT = "productName";
    public static final String ITEM_ATTR_CAL_TYPE = "calibrate_type";


    public abstract String description();
}
