// Stand-in for the help-desk SDK's MobihelpSession (com.ralrolor.mobihelp.util): the custom data
// and breadcrumbs of the current session, kept in memory.
package com.ralrolor.mobihelp.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobihelpSession {
    private static final int MAX_BREADCRUMBS = 20;
    private static MobihelpSession instance;

    private final Map<String, String> customData = new LinkedHashMap<String, String>();
    private final List<String> breadCrumbs = new ArrayList<String>();

    private MobihelpSession() {
    }

    public static synchronized MobihelpSession getInstance(Context context) {
        if (instance == null) {
            instance = new MobihelpSession();
        }
        return instance;
    }

    public synchronized void addCustomData(String key, String value) {
        customData.put(key, value);
    }

    public synchronized Map<String, String> getCustomData() {
        return new LinkedHashMap<String, String>(customData);
    }

    /** Keeps the last twenty crumbs. */
    public synchronized void leaveBreadCrumb(String crumbText) {
        breadCrumbs.add(crumbText);
        if (breadCrumbs.size() > MAX_BREADCRUMBS) {
            breadCrumbs.remove(0);
        }
    }

    public synchronized List<String> getBreadCrumbs() {
        return new ArrayList<String>(breadCrumbs);
    }

    public synchronized void clear() {
        customData.clear();
        breadCrumbs.clear();
    }
}
