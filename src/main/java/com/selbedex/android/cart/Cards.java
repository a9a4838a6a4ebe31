/*
 * Static helpers for card entry. getIssuer classifies a number by its leading digits into an
 * issuer code, validateCardNumber checks the length allowed for that issuer and then runs luhn,
 * and validateCvv checks CVV length per issuer. initializeIssuers must run before ISSUER_DRAWABLE
 * is read, because the map is null until then. customDatePicker builds a date dialog that blocks
 * past dates from API 11 up and tries to hide its day field. Each method first asks the crash
 * reporter for a patch and, if one exists, returns the patch's result instead.
 */
package com.selbedex.android.cart;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.DatePicker;

import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@EvdezoInclude
public class Cards {
    /**
     * Issuer codes returned by getIssuer and compared with contentEquals; ISSUER_DRAWABLE is keyed
     * by them.
     */
    public static final String MAST = "MAST";
    public static final String VISA = "VISA";
    public static final String MAES = "MAES";
    public static final String SMAE = "SMAE";
    public static final String DISCOVER = "DISCOVER";
    public static final String AMEX = "AMEX";
    public static final String DINR = "DINR";
    public static final String LASER = "LASER";
    public static final String JCB = "JCB";


    /**
     * A lookup with a code not put in initializeIssuers, such as LASER or SMAE, returns null.
     */
    public static HashMap<String, Drawable> ISSUER_DRAWABLE;
    /**
     * Six-digit prefixes that getIssuer checks to tell SMAE apart from MAES.
     */
    public static Set<String> SBI_MAES_BIN = new HashSet<>();

    static{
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

    public static void initializeIssuers(Context context, Resources res) {
        
        Patch patch = EvdezoCrashReporter.getPatch(Cards.class, "initializeIssuers", Context.class, Resources.class);
        if (patch != null) {
            // Static methods have no instance, so Cards.class is passed as the patch target.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(Cards.class).setArguments(new Object[]{context, res}).toPatchJoinPoint());
            return;
        }

        // A fresh map is built on each call, replacing any earlier one, with drawables loaded
        // through the given context.
        ISSUER_DRAWABLE = new HashMap<>();
        ISSUER_DRAWABLE.put(VISA, ContextCompat.getDrawable(context,R.drawable.dortarix_vbv));
        ISSUER_DRAWABLE.put(DISCOVER, ContextCompat.getDrawable(context,R.drawable.dortarix_discover));
        ISSUER_DRAWABLE.put(MAES, ContextCompat.getDrawable(context,R.drawable.dortarix_maestro));
        ISSUER_DRAWABLE.put(MAST, ContextCompat.getDrawable(context,R.drawable.dortarix_mastercard));
        ISSUER_DRAWABLE.put(AMEX, ContextCompat.getDrawable(context,R.drawable.dortarix_amex));
        ISSUER_DRAWABLE.put(DINR, ContextCompat.getDrawable(context,R.drawable.dortarix_diners_club));
        ISSUER_DRAWABLE.put(JCB, ContextCompat.getDrawable(context,R.drawable.dortarix_jcb));
    }

    public static Boolean validateCardNumber(String cardNum) {
        
        Patch patch = EvdezoCrashReporter.getPatch(Cards.class, "validateCardNumber", String.class);
        if (patch != null) {
            return (Boolean) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(Cards.class).setArguments(new Object[]{cardNum}).toPatchJoinPoint());
        }
        // Numbers shorter than 12 characters fail before any issuer check; a null number throws
        // here.
        if (cardNum.length() < 12)
            return false;

        // Each issuer has its own allowed length, and only a matching length goes on to the Luhn
        // check. A 15-digit AMEX number goes to luhn, but a 16-digit one returns false. LASER and
        // unrecognised numbers fall through to false.
        if (getIssuer(cardNum).contentEquals(VISA) && (cardNum.length() == 16))
            return luhn(cardNum);

        else if (getIssuer(cardNum).contentEquals(MAST) && (cardNum.length() == 16))
            return luhn(cardNum);

        else if (((getIssuer(cardNum).contentEquals(MAES)) || getIssuer(cardNum).contentEquals(SMAE)) && ((cardNum.length() >= 12) && (cardNum.length() <= 19)))
            return luhn(cardNum);

        else if (getIssuer(cardNum).contentEquals(DINR) && (cardNum.length() == 14))
            return luhn(cardNum);

        else if (getIssuer(cardNum).contentEquals(AMEX) && (cardNum.length() == 15))
            return luhn(cardNum);
        else if (getIssuer(cardNum).contentEquals(JCB) && (cardNum.length() == 16))
            return luhn(cardNum);
        else
            return false;
    }

    /**
     * Walking from the rightmost digit, every second digit is doubled, and a doubled value above 9
     * becomes n % 10 + 1, the same as subtracting 9. The number passes when the total is a
     * multiple of 10. Example: in 79927398713 the undoubled digits add to 42 and the doubled ones
     * to 28, giving 70, so it passes.
     */
    public static Boolean luhn(String num) {
        
        Patch patch = EvdezoCrashReporter.getPatch(Cards.class, "luhn", String.class);
        if (patch != null) {
            return (Boolean) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(Cards.class).setArguments(new Object[]{num}).toPatchJoinPoint());
        }

        int sum = 0;
        boolean alternate = false;

        for (int i = num.length() - 1; i >= 0; i--) {
            // Any non-digit, such as a space, makes parseInt throw NumberFormatException; an empty
            // string sums to 0 and passes.
            int n = Integer.parseInt(num.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9)
                    n = (n % 10) + 1;
            }
            sum += n;
            alternate = !alternate;
        }
        return sum % 10 == 0 ? true : false;
    }

    public static DatePickerDialog customDatePicker(Activity activity, DatePickerDialog.OnDateSetListener dateSetListener, int year, int month, int day) {

        Patch patch = EvdezoCrashReporter.getPatch(Cards.class, "customDatePicker", Activity.class, DatePickerDialog.OnDateSetListener.class, int.class, int.class, int.class);
        if (patch != null) {
            return (DatePickerDialog) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(Cards.class).setArguments(new Object[]{activity, dateSetListener, new Integer(year), new Integer(month), new Integer(day)}).toPatchJoinPoint());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, year, month, day);
        // DatePicker.setMinDate exists from API 11, so only there are dates before one second ago
        // blocked.
        if (Build.VERSION.SDK_INT >= 11)
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        // Hide the day field via reflection so that only month and year can be picked
        try {
            // The dialog's and the picker's fields are found by name through reflection. If no
            // name matches, nothing is hidden, and any reflection failure is swallowed, so the
            // dialog is still returned.
            Field[] datePickerDialogFields = datePickerDialog.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(datePickerDialog);
                    Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        // Any field with one of these three names is taken as the day view and set
                        // to GONE.
                        if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName()) || "DAY".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            View dayPicker = (View) datePickerField.get(datePicker);
                            dayPicker.setVisibility(View.GONE);

                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        datePickerDialog.setTitle(null);
        // The dialog is returned without being shown; the caller decides when to show it.
        return datePickerDialog;
    }

    /**
     * Branch order decides the result where patterns overlap. Anything starting with 4 is VISA.
     * The LASER prefixes are tested before the broad 6x Maestro pattern. Maestro is tested before
     * MAST, so numbers starting 50, 56 to 58 or 6 never reach the later tests. matches() needs the
     * whole string to fit, so a number containing spaces only matches the VISA and 36 startsWith
     * tests. Examples: 5105... gives MAST, 3782... gives AMEX, 3528... gives JCB. When nothing
     * matches, an empty string is returned.
     */
    public static String getIssuer(String cardNumber) {

        Patch patch = EvdezoCrashReporter.getPatch(Cards.class, "getIssuer", String.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(Cards.class).setArguments(new Object[]{cardNumber}).toPatchJoinPoint());
        }
        /* VISA pattern */
        if (cardNumber.startsWith("4"))
            return VISA;

        /* LASER must come before MAEST */
        else if (cardNumber.matches("^((6304)|(6706)|(6771)|(6709))[\\d]+"))
            return LASER;
        else if (cardNumber.matches("6(?:011|5[0-9]{2})[0-9]{12}[\\d]+"))
            return LASER;

        /* MAESTRO */
        else if (cardNumber.matches("(5[06-8]|6\\d)\\d{14}(\\d{2,3})?[\\d]+")
                || cardNumber.matches("(5[06-8]|6\\d)[\\d]+")
                || cardNumber.matches("((504([435|645|774|775|809|993]))|(60([0206]|[3845]))|(622[018])\\d)[\\d]+")) {
            // The number must be longer than six characters before its first six are looked up in
            // SBI_MAES_BIN.
            if (cardNumber.length() > 6 && SBI_MAES_BIN.contains(cardNumber.substring(0, 6)))
                return SMAE;
            return MAES;
        }

        /* MASTERCARD */
        else if (cardNumber.matches("^5[1-5][\\d]+"))
            return MAST;

        /* AMERICAN EXPRESS */
        else if (cardNumber.matches("^3[47][\\d]+"))
            return AMEX;

        /* Diner's Club */

        else if (cardNumber.startsWith("36") || cardNumber.matches("^30[0-5][\\d]+") || cardNumber.matches("2(014|149)[\\d]+"))
            return DINR;

        /* JCB */
        else if (cardNumber.matches("^35(2[89]|[3-8][0-9])[\\d]+"))
            return JCB;
        else
            return "";
    }

    /**
     * SMAE accepts any CVV, even null or empty. AMEX needs exactly 4 characters, and every other
     * issuer, including an unrecognised one, needs exactly 3. Only length is checked, so VISA with
     * 123 or 12a passes, while AMEX with 123 fails.
     */
    public static boolean validateCvv(String cardNumber, String cvv) {

        Patch patch = EvdezoCrashReporter.getPatch(Cards.class, "validateCvv", String.class, String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(Cards.class).setArguments(new Object[]{cardNumber, cvv}).toPatchJoinPoint()));
        }
        String issuer = getIssuer(cardNumber);
        if (issuer.contentEquals(SMAE))
            return true;
        boolean amex = issuer.contentEquals(AMEX);
        // The non-short-circuit & evaluates both sides, but the result matches &&.
        if (cvv.length() == 4 & amex)
            return true;
        if (!issuer.contentEquals(AMEX) && cvv.length() == 3)
            return true;

        return false;
    }
}
