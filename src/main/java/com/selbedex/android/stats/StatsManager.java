/*
 * Collects per-item viewing-time stats in a static five-slot buffer and posts them to the server
 * in batches over HTTP. addStat turns one view into a JSON entry. When the fifth entry arrives it
 * sends the batch; otherwise it mirrors the pending item ids into shared preferences under
 * "viewed_aoids". flush sends whatever is pending, and each send swaps in a new buffer.
 * trackActivity posts a single activity record without touching the buffer.
 */
package com.selbedex.android.stats;

import android.util.Log;

import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class StatsManager {
    // number of elements to hold in a buffer before sending to server
    private static LimitBuffer buffer = new LimitBuffer(5);

    // the string arrays are the interest level type param sent to server, and the default interest_level
    private static final HashMap<ViewName,  String[]> viewConfigs = new HashMap<ViewName, String[]>() {
        {
            // Maps each ViewName to {stat key, default interest_level}; all five constants have an
            // entry.
            put(ViewName.LIKEORNOT, new String[] {"feed_view", "6"});
            put(ViewName.FEED, new String[] {"feed_view", "10"});
            put(ViewName.PDP, new String[] {"page_view", "20"});
            put(ViewName.DETAIL, new String[] {"page_view", "20"});
            put(ViewName.ZOOM, new String[] {"fullscreen_view", "25"});
        }
    };

    public static boolean addStat(int id, ViewName viewName, int timeSpentInSec) {
        // returns true if buffer is getting flushed
        boolean ret = false;
        try {
            // A null viewName finds no config, and the resulting NullPointerException is not
            // caught here.
            String[] viewConfig = viewConfigs.get(viewName);
            String interestType = viewConfig[0];
            String interestLevel = viewConfig[1];
            JSONObject statObject = new JSONObject();
            // Example: id 42 viewed on FEED for 7 seconds buffers ["42",
            // {"feed_view":"7","interest_level":"10"}].
            statObject.put(interestType, timeSpentInSec + "");
            statObject.put("interest_level", interestLevel);
            Object[] buff = buffer.add(new Object[] {id + "", statObject});
            /*
            buffer full ?
            send stats to server : store viewed ids in prefs
             */
            if (buff != null) {
                ret = true;
                sendStats(buff);
                // LimitBuffer resets its index but keeps the old slots, so a new instance keeps
                // stale entries out of later snapshots and flushes.
                buffer = new LimitBuffer(5);
                // flush viewed offer stored in prefs
                SharedPref.getInstance().removePref("viewed_aoids");
            } else {
                Object[] bufferData = buffer.getBufferData();
                // remove old stats
                SharedPref.getInstance().removePref("viewed_aoids");
                // store latest in prefs
                JSONArray array = new JSONArray();
                for (int i = 0; i < bufferData.length; i++) {
                    Object obj[] = (Object[]) bufferData[i];
                    // Slots not filled since the last send are null and are skipped, so the stored
                    // array lists only the pending ids.
                    if(obj != null) {
                        array.put(obj[0]);
                    }
                }
                SharedPref.getInstance().setPref("viewed_aoids", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * If a put fails, the exception is logged and the request is still sent with the fields added
     * so far.
     */
    public static void trackActivity(String activity_type_id, String receiver_id, String object_id, String object_type) {
        Properties headers = new Properties();
        JSONObject data = new JSONObject();
        try {
            data.put("activity_type_id", activity_type_id);
            data.put("receiver_id", receiver_id);
            data.put("object_id", object_id);
            data.put("object_type", object_type);
        } catch (JSONException e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
            e.printStackTrace();
        }

        headers.setProperty("Content-Type", "application/json");
        // 1 is the POST method
        HttpClientHelper.getInstance().request(1, "/user_activities/track", headers, data.toString(), null);

    }

    /**
     * Sends a partly filled buffer as well; sendStats sends nothing when every slot is empty.
     */
    public static void flush() {
        sendStats(buffer.flush());
        buffer = new LimitBuffer(5);
    }

    private static void sendStats(Object[] buff) {
        try {
            JSONObject data = new JSONObject();
            JSONObject statsWrapper = new JSONObject();
            JSONObject finalStats = new JSONObject();
            boolean isBuffEmpty = true;
            // Entries are keyed by id, so if an id repeats within one batch, only its last stat is
            // kept.
            for (int i = 0; i < buff.length; i++) {
                Object obj[] = (Object[]) buff[i];
                if (obj != null) {
                    finalStats.put(obj[0] + "", obj[1]);
                    isBuffEmpty = false;
                }
            }
            if (!isBuffEmpty) {
                // The body takes the shape {"stats":{"0":{"42":{...},...}}}.
                statsWrapper.put("0", finalStats);
                data.put("stats", statsWrapper);

                Properties headers = new Properties();
                headers.setProperty("Content-Type", "application/json");
                Log.d("StatsManager", "Flashing stats to server " + data);
                // 1 is the POST method
                HttpClientHelper.getInstance().request(1, "actor_activity_object_stats/addstats", headers, data.toString(), null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
