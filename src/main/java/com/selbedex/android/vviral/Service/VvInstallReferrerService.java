/*
 * Runs as an IntentService that handles the install referrer intent on its worker thread. For each
 * intent it briefly enters the foreground with a "Storefront" notification, creating the channel
 * on Android O and later, then leaves the foreground and asks to be stopped. It then forwards the
 * intent to the Google Analytics campaign receiver and parses the referrer extra into a map. The
 * map is stamped with the install time, passed to the tracker and saved as JSON in shared
 * preferences.
 */
package com.selbedex.android.vviral.Service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.f.a.VtapTracker;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.selbedex.android.R;
import com.selbedex.android.gcm.NotificationPublisher;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.vviral.Helper.VviralHelper;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the install referrer intent: parses the referrer and stores the install info.
 */
public class VvInstallReferrerService extends IntentService {
    /**
     * Set in onHandleIntent to the app icon and title used for the foreground notification.
     */
    public int icons;
    public String titles;
    private static final String TAG = VvInstallReferrerService.class.getSimpleName();
    /**
     * Also serves as the notification id: Integer.valueOf turns it into 1337 for startForeground,
     * so it must stay a numeric string.
     */
    private static final String CHANNEL_ID = "1337";
    private static final String CHANNEL_NAME = "Storefront";

    public VvInstallReferrerService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor; TAG names its worker
     * thread.
     */
    public VvInstallReferrerService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {


        // Notification channels exist only from API 26, and a notification posted there without a
        // registered channel is not shown. Creating a channel again with the same id has no
        // further effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            channel.enableVibration(true);
            // Values are millisecond durations that alternate off and on, starting with a 100 ms
            // wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(channel);
        }

        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        icons = R.mipmap.app_icon_vnk;
        titles = "Storefront";

        // Both branches show the notification under id 1337 and then remove it at once with
        // stopForeground(true). This method still continues after stopSelf and processes the
        // referrer below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(icons)
                    .setContentTitle(titles)
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(Integer.valueOf(CHANNEL_ID), notification);

            stopForeground(true);
            stopSelf();
        } else {
            // Before API 26 the compat builder is used without a channel id.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(icons)
                    .setContentTitle(titles)
                    .setContentIntent(pendingIntent);

            startForeground(Integer.valueOf(CHANNEL_ID), notification.build());

            stopForeground(true);
            stopSelf();
        }

        processIntent(this.getApplicationContext(), intent);
    }

    public void processIntent(Context context, Intent intent) {
        // The same intent goes to the Google Analytics campaign receiver first, so that library
        // records the campaign from this broadcast.
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);

        // If the intent has no referrer extra, params stays empty and the stored JSON holds only
        // app_install_time.
        Map<String, String> params = new ArrayMap<String, String>();
        String rawReferrer = intent.getStringExtra("referrer");
        if (rawReferrer != null) {
            Log.d("VNKREP", "rawReferrer:123 "+rawReferrer);
            SharedPref.getInstance().setPref("vrl_referrer",rawReferrer);
            // The helper's map replaces the empty one; install_info then keeps the full raw string
            // next to the parsed keys.
            params = VviralHelper.parseInstallReferrer(rawReferrer);

            Log.d("VNKREP", "rawReferrer:123 " + Arrays.asList(params));
            params.put("install_info", rawReferrer);
        }
        // Install time is stored as epoch milliseconds in string form, so every value in the map
        // is a String.
        params.put("app_install_time", "" + System.currentTimeMillis());
        JSONObject json_data = CommonAnalyticsUtil.getInstance().mapToJSON(params);
        VtapTracker.a().b(json_data);
        // json_data is declared as a JSONObject, so whenever it is non-null the New Relic
        // instrumented toString branch is taken. The resulting string is stored under
        // vrl_install_info.
        SharedPref.getInstance().setPrefString("vrl_install_info",json_data instanceof JSONObject ? JSONObjectInstrumentation.toString(json_data) : json_data.toString());
    }
}
