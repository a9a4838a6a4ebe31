/*
 * Static string helpers: capitalising, a blank-or-null test, joining arrays and lists with a
 * delimiter, and reformatting a timestamp string into a day-month-year form.
 */
package com.evlanix.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringUtils {

    /**
     * Upper-cases only the first character, so abc becomes Abc and aBC becomes ABC; null gives
     * null.
     */
    public static String capitalize(String s) {
        try {
            if (s == null)
                return null;
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        } catch (Exception e) {
            // an empty string is returned unchanged
        }
        return s;
    }

    /**
     * Returns true for null, for whitespace only, and for the text null after trimming, so a value
     * of " null " counts as empty.
     */
    public static boolean isEmpty(String string) {
        boolean returnVar = false;
        if ((string != null) && (string.trim().length() > 0)
                && (!"null".equals(string.trim()))) {
            returnVar = true;
        }
        return !returnVar;
    }
    public final static String separator = "##";

    // Joins the array elements with the delimiter
    public static String toString(String[] array, String delimiter) {
        StringBuilder out = new StringBuilder();
        // A null array throws. Null elements are appended as the text null, and {a, b} with a
        // comma gives a,b.
        for (int i = 0, len = array.length; i < len; i++) {
            if (i > 0) {
                out.append(delimiter);
            }
            out.append(array[i]);
        }
        return out.toString();
    }


    public static String join(List list, String conjunction)
    {
        StringBuffer stringBuffer = new StringBuffer("");
        String separator = "";
        // Null items are skipped and the conjunction goes only between appended items, so [a,
        // null, b] with - gives a-b; an empty list gives an empty string.
        for (Object item : list)
        {
            if (item != null)
            {
                stringBuffer.append(separator).append(item);
                separator = conjunction;
            }
        }

        return stringBuffer.toString();
    }


    public static String parseDate(String date) {
        Date startDate;
        String newDateString = null;
        try {
            if (date.contains("\\+")) {
                String tempArray[] = date.split("\\+");
                date = tempArray[0];
            }
            // Reads the pattern yyyy-MM-dd'T'HH:mm:ss and reformats as dd MMM yyyy with the
            // default locale's month names. Any failure, a null date included, is printed and null
            // is returned.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss");
            startDate = sdf.parse(date);
            sdf = new SimpleDateFormat("dd MMM yyyy");
            newDateString = sdf.format(startDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newDateString;
    }

}
