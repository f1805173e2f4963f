/*
 * Collects the item tags of the mic_config rule block from an XML pull stream, keeping product and
 * calibration type in AudioRuleItems. Nothing is gathered until a rule tag named mic_config
 * creates the list. A later rule tag of any other name returns the list immediately. Null comes
 * back for a null parser or when no matching rule exists; parse errors are printed and the partial
 * result returned.
 */
package com.alravio.catchlog.xmlconfig.parse;

import com.alravio.catchlog.xmlconfig.model.AudioRuleItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MicParse extends AbRulesParse {
    public static String MIC_TAG_ATTR_VALUE = "mic_config";

    @Override
    public String description() {
        return MIC_TAG_ATTR_VALUE;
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
                        // Fall-through from START_DOCUMENT lands here with a null name, so neither
                        // branch applies.
                        String tag = parser.getName();
                        if (RULE_TAG.equals(tag)) {
                            String rulesName = parser.getAttributeValue(null, AbRulesParse.RULE_ATTR_NAME);
                            if (MIC_TAG_ATTR_VALUE.equals(rulesName)) {
                                rulesEntry = true;
                                // Repeating mic_config starts a new list, discarding items from
                                // the earlier block.
                                result = new ArrayList<AudioRuleItem>();
                            } else {
                                if (rulesEntry) {
                                    return result;
                                }
                            }
                        } else if (ITEM_TAG.equals(tag) && result != null) {
                            // Only counted after a mic_config rule; product uses the productName
                            // attribute, alias and mic list stay null.
                            String productName = parser.getAttributeValue(null, ITEM_ATTR_PRODUCT);
                            String calibrateType = parser.getAttributeValue(null, ITEM_ATTR_CAL_TYPE);
                            ruleItem = new AudioRuleItem();
                            ruleItem.type = MIC_TAG_ATTR_VALUE;
                            ruleItem.productName = productName;
                            ruleItem.calibrateType = calibrateType;
                            result.add(ruleItem);
                        }
                        break;
                    // The rule's end tag is ignored, so items after it still join the list until
                    // another rule tag appears.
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
