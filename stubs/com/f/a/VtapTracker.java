// Stand-in for the Vtap tracking SDK, whose classes the app knows only by their obfuscated names
// (com.f.a.f, called VtapTracker where the app named it): keeps what it is given and sends nothing.
package com.f.a;

import android.app.Application;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VtapTracker {

    private static final VtapTracker instance = new VtapTracker();

    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private String apiKey;
    private String userId;
    private JSONObject referrer;
    private JSONObject installInfo;
    private String sessionResetBy;
    /** The three batch thresholds set through c, b and a. */
    private final int[] batchThresholds = new int[3];

    private VtapTracker() {
    }

    /** The one instance. */
    public static VtapTracker a() {
        return instance;
    }

    /** Initializes with the app's context and API key. */
    public VtapTracker a(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /** Follows the application's activities. */
    public VtapTracker a(Application application) {
        return this;
    }

    /** Sets the user id. */
    public void d(String userId) {
        this.userId = userId;
    }

    public void c(int threshold) {
        batchThresholds[0] = threshold;
    }

    public void b(int threshold) {
        batchThresholds[1] = threshold;
    }

    public void a(int threshold) {
        batchThresholds[2] = threshold;
    }

    /** Tracks an event of a category. */
    public void a(String category, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("category", category);
            event.put("properties", properties);
        } catch (JSONException e) {
            return;
        }
        synchronized (events) {
            events.add(event);
        }
    }

    /** Sets the referrer data. */
    public void a(JSONObject referrer) {
        this.referrer = referrer;
    }

    /** Sets the install information. */
    public void b(JSONObject installInfo) {
        this.installInfo = installInfo;
    }

    /** Starts a new session, saying what started it. */
    public void b(String from) throws JSONException {
        this.sessionResetBy = from;
    }
}
