package com.selbedex.android.analytics;

import android.content.Context;

/**
 * Keeps the application context for the product analytics (where a viewed or bought product was
 * found). CommonAnalyticsUtil.init binds it.
 */
public class ProductAnalyticsHelper {
    private static ProductAnalyticsHelper instance;
    private Context context;

    public static synchronized ProductAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new ProductAnalyticsHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
