/*
 * Reads BatteryData blocks, each with a name and a file path, and adds the first line of that
 * file. A BatteryData start tag opens a StringTriple; name and path texts fill first and second,
 * and a non-empty path fills third via readFirstLine. The entry is kept at its end tag only if the
 * path is readable.
 */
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
            StringTriple entry = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Read once per event; text and document events have no name, so they match no tag
                // branch.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (BATTERY_DATA_TAG.equals(name)) {
                            // A new BatteryData tag replaces the current entry; the old one was
                            // kept only if its end tag passed the check.
                            entry = new StringTriple();
                        } else if (NAME_TAG.equals(name)) {
                            if (entry != null) {
                                // nextText leaves the parser on this element's end tag, which
                                // next() below steps past, so the switch never sees it.
                                entry.first = parser.nextText();
                            }
                        } else if (PATH_TAG.equals(name)) {
                            if (entry != null) {
                                String path = parser.nextText();
                                entry.second = path;
                                if (!TextUtils.isEmpty(path)) {
                                    entry.third = LogCollector.readFirstLine(path);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Kept only if its path names a readable file; an unreadable path drops
                        // the whole entry.
                        if (BATTERY_DATA_TAG.equals(name) && entry != null && new File(entry.second).canRead()) {
                            results.add(entry);
                        }
                        break;
                    default:
                        break;
                }
                // Runs on every event once an entry exists, so the same entry is logged many
                // times.
                if (entry != null) {
                    Logger.debug(TAG, "name:" + entry.first + ",value:" + entry.third);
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
