/*
 * Posts order, screen-view and event analytics to configured endpoints through the shared
 * analytics HTTP client, and each kind has its own config switch. Each switch is read from
 * AppConfig once, on first use, and then kept in a static field for the rest of the process. The
 * endpoint URLs are re-read on every send. trackScreenView records the latest screen name in
 * static state, and trackEvent attaches that name to each event. init must run before trackEvent
 * for the blocked-event list to hold any entries; until then nothing is filtered.
 */
package com.evlanix.android.util;

import android.util.Log;

import com.evlanix.android.http.HttpClientHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelbedexAnalyticsUtil {

    /**
     * Created lazily by getInstance; every caller shares this one object.
     */
    private static SelbedexAnalyticsUtil instance = null;
    /**
     * Null means the switch has not been read yet. Once set it is never re-read, so a later config
     * change has no effect until the process restarts.
     */
    private static Boolean enableSelbedexAnalyticsForEventData = null;
    private static Boolean enableSelbedexAnalyticsForOrderData = null;
    private static String selbedexAnalyticsOrderUrl = null;
    private static String selbedexAnalyticsScreenUrl = null;
    private static String selbedexAnalyticsEventUrl = null;
    private static Boolean enableSelbedexAnalyticsForScreenData = null;
    /**
     * Last title given to trackScreenView, sent as screen_name with every event; it stays null
     * until the first screen view.
     */
    private static String currentScreenName = null;
    /**
     * Exact strings compared against either the category alone or category + "_" + action. init
     * replaces this list with a fixed-size one.
     */
    private List<String> blockedEvents = new ArrayList<String>();

    public void init() {
        String blockedEventsString = AppConfig.getInstance().get("blocked_events", "");
        // The config value is comma-separated and is not trimmed. For example, "search,cart_add"
        // blocks every "search" event and the "add" action of "cart", but " cart_add" with a
        // leading space would match nothing.
        blockedEvents = Arrays.asList(blockedEventsString.split(","));
    }

    public void sendEcommerceData(JSONObject orderData) {
        if (enableSelbedexAnalyticsForOrderData == null) {
            enableSelbedexAnalyticsForOrderData = Boolean.valueOf(AppConfig.getInstance().get("enable_selbedex_analytics_for_order_data", "false"));
        }
        if (enableSelbedexAnalyticsForOrderData)
        {
            selbedexAnalyticsOrderUrl = AppConfig.getInstance().get("selbedex_analytics_order_url", "http://analytics.shop.example/analyse_order.json");
            Log.d("SelbedexAnalyticsUtil", "sendEcommerceData " + orderData);
            Map<String, Object> chargeDetails = new HashMap<>();
            chargeDetails.put("Charged ID", orderData.optString("order_number"));
            // optInt returns 0 for a missing or non-numeric key and truncates decimals, so 499.99
            // is sent as 499.
            chargeDetails.put("Amount", orderData.optInt("grand_total_amount"));
            chargeDetails.put("Sellers", orderData.optString("sellers"));
            chargeDetails.put("TotalTax", orderData.optInt("total_tax"));
            chargeDetails.put("ShippingCharges", orderData.optInt("shipping_charges"));
            chargeDetails.put("TotalAmount", orderData.optInt("grand_total_currency"));
            try {
                // getJSONArray, and getString inside the loop, throw when "cart_items" or
                // "order_number" is absent. Control then jumps to the catch, so no request is sent
                // for this order at all.
                JSONArray cartItems = orderData.getJSONArray("cart_items");
                List<Map<String, Object>> cartList = new ArrayList<>();
                for(int i = 0; i < cartItems.length(); i++)
                {
                    JSONObject jsonObject = cartItems.getJSONObject(i);
                    Map<String, Object> cartItem = new HashMap<>();
                    cartItem.put("Title", jsonObject.optString("title"));
                    // Quantity defaults to 1 when the item has none.
                    cartItem.put("Quantity", jsonObject.optInt("quantity", 1));
                    cartItem.put("Price", jsonObject.optInt("price"));
                    cartItem.put("Product SKU", jsonObject.optString("sku"));
                    cartItem.put("Order Number", orderData.getString("order_number"));
                    cartList.add(cartItem);
                }
                Map<String, Object> postMap = new HashMap<>();
                postMap.put("user_id", SharedPref.getInstance().getPref("user_id"));
                postMap.put("cart_items", cartList);
                postMap.put("charge_details", chargeDetails);
                HttpClientHelper.getAnalyticsInstance().request(1, selbedexAnalyticsOrderUrl, null, postMap, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void trackScreenView(String title) {
        // Stored before the switch is checked, so events carry the screen name even when
        // screen-view sending is off.
        currentScreenName = title;

        if(enableSelbedexAnalyticsForScreenData == null) {
            enableSelbedexAnalyticsForScreenData = Boolean.valueOf(AppConfig.getInstance().get("enable_selbedex_analytics_for_screen_data", "false"));
        }

        if (enableSelbedexAnalyticsForScreenData){
            selbedexAnalyticsScreenUrl = AppConfig.getInstance().get("selbedex_analytics_screen_url", "http://analytics.shop.example/analyse_screen.json");
            Map<String, Object> postMap = new HashMap<>();
            postMap.put("user_id", SharedPref.getInstance().getPref("user_id"));
            postMap.put("screen_name", currentScreenName);
            HttpClientHelper.getAnalyticsInstance().request(1, selbedexAnalyticsScreenUrl, null, postMap, null);
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SelbedexAnalyticsUtil getInstance() {
        if (instance == null) {
            instance = new SelbedexAnalyticsUtil();
        }
        return instance;
    }


    public void trackEvent(String category, String action, String label) {
        if (enableSelbedexAnalyticsForEventData == null) {
            enableSelbedexAnalyticsForEventData = Boolean.valueOf(AppConfig.getInstance().get("enable_selbedex_analytics_for_event_data", "false"));
        }
        if (enableSelbedexAnalyticsForEventData) {
            // Blocking is checked only after the switch is on. For category "cart" and action
            // "add", this tests "cart" and then "cart_add".
            if (blockedEvents.contains(category) || blockedEvents.contains(category + "_" + action)) {
                return;
            }
            selbedexAnalyticsEventUrl = AppConfig.getInstance().get("selbedex_analytics_event_url", "http://analytics.shop.example/analyse_event.json");
            Map<String, Object> postMap = new HashMap<>();
            postMap.put("user_id", SharedPref.getInstance().getPref("user_id"));
            postMap.put("category", category);
            postMap.put("action", action);
            postMap.put("label", label);
            postMap.put("screen_name", currentScreenName);
            HttpClientHelper.getAnalyticsInstance().request(1, selbedexAnalyticsEventUrl, null, postMap, null);
        }
    }
}
