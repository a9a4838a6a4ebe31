package com.selbedex.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;

import especial.core.Core;

import java.util.HashMap;

/**
 * The application class. Binds the preference store, the bundled settings, the fonts and the
 * analytics to the process, and keeps one Google Analytics tracker per tracker name for
 * GoogleAPIUtil and GAUtil.
 */
public class MainApp extends Application {
    private final HashMap<Core.TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPref.getInstance(this).init(this);
        especial.core.util.SharedPref.getInstance().init(this);
        AppConfig.getInstance().init(this);
        TypefaceHelper.init(this);
        GoogleAPIUtil.getInstance().init(this);
        CommonAnalyticsUtil.getInstance().init(this);
    }

    /**
     * The tracking id of each tracker comes from the settings key "ga_" + the tracker's name in
     * lower case (for example "ga_app_tracker").
     */
    public synchronized Tracker getTracker(Core.TrackerName trackerName) {
        Tracker tracker = trackers.get(trackerName);
        if (tracker == null) {
            String trackingId = AppConfig.getInstance().get("ga_" + trackerName.name().toLowerCase(), "");
            tracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
            trackers.put(trackerName, tracker);
        }
        return tracker;
    }
}
