package com.alravio.catchlog.xmlconfig;

import android.util.Xml;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.xmlconfig.parse.IConfigParse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;

/**
 * Base of the XML configs that XmlConfigMgr hands out. Each reads its file from the app's assets.
 */
public abstract class AbXmlConfig {
    private static final String TAG = "AbXmlConfig";

    /**
     * A missing or unreadable file, or a parser that gives nothing, yields an empty list.
     */
    protected <T> List<T> parseAsset(String fileName, IConfigParse<T> parse) {
        try (InputStream in = CitApplication.getApp().getAssets().open(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            List<T> list = parse.parse(parser);
            if (list != null) {
                return list;
            }
        } catch (IOException | XmlPullParserException e) {
            Logger.warn(TAG, "no config " + fileName + ": " + e);
        }
        return new ArrayList<>();
    }
}
