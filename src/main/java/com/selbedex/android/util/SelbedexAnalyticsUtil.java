/*
 * Sends analytics for three kinds of activity (order checkouts, screen views and categorized
 * events) as maps posted through the shared HTTP helper to URLs read from app config. Each public
 * method first asks the crash-reporting SDK for a replacement patch; if one exists, it passes its
 * arguments to the patch and skips its own body. The per-kind enable flags are read from config on
 * first use and then kept in static fields, while the URLs are re-read on every send. The screen
 * name set by trackScreenView is static state that later event posts carry, and init must run
 * before trackEvent for the blocked list to apply.
 */
package com.selbedex.android.util;

import android.util.Log;

import com.selbedex.android.http.HttpClientHelper;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class SelbedexAnalyticsUtil {

  private static SelbedexAnalyticsUtil instance = null;
  /**
   * Null means the flag has not yet been read from config; once set, it stays for the life of the
   * process, so later config changes to these flags are not seen.
   */
  private static Boolean eventEnabled = null,orderEnabled = null,screenEnabled = null;
  /**
   * Holds the last name passed to trackScreenView and is shared with trackEvent, so each event
   * reports the screen it came from.
   */
  private static String eventUrl = null, orderUrl = null, screenUrl = null , screenName = null;
  /**
   * Entries are either a bare category or "category_action"; the list is empty until init runs, so
   * trackEvent filters nothing before then.
   */
  private List<String> blockedEvents = new ArrayList<>();


  public void init() {
    // A published Evdezo patch replaces the method body
    Patch patch = EvdezoCrashReporter.getPatch(SelbedexAnalyticsUtil.class, "init", null);
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
          .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
    } else {
      // Splits the comma-separated config value, e.g. "login,cart_remove" becomes ["login",
      // "cart_remove"]; Arrays.asList returns a fixed-size list, so nothing can be added to it
      // later.
      blockedEvents = Arrays.asList(AppConfig.getInstance().get("blocked_events","").split(","));
    }
  }


  public void sendEcommerceData(JSONObject jsonObject) {
    Patch patch = EvdezoCrashReporter.getPatch(SelbedexAnalyticsUtil.class, "sendEcommerceData", JSONObject.class);
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
          .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{jsonObject})
          .toPatchJoinPoint());
      return;
    }
    // Boolean.valueOf yields true only for the text "true" in any letter case, so the default
    // "false" leaves order posting off.
    if (orderEnabled == null) {
        orderEnabled = Boolean.valueOf(AppConfig.getInstance().get("enable_selbedex_analytics_for_order_data", "false"));
    }
    if(orderEnabled) {
      orderUrl = AppConfig.getInstance().get("selbedex_analytics_order_url", "http://analytics.example/analyse_order.json");
      Log.d("SelbedexAnalyticsUtil","sendEcommerceData "+jsonObject);
        HashMap<String, Object> chargedData = new HashMap();
        // optString and optInt return "" or 0 for missing keys instead of throwing, and optInt
        // truncates decimals, so a grand_total_amount of 499.99 is sent as 499.
        chargedData.put("Charged ID", jsonObject.optString("order_number"));
        chargedData.put("Amount", jsonObject.optInt("grand_total_amount"));
        chargedData.put("Sellers", jsonObject.optString("sellers"));
        chargedData.put("TotalTax", jsonObject.optInt("total_tax"));
        chargedData.put("ShippingCharges", jsonObject.optInt("shipping_charges"));
        chargedData.put("TotalAmount", jsonObject.optInt("grand_total_currency"));
        JSONArray arr;
        try {
          // getJSONArray throws when cart_items is missing or not an array, and the catch below
          // then drops the whole post, so no order data is sent.
          arr = jsonObject.getJSONArray("cart_items");
          List<HashMap<String, Object>> transactionItemsList = new ArrayList<>();
          for (int i = 0; i < arr.length(); i++) {
            JSONObject cartItem = arr.getJSONObject(i);
            HashMap<String, Object> transactionItem = new HashMap<>();
            transactionItem.put("Title", cartItem.optString("title"));
            // A cart item without a quantity counts as 1.
            transactionItem.put("Quantity", cartItem.optInt("quantity", 1));
            transactionItem.put("Price", cartItem.optInt("price"));
            transactionItem.put("Product SKU", cartItem.optString("sku"));
            // Unlike the optString above, getString throws if order_number is absent, which also
            // abandons the post.
            transactionItem.put("Order Number", jsonObject.getString("order_number"));
            transactionItemsList.add(transactionItem);
          }
          // For an order with two cart items, the body holds the user id, a cart_items list of two
          // maps that each carry the order number, and the charge_details map.
          HashMap<String, Object> postData = new HashMap<>();
          postData.put("user_id", SharedPref.getInstance().getPref("user_id"));
          postData.put("cart_items", transactionItemsList);
          postData.put("charge_details",chargedData);
          HttpClientHelper.getInstance().request(1, orderUrl, null, postData, null);
        } catch ( JSONException e) {
          e.printStackTrace();
        }
    }
  }

  public void trackScreenView(String screenName){
    Patch patch = EvdezoCrashReporter.getPatch(SelbedexAnalyticsUtil.class, "trackScreenView", String.class);
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
          .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{screenName})
          .toPatchJoinPoint());
      return;
    }
    // Stored before the enabled check, so events still report the latest screen even when screen
    // posting is off.
    SelbedexAnalyticsUtil.screenName = screenName;

    if (screenEnabled == null) {
      screenEnabled = Boolean.valueOf(AppConfig.getInstance().get("enable_selbedex_analytics_for_screen_data", "false"));
    }

    if (screenEnabled) {
      screenUrl = AppConfig.getInstance().get("selbedex_analytics_screen_url", "http://analytics.example/analyse_screen.json");
      HashMap<String, Object> postData = new HashMap<>();
      postData.put("user_id", SharedPref.getInstance().getPref("user_id"));
      postData.put("screen_name", SelbedexAnalyticsUtil.screenName);
      HttpClientHelper.getInstance().request(1, screenUrl, null, postData, null);
    }
  }

  /**
   * Lazily creates one shared instance on the first unpatched call; when a patch is present, it
   * supplies the instance instead.
   */
  public static SelbedexAnalyticsUtil getInstance() {
    Patch patch = EvdezoCrashReporter.getPatch(SelbedexAnalyticsUtil.class, "getInstance", null);
    if (patch != null) {
      return (SelbedexAnalyticsUtil) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
          .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
          .setTarget(SelbedexAnalyticsUtil.class).setArguments(new Object[0]).toPatchJoinPoint());
    }
    if (instance == null) {
      instance = new SelbedexAnalyticsUtil();
    }
    return instance;
  }


  public void trackEvent(String category, String action, String label) {
    Patch patch = EvdezoCrashReporter.getPatch(SelbedexAnalyticsUtil.class, "trackEvent", String.class, String.class,
        String.class);
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
          .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{category, action, label})
          .toPatchJoinPoint());
      return;
    }

    if (eventEnabled == null) {
      eventEnabled = Boolean.valueOf(AppConfig.getInstance().get("enable_selbedex_analytics_for_event_data", "false"));
    }

    // An event is dropped if either its category or "category_action" is listed; for example, with
    // "cart_remove" blocked, ("cart","remove") is skipped but ("cart","add") is sent.
    if (eventEnabled && !blockedEvents.contains(category) && !blockedEvents.contains(category+"_"+action)) {
      eventUrl = AppConfig.getInstance().get("selbedex_analytics_event_url", "http://analytics.example/analyse_event.json");
      HashMap<String, Object> postData = new HashMap<>();
      postData.put("user_id", SharedPref.getInstance().getPref("user_id"));
      postData.put("category",category);
      postData.put("action",action);
      postData.put("label",label);
      // This is whatever the last trackScreenView set, or null if none has run yet.
      postData.put("screen_name",screenName);
      HttpClientHelper.getInstance().request(1, eventUrl, null, postData, null);
    }
  }
}
