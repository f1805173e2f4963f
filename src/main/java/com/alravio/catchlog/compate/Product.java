/*
 * Plain holder pairing a product name with an alias.
 */
package com.alravio.catchlog.compate;

public class Product {
    public String productName;
    public String aliasName;
}
