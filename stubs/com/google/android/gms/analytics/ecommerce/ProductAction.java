// Stand-in for Google Analytics' enhanced-ecommerce ProductAction: the fields of one product
// action, kept under the Measurement Protocol's parameter names.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> params = new HashMap<String, String>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    private ProductAction set(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        return set("&ti", transactionId);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return set("&ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return set("&tr", Double.toString(revenue));
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return set("&tcc", couponCode);
    }

    public ProductAction setCheckoutStep(int step) {
        return set("&cos", Integer.toString(step));
    }

    public ProductAction setCheckoutOptions(String options) {
        return set("&col", options);
    }
}
