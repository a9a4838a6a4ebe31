/*
 * Wraps a Google Analytics Tracker as a lazily created singleton for transactions, exception
 * reports and events. init stores the Application and configures the tracker. Every later call
 * fetches the tracker again through getGATracker, which returns one only for two app IDs and null
 * otherwise. trackEvent passes events through a config-driven skip list and sampling list. It also
 * attaches the custom dimensions that setCustomDimensions fills from A/B test values and the
 * network type.
 */
package especial.core.analytics;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import especial.core.Core;
import com.selbedex.android.util.AppConfig;
import especial.core.util.Logger;
import com.selbedex.android.util.NetworksUtil;
import especial.core.util.SharedPref;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GAUtil {

	/**
	 * Custom dimension indexes, used as keys in customDimensions and passed to setCustomDimension.
	 */
	public static final int CUSTOM_DIMENSION_AB_TEST_1 = 1;
	public static final int CUSTOM_DIMENSION_AB_TEST_2 = 2;
	public static final int CUSTOM_DIMENSION_NETWORK_TYPE = 3;
	private static GAUtil instance = null;
	private Application application;
	private Map<String,Object> extraParams = new HashMap<String, Object>();

	/**
	 * Maps a dimension index to its value; it is empty until setCustomDimensions runs, and
	 * afterwards its entries are added to every event trackEvent sends.
	 */
	private Map<Integer, String> customDimensions = new HashMap<>();

	private GAUtil() {

	}

	public void init(Application application) {
		this.application = application;
		Tracker tracker = getGATracker(application);
		// Advertising-ID collection is turned on and the tracker's automatic exception reporting
		// is turned off, so exceptions reach GA only through logException.
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableExceptionReporting(false);
	}

	public Tracker getGATracker(Application application) {

		Tracker tracker = null;

		if(AppConfig.getInstance().getAppID() == AppConfig.APP_NAME.SELBEDEX
				|| AppConfig.getInstance().getAppID() == AppConfig.APP_NAME.EVLANIX) {

			// The tracker is looked up on the Application by reflection
			try {
				// getMethod finds only public methods, inherited ones included, so the Application
				// class needs a public getTracker(Core.TrackerName). Without one,
				// NoSuchMethodException is caught below and null is returned.
				Method method = application.getClass().getMethod("getTracker", Core.TrackerName.class);
				if(method != null) {
					Object tmp = method.invoke(application, Core.TrackerName.APP_TRACKER);
					if(tmp != null) {
						tracker = (Tracker)tmp;
					}
				}

			} catch(Exception e) {
				Logger.d("Can't get GA tracker" + e.getMessage());
			}

		}

		// Null when the app ID is neither of the two above, when reflection fails, or when
		// getTracker returns null.
		return tracker;
	}
	public static GAUtil getInstance() {
		if(instance == null) {
			instance = new GAUtil();
		}
		return instance;
	}

	/**
	 * Sends the transaction and its cart items through GA.
	 *
	 * @param jsonObject
	 */
	public void sendEcommerceData(JSONObject jsonObject) {

		Tracker tracker = getGATracker(application);

		Map<String, String> event;

		JSONArray cartItems;

		try {
			// A missing order_number throws, and nothing is sent. Amounts keep their fractions,
			// and missing fields become 0 or "".
			event = new HitBuilders.TransactionBuilder()
					.setTransactionId(jsonObject.getString("order_number"))
					.setAffiliation(jsonObject.optString("sellers"))
					.setRevenue(jsonObject.optDouble("grand_total_amount", 0))
					.setTax(jsonObject.optDouble("total_tax", 0))
					.setShipping(jsonObject.optDouble("shipping_charges", 0))
					.setCurrencyCode(jsonObject.optString("grand_total_currency"))
					.build();
			extraParams.put("af_order_number",jsonObject.getString("order_number"));
			if(SharedPref.getInstance().getPref("USER_EMAIL")!=null){
				extraParams.put("af_email",SharedPref.getInstance().getPref("USER_EMAIL").toString());
			}
			// The transaction hit is sent before cart_items is read. A JSONException on cart_items
			// or on an item's title therefore leaves the transaction sent, but drops the item hits
			// from that point on.
			tracker.send(event);

			List<String> productIds = new ArrayList<String>();
			cartItems = jsonObject.getJSONArray("cart_items");
			for (int i=0; i < cartItems.length(); i++) {
				JSONObject product = cartItems.getJSONObject(i);
				// optInt falls back to 0, so an item without product_id is listed as "0".
				productIds.add(String.valueOf(product.optInt("product_id")));
				// Every item carries the parent's order_number so GA links it to the transaction;
				// quantity defaults to 1 and price to 0 when absent.
				event = new HitBuilders.ItemBuilder()
						.setTransactionId(jsonObject.getString("order_number"))
						.setName(product.getString("title"))
						.setSku(product.optString("sku"))
						.setCategory(product.optString("category"))
						.setPrice(product.optDouble("price", 0))
						.setQuantity(product.optInt("quantity", 1))
						.setCurrencyCode(jsonObject.optString("grand_total_currency"))
						.build();

				Map<String, Object> appsFlyerEvent = new HashMap<String, Object>();
				appsFlyerEvent.put("product_id",product.optInt("product_id"));
				appsFlyerEvent.put("quantity", product.optInt("quantity"));
				appsFlyerEvent.put("price", product.optInt("price"));

				tracker.send(event);

			}


		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	public void logUncaughtException(Throwable throwable) {
		logException(throwable, true);
	}

	public void logCaughtException(Throwable throwable) {
		logException(throwable, false);
	}

	public void logException(Throwable throwable, boolean isFatal) {

		Tracker tracker = getGATracker(application);

		//use stacktrace for more info about error
		StackTraceElement[] stack = throwable.getStackTrace();

		int temperr1 = stack[0].getLineNumber();
		tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(
						new StringBuilder()
						.append(throwable.getMessage())
						.append(" (@")
						.append(stack[0].getClassName())
						.append("#")
						.append(stack[0].getMethodName())
						.append(":")
						.append(temperr1)
						.append(")").toString())
						.setFatal(isFatal)
						.build());
	}

	/**
	 * Track GA Event
	 * @param category
	 * @param action
	 * @param label
	 */
	public void trackEvent(String category, String action, String label) {
		// Passes false, which reaches setNonInteraction, so these events are sent as interaction
		// hits.
		trackEvent(category, action, label, false);
	}

	public void trackEvent(String category, String action, String label, boolean isInteraction) {

		// Filtering happens before the tracker is fetched, so skipped or sampled-out events cost
		// no tracker lookup.
		if(!shouldTrack(category, action)) return;

		Tracker tracker = getGATracker(application);

		HitBuilders.EventBuilder eventbuilder = new HitBuilders.EventBuilder();

		eventbuilder.setCategory(category)
		.setAction(action)
		.setLabel(label)
		.setNonInteraction(isInteraction);

		for(int dim : customDimensions.keySet()) {
			eventbuilder.setCustomDimension(dim, customDimensions.get(dim));
		}

		tracker.send(eventbuilder.build());
	}

	private boolean shouldTrack(String category, String action) {

		// Until AppConfig is initialized, every event passes unfiltered.
		if(!AppConfig.getInstance().isInitialized()) {
			return true;
		}

		// Entries are matched as prefixes of "category_action" and are not trimmed. With the
		// default skip list, category "Details Page Image" with any action gives "Details Page
		// Image_..." and is dropped.
		String event = category + "_" + action;
		String[] listItems;

		listItems = AppConfig.getInstance().get("analytics_skip_list", "Details Page Image").split(",");
		for(int i=0; i<listItems.length; i++) {
			if(event.startsWith(listItems[i])) {
				return false;
			}
		}

		listItems = AppConfig.getInstance().get("analytics_sampling_list", "Details Page Image,Image Download").split(",");
		for(int i=0; i<listItems.length; i++) {
			if(event.startsWith(listItems[i])) {
				// With rate N, nextInt(N)+1 is uniform over 1..N and only N passes, so the default
				// 10 keeps about one event in ten. A rate of 1 keeps all, 0 or a non-number
				// throws, and an event matching two entries must pass two draws.
				int ratio = Integer.parseInt(AppConfig.getInstance().get("analytics_sampling_rate", "10"));
				int rand = (new Random()).nextInt(ratio) + 1;
				if(rand != ratio) {
					return false;
				}
			}
		}

		return true;
	}

	public void setCustomDimensions() {
		// The values are read once and reused by every later trackEvent until this runs again; it
		// needs init first, because the network type reads the stored Application.
		customDimensions.put(CUSTOM_DIMENSION_AB_TEST_1, AppConfig.getInstance().get("test1"));
		customDimensions.put(CUSTOM_DIMENSION_AB_TEST_2, AppConfig.getInstance().get("test2"));
		customDimensions.put(CUSTOM_DIMENSION_NETWORK_TYPE, NetworksUtil.getNetworkType(application));
	}

}
