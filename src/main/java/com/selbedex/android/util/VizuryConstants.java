/*
 * Holds five fixed page-name strings as public constants for other classes to read, with no
 * behaviour of its own.
 */
package com.selbedex.android.util;

public class VizuryConstants {

    public static final String ORDER_CONFIRMATION = "Order  Confirmation";
    public static final String SHOPPING_CART = "Shopping Cart";
    public static final String LOVELIST = "Love List";
    public static final String PRODUCT_DETAIL = "Product Detail";
    public static final String CATEGORY = "Category";

}
