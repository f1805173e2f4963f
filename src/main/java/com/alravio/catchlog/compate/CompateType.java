/*
 * Base for helper objects that each name themselves through description().
 */
package com.alravio.catchlog.compate;

public abstract class CompateType {

    public abstract String description();
}
