package especial.core.homeanalytics;

import android.content.Context;
import android.location.Address;

import com.selbedex.android.util.AppConfig;

import especial.core.util.URLs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own analytics: events are queued and posted in batches of BATCH_SIZE to the app's
 * server ("home_analytics/events.json" on URLs.HOST) as {"events":[...]}, with the cookies of
 * HomeAnalyticsCookiesInterceptor. A batch that cannot be sent is dropped.
 */
public class HomeAnalyticsClient {

    private static final String TAG = "HomeAnalyticsClient";
    private static final int BATCH_SIZE = 10;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HomeAnalyticsClient instance = null;
    private static Logging logger = Logging.getLogger();

    private JSONArray events = new JSONArray();
    private JSONObject location = null;
    private OkHttpClient client = null;

    private HomeAnalyticsClient() {
    }

    public static synchronized HomeAnalyticsClient getInstance() {
        if (instance == null) {
            instance = new HomeAnalyticsClient();
        }
        return instance;
    }

    /**
     * The token sent as "Vibe-Auth": the setting "home_analytics_auth_token", or "" when unset.
     */
    public String getAuth_token() {
        return AppConfig.getInstance().get("home_analytics_auth_token", "");
    }

    /**
     * Every later event carries this city, pincode and position.
     */
    public synchronized void setlocationData(Address address) {
        if (address == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("city", address.getLocality());
            json.put("pincode", address.getPostalCode());
            if (address.hasLatitude() && address.hasLongitude()) {
                json.put("lat", address.getLatitude());
                json.put("lng", address.getLongitude());
            }
            location = json;
        } catch (JSONException e) {
            logger.error(TAG, e.toString());
        }
    }

    public synchronized void logEvent(String eventType, JSONObject eventProperties) {
        try {
            JSONObject event = new JSONObject();
            event.put("event_type", eventType);
            JSONObject properties = Utils.copyJsonObject(eventProperties);
            event.put("event_properties", properties != null ? properties : new JSONObject());
            event.put("timestamp", System.currentTimeMillis());
            if (location != null) {
                event.put("location", location);
            }
            events.put(event);
        } catch (JSONException e) {
            logger.error(TAG, e.toString());
            return;
        }
        if (events.length() >= BATCH_SIZE) {
            upload();
        }
    }

    /**
     * Logged as the event "revenue_amount" with the product, quantity, price and their product.
     */
    public void logRevenue(String productId, Integer quantity, Integer price) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("product_id", productId);
            properties.put("quantity", quantity);
            properties.put("price", price);
            if (quantity != null && price != null) {
                properties.put("revenue", quantity * price);
            }
        } catch (JSONException e) {
            logger.error(TAG, e.toString());
        }
        logEvent("revenue_amount", properties);
    }

    /**
     * Sends the queued events and starts a new queue. Before AppConfig has a context the events
     * stay queued.
     */
    private void upload() {
        Context context = AppConfig.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .addInterceptor(new HomeAnalyticsCookiesInterceptor(context))
                    .build();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("events", events);
        } catch (JSONException e) {
            logger.error(TAG, e.toString());
        }
        events = new JSONArray();
        Request request = new Request.Builder()
                .url(URLs.HOST + "home_analytics/events.json")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.warn(TAG, "events not sent: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                logger.debug(TAG, "events sent: " + response.code());
                response.close();
            }
        });
    }
}
