/*
 * Holds the same two payment-method strings as PaymentConstants, with identical values.
 */
package com.selbedex.android.payment;

public class PrepaidConstants {
	public static final String COD = "cod";
    public static final String PREPAID = "payu_redirect";
}
