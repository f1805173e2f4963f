/*
 * Describes one testitem entry; the parser fills every field except activity.
 */
package com.alravio.catchlog.xmlconfig.model;

import android.app.Activity;

public class AutoTestItem {
    //正式的名称，比如gps
    public String name;
    public String className;
    public Activity activity;
    public int requestCode = -1;
    public String taskClassName;
}
