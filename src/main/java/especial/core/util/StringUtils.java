/*
 * Text helpers for the UI: emptiness checks that also treat the word "null" as empty, joining
 * arrays and lists, strike-through display, capitalizing, reformatting server timestamps and
 * stripping everything but letters and spaces.
 */
package especial.core.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringUtils {

    public static final String separator = "##";
    
    public static boolean isEmpty(String value){
        // True for null, blank, or text that trims to "null", so " null " counts as empty.
        return !(value != null && value.trim().length() > 0 && !value.trim().equals("null"));
    }
    
    public static String toString(String[] array, String delimiter) {
        StringBuilder buffer = new StringBuilder();
        // The delimiter goes only between elements: {"a","b"} with "," gives "a,b", and an empty
        // array gives an empty string.
        for (int i = 0, l = array.length; i < l; i++) {
                if (i > 0) {
                        buffer.append(delimiter);
                }

                buffer.append(array[i]);
        }

        return buffer.toString();
    }
    
    public static String join(List list, String delim) {
        StringBuffer out = new StringBuffer("");
        String prefix = "";
        for (Object oObj : list) {

                // Null elements are skipped and add no delimiter, so [a, null, b] joined with ","
                // gives "a,b".
                if (oObj != null) {
                        out.append(prefix).append(oObj);
                        prefix = delim;
                }

        }

        return out.toString();
    }
    
    /**
     * Shows text with everything after its first plainLength characters struck through, so a
     * prefix such as "MRP: " stays plain ("MRP: 999" strikes only "999").
     */
    public static void setCustomStrikeThoughTextView(TextView textView, String text, int plainLength) {
        if (textView == null || text == null) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        if (plainLength < text.length()) {
            spannable.setSpan(new StrikethroughSpan(), Math.max(0, plainLength), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * This is an instance method, so callers need a StringUtils object. Only the first character
     * changes, so "hELLO" becomes "HELLO".
     */
    public String capitalize(String s){
        if(s == null || s.equals("")){
            return "";
        }
        return s.substring(0,1).toUpperCase()+s.substring(1);
    }
    
    public static String parseDate(String dob) {
        String date = null;
        try {
            if(dob.contains("\\+")){
                String dateParts[] = dob.split("\\+");
                dob=dateParts[0];
            }
            // Parsing reads from the start of the string, so any text after the seconds is
            // ignored. The month name in the output comes from the default locale.
            String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            Date dateValue = sdf.parse(dob);

            String NEW_DATE_FORMAT = "dd MMM yyyy";
            SimpleDateFormat newDateFormat = new SimpleDateFormat(NEW_DATE_FORMAT);
            date = newDateFormat.format(dateValue);
            return date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Keeps only letters and spaces: "H&M 2" gives "HM ", "& Co" gives " Co".
     */
    public static String removeCharAndNumbers(String value) {
        return value.replaceAll("[^\\p{L} ]", "");
    }
}
