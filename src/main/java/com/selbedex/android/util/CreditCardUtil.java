package com.selbedex.android.util;

/**
 * Checks card numbers typed into the payment forms.
 */
public class CreditCardUtil {

    /**
     * True for 12 to 19 digits (spaces and dashes ignored) that pass the Luhn check.
     */
    public static boolean isValidNumber(String number) {
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
