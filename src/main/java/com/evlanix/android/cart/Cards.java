/*
 * Classifies card numbers by issuer from their leading digits, then checks length and Luhn
 * checksum, and checks CVV length per issuer; getIssuer feeds both validators. A static set of
 * six-digit Maestro prefixes, filled when the class loads, lets getIssuer report those cards as
 * SMAE. ISSUER_DRAWABLE is null until initializeIssuers runs, so that call must come first.
 * customDatePicker builds a date dialog with the day field hidden where it can be found.
 */
package com.evlanix.android.cart;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.a.b_2;
import android.view.View;
import android.widget.DatePicker;

import com.evlanix.android.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Cards {

    public static Set<String> SBI_MAES_BIN = new HashSet<>();
    public static HashMap<String,Drawable> ISSUER_DRAWABLE;
    public static final String VISA = "VISA";
    public static final String DISCOVER = "DISCOVER";
    public static final String MAES = "MAES";
    public static final String AMEX = "AMEX";
    public static final String DINR = "DINR";
    public static final String JCB = "JCB";
    public static final String LASER = "LASER";
    public static final String MAST = "MAST";
    public static final String SMAE = "SMAE";


    static{
        // A prefix added twice leaves a single entry, since this is a set.
        SBI_MAES_BIN.add("504435");
        SBI_MAES_BIN.add("504645");
        SBI_MAES_BIN.add("504645");
        SBI_MAES_BIN.add("504775");
        SBI_MAES_BIN.add("504809");
        SBI_MAES_BIN.add("504993");
        SBI_MAES_BIN.add("600206");
        SBI_MAES_BIN.add("603845");
        SBI_MAES_BIN.add("622018");
    }

    public static void initializeIssuers(Context context, Resources resources){
        // Replaces any earlier map on each call. LASER and SMAE get no icon here, so looking them
        // up yields null.
        ISSUER_DRAWABLE = new HashMap<String,Drawable>();
        ISSUER_DRAWABLE.put(VISA,b_2.a(context,R.drawable.dortarix_vbv));
        ISSUER_DRAWABLE.put(DISCOVER,b_2.a(context, R.drawable.dortarix_discover));
        ISSUER_DRAWABLE.put(MAES,b_2.a(context,R.drawable.dortarix_maestro));
        ISSUER_DRAWABLE.put(MAST,b_2.a(context,R.drawable.dortarix_mastercard));
        ISSUER_DRAWABLE.put(AMEX,b_2.a(context,R.drawable.dortarix_amex));
        ISSUER_DRAWABLE.put(DINR,b_2.a(context,R.drawable.dortarix_diners_club));
        ISSUER_DRAWABLE.put(JCB,b_2.a(context,R.drawable.dortarix_jcb));
    };

    public static Boolean validateCardNumber(String cardNumber){

        // Numbers shorter than 12 digits fail before any issuer lookup. Otherwise each issuer has
        // its own length rule, and only a matching length reaches the Luhn check. For example, a
        // 15-digit number starting with 37 is AMEX and goes to luhn, while a LASER or unrecognised
        // number returns false.
        if(cardNumber.length() < 12){
            return false;
        }

        else if(getIssuer(cardNumber).contentEquals("VISA") && cardNumber.length() == 16){
            return luhn(cardNumber);
        }

        else if(getIssuer(cardNumber).contentEquals("MAST") && cardNumber.length() == 16){
            return luhn(cardNumber);
        }

        else if((getIssuer(cardNumber).contentEquals("MAES") || getIssuer(cardNumber).contentEquals("SMAE")) && (cardNumber.length() >= 12 && cardNumber.length() <= 19)){
            return luhn(cardNumber);
        }

        else if(getIssuer(cardNumber).contentEquals("DINR") && cardNumber.length() == 14){
            return luhn(cardNumber);
        }

        else if(getIssuer(cardNumber).contentEquals("AMEX") && cardNumber.length() == 15){
            return luhn(cardNumber);
        }

        else if(getIssuer(cardNumber).contentEquals("JCB") && cardNumber.length() == 16){
            return luhn(cardNumber);
        }

        else {
            return false;
        }

    }

    public static Boolean luhn(String cardNumber){

        // Walks from the rightmost digit, doubling every second one and adding the digits of each
        // result. For 79927398713 the sum is 70, so it passes. Any non-digit character makes
        // parseInt throw NumberFormatException.
        int nDigits = cardNumber.length();
        int nSum = 0;
        boolean isSecond = false;
        for ( int i = nDigits - 1;i >= 0;i--) {

            int d = Integer.parseInt(cardNumber.substring(i, i+1));

            if ( isSecond == true){
                d = d * 2;
            }
            // We add two digits to handle
            // cases that make two digits
            // after doubling
            nSum += d / 10;
            nSum += d % 10;

            isSecond = !isSecond;

        }
        return (nSum % 10 == 0);
    }

    public static DatePickerDialog customDatePicker(Activity context,DatePickerDialog.OnDateSetListener listener,int year,int month ,int day) {
        DatePickerDialog dialog = new DatePickerDialog(context,listener,year,month,day);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Days before the current moment cannot be picked.
            dialog.getDatePicker().setMinDate((System.currentTimeMillis() - 1000));
        }

        try {
            // Reflection looks up private fields by name: first the dialog's picker, then the
            // picker's day control, which is hidden so only month and year remain. If the names
            // are absent, nothing is hidden. If a lookup throws, the exception is swallowed and
            // the dialog is returned with the day still visible.
            Field[] datePickerDialogFields = dialog.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);
                    Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDayPicker".equals(datePickerField.getName()) ||
                                "mDaySpinner".equals(datePickerField.getName()) || "DAY".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }

                    }

                }
            }
        }
        catch(Exception ex) {

        }

        dialog.setTitle(null);
        return dialog;
    }

    public static String getIssuer(String cardNumber){
        // Patterns are tried in order and the first match wins. A leading 4 alone decides VISA.
        // Numbers starting 50, 56 to 58 or 60 to 69 that miss both LASER patterns fall into the
        // Maestro branch before MAST is tried.
        if(cardNumber.startsWith("4")){
            return VISA;
        }
        else if(cardNumber.matches("^((6304)|(6706)|(6771)|(6709))[\\d]+")){
            return LASER;
        }
        else if(cardNumber.matches("6(?:011|5[0-9]{2})[0-9]{12}[\\d]+")){
            return LASER;
        }
        else if(cardNumber.matches("(5[06-8]|6\\d)\\d{14}(\\d{2,3})?[\\d]+")
                || cardNumber.matches("(5[06-8]|6\\d)[\\d]+")
                || cardNumber.matches("((504([435|645|774|775|809|993]))|(60([0206]|[3845]))|(622[018])\\d)[\\d]+")){
            // Maestro cards with a known SBI BIN are reported separately
            if(cardNumber.length() > 6 && SBI_MAES_BIN.contains(cardNumber.substring(0, 6))){
                // For example, 5049930000000000 matches the Maestro patterns and its first six
                // digits are in SBI_MAES_BIN, so SMAE is returned.
                return SMAE;
            }
            return MAES;
        }
        else if(cardNumber.matches("^5[1-5][\\d]+")){
            return MAST;
        }
        else if(cardNumber.matches("^3[47][\\d]+")) {
            return AMEX;
        }
        else if(cardNumber.startsWith("36") || cardNumber.matches("^30[0-5][\\d]+") || cardNumber.matches("2(014|149)[\\d]+")){
            return DINR;
        }
        else if(cardNumber.matches("^35(2[89]|[3-8][0-9])[\\d]+")) {
            return JCB;
        }

        // An empty result means no issuer matched, and validateCardNumber then returns false.
        return "";
    }

    public static boolean validateCvv(String cardNumber, String cvv){
        String issuer = Cards.getIssuer(cardNumber);
        // Accepts an SMAE card with any CVV, an AMEX card only with 4 digits, and any other
        // issuer, including an unrecognised one, only with exactly 3 digits. For example, AMEX
        // with 123 fails and VISA with 123 passes.
        if(!issuer.contentEquals(SMAE) &&
                !(cvv.length() == 4 & issuer.contentEquals(AMEX)) &&
                (issuer.contentEquals(AMEX) || cvv.length() != 3)){
            return false;
        }
        return true;
    }
}
