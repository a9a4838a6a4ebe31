package com.selbedex.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a push notification whose showing was put off until its scheduled time
 * (FCMNotificationIntentService.scheduleNotification) and shows it now.
 */
public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, Object> data = (Map<String, Object>) intent.getSerializableExtra(NOTIFICATION);
        if (data == null) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>(data);
        params.remove("scheduled_time");
        JSONObject payload = new JSONObject();
        try {
            payload.put("t", "push");
            payload.put("n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GCMUtil.showNotification(params, context, payload, false);
    }
}
