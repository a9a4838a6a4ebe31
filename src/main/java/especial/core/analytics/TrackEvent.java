/*
 * Static helpers that send app events to Firebase Analytics, Amplitude and the Facebook app-events
 * logger; each does nothing when the Activity is null. screen goes to Firebase only, event and
 * eventProperties to Amplitude only, log to Facebook and Firebase, and productViewed to Firebase
 * and Amplitude. transaction reports an order through per-item and per-adjustment Amplitude
 * revenue, a Facebook purchase and a Firebase purchase event, and also builds a GA ProductAction.
 * The currency is hard-coded as INR wherever one is given.
 */
package especial.core.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;

import especial.core.model.ProductList;
import especial.core.model.ShoppingCart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEvent {

    public static void screen(Activity activity, String screenName) {

        if (activity != null) {
            Bundle firebaseParams = new Bundle();
            // The screen name is sent as the item-name parameter of a custom "Screen" event, not
            // through a screen-view call.
            firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
            FirebaseAnalytics.getInstance(activity).logEvent("Screen", firebaseParams);
        }

    }

    public static void event(Activity activity, String eventName) {

        if (activity != null) {
            // The Activity serves only as a null check; the event goes to Amplitude's shared
            // instance.
            Amplitude.getInstance().logEvent(eventName);
        }

    }

    public static void eventProperties(Activity activity, String eventName, String property1, String property2) {

        if (activity != null) {
            JSONObject obj = new JSONObject();
            try {
                // A null property is simply left out, since JSONObject.put with a null value
                // removes the key. A JSONException is ignored, and the event is still logged with
                // whatever was added.
                obj.put("Action", property1);
                obj.put("Label", property2);
            } catch (final JSONException e) {
            }
            Amplitude.getInstance().logEvent(eventName, obj);
        }

    }

    public static void log(Activity activity, String action, String status, String description, int creditPoint) {

        if (activity != null) {

            // The Facebook SDK is initialized on every call before a logger is created. Facebook
            // receives only the action name, while status and description go to Firebase's "Logs"
            // event.
            FacebookSdk.sdkInitialize(activity);
            AppEventsLogger.newLogger(activity).logEvent(action);

            Bundle firebaseParams = new Bundle();
            firebaseParams.putString("Action", status);
            firebaseParams.putString("Label", description);

            FirebaseAnalytics.getInstance(activity).logEvent("Logs", firebaseParams);
        }

    }

    public static void productViewed(Activity activity, ProductList.Product product) {

        if (activity != null) {

            Bundle firebaseParams = new Bundle();
            // Concatenating with "" turns each value into a string, so a null name or category is
            // sent as "null"; Firebase gets getId() as product_id.
            firebaseParams.putString("product_id", "" + product.getId());
            firebaseParams.putString("product_name", "" + product.getName());
            firebaseParams.putString("product_category", "" + product.getCategory());
            firebaseParams.putString(FirebaseAnalytics.Param.PRICE, product.getPrice());
            firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseParams);

            JSONObject obj = new JSONObject();
            try {
                obj.put("Product Name", product.getName());
                // Amplitude's Product ID comes from getProduct_id(), not the getId() value sent to
                // Firebase above.
                obj.put("Product ID", "" + product.getProduct_id());
                obj.put("Category", product.getCategory());
                obj.put("Price", product.getPrice());
            } catch (final JSONException e) {
            }
            Amplitude.getInstance().logEvent("Product Viewed", obj);
        }

    }

    public static void transaction(Activity activity, ShoppingCart shoppingCart, String coupon, String mode, boolean setEventType) {

        if (activity != null) {

            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("Amount", shoppingCart.getGrand_total_amount());
            properties.put("Currency", "INR");
            properties.put("Payment Mode", mode);
            // coupon must not be null, since its length is read. An empty string leaves the Coupon
            // key out, but the empty code is still set on the ProductAction.
            if (coupon.length() > 0) {
                properties.put("Coupon", coupon);
            }
            properties.put("Order ID", shoppingCart.getOrder_number());
            ArrayList<Object> amplitudeProducts = new ArrayList<Object>();

            for (ShoppingCart.CartItem item : shoppingCart.getCart_items()) {
                HashMap<String, Object> ampProduct = new HashMap<String, Object>();
                ampProduct.put("Product ID", "" + item.getProduct_id());
                ampProduct.put("Product name", item.getTitle());
                ampProduct.put("Product price", item.getPrice());
                ampProduct.put("Quantity", item.getQuantity());
                amplitudeProducts.add(ampProduct);

                // Per-item Amplitude revenue is logged only when setEventType is true; each item's
                // details are collected either way.
                if (setEventType) {
                    Revenue revenue = new Revenue()
                            .setRevenueType("Item")
                            .setProductId("" + item.getProduct_id())
                            .setPrice(item.getPrice())
                            .setQuantity(item.getQuantity());
                    Amplitude.getInstance().logRevenueV2(revenue);
                }
            }


            // Measure transaction for GA Enhanced Ecommerce            
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(shoppingCart.getOrder_number())
                    .setTransactionCouponCode(coupon)
                    .setCheckoutOptions(mode)
                    .setCheckoutStep(4);

            // With setEventType false, none of the purchase events in this block are logged: no
            // Facebook purchase, Firebase purchase, adjustment revenue or "Charged" event.
            if (setEventType) {

                FacebookSdk.sdkInitialize(activity);
                AppEventsLogger.newLogger(activity).logPurchase(BigDecimal.valueOf(shoppingCart.getGrand_total_amount()), Currency.getInstance("INR"));

                productAction.setTransactionRevenue(shoppingCart.getGrand_total_amount());

                Bundle firebaseParams = new Bundle();
                firebaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, shoppingCart.getOrder_number());
                firebaseParams.putString(FirebaseAnalytics.Param.PRICE, "" + shoppingCart.getGrand_total_amount());
                firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, firebaseParams);

                // Each adjustment becomes its own Amplitude revenue entry, identified by its label
                // and priced by its amount, with no quantity set.
                for (ShoppingCart.Adjustment adjustment : shoppingCart.getAdjustments()) {
                    Revenue revenue = new Revenue()
                            .setRevenueType("Adjustments")
                            .setProductId(adjustment.getLabel())
                            .setPrice(adjustment.getValue_amount());
                    Amplitude.getInstance().logRevenueV2(revenue);
                }


                JSONObject obj = new JSONObject();
                try {
                    obj.put("Payment Type", mode);
                } catch (final JSONException e) {
                }
                Amplitude.getInstance().logEvent("Charged", obj);
            }

            for (ShoppingCart.Adjustment adjustment : shoppingCart.getAdjustments()) {
                // Each call replaces the previous affiliation, so only the last adjustment's
                // "label:value" remains; an empty list leaves it unset.
                productAction.setTransactionAffiliation(adjustment.getLabel() + ":" + adjustment.getValue());
            }
        }

    }

}
