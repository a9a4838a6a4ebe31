package com.selbedex.android.util;

import android.net.Uri;

import com.selbedex.android.loginV2.model.Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the app's Vtap events and hands them to CommonAnalyticsUtil.sendVtapEvent. Each event
 * carries its action in "event_action" and the page it came from in "page"; product events carry
 * the product's fields as eventObjectData gives them.
 */
public class VtapUtil {
    private static final String PDP_PAGE = "PdpPage";

    public static void simpleEvent(String eventName, String action, String page) {
        JSONObject json = new JSONObject();
        put(json, "event_action", action);
        put(json, "page", page);
        CommonAnalyticsUtil.getInstance().sendVtapEvent(eventName, json);
    }

    public static void simpleEvent(String label, String value, String action, String page) {
        JSONObject json = new JSONObject();
        put(json, "event_action", action);
        put(json, "page", page);
        put(json, "label", label);
        put(json, "value", value);
        CommonAnalyticsUtil.getInstance().sendVtapEvent(action, json);
    }

    /**
     * A sign-in event that also names the signed-in user.
     */
    public static void detailedEvent(Login login, String eventName, String action, String page) {
        JSONObject json = new JSONObject();
        put(json, "event_action", action);
        put(json, "page", page);
        if (login != null && login.getUser() != null && login.getUser().getUser() != null) {
            put(json, "user_id", login.getUser().getUser().getId());
            put(json, "email", login.getUser().getUser().getEmail());
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent(eventName, json);
    }

    public static void pdpEvent(Object product, String action) {
        CommonAnalyticsUtil.getInstance().sendVtapEvent(action, productEvent(product, action, PDP_PAGE));
    }

    public static void pdpEvent(Object product, String action, String value) {
        JSONObject json = productEvent(product, action, PDP_PAGE);
        put(json, "value", value);
        CommonAnalyticsUtil.getInstance().sendVtapEvent(action, json);
    }

    public static void pdpEvent(Object product, String action, String message, String field) {
        JSONObject json = productEvent(product, action, PDP_PAGE);
        put(json, "message", message);
        put(json, "field1", field);
        CommonAnalyticsUtil.getInstance().sendVtapEvent(action, json);
    }

    /**
     * A carousel ("widget") on the product page: shown tells whether it had items to show.
     */
    public static void widgetViewEvent(Object item, String action, String source, Uri uri, boolean shown) {
        widgetViewEvent(item, action, source, -1, uri, shown);
    }

    public static void widgetViewEvent(Object item, String action, String source, int position, Uri uri, boolean shown) {
        JSONObject json = productEvent(item, action, PDP_PAGE);
        put(json, "widget_source", source);
        put(json, "widget_url", uri != null ? uri.toString() : null);
        put(json, "widget_shown", shown);
        if (position >= 0) {
            put(json, "position", position);
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent(action, json);
    }

    private static JSONObject productEvent(Object product, String action, String page) {
        JSONObject json = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        put(json, "event_action", action);
        put(json, "page", page);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
