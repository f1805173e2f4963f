/*
 * Collects the item tags of the fp_config rule block from an XML pull stream into AudioRuleItems
 * holding only product and calibration type. Events are skipped until a rule tag with that name,
 * which opens a fresh list. The next rule tag of another name returns the list at once. If no
 * matching rule appears the result stays null; parse errors are printed and the partial list
 * returned.
 */
package com.alravio.catchlog.xmlconfig.parse;

import com.alravio.catchlog.xmlconfig.model.AudioRuleItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FpParse extends AbRulesParse {

    public static String FP_TAG_ATTR_VALUE = "fp_config";

    @Override
    public String description() {
        return FP_TAG_ATTR_VALUE;
    }

    @Override
    public List<AudioRuleItem> parse(XmlPullParser parser) {
        if (null == parser) {
            return null;
        }
        List<AudioRuleItem> result = null;
        try {
            boolean rulesEntry = false;
            AudioRuleItem ruleItem;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        //do nothing
                    case XmlPullParser.START_TAG:
                        // START_DOCUMENT falls through to here; its name is null, so it matches
                        // neither branch.
                        String tag = parser.getName();
                        if (RULE_TAG.equals(tag)) {
                            String rulesName = parser.getAttributeValue(null, AbRulesParse.RULE_ATTR_NAME);
                            if (FP_TAG_ATTR_VALUE.equals(rulesName)) {
                                rulesEntry = true;
                                result = new ArrayList<AudioRuleItem>();
                            } else {
                                // Other rules before fp_config are ignored; the first one after it
                                // ends parsing with the items so far.
                                if (rulesEntry) {
                                    return result;
                                }
                            }
                        } else if (ITEM_TAG.equals(tag) && result != null) {
                            // Product is read from the productName attribute; items seen before
                            // the matching rule are skipped because result is null.
                            String productName = parser.getAttributeValue(null, ITEM_ATTR_PRODUCT);
                            String calibrateType = parser.getAttributeValue(null, ITEM_ATTR_CAL_TYPE);
                            ruleItem = new AudioRuleItem();
                            ruleItem.type = FP_TAG_ATTR_VALUE;
                            ruleItem.productName = productName;
                            ruleItem.calibrateType = calibrateType;
                            result.add(ruleItem);
                        }
                        break;
                    // Closing the rule tag does not stop collection; only another rule start tag
                    // or the document end does.
                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
