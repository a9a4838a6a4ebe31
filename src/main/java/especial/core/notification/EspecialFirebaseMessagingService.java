/*
 * Handles incoming Firebase data messages by recording their arrival rather than displaying them.
 * logPushNotification copies the known data fields into a map and drops messages without a title.
 * For the rest it stores the receive time under LAST_PUSH_RECEIVED_TIME and logs a Notification
 * analytics event. Messages that carry an is_notiphi key, with any value, are skipped entirely.
 */
package especial.core.notification;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import especial.core.util.Logger;
import especial.core.util.SharedPref;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EspecialFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.d("From: " + message.getFrom());
        logPushNotification(message);

    }

    private void logPushNotification(RemoteMessage message){
        Map data = message.getData();
        Map<String, Object> map = new HashMap<String, Object>();
        // A message is processed only if it lacks is_notiphi.
        if (data != null && data.get("is_notiphi") == null) {

            // Concatenating with "" turns a missing key into the text "null", so these four values
            // are never null.
            String notifiable_id = data.get("notifiable_id") + "";
            String notifiable_type = data.get("notifiable_type") + "";
            String screen = data.get("url") + "";
            String notifID = data.get("notification_id") + "";

            map.put("notifiable_id", notifiable_id);
            map.put("notifiable_type", notifiable_type);
            map.put("url", screen);
            map.put("notification_id", notifID);
            map.put("title", data.get("contentTitle"));
            map.put("description", data.get("contentText"));
            map.put("big_image", data.get("big_image"));
            map.put("big_text", data.get("big_text"));
            map.put("extra_details", data.get("extra_details"));

            // A missing or blank contentTitle ends processing here, so such messages update
            // neither the push timestamp nor analytics.
            if (map.get("title") == null || map.get("title").toString().trim().length() == 0) {
                return;
            }

            map.put("wzrk_pn", data.get("wzrk_pn"));
            map.put("wzrk_id", data.get("wzrk_id"));


            try {
                JSONObject notificationObject = new JSONObject();
                notificationObject.put("t", "push");
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                notificationObject.put("n", dateFormat.format(cal.getTime()));
            } catch (JSONException e) {

                e.printStackTrace();
            }

            // PullNotificationService reads this timestamp; it is written only for messages that
            // passed the checks above.
            SharedPref.getInstance().setPref("LAST_PUSH_RECEIVED_TIME", System.currentTimeMillis());


            Bundle params = new Bundle();
            params.putString("type", "Push");
            // This is the string built above, so toString cannot throw here; an absent id is sent
            // to analytics as "null".
            params.putString("notifiable_id", map.get("notifiable_id").toString());
            FirebaseAnalytics.getInstance(this).logEvent("Notification", params);

        }
    }
}
