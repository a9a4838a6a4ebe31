/*
 * Routes analytics from the app to Google Analytics, AppsFlyer, Facebook app events and the app's
 * own analytics helpers through one shared instance. init must run first: it stores the MainApp
 * whose trackers every later hit uses, and it records whether Google Play services are present,
 * which getNewAppIndexApiClient checks. A purchase sends transaction hits, per-item revenue data,
 * one AppsFlyer purchase event and, when the Facebook SDK is ready, one Facebook purchase. Events
 * and screen views pass through shouldTrack, which reads skip and sampling lists from AppConfig.
 * Events also carry the custom dimensions that setCustomDimensions stored.
 */
package com.selbedex.android.monit;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.selbedex.android.MainApp;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.NetworksUtil;
import com.selbedex.android.util.SelbedexAnalyticsUtil;

import especial.core.Core;
import especial.core.model.ShoppingCart;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that sends analytics to the Google Analytics trackers from MainApp and to the other
 * SDKs. Every method first asks EvdezoCrashReporter for a patch. If one exists, only the patch
 * runs and the body below is skipped. The parameter classes in each getPatch call must match that
 * method's signature.
 */
@EvdezoInclude
public class GoogleAPIUtil {
    public static final String APP_INDEX_DEEP_LINK_SUFFIX = "android-app://com.example.shop/shop/shop.example/";

    /**
     * Indexes of the Google Analytics custom dimensions that setCustomDimensions fills and
     * trackEvent attaches to each event hit. Indexes 1 and 2 hold the AppConfig values test1 and
     * test2, and index 3 holds the network type.
     */
    public static final int CUSTOM_DIMENSION_AB_TEST_1 = 0x1;
    public static final int CUSTOM_DIMENSION_AB_TEST_2 = 0x2;
    public static final int CUSTOM_DIMENSION_NETWORK_TYPE = 0x3;

    /**
     * Created lazily by getInstance and then reused. The private constructor means all callers
     * share this one object and the MainApp stored by init.
     */
    private static GoogleAPIUtil sharedInstance = null;

    /**
     * Null until init runs. Every non-patched method that sends a hit reads its trackers from this
     * field, so calling one earlier throws NullPointerException.
     */
    private MainApp mainApp;
    /**
     * Static and false by default, so getNewAppIndexApiClient returns null until init has checked
     * Play services.
     */
    public static boolean serviceAvailable;

    /**
     * Keyed by dimension index. The map is empty until setCustomDimensions runs, so events sent
     * before that carry no custom dimensions.
     */
    private Map<Integer, String> customDimensions = new HashMap<>();

    private GoogleAPIUtil(){
    }

    public void init(MainApp mainApp) {
        // The patch lookup keys on the method name plus the parameter classes, here a single
        // MainApp.
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "init", MainApp.class);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{mainApp}).toPatchJoinPoint());
        }else {
            this.mainApp = mainApp;
            Tracker ecommerceTracker = this.mainApp.getTracker(Core.TrackerName.APP_TRACKER);
            // Turns on advertising ID collection and turns off the tracker's own
            // uncaught-exception reporting. logUncaughtException and logCaughtException send
            // exception hits explicitly instead.
            ecommerceTracker.enableAdvertisingIdCollection(true);
            ecommerceTracker.enableExceptionReporting(false);
            // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) only when a
            // usable Play services install is present. Any other status code leaves
            // serviceAvailable false.
            serviceAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mainApp) == 0;
        }
    }

    public static GoogleAPIUtil getInstance(){
        // A static method has no instance, so the patch receives the class as its target and an
        // empty argument array. Its result is returned as is and is not stored in sharedInstance.
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "getInstance", (Class[]) null);
        if (patch != null){
            return (GoogleAPIUtil)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(GoogleAPIUtil.class).setArguments(new Object[0]).toPatchJoinPoint());
        }else if(sharedInstance == null) {
            sharedInstance = new GoogleAPIUtil();
        }

        return sharedInstance;
    }

    public GoogleApiClient getNewAppIndexApiClient() {
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "getNewAppIndexApiClient", (Class[]) null);
        if (patch != null){
            return (GoogleApiClient)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        }else if(!serviceAvailable){
            return null;
        }

        // Each call builds a fresh, unconnected client with the App Indexing and Plus APIs. The
        // caller owns the client and must connect and disconnect it.
        return new GoogleApiClient.Builder(mainApp)
                .addApi(AppIndex.API)
                .addApi(Plus.API)
                .build();
    }

    /**
     * order_number and cart_items are required, and so is title on each item. If one is missing,
     * getString or getJSONArray throws JSONException and sending stops there. Hits already sent
     * stay sent. GA amounts keep their fractions, and a missing amount becomes 0.
     */
    public void sendEcommerceData(JSONObject data) {
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "sendEcommerceData", JSONObject.class);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{data}).toPatchJoinPoint());
        }else {
            // Each GA hit below goes to both trackers, so the app tracker and the ecommerce
            // tracker receive identical transaction and item hits.
            Tracker mTracker = mainApp.getTracker(Core.TrackerName.APP_TRACKER);
            Tracker ecommerceTracker = mainApp.getTracker(Core.TrackerName.ECOMMERCE_TRACKER);

            try {
                // getString throws if order_number is absent, before anything is sent. The
                // optional fields fall back to an empty string or 0, so data holding only
                // order_number and an empty cart_items array sends one transaction hit per tracker
                // with revenue 0.
                Map<String,String> transaction = new HitBuilders.TransactionBuilder()
                        .setTransactionId(data.getString("order_number"))
                        .setAffiliation(data.optString("sellers"))
                        .setRevenue(data.optDouble("grand_total_amount", 0))
                        .setTax(data.optDouble("total_tax", 0))
                        .setShipping(data.optDouble("shipping_charges", 0))
                        .setCurrencyCode(data.optString("grand_total_currency"))
                        .build();
                mTracker.send(transaction);
                ecommerceTracker.send(transaction);

                // Holds the product ids for the Facebook purchase, in cart order.
                ArrayList<String> purchasedItems = new ArrayList<>();
                JSONArray cart = data.getJSONArray("cart_items");
                Map<String, Object> eventValue = new HashMap<>();
                JSONArray contentList = new JSONArray();
                // For each item this builds an AppsFlyer content entry, a GA item hit and a
                // revenue call. For example, a cart of two items yields two item hits per tracker,
                // two sendRevenueData calls and, after the loop, one AppsFlyer event listing both
                // entries.
                for (int i = 0; i < cart.length(); i++) {
                    JSONObject itemObject = cart.getJSONObject(i);
                    // optInt returns 0 when product_id is missing or not a number, so such an item
                    // appears as id 0 to every SDK.
                    purchasedItems.add(String.valueOf(itemObject.optInt("product_id")));
                    JSONObject contentItem = new JSONObject();
                    contentItem.put("af_content_id", itemObject.optInt("product_id"));
                    // optInt truncates toward zero. A price of 499.75 becomes 499 here and in the
                    // revenue map, while the GA item keeps 499.75 through optDouble.
                    contentItem.put("af_price", itemObject.optInt("price"));
                    contentItem.put("af_quantity", itemObject.optInt("quantity"));
                    contentList.put(contentItem);

                    // order_number is read again for each item, and title is required. A missing
                    // title throws on that item after its AppsFlyer entry and before its revenue
                    // call and hits. Earlier items stay sent, and the AppsFlyer and Facebook calls
                    // after the loop are skipped.
                    Map<String,String> item = new HitBuilders.ItemBuilder()
                            .setTransactionId(data.getString("order_number"))
                            .setName(itemObject.getString("title"))
                            .setSku(itemObject.optString("sku"))
                            .setCategory(itemObject.optString("category"))
                            .setPrice(itemObject.optDouble("price", 0))
                            .setQuantity(itemObject.optInt("quantity", 1))
                            .setCurrencyCode(data.optString("grand_total_currency"))
                            .build();

                    // Carries the same three fields as the AppsFlyer entry, with the same optInt
                    // default of 0. Only the GA item uses a default quantity of 1.
                    HashMap<String,Integer> purchaseEvent = new HashMap<>();
                    purchaseEvent.put("product_id",itemObject.optInt("product_id"));
                    purchaseEvent.put("quantity",itemObject.optInt("quantity"));
                    purchaseEvent.put("price",itemObject.optInt("price"));
                    CommonAnalyticsUtil.getInstance().sendRevenueData(purchaseEvent);

                    mTracker.send(item);
                    ecommerceTracker.send(item);
                }
                // Built once after the loop, so AppsFlyer gets one af_purchase event per order
                // rather than one per item.
                eventValue.put("product", contentList);
                eventValue.put("af_currency", data.optString("total_currency"));
                eventValue.put("af_receipt_id",data.optString("order_number"));

                AppsFlyerLib.getInstance().trackEvent(mainApp.getApplicationContext(), "af_purchase", eventValue);

                // Skipped entirely when the Facebook SDK is not initialized. Any exception from
                // the logger is swallowed, so it cannot stop the later SelbedexAnalyticsUtil call.
                if(FacebookSdk.isInitialized()){
                    String[] purchasedArray = purchasedItems.toArray(new String[purchasedItems.size()]);
                    try{
                        AppEventsLogger fbLogger = AppEventsLogger.newLogger(mainApp.getApplicationContext());
                        Bundle params = new Bundle();
                        params.putString("fb_currency", "INR");
                        params.putString("fb_content_type", "product");
                        // Arrays.toString joins the ids as a bracketed list, for example [12, 34].
                        params.putString("fb_content_id", Arrays.toString(purchasedArray));
                        // The amount goes through optInt, so a grand total of 1299.5 is logged as
                        // 1299 and a missing total as 0. The currency is fixed to INR whatever the
                        // order data says.
                        fbLogger.logEvent("fb_mobile_purchase", data.optInt("grand_total_amount"), params);
                    }catch (Exception e) {}
                }
            } catch (JSONException e) {
                // Only the stack trace is printed; the caller is not told that sending stopped.
                e.printStackTrace();
            }

            // Sits outside the try, so the app's own analytics still receives the order when a
            // JSONException ended the SDK calls early.
            SelbedexAnalyticsUtil.getInstance().sendEcommerceData(data);
        }
    }

    /**
     * Product ids must be numeric strings. Integer.parseInt throws NumberFormatException, which
     * the JSONException catch does not handle. Unlike the JSON overload, this one does not forward
     * to SelbedexAnalyticsUtil.
     */
    public void sendEcommerceData(ShoppingCart shoppingCart) {
        // Told apart from the JSON overload only by its parameter class, ShoppingCart.
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "sendEcommerceData", ShoppingCart.class);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{shoppingCart}).toPatchJoinPoint());
        }else {
            Tracker mTracker = mainApp.getTracker(Core.TrackerName.APP_TRACKER);
            Tracker ecommerceTracker = mainApp.getTracker(Core.TrackerName.ECOMMERCE_TRACKER);

            try {
                // GA currency is fixed to INR here, while AppsFlyer below takes the cart's total
                // currency.
                Map<String, String> transaction = new HitBuilders.TransactionBuilder()
                        .setTransactionId(shoppingCart.getOrder_number())
                        .setRevenue(shoppingCart.getGrand_total_amount())
                        .setCurrencyCode("INR")
                        .build();
                mTracker.send(transaction);
                ecommerceTracker.send(transaction);
                // Holds the product ids exactly as the cart stores them, as strings.
                List<String> purchasedItems = new ArrayList<String>();


                JSONArray contentList = new JSONArray();
                Map<String, Object> eventValue = new HashMap<>();
                List<ShoppingCart.CartItem> cartItems = shoppingCart.getCart_items();
                // For each item, in cart order, this builds an AppsFlyer content entry and makes
                // one sendRevenueData call. An empty cart still sends the transaction and an
                // AppsFlyer event with an empty product list.
                for (int i = 0; i < cartItems.size(); i++) {
                    purchasedItems.add(cartItems.get(i).getProduct_id());

                    Map<String, String> item = new HitBuilders.ItemBuilder()
                            .setTransactionId(shoppingCart.getOrder_number())
                            .setName(cartItems.get(i).getTitle())
                            .setSku(cartItems.get(i).getSku())
                            .setCategory(cartItems.get(i).getCategory())
                            .setPrice(cartItems.get(i).getPrice())
                            .setQuantity(cartItems.get(i).getQuantity())
                            .setCurrencyCode("INR")
                            .build();

                    // Unlike the JSON overload, af_content_id here is the product id string rather
                    // than an int.
                    JSONObject contentItem = new JSONObject();
                    contentItem.put("af_content_id", cartItems.get(i).getProduct_id());
                    contentItem.put("af_price", cartItems.get(i).getPrice());
                    contentItem.put("af_quantity", cartItems.get(i).getQuantity());
                    contentList.put(contentItem);

                    HashMap<String,Integer> purchaseEvent = new HashMap<>();
                    // A non-numeric id such as "A12" escapes the method here. By then the
                    // transaction hits and the revenue calls for earlier items have already gone
                    // out.
                    purchaseEvent.put("product_id",Integer.parseInt(cartItems.get(i).getProduct_id()));
                    purchaseEvent.put("price",cartItems.get(i).getPrice());
                    purchaseEvent.put("quantity",cartItems.get(i).getQuantity());

                    CommonAnalyticsUtil.getInstance().sendRevenueData(purchaseEvent);

                }
                eventValue.put("product", contentList);
                eventValue.put("af_currency", shoppingCart.getTotal_currency());
                eventValue.put("af_receipt_id",shoppingCart.getOrder_number());

                AppsFlyerLib.getInstance().trackEvent(mainApp.getApplicationContext(), "af_purchase", eventValue);

                // Sends the same Facebook purchase as the JSON overload, but the amount is the
                // cart's grand total as its getter returns it.
                if(FacebookSdk.isInitialized()){
                    String[] purchasedArray = purchasedItems.toArray(new String[purchasedItems.size()]);
                    try{
                        AppEventsLogger fbLogger = AppEventsLogger.newLogger(mainApp.getApplicationContext());
                        Bundle params = new Bundle();
                        params.putString("fb_currency", "INR");
                        params.putString("fb_content_type", "product");
                        params.putString("fb_content_id", Arrays.toString(purchasedArray));
                        fbLogger.logEvent("fb_mobile_purchase", shoppingCart.getGrand_total_amount(), params);
                    }catch (Exception e) {}
                }
            } catch (JSONException e) {
                // JSONObject.put declares JSONException, which is why this try exists. A failure
                // prints the trace and skips the remaining calls.
                e.printStackTrace();
            }
        }
    }

    public void logUncaughtException(Throwable throwable){
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "logUncaughtException", Throwable.class);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{throwable}).toPatchJoinPoint());
        }else {
            // Marks the exception hit as fatal.
            logException(throwable,true);
        }
    }

    public void logCaughtException(Throwable throwable){
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "logCaughtException", Throwable.class);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{throwable}).toPatchJoinPoint());
        }else {
            // Sends the same exception hit with fatal set to false.
            logException(throwable,false);
        }
    }

    public void logException(Throwable throwable, boolean fatal){
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "logException", Throwable.class, Boolean.TYPE);
        if (patch != null){
            // The boolean is boxed so the patch receives it in the Object array alongside the
            // throwable.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{throwable, new Boolean(fatal)}).toPatchJoinPoint());
        }else {
            Tracker mTracker = mainApp.getTracker(Core.TrackerName.APP_TRACKER);
            // Uses only the top stack frame. A throwable with an empty stack trace throws
            // ArrayIndexOutOfBoundsException here.
            StackTraceElement traceElement = throwable.getStackTrace()[0];
            String description = throwable.getMessage() + " (@" + traceElement.getClassName() + "#" + traceElement.getMethodName() + ":" + traceElement.getLineNumber() + ")";
            mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(description)
                            .setFatal(fatal)
                            .build()
            );
        }
    }

    public void trackFragmentView(Fragment fragment) {
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "trackFragmentView", Fragment.class);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{fragment}).toPatchJoinPoint());
        }else {
            // Defaults to the fragment's simple class name; a TrackedFragment supplies its own
            // screen name instead.
            String screenName = fragment.getClass().getSimpleName();
            if (fragment instanceof TrackedFragment) {
                screenName = ((TrackedFragment) fragment).getScreenName();
            }

            // Screen views are filtered with an empty action, so skip and sampling entries are
            // matched against "ScreenName_".
            if (shouldTrack(screenName, "")) {
                Tracker mTracker = mainApp.getTracker(Core.TrackerName.APP_TRACKER);
                // setScreenName stays on the shared tracker, so later hits from this tracker also
                // carry this screen name until another view is tracked.
                mTracker.setScreenName(screenName);
                mTracker.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    public void trackEvent(String category, String action, String label){
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "trackEvent", String.class, String.class, String.class);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{category, action, label}).toPatchJoinPoint());
        }else {
            // Delegates with nonInteraction set to false. The four-argument overload does its own
            // patch lookup as well.
            trackEvent(category, action, label, false);
        }
    }

    public void trackEvent(String category, String action, String label, boolean nonInteraction){
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "trackEvent", String.class, String.class, String.class, Boolean.TYPE);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{category, action, label, new Boolean(nonInteraction)}).toPatchJoinPoint());
        }else if (shouldTrack(category, action)) {
            Tracker mTracker = mainApp.getTracker(Core.TrackerName.APP_TRACKER);
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setNonInteraction(nonInteraction);
            // Attaches every stored dimension, in no fixed order since the map is a HashMap. A
            // value read from AppConfig is passed on as it was stored.
            for(Integer dimension: customDimensions.keySet()) {
                hitBuilder.setCustomDimension(dimension, customDimensions.get(dimension));
            }
            mTracker.send(hitBuilder.build());

            SelbedexAnalyticsUtil.getInstance().trackEvent(category, action, label);
        }
    }

    // Drops events on the configured skip list and samples those on the sampling list.
    private boolean shouldTrack(String category, String action) {
        // Looked up under the name "a", not shouldTrack, so a patch for this method has to be
        // registered under that name.
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "a", String.class, String.class);
        if (patch != null){
            // The patch returns an Object, which Conversions.booleanValue unboxes to a boolean.
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{category, action}).toPatchJoinPoint()));
        }else {
            // Before AppConfig is initialized nothing is filtered, and every event passes.
            if (AppConfig.getInstance().isInitialized()) {
                // For example, category "Image Download" and action "Save" give the key "Image
                // Download_Save", which starts with the default sampling entry "Image Download".
                String eventKey = category + "_" + action;
                // Matching is by prefix on comma-separated entries, and the skip list is checked
                // before sampling, so a key on both lists is dropped. With the defaults, Details
                // Page Image events are dropped here and never reach sampling. Entries are not
                // trimmed, so a space after a comma becomes part of the prefix.
                String[] skipList = AppConfig.getInstance().get("analytics_skip_list", "Details Page Image").split(",");
                for (int i=0; i<skipList.length; ++i) {
                    if (eventKey.startsWith(skipList[i])) {
                        return false;
                    }
                }

                String[] samplingList = AppConfig.getInstance().get("analytics_sampling_list", "Details Page Image,Image Download").split(",");
                for (int i=0; i<samplingList.length; ++i) {
                    if (eventKey.startsWith(samplingList[i])) {
                        // Read each time a sampling entry matches. A value that is not an integer
                        // throws NumberFormatException, and 0 or a negative value makes nextInt
                        // throw IllegalArgumentException.
                        int samplingFactor = Integer.parseInt(AppConfig.getInstance().get("analytics_sampling_rate", "10"));
                        // nextInt(n) + 1 is uniform over 1..n, so the event passes with a chance
                        // of 1 in n. With the default 10, about one event in ten is kept, and a
                        // rate of 1 keeps every event. Each matching entry draws again, so a key
                        // matching two entries passes with a chance of 1 in n squared.
                        if (new Random().nextInt(samplingFactor) + 1 != samplingFactor) {
                            return false;
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * Call this after init and after AppConfig has loaded. The values are a snapshot: the network
     * type stays as read here until this method runs again and overwrites all three entries.
     */
    public void setCustomDimensions(){
        Patch patch = EvdezoCrashReporter.getPatch(GoogleAPIUtil.class, "setCustomDimensions", (Class[]) null);
        if (patch != null){
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        }else {
            customDimensions.put(CUSTOM_DIMENSION_AB_TEST_1, AppConfig.getInstance().get("test1"));
            customDimensions.put(CUSTOM_DIMENSION_AB_TEST_2, AppConfig.getInstance().get("test2"));
            customDimensions.put(CUSTOM_DIMENSION_NETWORK_TYPE, NetworksUtil.getNetworkType(mainApp));
        }
    }
}
