package com.selbedex.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selbedex.android.SplashScreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for building notifications from push payloads.
 */
public class NotificationUtil {

    /**
     * The payload's entries as notification parameters; the message text (contentText) is also
     * given as the description the notification shows, unless the payload has one.
     */
    public static Map<String, Object> getFinalPayload(Map<String, String> payload) {
        Map<String, Object> params = new HashMap<String, Object>(payload);
        if (params.get(NotifConstants.DESCRIPTION) == null) {
            params.put(NotifConstants.DESCRIPTION, payload.get(NotifConstants.CONTENT_TEXT));
        }
        return params;
    }

    /**
     * A tap on viewId opens the app at url: the splash screen gets the notification's data and
     * the url as its extras, and treats the launch as coming from this notification.
     */
    public static void addPendingIntentForListener(Context context, HashMap<String, String> data, RemoteViews views,
                                                   int viewId, int notificationId, String url) {
        Intent intent = new Intent(context, SplashScreen.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra(NotifConstants.URL, url);
        intent.putExtra("clicked", url);
        intent.putExtra("invoke_intent", data.get(NotifConstants.NOTIFIABLE_TYPE));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId * 31 + viewId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
