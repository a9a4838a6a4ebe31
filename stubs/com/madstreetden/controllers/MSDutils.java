// Stand-in for Mad Street Den's MSDutils.
package com.madstreetden.controllers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSDutils {

    private static final Pattern NUMBER = Pattern.compile("[0-9][0-9,]*(\\.[0-9]+)?");

    /** The number in a shown price, e.g. "Rs. 1,299" gives "1299"; no number gives "". */
    public static String getPrice(String price) {
        Matcher matcher = NUMBER.matcher(price == null ? "" : price);
        return matcher.find() ? matcher.group().replace(",", "") : "";
    }
}
