/*
 * Holds one notification record in public fields, filled either by hand through the no-arg
 * constructor or from a JSON object whose snake_case keys map onto the fields. Parsing uses the
 * org.json getters, so a missing or wrongly typed key throws JSONException and no object is built.
 */
package com.selbedex.android.local_db;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    public int id;
    public String payload;
    public long expiresAt;
    public long startsAt;
    public String type;
    public int priority;
    public int startHour;
    public int endHour;
    public String page;

    public Notification() {}

    public Notification(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("notification_id");
        Object test = jsonObject.getJSONObject("payload");
        // The payload object is kept as its JSON text, serialised through the New Relic
        // instrumentation wrapper.
        payload = ( test instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) test) : test.toString());

        startsAt = jsonObject.getLong("starts_at");
        expiresAt = jsonObject.getLong("expires_at");
        startHour = jsonObject.getInt("start_hour");
        endHour = jsonObject.getInt("end_hour");
        priority = jsonObject.getInt("priority");
        // Lower-cased here, so type values are always held in one case.
        type = jsonObject.getString("type").toLowerCase();
        page = jsonObject.getString("page");
    }
}
