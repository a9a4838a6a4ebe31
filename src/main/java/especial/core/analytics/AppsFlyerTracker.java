/*
 * Sends product-view, cart and purchase events to AppsFlyer from a lazily created singleton. init
 * must be given the Application first, because every tracking method checks the stored context and
 * silently does nothing while it is null. The cart and purchase methods turn each cart item into a
 * JSON object of id, price and quantity. These objects are collected in a JSON array under
 * "product", alongside the cart's currency.
 */
package especial.core.analytics;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.appsflyer.AppsFlyerLib;

import especial.core.model.ProductList;
import especial.core.model.ShoppingCart;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerTracker {

    /**
     * Created lazily by the first getInstance call and shared by all callers afterwards.
     */
    private static AppsFlyerTracker instance = null;
    /**
     * An application context, so keeping it for the singleton's lifetime holds no Activity; it
     * stays null until init runs.
     */
    private Context context;

    public void init(Application application) {
        context = application.getApplicationContext();
    }

    private AppsFlyerTracker() {
    }

    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            instance = new AppsFlyerTracker();
        }
        return instance;
    }

    /**
     * Sent as af_content_view with the currency fixed to INR; product is dereferenced without a
     * null check.
     */
    public void trackPdpViewed(ProductList.Product product) {
        if (context != null) {
            Map<String, Object> eventValues = new ArrayMap<>();
            eventValues.put("af_content_id", product.getProduct_id());
            eventValues.put("af_currency", "INR");
            eventValues.put("Product Category", product.getCategory());
            AppsFlyerLib.getInstance().trackEvent(context, "af_content_view", eventValues);
            eventValues.clear();
        }
    }

    public void trackCartViewed(ShoppingCart cart) {
        if (context != null) {
            try {
                // An empty cart sends nothing. A null item list or a JSONException throws inside
                // the try and is swallowed by the empty catch, so no event goes out.
                if (cart.getCart_items().size() > 0) {
                    JSONArray products = new JSONArray();
                    for (int i = 0; i < cart.getCart_items().size(); i++) {
                        ShoppingCart.CartItem item = cart.getCart_items().get(i);
                        JSONObject product = new JSONObject();
                        product.put("af_content_id", item.getProduct_id());
                        product.put("af_price", item.getPrice());
                        product.put("af_quantity", item.getQuantity());
                        products.put(product);
                    }
                    Map<String, Object> eventValues = new ArrayMap<>();
                    eventValues.put("product", products);
                    eventValues.put("af_currency", cart.getTotal_currency());
                    // The cart contents are reported under the event name af_add_to_cart.
                    AppsFlyerLib.getInstance().trackEvent(context, "af_add_to_cart", eventValues);
                }
            } catch (Exception e) {
            }
        }
    }

    public void trackPurchase(ShoppingCart cart) {
        if (context != null) {
            try {
                // Unlike trackCartViewed, an empty cart still sends af_purchase, with an empty
                // product array. The order number is added as af_receipt_id.
                Map<String, Object> eventValues = new HashMap<>();
                JSONArray products = new JSONArray();
                for (int i = 0; i < cart.getCart_items().size(); i++) {
                    ShoppingCart.CartItem item = cart.getCart_items().get(i);
                    JSONObject product = new JSONObject();
                    product.put("af_content_id", item.getProduct_id());
                    product.put("af_price", item.getPrice());
                    product.put("af_quantity", item.getQuantity());
                    products.put(product);
                }
                eventValues.put("product", products);
                eventValues.put("af_currency", cart.getTotal_currency());
                eventValues.put("af_receipt_id", cart.getOrder_number());
                AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValues);
            } catch (Exception e) {
            }
        }
    }
}
