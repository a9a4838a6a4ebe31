// Stand-in for the Facebook SDK's AppEventsLogger: keeps the logged events and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    private static final List<Bundle> events = new ArrayList<Bundle>();
    private static boolean appActive;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        appActive = true;
    }

    public static void deactivateApp(Context context) {
        appActive = false;
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        synchronized (events) {
            events.add(event);
        }
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putDouble("_valueToSum", valueToSum);
        logEvent(eventName, event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle event = new Bundle();
        event.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", purchaseAmount.doubleValue(), event);
    }
}
