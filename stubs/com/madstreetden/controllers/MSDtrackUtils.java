// Stand-in for Mad Street Den's MSDtrackUtils: keeps the logged events and sends nothing.
package com.madstreetden.controllers;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class MSDtrackUtils {

    private static final List<List<MSDKeyValuePair>> events = new ArrayList<List<MSDKeyValuePair>>();

    /** The device's ANDROID_ID. */
    public static String getDeviceID(Context context) {
        return context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void logEvent(List<MSDKeyValuePair> event) {
        synchronized (events) {
            events.add(new ArrayList<MSDKeyValuePair>(event));
        }
    }
}
