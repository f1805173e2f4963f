/*
 * Turns every testitem start tag in an XML pull stream, at any depth, into an AutoTestItem. Name,
 * class and task class come straight from attributes, and the request code is parsed from
 * item_code; tags without a code are skipped. Any exception, including a non-numeric code, is
 * printed and the items read so far are returned.
 */
package com.alravio.catchlog.xmlconfig.parse;

import android.text.TextUtils;

import com.alravio.catchlog.xmlconfig.model.AutoTestItem;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AutoTestParse implements IConfigParse {
    private static final String TAG = AutoTestParse.class.getSimpleName();

    private static final String TAG_NAME = "testitem";

    private static final String ATTR_ITEM_NAME = "item_name";
    private static final String ATTR_ITEM_CLASS = "item_class";
    private static final String ATTR_ITEM_CODE = "item_code";
    private static final String ATTR_ITEM_TAKE_NAME = "item_task_class_name";

    @Override
    public List<AutoTestItem> parse(XmlPullParser parser) {
        List<AutoTestItem> result = null;
        try {
            // Created before the loop, so a null parser fails inside the try and still yields an
            // empty list.
            result = new ArrayList<AutoTestItem>();
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && TAG_NAME.equals(parser.getName())) {
                    //取出xml标签中的字符串数据
                    String name = parser.getAttributeValue(null, ATTR_ITEM_NAME);
                    String className = parser.getAttributeValue(null, ATTR_ITEM_CLASS);
                    String codeValue = parser.getAttributeValue(null, ATTR_ITEM_CODE);
                    String taskClassName = parser.getAttributeValue(null, ATTR_ITEM_TAKE_NAME);
                    Integer requestCode;
                    // An empty or absent item_code skips the tag, so requestCode never keeps its
                    // -1 default here.
                    if (TextUtils.isEmpty(codeValue)) {
                        continue;
                    } else {
                        // Integer.valueOf throws on a value like "abc"; the catch below then ends
                        // the whole parse, not just this item.
                        requestCode = Integer.valueOf(codeValue);
                    }
                    //临时对象
                    AutoTestItem item = new AutoTestItem();
                    item.name = name;
                    item.className = className;
                    item.requestCode = requestCode;
                    item.taskClassName = taskClassName;
                    //添加到集合
                    result.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
