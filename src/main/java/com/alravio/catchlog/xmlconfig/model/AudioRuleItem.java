/*
 * Holds one audio rule item: product, calibration type, alias and the microphone list.
 */
package com.alravio.catchlog.xmlconfig.model;

import java.util.List;

public class AudioRuleItem extends RuleItem {
    public String productName;
    public String calibrateType;
    //audio item
    public List<String> micArray;
    public String aliasName;
}
