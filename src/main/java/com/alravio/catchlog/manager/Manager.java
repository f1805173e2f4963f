/*
 * Base type whose subclasses only have to supply a description string.
 */
package com.alravio.catchlog.manager;

public abstract class Manager {
    public abstract String description();
}
