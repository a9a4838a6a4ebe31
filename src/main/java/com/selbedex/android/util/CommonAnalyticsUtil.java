/*
 * Sends app events to several analytics SDKs (Amplitude, Firebase, Facebook, AppsFlyer, Branch,
 * the home analytics client and the Vtap tracker) from one lazily created shared instance. init
 * must run first: it stores the Application, reads the comma-separated blocked_analytics_sdks
 * config that later sends check by exact name, and sets up Amplitude and Vtap. Each tracking
 * method builds the payload its SDK takes (JSONObject, Bundle or Map) and skips any SDK on the
 * block list, while Branch calls are not gated. The three source fields are shared state that
 * sendVtapEvent stamps onto Vtap events, and the eventObjectData, getOrderData and merge helpers
 * flatten model objects into JSONObject payloads for callers.
 */
package com.selbedex.android.util;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.f.a.VtapTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selbedex.android.MainApp;
import com.selbedex.android.analytics.ProductAnalyticsHelper;
import com.selbedex.android.model.Lovelist;
import com.selbedex.android.model.Product;
import com.selbedex.android.monit.GoogleAPIUtil;

import especial.core.analytics.BranchTracker;
import especial.core.homeanalytics.HomeAnalyticsClient;
import especial.core.model.Order;
import especial.core.model.ProductList;
import especial.core.model.ShoppingCart;
import especial.core.model.VideoData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - Handles all common analytics tracking code.
 */
public class CommonAnalyticsUtil extends MainApp {

  /**
   * Set by init and null until then, so every method that calls app.getApplicationContext() throws
   * unless init has already run.
   */
  Application app;
  /**
   * Names of SDKs to skip, filled in init. Before init it is empty, so nothing is blocked.
   * Matching is exact: "amplitude,facebook" blocks both, but "amplitude, facebook" leaves "
   * facebook" unmatched.
   */
  private List<String> blockedAnalyticsSdks = new ArrayList<String>();
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static CommonAnalyticsUtil instance = null;
  /**
   * Captured in init and used only by the Firebase path in trackDruidEvent.
   */
  private Context applicationContext;
  /**
   * Sent as pdp_source by sendVtapEvent. It starts as an empty string rather than null, so the key
   * is present even before a caller sets it.
   */
  private String sourceofPDP = "";
  /**
   * Sent as feed_source by sendVtapEvent. While it is null, org.json's put removes the key, so the
   * event carries no feed_source at all.
   */
  private String feedSource = null;
  /**
   * Sent as notif_source by sendVtapEvent, with the same null behaviour as feedSource.
   */
  private String notification = null;

  /**
   * The block list is read first because every SDK setup below checks it. Amplitude is initialised
   * with the configured key and given the Application for foreground tracking. The Vtap setup runs
   * only when vtap is not blocked and enable_vtap is true, which defaults to true here.
   */
  public void init(Application app) {
    this.app = app;
    applicationContext = app.getApplicationContext();
    // Arrays.asList yields a fixed-size list, and the config value is split on commas without
    // trimming.
    blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks","").split(","));
    ProductAnalyticsHelper.getInstance().init(app.getApplicationContext());
    if(!blockedAnalyticsSdks.contains("amplitude")){
      Amplitude.getInstance().initialize(app.getApplicationContext(),
          String.valueOf(AppConfig.getInstance().get("amplitude_api_key", "YOUR_AMPLITUDE_API_KEY"))).enableForegroundTracking(app);
    }
    if(!blockedAnalyticsSdks.contains("mixpanel")) {
    }
    if(!blockedAnalyticsSdks.contains("vizury")) {
    }

    if(!blockedAnalyticsSdks.contains("vtap") && AppConfig.getInstance().getBoolean("enable_vtap", true)){
      VtapTracker.a().a(app.getApplicationContext(), "YOUR_VTAP_API_KEY").a(app);
      // The Android ID is cached in the especial.core SharedPref. Only when no cached value exists
      // is it read from Settings.Secure and stored, so later launches reuse the first value.
      String androidId = (especial.core.util.SharedPref.getInstance().getPref("android_id") != null) ?
            (String) especial.core.util.SharedPref.getInstance().getPref("android_id") : null;
        if(androidId == null && app.getApplicationContext() != null) {    
            androidId = Settings.Secure.getString(app.getApplicationContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            especial.core.util.SharedPref.getInstance().setPref("android_id", androidId);
        }
        // The ID is passed on whether it came from the cache or from Settings. It can still be
        // null here when no context was available.
        VtapTracker.a().d(androidId);
      // Three comma-separated integers, used by position. With the default "1000,40,5", 1000 goes
      // to c, 40 to b and 5 to a. Fewer than three entries, or a non-number, throws here, outside
      // the try below, and ends init early.
      String[] thresholds = AppConfig.getInstance().get("vtap_max_batch_threshold", "1000,40,5").split(",");
      VtapTracker.a().c(Integer.parseInt(thresholds[0]));
      VtapTracker.a().b(Integer.parseInt(thresholds[1]));
      VtapTracker.a().a(Integer.parseInt(thresholds[2]));
      // A stored update_referrer JSON string (read from this package's SharedPref) becomes one
      // AppUpdate event tagged event_action FirstAppLaunchAfterUpdate. The pref is then removed so
      // the event goes out once. If the string fails to parse, the removal is skipped and the same
      // value is tried again on the next init.
      try {
      	String updateReferrer = SharedPref.getInstance().getPrefString("update_referrer");
      	if(!StringUtils.isEmpty(updateReferrer)){
      		JSONObject updateReferrerJson = new JSONObject(updateReferrer);
      		updateReferrerJson.put("event_action", "FirstAppLaunchAfterUpdate");
      		CommonAnalyticsUtil.getInstance().sendVtapEvent("AppUpdate", updateReferrerJson);
      		SharedPref.getInstance().removePref("update_referrer");
      	}
      } catch (Exception e) {
		e.printStackTrace();
	  }
    }
  }

  /**
   * Sends an event with no properties through the Map overload, so it reaches the same SDKs as a
   * call with properties.
   */
  public void trackEvent(String eventName) {
    Map<String, String> eventProperties = new HashMap<String, String>();
    trackEvent(eventName, eventProperties);
  }

  /**
   * Converts the map with JSONUtil.toJSON and delegates to the JSONObject overload. A conversion
   * failure is swallowed and leaves the payload null, which is still passed on. Any exception from
   * the SDK calls is printed and reported to GoogleAPIUtil as an Exception event labelled
   * Amplitude-Mixpanel, carrying its message.
   */
  public void trackEvent(String eventName, Map<String, ?> eventProperties) {
    JSONObject jsonObject = null;
    try {
      jsonObject = JSONUtil.toJSON(eventProperties);
    } catch (JSONException e) {
    }

    try {
      trackEvent(eventName, jsonObject);
    } catch (Exception e) {
      e.printStackTrace();
      GoogleAPIUtil.getInstance().trackEvent("Exception", "Amplitude-Mixpanel", (e.getMessage()));
    }
  }

  /**
   * Unlike trackEvent, Amplitude gets this event only when enable_tinder_events_amplitude is
   * "true" (default false). Firebase gets it only when AppConfig is initialised and
   * enable_firebase_for_all_event is "true". The home analytics client gets it unless blocked or
   * disabled.
   */
  public void trackDruidEvent(String eventName, Map<String, String> eventProperties) {
    JSONObject jsonObject = null;
    try {
      // If conversion throws, the catch below skips Firebase, and jsonObject stays null for the
      // SDK calls that follow.
      jsonObject = JSONUtil.toJSON(eventProperties);

      if (AppConfig.getInstance().isInitialized()) {
        if (AppConfig.getInstance().get("enable_firebase_for_all_event", "false").equals("true")) {
          FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
          Bundle bundle = new Bundle();
          // Entries with a null key or value are left out of the Bundle. For example,
          // {screen=home, tab=null} logs only screen=home.
          for (Map.Entry<String, String> entry : eventProperties.entrySet()) {
            if(entry.getKey() != null && entry.getValue() != null)
            bundle.putString(entry.getKey().toString(), entry.getValue().toString());
          }
          firebaseAnalytics.logEvent(eventName, bundle);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // Each flag is compared to the exact string "true", so a value such as "TRUE" leaves the SDK
      // off.
      if (!blockedAnalyticsSdks.contains("amplitude") && AppConfig.getInstance().get("enable_tinder_events_amplitude", "false").equals("true")) {
        Amplitude.getInstance().logEvent(eventName, jsonObject);
      }
      if (!blockedAnalyticsSdks.contains("home_analytics") && AppConfig.getInstance().get("enable_home_analytics", "true").equals("true")) {
        HomeAnalyticsClient.getInstance().logEvent(eventName, jsonObject);
      }
    } catch (Exception e) {
      e.printStackTrace();
      GoogleAPIUtil.getInstance().trackEvent("Exception", "Amplitude-Mixpanel", (e.getMessage()));
    }
  }

  /**
   * Amplitude receives every event unless blocked. The home analytics client also needs
   * enable_home_analytics, which defaults to "true".
   */
  public void trackEvent(String eventName, JSONObject eventProperties) {
    if(!blockedAnalyticsSdks.contains("amplitude")) {
      Amplitude.getInstance().logEvent(eventName, eventProperties);
    }
    if(!blockedAnalyticsSdks.contains("mixpanel")) {
    }
    if(!blockedAnalyticsSdks.contains("home_analytics") && AppConfig.getInstance().get("enable_home_analytics", "true").equals("true")) {
      HomeAnalyticsClient.getInstance().logEvent(eventName, eventProperties);
    }
  }

  public void trackScreen(String screenName) {
  }

  /**
   * The email becomes the Amplitude user id, so later Amplitude events are attributed to it.
   */
  public void setUserData(String email) {
    if(!blockedAnalyticsSdks.contains("amplitude")) {
      Amplitude.getInstance().setUserId(email);
    }
    if(!blockedAnalyticsSdks.contains("mixpanel")) {
    }
  }

  /**
   * Reads product_id, quantity and price from the map. product_id is dereferenced with toString,
   * so it must be present or a NullPointerException is thrown. The same revenue goes to Amplitude
   * and to the home analytics client, each unless blocked.
   */
  public void sendRevenueData(HashMap<String, Integer> hashMap) {
    if(!blockedAnalyticsSdks.contains("amplitude")) {
      Amplitude.getInstance().logRevenue(hashMap.get("product_id").toString(), hashMap.get("quantity"), hashMap.get("price"));
    }
    if(!blockedAnalyticsSdks.contains("home_analytics")) {
      HomeAnalyticsClient.getInstance().logRevenue(hashMap.get("product_id").toString(), hashMap.get("quantity"), hashMap.get("price"));
    }
    if(!blockedAnalyticsSdks.contains("mixpanel")) {
      Map<String, String> productMapping = new HashMap<String, String>();
      productMapping.put("Product_Id",hashMap.get("product_id").toString());
      productMapping.put("Quantity",hashMap.get("quantity").toString());
      JSONObject jsonObject = null;
      try {
        jsonObject = JSONUtil.toJSON(productMapping);
      } catch (JSONException e) {
      }
    }
  }

  /**
   * Returns the shared instance, creating it on the first call. Sends through it work only after
   * init(Application) has been called on it.
   */
  public static CommonAnalyticsUtil getInstance() {
    if(instance == null)
      instance = new CommonAnalyticsUtil();
    return instance;
  }

  /**
   * Reports a category view to Facebook as fb_mobile_content_view and to AppsFlyer as
   * af_content_view, each unless blocked. Branch is then told with no block check.
   */
  public void sendCategoryPageEvent(String categoryId) {
    if(!blockedAnalyticsSdks.contains("facebook")) {
      // The Facebook SDK is started lazily. isInitialized is checked again after sdkInitialize, so
      // the event is skipped if startup did not complete.
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.sdkInitialize(app.getApplicationContext());
      }
      if(FacebookSdk.isInitialized()){
        AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("fb_content_type", "category");
        params.putString("fb_content_id", categoryId);
        logger.logEvent("fb_mobile_content_view", params);
      }
    }
    if(!blockedAnalyticsSdks.contains("appsflyer")) {
      Map<String, Object> eventValue = new HashMap<String, Object>();
      eventValue.put("af_content_type", "category");
      eventValue.put("af_content_id", categoryId);
      AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_content_view", eventValue);
    }
    BranchTracker.getInstance().categoryViewed(categoryId);

  }
  /**
   * The position argument is sent as the item count to Facebook and as the quantity to AppsFlyer,
   * with the currency fixed to INR. Branch receives the literal label "Product Id" alongside it.
   */
  public void initiateCheckout(String position) {
    if(!blockedAnalyticsSdks.contains("facebook")) {
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.sdkInitialize(app.getApplicationContext());
      }
      if(FacebookSdk.isInitialized()){
        AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("fb_content_type", "order");
        params.putString("fb_num_items", position);
        params.putString("fb_payment_info_available", "1");
        params.putString("fb_currency", "INR");
        logger.logEvent("fb_mobile_initiated_checkout", params);
      }
    }
    if(!blockedAnalyticsSdks.contains("appsflyer")) {
      Map<String, Object> eventValue = new HashMap<String, Object>();
      eventValue.put("af_content_type", "order");
      eventValue.put("af_payment_info_available", "1");
      eventValue.put("af_currency", "INR");
      eventValue.put("af_quantity", position);
      AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_initiated_checkout", eventValue);
    }
    BranchTracker.getInstance().initiateCheckout("Product Id",position);
  }

  /**
   * Branch is told first, with price, product id and discount, regardless of the block list.
   * Facebook logs only when productId is non-null and builds its logger from the caller's context.
   * AppsFlyer identifies the item by contentId instead of productId.
   */
  public void addToCart(Context context,String contentId,String productPrice,String productId, String discount) {
    HashMap<String, String> productMapping = new HashMap<String, String>();
    productMapping.put("Price",productPrice);
    productMapping.put("Product Id",productId);
    productMapping.put("Original Price",discount);
    BranchTracker.getInstance().addToCart(productPrice,productId,discount);
    if(!blockedAnalyticsSdks.contains("facebook")) {
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.sdkInitialize(app.getApplicationContext());
      }
      if(FacebookSdk.isInitialized() && productId != null){
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_currency", "INR");
        params.putString("fb_content_id", String.valueOf(productId));
        params.putString("fb_content_type", "product");
        logger.logEvent("fb_mobile_add_to_cart", params);
      }
    }
    if(!blockedAnalyticsSdks.contains("appsflyer")) {
      Map<String, Object> eventValue = new HashMap<String, Object>();
      eventValue.put("af_content_type", "product");
      eventValue.put("af_content_id", contentId);
      eventValue.put("af_currency", "INR");
      AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_add_to_cart", eventValue);
    }
  }

  /**
   * Facebook, AppsFlyer and Branch all receive wishlistId as the product content id, priced in INR
   * for the first two.
   */
  public void addToWishlist(String wishlistId) {
    if(!blockedAnalyticsSdks.contains("facebook")) {
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.sdkInitialize(app.getApplicationContext());
      }
      if(FacebookSdk.isInitialized()){
        AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("fb_content_type", "product");
        params.putString("fb_content_id", wishlistId);
        params.putString("fb_currency", "INR");
        logger.logEvent("fb_mobile_add_to_wishlist", params);
      }
    }
    if(!blockedAnalyticsSdks.contains("appsflyer")) {
      Map<String, Object> eventValue = new HashMap<String, Object>();
      eventValue.put("af_content_type", "product");
      eventValue.put("af_content_id", wishlistId);
      eventValue.put("af_currency", "INR");
      AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_add_to_wishlist", eventValue);
    }
    BranchTracker.getInstance().addtoWishlist("Product",wishlistId);
  }

  /**
   * Only AppsFlyer receives product views here; category views go through sendCategoryPageEvent.
   */
  public void contentViewed(String productId) {
    if(!blockedAnalyticsSdks.contains("appsflyer")) {
      Map<String, Object> eventValue = new HashMap<String, Object>();
      eventValue.put("af_content_type", "product");
      eventValue.put("af_content_id", productId);
      eventValue.put("af_currency", "INR");
      AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_content_view", eventValue);
    }
  }

  public void vizuryContentViewed(String id, String sku_id, String price, String product_name) {
    if(!blockedAnalyticsSdks.contains("vizury")) {

    }
  }

  /**
   * AppsFlyer gets af_app_opened with no event values, and Facebook gets fb_mobile_activate_app,
   * each unless blocked.
   */
  public void appLaunch() {
    if(!blockedAnalyticsSdks.contains("appsflyer")) {
      AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_app_opened", null);
    }
    if(!blockedAnalyticsSdks.contains("facebook")) {
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.sdkInitialize(app.getApplicationContext());
      }
      if(FacebookSdk.isInitialized()){
        AppEventsLogger.newLogger(app.getApplicationContext()).logEvent("fb_mobile_activate_app");
      }
    }
  }

  /**
   * Both SDKs record the registration method as the fixed value Login_Registration.
   */
  public void newRegistration() {
    if(!blockedAnalyticsSdks.contains("appsflyer")) {
      Map<String, Object> eventValue = new HashMap<String, Object>();
      eventValue.put("af_registration_method", "Login_Registration");
      AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_complete_registration", eventValue);
    }
    if(!blockedAnalyticsSdks.contains("facebook")) {
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.sdkInitialize(app.getApplicationContext());
      }
      if(FacebookSdk.isInitialized()){
        AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("fb_registration_method", "Login_Registration");
        logger.logEvent("fb_mobile_complete_registration", params);
      }
    }
  }

  public String getSourceofPDP() {
    return sourceofPDP;
  }

  /**
   * Kept until changed again and read by sendVtapEvent for pdp_source on every later Vtap event.
   */
  public void setSourceofPDP(String sourceofPDP) {
    this.sourceofPDP = sourceofPDP;
  }

  public String getFeedSource() {
    return feedSource;
  }

  /**
   * Kept until changed again. Passing null drops feed_source from later Vtap events.
   */
  public void setFeedSource(String feedSource) {
    this.feedSource = feedSource;
  }

  public String getNotification() {
    return notification;
  }

  /**
   * Kept until changed again. Passing null drops notif_source from later Vtap events.
   */
  public void setNotification(String notification) {
    this.notification = notification;
  }

	/**
	 * The address goes only to the home analytics client, unless that client is blocked.
	 */
	public void setLocationData(Address mAddress) {
		if (!blockedAnalyticsSdks
				.contains("home_analytics")) {
			HomeAnalyticsClient.getInstance().setlocationData(mAddress);
		}
	}

  /**
   * Copies each entry into a JSONObject and hands it to the JSONObject overload. An entry whose
   * put fails is printed and skipped, so the rest are still sent.
   */
  public void sendVtapEvent(String category, Map<String, String> eventProperties) {
    JSONObject jsonObject = new JSONObject();
    for (Map.Entry<String, String> entry : eventProperties.entrySet()) {

      try {
        jsonObject.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    sendVtapEvent(category, jsonObject);
  }

  /**
   * Sends only when enable_vtap is true, and here it defaults to false when unset. The caller's
   * JSONObject is changed in place: feed_source, pdp_source and notif_source are added,
   * overwriting any keys of those names, and a null source removes its key.
   */
  public void sendVtapEvent(String category, JSONObject jsonObject) {
    if(AppConfig.getInstance().getBoolean("enable_vtap", false)){
      try {
        jsonObject.put("feed_source", getFeedSource());
        jsonObject.put("pdp_source", getSourceofPDP());
        jsonObject.put("notif_source", getNotification());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      VtapTracker.a().a(category, jsonObject);
    }
  }

  /**
   * Collects the five utm_ parameters and gclid from the URI query, skipping any that are absent.
   * A null URI yields an empty map. For the query utm_source=mail&gclid=42 the result is
   * {utm_source=mail, gclid=42}.
   */
  public Map<String, String> getReferrerMap(Uri uri) {
    Map<String, String> referrerParams = new HashMap<String, String>();
    if(uri != null){
      String utm_source = uri.getQueryParameter("utm_source");
      if(utm_source != null){
        referrerParams.put("utm_source", utm_source);
      }

      String utm_term = uri.getQueryParameter("utm_term");
      if(utm_term != null){
        referrerParams.put("utm_term", utm_term);
      }

      String utm_campaign = uri.getQueryParameter("utm_campaign");
      if(utm_campaign != null){
        referrerParams.put("utm_campaign", utm_campaign);
      }

      String utm_medium = uri.getQueryParameter("utm_medium");
      if(utm_medium != null){
        referrerParams.put("utm_medium", utm_medium);
      }

      String utm_content = uri.getQueryParameter("utm_content");
      if(utm_content != null){
        referrerParams.put("utm_content", utm_content);
      }

      String gclid = uri.getQueryParameter("gclid");
      if(gclid != null){
        referrerParams.put("gclid", gclid);
      }
    }

    return referrerParams;
  }

  /**
   * The map is modified, so the caller must pass a mutable one. When app_launch_url is present,
   * its query parameters are parsed by getReferrerMap and added, replacing existing keys of the
   * same name. The whole map, app_launch_url included, is then converted and given to the Vtap
   * tracker, without the enable_vtap check that sendVtapEvent applies.
   */
  public void setReferrerData(Map<String, String> referrerParams) {
    JSONObject jsonObject = new JSONObject();

    if(referrerParams.get("app_launch_url") != null && referrerParams.get("app_launch_url") != ""){
      Uri uri = Uri.parse(referrerParams.get("app_launch_url"));
      Map<String ,String > queryParams = getReferrerMap(uri);
      referrerParams.putAll(queryParams);
    }

    for (Map.Entry<String, String> entry : referrerParams.entrySet()) {

      try {
        jsonObject.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    VtapTracker.a().a(jsonObject);
  }

	/**
	 * Passes the caller's label to the Vtap tracker's b method. A JSONException from it is printed
	 * and not rethrown.
	 */
	public void resetSession(String from) {
		try {
			VtapTracker.a().b(from);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

  /**
   * Flattens cart totals and coupon results into one JSONObject. The three order_data fields are
   * added only when the cart has order data. cart must not be null, since getOrder_data is called
   * before the try. Any exception while filling stops early and returns the keys added so far.
   */
  public JSONObject getOrderData(ShoppingCart cart){
    JSONObject jsonObject = new JSONObject();
    ShoppingCart.OrderData order_data = cart.getOrder_data();
    try {

      // Common attributes
      jsonObject.put("total", cart.getTotal());
      jsonObject.put("save", cart.getTotal_save());
      jsonObject.put("order_number", cart.getOrder_number());
      jsonObject.put("total_amount_after_discount", cart.getGrand_total());
      jsonObject.put("total_amount", cart.getTotal_amount());
      jsonObject.put("total_currency", cart.getTotal_currency());
      jsonObject.put("vcash_data", cart.getVcash_data());

    // Other order properties
      jsonObject.put("coupon_message", cart.getCoupon_message());
      jsonObject.put("coupon_result", cart.getCoupon_result());

      if(order_data != null) {
        jsonObject.put("cart_items_count", order_data.getCount());
        jsonObject.put("payment_method_name", order_data.getPayment_method());
        jsonObject.put("coupon_applied_message", order_data.getCoupon_applied_message());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Copies the cart line's display, delivery, pricing, seller and variant fields into a flat
   * object. A JSONException is printed and the partial object is returned. A null cart_item still
   * throws, since only JSONException is caught.
   */
  private JSONObject getItemData(ShoppingCart.CartItem cart_item){
    JSONObject jsonObject = new JSONObject();
    try {

      jsonObject.put("image_url", cart_item.getImage());
      jsonObject.put("title", cart_item.getTitle());
      jsonObject.put("category", cart_item.getCategory());
      jsonObject.put("line_item_id", cart_item.getLine_item_id());

      jsonObject.put("delivery_time", cart_item.getDelivery_time());
      jsonObject.put("delivery_time_message", cart_item.getDelivery_time_message());

      jsonObject.put("product_id", cart_item.getProduct_id());
      jsonObject.put("permalink", cart_item.getPermalink());

      jsonObject.put("prepaid_message", cart_item.getPrepaid_message());

      jsonObject.put("cod_message", cart_item.getCod_message());

      jsonObject.put("liked", cart_item.isLiked());
      jsonObject.put("quantity", cart_item.getQuantity());

      jsonObject.put("size", cart_item.getSize());

      jsonObject.put("discount", cart_item.getDiscount());
      jsonObject.put("price", cart_item.getPrice());
      jsonObject.put("original_amo", cart_item.getOriginal_amo());

      jsonObject.put("seller", cart_item.getSeller());
      jsonObject.put("seller_slug", cart_item.getSeller_slug());
      jsonObject.put("sku", cart_item.getSku());

      jsonObject.put("sold_out", cart_item.isSold_out());
      jsonObject.put("variant", cart_item.getVariant());
      jsonObject.put("variant_price", cart_item.getVariant_price());

      jsonObject.put("max_item_quantity", cart_item.getMax_item_quantity());

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Combines order-level and item-level data through merge. On a shared key the item value wins,
   * because it comes second.
   */
  public JSONObject eventObjectData(ShoppingCart cart ,ShoppingCart.CartItem cart_item){
    return merge(new JSONObject[]{getOrderData(cart),getItemData(cart_item)});
  }

  /**
   * Picks a payload shape from the runtime type of obj, testing the types in this order and using
   * only the first match; null or any other type gives an empty object. ProductList.Product and
   * Product are distinct classes with different getters, but they share most key names, such as
   * product_id, price and seller. Any exception returns the keys added so far.
   */
  public JSONObject eventObjectData(Object obj){
    JSONObject jsonObject = new JSONObject();
    try {
      if (obj instanceof ProductList.Product){
        ProductList.Product product = (ProductList.Product) obj;
        jsonObject.put("primo_price",product.getPrimo_price());
        // final_price is included only when the product carries a coupon offer.
        if(product.getCoupon_offer() != null) jsonObject.put("final_price",product.getCoupon_offer().getFinal_price());
        jsonObject.put("quality_verified",product.isQuality_verified());
        jsonObject.put("seller_id",product.getSeller_id());
        jsonObject.put("sub_category",product.getSubCategory());
        jsonObject.put("product_stock", product.getProduct_stock());
        jsonObject.put("sponsored", product.isHighlight());
        jsonObject.put("item_type", "Product");

        jsonObject.put("product_id", product.getProduct_id());
        jsonObject.put("slug",product.getSlug());
        jsonObject.put("permalink",product.getPermalink());
        jsonObject.put("liked",product.isLiked());
        jsonObject.put("image_url",product.getImage());
        jsonObject.put("name",product.getName());
        jsonObject.put("brand",product.getBrand());
        jsonObject.put("title",product.getTitle());
        jsonObject.put("like_count",product.getLike_count());
        jsonObject.put("category",product.getCategory());
        jsonObject.put("category_id",product.getCategory_id());
        jsonObject.put("discount",product.getDiscount());
        jsonObject.put("price",product.getPrice());
        jsonObject.put("original_price",product.getOriginal_price());
        jsonObject.put("purchase_count",product.getPurchases_count());
        jsonObject.put("seller",product.getSeller());
        jsonObject.put("seo_title",product.getSeo_title());
        jsonObject.put("source",product.getSource());
      }  else if (obj instanceof ProductList.StyleTip){
        ProductList.StyleTip styleTip = (ProductList.StyleTip) obj;
        jsonObject.put("item_type", "StyleTip");
        jsonObject.put("image_url", styleTip.getImage());
        jsonObject.put("message", styleTip.getText());
        jsonObject.put("url", styleTip.getFilters_link());
      } else if (obj instanceof ProductList.Promotion){
        jsonObject.put("item_type", "Promotion");
        ProductList.Promotion promotion = (ProductList.Promotion) obj;
        jsonObject.put("promotion_type", promotion.getPromotion_type());
        jsonObject.put("image_url", promotion.getCarousel_image());
        jsonObject.put("description", promotion.getDescription());
        jsonObject.put("title", promotion.getTitle());
        jsonObject.put("url", promotion.getUrl());
        jsonObject.put("expires_in", promotion.getExpires_in());
        jsonObject.put("position", promotion.getPosition());
        jsonObject.put("collection_type", promotion.getCollection_type());
        jsonObject.put("condition", promotion.getCondition());
        jsonObject.put("discount", promotion.getDiscount());
      }   else if (obj instanceof ProductList.InAppNotif) {
        ProductList.InAppNotif inAppNotif = (ProductList.InAppNotif) obj;
        jsonObject.put("item_type", "InAppNotification");
        jsonObject.put("id", inAppNotif.getId());
        jsonObject.put("description", inAppNotif.getNotification_description());
        jsonObject.put("image_url", inAppNotif.getNotification_image());
        jsonObject.put("title", inAppNotif.getNotification_title());
        jsonObject.put("start_after", inAppNotif.getStart_after());
      }  else if (obj instanceof Order){
        // Only the number of orders is sent, not their contents.
        jsonObject.put("orders_count", ((Order)obj).getAllmyorders().size());
      } else if (obj instanceof VideoData){
        VideoData vd = (VideoData)obj;
        jsonObject.put("title", vd.getTitle());
        jsonObject.put("channel_id", vd.getChannel_id());
        jsonObject.put("description", vd.getDescription());
        jsonObject.put("video_link", vd.getLink());
        jsonObject.put("published_at", vd.getPublished_at());
        jsonObject.put("video_id", vd.getVideo_id());
      } else if (obj instanceof Lovelist) {
        Lovelist li = (Lovelist)obj;
        jsonObject.put("slug", li.getSlug());
		jsonObject.put("position", li.getPosition());
		jsonObject.put("name", li.getName());
		jsonObject.put("image", li.getImage());
		jsonObject.put("title", li.getTitle());
		jsonObject.put("id", li.getId());
	  } else if (obj instanceof Product){
		  Product product = (Product) obj;
		  jsonObject.put("sponsored", product.getHighlight());
	      jsonObject.put("item_type", "Product");

	      jsonObject.put("product_id", product.getProductId());
	      jsonObject.put("slug",product.getSlug());
	      jsonObject.put("permalink",product.getPermalink());
	      jsonObject.put("liked",product.isLiked());
	      jsonObject.put("image_url",product.getImage());
	      jsonObject.put("name",product.getProductTitle());
	      jsonObject.put("brand",product.getBrand());
	      jsonObject.put("title",product.getTitle());
	      jsonObject.put("category",product.getCategory());
	      jsonObject.put("category_id",product.getCategory_id());
	      jsonObject.put("discount",product.getDiscount());
	      jsonObject.put("price",product.getPrice());
	      jsonObject.put("original_price",product.getOriginalPrice());
	      jsonObject.put("purchase_count",product.getPurchasesCount());
	      jsonObject.put("seller",product.getSeller());
	      jsonObject.put("seo_title",product.getSeoTitle());
	  }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Copies keys from each object in array order, so a later object overrides an earlier one:
   * merging {a:1} then {a:2, b:3} gives {a:2, b:3}. A null element throws, as only JSONException
   * is caught.
   */
  public JSONObject merge(JSONObject[] jsonObjects)
  {
    JSONObject jsonObject = new JSONObject();
    try {
      for(JSONObject eachJSONObject: jsonObjects) {
        Iterator<String> keys = eachJSONObject.keys();
        while(keys.hasNext()) {
          String key = keys.next();
          jsonObject.put(key, eachJSONObject.get(key));
        }
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Does the same per-entry copy as sendVtapEvent(Map) but returns the result instead of sending
   * it. An entry whose put fails is printed and skipped.
   */
  public JSONObject mapToJSON(Map<String, String> eventProperties){
    JSONObject jsonObject = new JSONObject();
    for (Map.Entry<String, String> entry : eventProperties.entrySet()) {

      try {
        jsonObject.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return jsonObject;
  }
}
