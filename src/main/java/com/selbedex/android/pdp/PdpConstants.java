/*
 * Declares three package-qualified string keys named for a product, a slug and a size guide.
 */
package com.selbedex.android.pdp;

public class PdpConstants {
    public static final String PRODUCT ="com.selbedex.android.pdp.PRODUCT";
    public static final String SLUG = "com.selbedex.android.pdp.SLUG";
    public static final String SIZE_GUIDE = "com.selbedex.android.pdp.SIZEGUIDE";
}
