// Stand-in for the Amplitude SDK's Identify: user property operations.
package com.amplitude.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Identify {

    private final JSONObject setOperations = new JSONObject();

    public Identify set(String property, String value) {
        try {
            setOperations.put(property, value);
        } catch (JSONException e) {
            // a non-null property name cannot fail
        }
        return this;
    }

    JSONObject getUserPropertiesOperations() {
        JSONObject operations = new JSONObject();
        try {
            operations.put("$set", setOperations);
        } catch (JSONException e) {
            // cannot fail
        }
        return operations;
    }
}
