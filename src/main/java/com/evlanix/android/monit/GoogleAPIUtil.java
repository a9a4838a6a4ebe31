/*
 * Sends the app's analytics hits to its Google Analytics trackers through a lazily created
 * singleton. init must run first: it stores the application, configures the app tracker and
 * records whether Play services are available, which getNewAppIndexApiClient depends on. The two
 * sendEcommerceData overloads turn an order, given as JSON or as a ShoppingCart, into one
 * transaction hit plus one item hit per cart line, send each hit to both trackers, and pass
 * purchase totals to other SDKs. Screen views and events first go through isTrackingRequired,
 * which applies skip and sampling lists from AppConfig, and events also carry the custom
 * dimensions stored by setCustomDimensions.
 */
package com.evlanix.android.monit;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.appsflyer.j;
import com.facebook.a.f_2;
import com.facebook.l_2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.evlanix.android.MainApp;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.NetworksUtil;
import com.evlanix.android.util.SelbedexAnalyticsUtil;

import especial.core.Core;
import especial.core.analytics.BranchTracker;
import especial.core.model.ShoppingCart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAPIUtil {
    /**
     * Created on the first getInstance call.
     */
    private static GoogleAPIUtil instance = null;
    /**
     * Stays false until init runs, so getNewAppIndexApiClient returns null before then.
     */
    public static boolean serviceAvailable;
    /**
     * TrackedFragment appends its relative URL to this prefix to build its app-indexing deep link.
     */
    public static final String APP_INDEX_DEEP_LINK_SUFFIX = "android-app://com.selbedex.android/selbedex/selbedex.com/";
    /**
     * These three values are the custom dimension indexes used as keys in customDimensions, and
     * setCustomDimensions fills all of them.
     */
    public final static int CUSTOM_DIMENSION_AB_TEST_1 = 1;
    public final static int CUSTOM_DIMENSION_AB_TEST_2 = 2;
    public final static int CUSTOM_DIMENSION_NETWORK_TYPE = 3;
    /**
     * Set by init, and every tracking method dereferences it, so calling them before init throws
     * NullPointerException.
     */
    private MainApp app;
    
    /**
     * Maps dimension index to value; it stays empty until setCustomDimensions runs, and until then
     * events are sent without dimensions.
     */
    private Map<Integer, String> customDimensions = new HashMap<>();
    /**
     * Because this is a field and not a local, its entries outlive each call, and every JSON order
     * overwrites the same two keys.
     */
    private Map <String, Object> appFlyer_gaOrderData = new HashMap<String, Object>();
    
    private GoogleAPIUtil(){}
    
    /**
     * Turning off the tracker's own exception reporting leaves logException as the source of
     * exception hits.
     */
    public void init(MainApp app) {
        this.app = app;
        Tracker tracker = this.app.getTracker(Core.TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(false);
        // 0 means Google Play services are available
        serviceAvailable = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(app) == 0);
    }
    
    public static GoogleAPIUtil getInstance() {
        if(instance == null)
            instance = new GoogleAPIUtil();
        
        return instance;
    }

    /**
     * Callers must null-check the result, as TrackedFragment does; otherwise each call builds a
     * new client with the AppIndex and Plus APIs added.
     */
    public GoogleApiClient getNewAppIndexApiClient() {
        return serviceAvailable ?
                new GoogleApiClient.Builder(app).a(AppIndex.a).a(Plus.b).b()
                : null;
    }
    
    /**
     * order_number and cart_items are required, and so is each item's title: a missing one throws
     * JSONException, which skips every hit after it. SelbedexAnalyticsUtil still receives the order
     * in all cases.
     */
    public void sendEcommerceData(JSONObject orderObj) {
        // Every hit below is sent to both the app tracker and the ecommerce tracker.
        Tracker tracker = app.getTracker(Core.TrackerName.APP_TRACKER);
        Tracker ecomTracker = app.getTracker(Core.TrackerName.ECOMMERCE_TRACKER);
        
        AppConfig appConf = AppConfig.getInstance();
        List<String> blockedSdks = Arrays.asList(appConf.get("blocked_analytics_sdks","").split(","));
        
        try {
            // Optional fields fall back to 0, or to the empty string that optString returns for a
            // missing key.
            Map<String, String> trackerData = new HitBuilders.TransactionBuilder()
                    .setTransactionId(orderObj.getString("order_number"))
                    .setAffiliation(orderObj.optString("sellers")) 
                    .setRevenue(orderObj.optDouble("grand_total_amount", 0))
                    .setTax(orderObj.optDouble("total_tax", 0))
                    .setShipping(orderObj.optDouble("shipping_charges", 0))
                    .setCurrencyCode(orderObj.optString("grand_total_currency"))
                    .build();
            // optInt truncates the total, so 499.75 is stored as 499, and the currency here is
            // fixed to INR whatever grand_total_currency says.
            appFlyer_gaOrderData.put("af_revenue", orderObj.optInt("grand_total_amount"));
            appFlyer_gaOrderData.put("af_currency","INR");
            tracker.send(trackerData);
            ecomTracker.send(trackerData);
            
            // If cart_items is missing, this throws after the transaction hit has already gone
            // out, so the order reaches Analytics with no item hits.
            JSONArray cartItems = orderObj.getJSONArray("cart_items");
            // Collects product ids with a trailing comma, so ids 12 and 34 give "12,34,", which is
            // trimmed to "12,34" after the loop.
            String pids ="";
            for (int i = 0; i < cartItems.length(); i++) {
                JSONObject item = cartItems.getJSONObject(i);

                // An item without a title throws here and ends the loop, while the item hits sent
                // for earlier lines remain sent.
                trackerData = new HitBuilders.ItemBuilder()
                   .setTransactionId(orderObj.getString("order_number"))
                   .setName(item.getString("title"))
                   .setSku(item.optString("sku"))
                   .setCategory(item.optString("category"))
                   .setPrice(item.optDouble("price", 0))
                   .setQuantity(item.optInt("quantity", 1))
                   .setCurrencyCode(orderObj.optString("grand_total_currency"))
                   .build();
                // These values use optInt, so a price of 99.9 becomes 99 and missing keys become
                // 0; quantity therefore defaults to 0 here but to 1 in the item hit.
                HashMap<String, Integer> revenueData = new HashMap<String, Integer>();
                revenueData.put("product_id", item.optInt("product_id"));
                revenueData.put("quantity", item.optInt("quantity"));
                revenueData.put("price", item.optInt("price"));
                CommonAnalyticsUtil.getInstance().sendRevenueData(revenueData);
                
                tracker.send(trackerData);
                ecomTracker.send(trackerData);
                // Chooses whether pids holds master product ids or plain product ids.
                boolean sendMasterProductIdToFb=appConf.getBoolean("send_master_product_id_to_fb", false);
                int productId;
                if(sendMasterProductIdToFb)
                     productId = item.optInt("master_product_id");
                else
                     productId = item.optInt("product_id");
                       
                pids += productId + ",";
            }
            // With an empty cart pids is "", and substring(0, -1) would throw
            // StringIndexOutOfBoundsException, so the trim only runs when something was added.
            if (pids.length() > 0)
                pids = pids.substring(0,pids.length()-1);
            // This bundle is the one passed with the purchase event below.
            Bundle fb_params = new Bundle();
            fb_params.putString("fb_num_items", cartItems.length()+"");
            fb_params.putString("fb_content_type", "product");
            fb_params.putString("fb_content_id", pids);
            fb_params.putString("fb_currency", "INR");

            j.c().c(orderObj.optString("grand_total_currency"));
           
            j.c().a(app.getApplicationContext(), "af_purchase", appFlyer_gaOrderData);
            
            //Call to Branch.io
            Map<String, Object> branchData = new HashMap<String, Object>();
            // The Branch total is the truncated integer amount, and its currency is always INR.
            branchData.put("Total Cost", orderObj.optInt("grand_total_amount"));
            branchData.put("Currency", "INR");
            BranchTracker.getInstance().event("Ecommerce Data", branchData);
                        
            if (!blockedSdks.contains("vizury")) {
            }
            // The purchase event is sent only when l_2.a() returns true; its value is the
            // truncated grand total.
            if(l_2.a()) {
                f_2 event = f_2.c(app.getApplicationContext());
                Bundle purchaseParams = new Bundle();
                purchaseParams.putString("fb_currency","INR");
                purchaseParams.putString("fb_content_type", "product");
                purchaseParams.putString("fb_content_id", pids);
                event.a("fb_mobile_purchase", orderObj.optInt("grand_total_amount"), fb_params);
            }
        } catch (JSONException e) {
            // JSON errors are printed and swallowed, so the order is still handed to
            // SelbedexAnalyticsUtil below.
            e.printStackTrace();
        }
        
        SelbedexAnalyticsUtil.getInstance().sendEcommerceData(orderObj);
        
    }
    
    /**
     * Unlike the JSON overload, this one reads no blocked-SDK list, hard-codes INR on the
     * Analytics hits, and takes the currency for af_event from getTotal_currency.
     */
    public void sendEcommerceData(ShoppingCart shoppingCart) {
        Tracker tracker = app.getTracker(Core.TrackerName.APP_TRACKER);
        Tracker ecomTracker = app.getTracker(Core.TrackerName.ECOMMERCE_TRACKER);
        
        try {
            Map<String, String> trackerData = new HitBuilders.TransactionBuilder()
                    .setTransactionId(shoppingCart.getOrder_number())  
                    .setRevenue(shoppingCart.getGrand_total_amount())
                    .setCurrencyCode("INR")
                    .build();
            tracker.send(trackerData);
            ecomTracker.send(trackerData);
            
            // The ids are later formatted with Arrays.toString, so ids "12" and "34" become "[12,
            // 34]" in fb_content_id.
            List<String> productIds = new ArrayList<String>();
            JSONArray items = new JSONArray();
            Map<String, Object> af_event = new HashMap<>();
            List<ShoppingCart.CartItem> cartItems = shoppingCart.getCart_items();
            for (int i = 0; i < cartItems.size(); i++) {
                
                productIds.add(cartItems.get(i).getProduct_id());
                
                trackerData = new HitBuilders.ItemBuilder()
                   .setTransactionId(shoppingCart.getOrder_number())
                   .setName(cartItems.get(i).getTitle())
                   .setSku(cartItems.get(i).getSku())
                   .setCategory(cartItems.get(i).getCategory())
                   .setPrice(cartItems.get(i).getPrice())
                   .setQuantity(cartItems.get(i).getQuantity())
                   .setCurrencyCode("INR")
                   .build();
                JSONObject item = new JSONObject();
                item.put("af_content_id", cartItems.get(i).getProduct_id());
                item.put("af_price", cartItems.get(i).getPrice());
                item.put("af_quantity", cartItems.get(i).getQuantity());
                items.put(item);
                
                HashMap<String, Integer> revenueData = new HashMap<String, Integer>();
                // A product id that is not numeric makes parseInt throw NumberFormatException,
                // which the JSONException handler does not catch, so it reaches the caller after
                // earlier hits were sent.
                revenueData.put("product_id", Integer.parseInt(cartItems.get(i).getProduct_id()));
                revenueData.put("price", cartItems.get(i).getPrice());
                revenueData.put("quantity", cartItems.get(i).getQuantity());
                CommonAnalyticsUtil.getInstance().sendRevenueData(revenueData);
            }
            // af_event carries the per-item JSON array, the cart currency and the order number as
            // the receipt id.
            af_event.put("product", items);
            af_event.put("af_currency", shoppingCart.getTotal_currency());
            af_event.put("af_receipt_id", shoppingCart.getOrder_number());
            j.c().a(app.getApplicationContext(), "af_purchase", af_event);
            if(l_2.a()) {
                // Any exception from building or sending the purchase event is ignored, so it
                // cannot stop the method.
                try{
                    f_2 event = f_2.c(app.getApplicationContext());
                    Bundle fb_params = new Bundle();
                    fb_params.putString("fb_currency","INR");
                    fb_params.putString("fb_content_type", "product");
                    fb_params.putString("fb_content_id", Arrays.toString(productIds.toArray(new String[productIds.size()])));
                    event.a("fb_mobile_purchase", shoppingCart.getGrand_total_amount(), fb_params);
                }catch(Exception e) { }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void logUncaughtException(Throwable exception) {
        logException(exception, true);
    }
    
    public void logCaughtException(Throwable exception) {
        logException(exception, false);
    }

    public void logException(Throwable exception, boolean isFatal) {
        Tracker tracker = app.getTracker(Core.TrackerName.APP_TRACKER);
        
        StackTraceElement trace = exception.getStackTrace()[0];
        tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            exception.getMessage() + " (" + 
                            "@" + trace.getClassName() + "#" + trace.getMethodName() + ":" + trace.getLineNumber() + 
                            ")")
                    .setFatal(isFatal)
                    .build());
    }
    
    /**
     * The screen name is filtered with an empty action, so a fragment named CartFragment is
     * checked under the key "CartFragment_".
     */
    public void trackFragmentView(Fragment fragment) {
        String screenName = fragment.getClass().getSimpleName();
        if (fragment instanceof  TrackedFragment) {
                screenName = ((TrackedFragment) fragment).getScreenName();
        }

        if (!isTrackingRequired(screenName, "")) {
            return;
        }
        
        Tracker tracker = app.getTracker(Core.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
    
    /**
     * Events sent through this overload count as interactions.
     */
    public void trackEvent(String category, String action, String label){
        trackEvent(category, action, label, false);
    }
    
    public void trackEvent(String category, String action, String label, boolean isNoninteraction) {
        if (!isTrackingRequired(category, action)) {
            return;
        }
        
        Tracker tracker = app.getTracker(Core.TrackerName.APP_TRACKER);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setNonInteraction(isNoninteraction);
        
        // Every stored dimension is attached to the event.
        for(int key : customDimensions.keySet())
            eventBuilder.setCustomDimension(key, customDimensions.get(key));
        
        tracker.send(eventBuilder.build());

        // Selbedex receives the event only when it passed the filter, because a skipped event
        // returns before this line.
        SelbedexAnalyticsUtil.getInstance().trackEvent(category, action, label);

    }
    
    /**
     * Builds the key category + "_" + action and compares it by prefix against comma-separated
     * config lists. Nothing is tracked until AppConfig is initialized. List entries are not
     * trimmed, so in "a, b" the second entry begins with a space.
     */
    private boolean isTrackingRequired(String category, String action){
       
        if(! AppConfig.getInstance().isInitialized())
            return false;
        /* Skip tracking for events in the configured skip list */
        boolean trackRequired = true;
        // For category "Details Page Image" and action "Zoom", the key "Details Page Image_Zoom"
        // starts with the default skip entry, so it is not tracked.
        final String currentEvent = category + "_" + action;

        final String skipListString = AppConfig.getInstance().get("analytics_skip_list", "Details Page Image");
        final String[] skipListArr = skipListString.split(",");
        for(int i=0; i < skipListArr.length; i++){
            if(currentEvent.startsWith(skipListArr[i])){
                trackRequired = false;
                break;
            }
        }
        
        /* Track only a random sample of events in the configured sampling list */
        if(trackRequired){
            final String samplingListString = AppConfig.getInstance().get("analytics_sampling_list", "Details Page Image,Image Download");
            final String[] samplingListArr = samplingListString.split(",");
            // There is no break here, so a key that matches several sampling entries draws once
            // per match and must pass every draw.
            for(int i=0; i < samplingListArr.length ;i++){
                if(currentEvent.startsWith(samplingListArr[i])){
                    final int samplingValue = Integer.parseInt(AppConfig.getInstance().get("analytics_sampling_rate", "10"));
                    // nextInt(n) returns 0 to n-1, so adding 1 equals n with a chance of 1 in n;
                    // the default rate of 10 keeps about one event in ten. A rate of 1 keeps every
                    // event, a rate of 0 or below makes nextInt throw IllegalArgumentException,
                    // and a non-numeric rate makes parseInt throw NumberFormatException.
                    final boolean isSampleForTracking = ( new Random().nextInt(samplingValue) + 1)  == samplingValue;
                    if(!isSampleForTracking){
                        trackRequired = false;
                    }
                }
            }
        }
        
        return trackRequired;
    }

    /**
     * The values are read once, when this runs, so a later change in network type is only picked
     * up by calling it again.
     */
    public void setCustomDimensions() {
        customDimensions.put(CUSTOM_DIMENSION_AB_TEST_1, AppConfig.getInstance().get("test1"));
        customDimensions.put(CUSTOM_DIMENSION_AB_TEST_2, AppConfig.getInstance().get("test2"));
        customDimensions.put(CUSTOM_DIMENSION_NETWORK_TYPE, NetworksUtil.getNetworkType(app));
    }
    
}
