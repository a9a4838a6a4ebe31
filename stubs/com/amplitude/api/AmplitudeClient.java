// Stand-in for the Amplitude SDK's AmplitudeClient: keeps the events, revenue and user
// properties it is given and sends nothing.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AmplitudeClient {

    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private String apiKey;
    private String userId;

    AmplitudeClient() {
    }

    public AmplitudeClient initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        keep(eventType, "event_properties", eventProperties);
    }

    public void logRevenue(String productId, int quantity, double price) {
        logRevenueV2(new Revenue().setProductId(productId).setQuantity(quantity).setPrice(price));
    }

    public void logRevenueV2(Revenue revenue) {
        keep("revenue_amount", "event_properties", revenue.toJSONObject());
    }

    public void identify(Identify identify) {
        keep("$identify", "user_properties", identify.getUserPropertiesOperations());
    }

    private void keep(String eventType, String propertiesName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_type", eventType);
            event.put("user_id", userId);
            event.put(propertiesName, properties == null ? new JSONObject() : new JSONObject(properties.toString()));
        } catch (JSONException e) {
            return;
        }
        synchronized (events) {
            events.add(event);
        }
    }
}
