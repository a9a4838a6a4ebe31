/*
 * Fetches pending notifications from the server and displays them. onHandleIntent runs on the
 * IntentService worker thread: it makes sure SharedPref is set up, reads the last pull and push
 * times, then issues a GET to user_notifications/pull.json. The callback parses the notifications
 * array and converts each entry to a plain Map with toMap. It passes each one to
 * NotifUtil.showNotification with callServer set, then records LAST_PULLED_TIME. AlarmReceiver,
 * NotificationJobService and PullNotifGCMService all start this service.
 */
package especial.core.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.okhttp.HttpCon;
import com.selbedex.android.util.AppConfig;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullNotificationService  extends IntentService {

    /**
     * Overwritten for each shown notification with its notifiable_id and type, so only the last
     * entry's values remain.
     */
    Map<String, String> pulledInfo = new HashMap<>();

    public PullNotificationService(String name) {
        super(name);
    }

    /**
     * The system creates services through this no-argument constructor; the name only labels the
     * worker thread.
     */
    public PullNotificationService() {
        super("PullNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // SharedPref is initialised here, before any preference is read, whenever AppConfig
            // reports it is not initialised.
            if (!AppConfig.getInstance().isInitialized()) {
                SharedPref.getInstance().init(this);
            }

            String lastPulledTimeString = SharedPref.getInstance().getPrefString("LAST_PULLED_TIME");
            String lastPushTimeString = SharedPref.getInstance().getPrefString("LAST_PUSH_RECEIVED_TIME");

            // the interval checks below do not stop the pull
            if (lastPulledTimeString != null ) {
                // The effective values are 2 * 3600 * 1000 = 7200000 ms (two hours) and, below, 6
                // * 3600 * 1000 = 21600000 ms (six hours); the first assignments are overwritten.
                // A non-numeric stored time makes Long.valueOf throw, and the outer catch then
                // skips the pull.
                int pull_interval = 2*1000;
                pull_interval = 2 * 3600 * 1000; // HOURS
                if(System.currentTimeMillis()-Long.valueOf(lastPulledTimeString )<pull_interval) {
                }
            }

            if(lastPushTimeString != null) {
                int push_to_pull_interval = 6 * 1000;
                push_to_pull_interval = 6 * 3600 * 1000;
                if(System.currentTimeMillis() - Long.valueOf(lastPushTimeString) < push_to_pull_interval) {
                }
            }

            //call the server for new messages
            HttpCon.getInstance().get(Uri.parse(URLs.HOST + "user_notifications/pull.json"),new HttpCon.HttpConCallback() {
                @Override
                public void success(int responseCode, Object response, Request request) {
                    // The cast to String matches the String.class passed as the last argument to
                    // get.
                    handleResponse(responseCode,(String)response,request);
                }

                public void handleResponse(int responseCode, String response, Request request) {

                    try {
                        // A body without a notifications array throws JSONException, which is
                        // caught below, so LAST_PULLED_TIME is not updated.
                        JSONObject json= JSONObjectInstrumentation.init(response);
                        JSONArray notifications = json.getJSONArray("notifications");
                        Log.d("PullNotificationService", "New notifications " + notifications.length());

                        if (notifications.length() > 0) {
                            for (int i = 0; i < notifications.length(); i++) {
                                JSONObject curNotif = notifications.getJSONObject(i);
                                showNotification(curNotif, getApplicationContext());
                            }
                        }

                        // Written only after every entry has been handed on. An unexpected
                        // exception from any entry skips it, and the remaining entries are not
                        // shown.
                        SharedPref.getInstance().setPref("LAST_PULLED_TIME", System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Error statuses and failures are ignored, leaving LAST_PULLED_TIME unchanged
                // until a later pull succeeds.
                @Override
                public void error(int sc) {

                }

                @Override
                public void failed() {

                }
            },String.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(JSONObject notification, Context context){
        try {

            // toMap runs before the call, so a JSONException from it means the entry is neither
            // shown nor marked, and pulledInfo keeps its previous contents.
            NotifUtil.showNotification(toMap(notification), context,notification,true);
            pulledInfo.clear();
            // optString returns "" for a missing key.
            pulledInfo.put("Notification Pulled", notification.optString("notifiable_id").toString());
            pulledInfo.put("Notification Pulled Type", notification.optString("notifiable_type").toString());
            Log.d("Notification","Notification sent successfully . "+notification.optString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts recursively through fromJson, so nested objects become maps and arrays become
     * lists: {"a":[1,{"b":null}]} becomes {a=[1, {b=null}]}.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    public static Object fromJson(Object json) throws JSONException {
        // JSON null arrives as the JSONObject.NULL sentinel, not as Java null. Mapping it to null
        // makes lookups such as map.get("big_image") return null.
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            // Strings, numbers and booleans pass through unchanged.
            return json;
        }
    }
}
