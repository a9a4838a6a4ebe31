// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the tracked events and sends nothing.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<Map.Entry<String, Map<String, Object>>>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? new HashMap<String, Object>() : new HashMap<String, Object>(eventValues);
        synchronized (events) {
            events.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(eventName, values));
        }
    }

    /** Deep link data is sent to AppsFlyer's servers by the real SDK; nothing is sent here. */
    public void sendDeepLinkData(Activity activity) {
    }
}
