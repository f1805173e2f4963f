package com.alravio.catchlog.xmlconfig.parse;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.Logger;
import unnamed.LogCollector;
import unnamed.StringTriple;

public class BatteryInfoParse implements IConfigParse<StringTriple> {
    private static final String TAG = StringTriple.class.getSimpleName();

    private static final String BATTERY_DATA_TAG = "BatteryData";
    private static final String NAME_TAG = "name";
    private static final String PATH_TAG = "path";

    @Override
    public List<StringTriple> parse(XmlPullParser parser) {
        List<StringTriple> results = new ArrayList<>();
        try {
            StringTriple pair = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Read before the switch so that END_TAG can tell which element closed.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (BATTERY_DATA_TAG.equals(name)) {
                            pair = new StringTriple();
                        } else if (NAME_TAG.equals(name)) {
                            // Name and path tags are ignored until the first BatteryData opens.
                            if (pair != null) {
                                // nextText() moves to this element's END_TAG, so no separate end
                                // event is seen for name.
                                pair.first = parser.nextText();
                            }
                        } else if (PATH_TAG.equals(name)) {
                            if (pair != null) {
                                String path = parser.nextText();
                                pair.second = path;
                                // third stays null when the path text is empty.
                                if (!TextUtils.isEmpty(path)) {
                                    pair.third = LogCollector.readFirstLine(path);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only triples whose path is readable as a file are returned.
                        if (BATTERY_DATA_TAG.equals(name) && pair != null && new File(pair.second).canRead()) {
                            results.add(pair);
                        }
                        break;
                    default:
                        break;
                }
                if (pair != null) {
                    Logger.debug(TAG, "name:" + pair.first + ",value:" + pair.third);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return results;
    }
}
