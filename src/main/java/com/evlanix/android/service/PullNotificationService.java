/*
 * An IntentService that, on each intent, briefly posts a foreground notification and then decides
 * from stored timestamps whether to pull pending notifications from the server. When the request
 * goes out, the response comes back through callback, which passes each notification to
 * NotificationUtil.managePayload. It then records the pull time, may refresh the push token, and
 * saves the pull frequencies sent by the server. The SharedPref keys "l_pull_t", "pull_f" and
 * "pull_f_s" are read in onHandleIntent and written in callback, so each successful pull sets the
 * throttling for the next intent.
 */
package com.evlanix.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ab;

import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.gcm.FCMNotificationIntentService;
import com.evlanix.android.gcm.FireBaseInstanceIDListenerService;
import com.evlanix.android.gcm.NotificationPublisher;
import com.evlanix.android.gcm.NotificationUtil;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.NetworksUtil;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CallbackWrapper so that HttpClientHelper can deliver the pull response to callback
 * and failures to onError, with this service as the receiver.
 */
public class PullNotificationService extends IntentService implements CallbackWrapperStack.CallbackWrapper {

    /**
     * Set in onHandleIntent just before the foreground notification is built.
     */
    public int icons;
    public String titles;

    public PullNotificationService(String name) {
        super(name);
    }

    /**
     * The system creates services through a no-argument constructor, and this one passes the name
     * IntentService uses for its worker thread.
     */
    public PullNotificationService() {
        super("PullNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            {
                // On API 26 and later a notification must name a channel, so the channel with ID
                // "1337" is created here before the builder below uses the same ID.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel;
                    NotificationManager notificationManager;
                    String CHANNEL_ID = String.valueOf(1337);
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    channel = new NotificationChannel(CHANNEL_ID,
                            "Selbedex",
                            NotificationManager.IMPORTANCE_DEFAULT);

                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(channel);
                }
                // Tapping the notification opens NotificationPublisher, with request code 0 and no
                // flags.
                PendingIntent intent2 = PendingIntent.getActivity(this, 0, new Intent(this, NotificationPublisher.class), 0);
                String CHANNEL_ID = String.valueOf(1337);
                icons = R.mipmap.app_icon_vnk;
                titles = "Selbedex";

                final Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    builder = new Notification.Builder(this, CHANNEL_ID).setSmallIcon(icons)
                            .setContentTitle(titles)
                            .setChannelId(CHANNEL_ID)
                            .setContentIntent(intent2);
                    Notification build = builder.build();
                    // startForeground with ID 1337 is followed at once by stopForeground(true),
                    // which removes the notification again; stopSelf then asks the service to
                    // stop.
                    startForeground(1337, build);

                    stopForeground(true);
                    stopSelf();
                }
                else {
                    // Before API 26 the support-library builder is used and no channel is set.
                    ab.d_2 builders = new ab.d_2(this);

                    builders.setSmallIcon(icons).setContentTitle(titles).setContentIntent(intent2);

                    startForeground(1337, builders.build());

                    stopForeground(true);
                    stopSelf();
                }

            }

            // skip pull if done too recently
            String lastPullTimeStr = SharedPref.getInstance().getPrefString("l_pull_t");
            // The two checks are independent, and either one can set skipPull. For example, with
            // l_pull_t 30 minutes old and no "pull_f", the threshold is 1 hour: 1,800,000 <
            // 3,600,000 ms, so the pull is skipped.
            String lastPushRegTimeStr = SharedPref.getInstance().getPrefString("l_push_r_t");
            String pullMinPref = SharedPref.getInstance().getPrefString("pull_f");
            String pullMinPrefSlow = SharedPref.getInstance().getPrefString("pull_f_s");
            boolean skipPull = false;
            if (lastPullTimeStr != null) {
                int skipPullThresholdHrs = 1; // default, 1hr
                if (pullMinPref != null) {
                    // A non-numeric stored value makes parseInt throw, and the outer catch then
                    // ends the call without pulling or calling handleSkipPull.
                    skipPullThresholdHrs = Integer.parseInt(pullMinPref);
                }
                long timeDiffMs = System.currentTimeMillis() - Long.valueOf(lastPullTimeStr);
                // The long literal keeps the product from overflowing; in int arithmetic, any
                // threshold above 596 hours would pass 2,147,483,647.
                if (timeDiffMs < (skipPullThresholdHrs * 3600000L)) {
                    skipPull = true;
                }
            }

            if (lastPushRegTimeStr != null) {
                // A push registration made within the last 2 hours (by default) also suppresses
                // the pull. For example, one made 90 minutes ago gives 5,400,000 < 7,200,000 ms.
                int slowSkipPullThresholdHrs1 = 2; // default, 2hr
                if (pullMinPrefSlow != null) {
                    slowSkipPullThresholdHrs1 = Integer.parseInt(pullMinPrefSlow);
                }
                long timeDiffMs = System.currentTimeMillis() - Long.valueOf(lastPushRegTimeStr);
                if (timeDiffMs < (slowSkipPullThresholdHrs1 * 3600000L)) {
                    skipPull = true;
                }
            }

            // The "notify" tag goes with the request, and a response arrives in callback below.
            if (!skipPull && NetworksUtil.isInternetAvailable(this)) {
                HttpClientHelper.getInstance().request(0, "push_notifications/pull_notifications.json", null, null, PullNotificationService.this, "notify");
            } else {
                // This branch covers both a pull made too recently and no network.
                NotificationUtil.handleSkipPull(FCMNotificationIntentService.context);
            }
        }

        catch (Exception exception){
            exception.printStackTrace();
            // Any failure here, parse errors included, is only logged and reported; nothing is
            // retried until the next intent.
            GoogleAPIUtil.getInstance().logCaughtException(exception);
        }

    }
    public void notification(){
        super.onCreate();
    }

    /**
     * Because failures are ignored, "l_pull_t" is not updated, so the next intent is not throttled
     * by a failed pull.
     */
    @Override
    public void onError(String url, String response, c_2 status) {
        // ignore
    }

    @Override
    public void callback(String url, String response, c_2 status, Properties prop) {
        try {

            // A response without a "notifications" array throws, and everything below is skipped,
            // including the pull-time update.
            JSONObject jsonObject = JSONObjectInstrumentation.init(response);
            JSONArray notifications = jsonObject.getJSONArray("notifications");
            // Payloads are handed over in array order, one managePayload call each.
            if (notifications.length() > 0) {
                for (int i = 0; i < notifications.length(); i++) {
                    JSONObject obj = notifications.getJSONObject(i);
                    NotificationUtil.managePayload(obj, this);
                }
            }

            // always update time last pull request was made successfully
            SharedPref.getInstance().setPref("l_pull_t", Long.valueOf(System.currentTimeMillis()));

            // force refresh token or refresh token if the server returned a different token
            boolean forceRefreshToken = false;
            // The flag records whether a refresh has already been triggered, so the token-mismatch
            // check below does not refresh a second time.
            forceRefreshToken = jsonObject.optBoolean("force_refresh_token", false);
            if (forceRefreshToken) {
                FireBaseInstanceIDListenerService.handleRefreshToken(FCMNotificationIntentService.context);
                forceRefreshToken = true;
            }
            // optString gives "" for an absent key, so the empty-string checks below are what
            // detect a missing token or frequency.
            String serverCurrentToken = jsonObject.optString("current_token");
            String pullMinPref = jsonObject.optString("frequency");
            String pullMinPrefSlow = jsonObject.optString("frequency_slow");
            if (!forceRefreshToken && serverCurrentToken != null && !serverCurrentToken.equals("")) {
                String localNotificationId = SharedPref.getInstance().getPrefString("notification_reg_id");
                // A mismatch, including no locally stored ID, triggers a token refresh.
                if (!serverCurrentToken.equals(localNotificationId)) {
                    forceRefreshToken = true;
                    FireBaseInstanceIDListenerService.handleRefreshToken(FCMNotificationIntentService.context);
                }
            }
            // The frequencies are stored as strings and later parsed as whole hours in
            // onHandleIntent, so a non-integer value here makes the next intent's parse throw.
            if (pullMinPref != null && !pullMinPref.equals("")) {
                SharedPref.getInstance(FCMNotificationIntentService.context).setPref("pull_f", pullMinPref);
            }
            if (pullMinPrefSlow != null && !pullMinPrefSlow.equals("")) {
                SharedPref.getInstance(FCMNotificationIntentService.context).setPref("pull_f_s", pullMinPrefSlow);
            }
        } catch (Exception jsonException) {
            jsonException.printStackTrace();
            GoogleAPIUtil.getInstance().logCaughtException(jsonException);
        }
    }
}
