/*
 * Two payment-method identifier strings: "cod" and the PayU redirect key.
 */
package com.selbedex.android.payment;

public class PaymentConstants {
	public static final String COD = "cod";
    public static final String PREPAID = "payu_redirect";
}
