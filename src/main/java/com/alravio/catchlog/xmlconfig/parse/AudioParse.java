/*
 * Collects the item tags of the audio_config rule block from an XML pull stream into
 * AudioRuleItems. Events are skipped until a rule tag with that name, which opens a list; each
 * item tag after it adds one entry, with mic_type split on commas. The next rule tag of another
 * name ends parsing early. Parse errors are printed and the partial result is returned.
 */
package com.alravio.catchlog.xmlconfig.parse;

import android.text.TextUtils;

import com.alravio.catchlog.xmlconfig.model.AudioRuleItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AudioParse extends AbRulesParse {
    public static String AUDIO_TAG_ATTR_VALUE = "audio_config";

    private static String AUDIO_ATTR_PRODUCT_NAME = "product_name";
    private static String AUDIO_ATTR_MIC_TYPE = "mic_type";
    private static String AUDIO_ATTR_ALIAS_NAME = "alias_name";

    @Override
    public String description() {
        return AUDIO_TAG_ATTR_VALUE;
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
                        // Also reached from START_DOCUMENT by fall-through; getName is null there,
                        // so neither branch below matches.
                        String tag = parser.getName();
                        if (RULE_TAG.equals(tag)) {
                            String rulesName = parser.getAttributeValue(null, AbRulesParse.RULE_ATTR_NAME);
                            if (AUDIO_TAG_ATTR_VALUE.equals(rulesName)) {
                                rulesEntry = true;
                                // A second audio_config rule would replace this list, dropping
                                // items already gathered.
                                result = new ArrayList<AudioRuleItem>();
                            } else {
                                // A rule of another name before audio_config is passed over; one
                                // after it returns the items gathered so far.
                                if (rulesEntry) {
                                    return result;
                                }
                            }
                        } else if (ITEM_TAG.equals(tag) && result != null) {
                            // Items before any matching rule are ignored because result is still
                            // null; product is read from product_name, not ITEM_ATTR_PRODUCT.
                            String productName = parser.getAttributeValue(null, AUDIO_ATTR_PRODUCT_NAME);
                            String calibrateType = parser.getAttributeValue(null, ITEM_ATTR_CAL_TYPE);
                            String aliasName = parser.getAttributeValue(null, AUDIO_ATTR_ALIAS_NAME);

                            String micStr = parser.getAttributeValue(null, AUDIO_ATTR_MIC_TYPE);
                            String[] arr = null;
                            // Empty or absent mic_type leaves micArray null; "m1, m2" splits into
                            // "m1" and " m2", spaces kept.
                            if (!TextUtils.isEmpty(micStr)) {
                                arr = micStr.split(",");
                            }
                            ruleItem = new AudioRuleItem();
                            ruleItem.type = AUDIO_TAG_ATTR_VALUE;
                            ruleItem.productName = productName;
                            ruleItem.calibrateType = calibrateType;
                            ruleItem.aliasName = aliasName;
                            // Arrays.asList gives a fixed-size list, so add or remove on micArray
                            // throws.
                            ruleItem.micArray = arr != null ? Arrays.asList(arr) : null;
                            result.add(ruleItem);
                        }
                        break;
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
