package com.alravio.catchlog.xmlconfig.parse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public interface IConfigParse<T> {
    /**
     * Implementations here may return null, or a partial list after errors.
     */
    List<T> parse(XmlPullParser parser);
}
