/*
 * Records per-product view statistics and posts them in batches to the stats endpoint;
 * trackActivity posts single user-activity events on its own. addStat turns a view type into a
 * field name and an interest level, and keeps one entry per product id in a shared static buffer.
 * When that buffer already holds LIMIT entries, or the product is already in it, the whole batch
 * goes out through postData, the buffer is cleared and the new entry starts the next batch. flush
 * sends whatever is buffered the same way.
 */
package com.evlanix.android.stats;

import android.support.v4.h.a_2;
import android.util.Log;

import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsManager {
	/**
	 * Read once at class load from config, defaulting to "5"; a non-numeric value makes
	 * Integer.valueOf throw and class initialization fail.
	 */
	private static final int LIMIT;
	/**
	 * Each view maps to a pair of field name and interest level, e.g. ZOOM gives fullscreen_view
	 * with level "25".
	 */
	private static final HashMap<ViewName, String[]> VIEWNAME_TO_INTERESTLEVEL;
	private static final String TAG = "StatsManager";
    private static a_2 buffer = null;

	static {
		LIMIT = Integer.valueOf(AppConfig.getInstance().get("stats_bugger_limit_app", "5"));

		VIEWNAME_TO_INTERESTLEVEL = new HashMap<ViewName, String[]>() {
			{
				put(ViewName.LIKEORNOT, new String[] { "feed_view", "6" });
				put(ViewName.FEED, new String[] { "feed_view", "10" });
				put(ViewName.PDP, new String[] { "page_view", "20" });
				put(ViewName.DETAIL, new String[] { "page_view", "20" });
				put(ViewName.ZOOM, new String[] { "fullscreen_view", "25" });
			}
		};
	}

    public static a_2 getBuffer () {
        if (buffer == null)
            buffer = new a_2();
        return  buffer;
    }

	public static boolean addStat(int productId, ViewName viewName, int pageViewTimeSeconds) {
		boolean res = false;
		try {
			// A ViewName missing from the map yields null, so the index below throws
			// NullPointerException, which the JSONException handler does not catch.
			String[] interestLevelPair = VIEWNAME_TO_INTERESTLEVEL.get(viewName);
			JSONObject resObj = new JSONObject();
			// Example: product 7 viewed in FEED for 12 seconds gives
			// {"feed_view":"12","interest_level":"10"}, stored under key "7".
			resObj.put(interestLevelPair[0], pageViewTimeSeconds + "");
			resObj.put("interest_level", interestLevelPair[1]);
			Log.d(TAG, productId + " :: " + resObj);
			// Keys are product ids as strings, so a second view of a buffered product posts the
			// batch instead of overwriting its entry.
			if (getBuffer().keySet().size() < LIMIT && !getBuffer().containsKey(productId + "")) {
                getBuffer().put(productId+"", resObj);
			}
			else {
                // Buffer full or product already present: send the current batch and start a new one
                postData(getBuffer());
                getBuffer().clear();
                getBuffer().put(productId+"", resObj);
			}
			// False only when building the JSON throws; the entry has been buffered either way.
			res = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static void trackActivity(String activityTypeId, String receiverId, String objectId, String objectType) {
        Properties props = new Properties();
        JSONObject activity = new JSONObject();
        // A JSON failure is logged and the partly filled object is still sent.
        try { activity.put("activity_type_id", activityTypeId); activity.put("receiver_id", receiverId); activity.put("object_id", objectId); activity.put("object_type", objectType); } catch (JSONException jsone) { GoogleAPIUtil.getInstance().logCaughtException(jsone); jsone.printStackTrace(); }
        props.setProperty("Content-Type", "application/json");
        HttpClientHelper.getInstance().request(1, "/user_activities/track", props, activity.toString(), null);
	}

	/**
	 * Sends no matter how many entries are buffered, then clears.
	 */
	public static void flush() {
        postData(getBuffer());
        getBuffer().clear();
	}

	/**
	 * Each non-null element must be a two-element array of key and value; null slots are skipped,
	 * and if every slot is null no request is made.
	 */
	private static void postToServer(Object[] data_ArrayObject) {
		try {
			boolean isEmpty = true;
			JSONObject resObj = new JSONObject();
			JSONObject stats = new JSONObject();
			JSONObject data = new JSONObject();
			for (int i = 0; i < data_ArrayObject.length; i++) {
				Object[] objectArray = (Object[])data_ArrayObject[i];
				if (objectArray != null) {
					data.put(objectArray[0] + "", objectArray[1]);
					isEmpty = false;
				}
			}

			if (!isEmpty) {
				stats.put("0", data);
				resObj.put("stats", stats);
				Properties props = new Properties();
				props.setProperty("Content-Type", "application/json");
				Log.d(TAG, "Flashing stats to server " +resObj);
				
				HttpClientHelper.getInstance().request(1, "actor_activity_object_stats/addstats", props, resObj.toString(), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private static void postData(a_2 buff_){
        try{

            JSONObject resObj = new JSONObject();
            JSONObject stats = new JSONObject();

            // The buffer's contents become the data object, nested as {"stats":{"0":{...}}} to
            // match postToServer's payload.
            JSONObject jobj = new JSONObject(buff_);
            stats.put("0",jobj);
            resObj.put("stats", stats);
            Properties props = new Properties();
            props.setProperty("Content-Type", "application/json");
            Log.d(TAG, "Flashing stats to server " +resObj);
            HttpClientHelper.getInstance().request(1, "actor_activity_object_stats/addstats", props, resObj.toString(), null);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
