/*
 * Takes a push payload map, copies its display fields into a JSON object, and then either defers
 * the payload through an elapsed-time alarm or renders it through the carousel or grid builders in
 * NotificationUtil. After rendering, markAsDelivered appends the ID to a comma-separated list of
 * the newest 100 delivered IDs kept in shared preferences. isDeliveredAlready reads that list
 * back. markAsDelivered also reports delivery to the server, with the JSON object as the request
 * body. The static buildName chooses which of two icon sets getNotificationIcon and getbigicon
 * return.
 */
package com.evlanix.android.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.ab;
import android.widget.RemoteViews;

import com.evlanix.android.Init;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows, schedules and tracks delivery of push notifications.
 */
public class GCMUtil extends ab.d_2 {
  public Context context;
	/**
	 * Compared against the Selbedex literal to pick the vnk icon resources; otherwise the mrv ones
	 * are used.
	 */
	public static String buildName = "Selbedex";
	private RemoteViews remoteViews = null;
	private int downloadedImage = 0;
	private static final Object lock = new Object();
	private JSONArray carouselFramesList;


	public GCMUtil(final Context context) {
		super(context);
    this.context = context;
	}

	/**
	 * Entry point for a received payload. jsonobject is filled in place and later sent as the
	 * delivery report body, so callers pass a non-null object. isSilentNotification is only passed
	 * along on the recursive call.
	 */
	public static void showNotification(final Map<String, Object> data, Context context, JSONObject jsonobject, boolean isSilentNotification) throws Exception {
		// Stays -1 when notification_id is absent or is not an integer, and that -1 is then used
		// in the delivery URL and the analytics label.
		int notificationId = -1;

    if(data.containsKey("notification_id")) {
      try {
        notificationId = Integer.parseInt(data.get("notification_id").toString());
      } catch (NumberFormatException e) {
        GoogleAPIUtil.getInstance().logCaughtException(e);
      }
    }

    Object contentTitle = data.get("contentTitle");
    // A missing or empty contentTitle skips everything below and only logs an Empty Notification
    // event.
    if(contentTitle != null && !StringUtils.isEmpty(contentTitle.toString())) {
		try {
			jsonobject.put("image_url", data.get("big_image"));
			jsonobject.put("title", data.get("contentTitle"));
			jsonobject.put("big_text", data.get("big_text"));
			jsonobject.put("url", data.get("url"));
			jsonobject.put("description", data.get("description"));
			jsonobject.put("notifiable_id", data.get("notifiable_id"));
			jsonobject.put("notifiable_type", data.get("notifiable_type"));
			jsonobject.put("notification_type", data.get("notification_type"));
		} catch (JSONException e) {
			e.printStackTrace();
		}


    // scheduled_time is parsed as a local wall-clock string in yyyyMMddHHmmss form, not as a count
    // of milliseconds.
    if(data.containsKey("scheduled_time") && data.get("scheduled_time") != null) {
      try {
        String scheduledTimeMilliSec = data.get("scheduled_time").toString();
        SimpleDateFormat yyyyMMddHHmmssFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
          Date scheduledTime =  yyyyMMddHHmmssFormat.parse(scheduledTimeMilliSec);
          // Passing now through the same format drops the milliseconds, so the delay is a whole
          // number of seconds. For example, a target 90 seconds ahead gives 90000.
          Date current_time =  yyyyMMddHHmmssFormat.parse(yyyyMMddHHmmssFormat.format(new Date()));
          long scheduledTimeMillis = scheduledTime.getTime() - current_time.getTime();
          // A past or equal time removes the key and re-enters this method, which then takes the
          // immediate-display branch below.
          if(scheduledTimeMillis > 0) {
            scheduleNotification(data, context, scheduledTimeMillis);
          } else {
            data.remove("scheduled_time");
            showNotification(data, context, jsonobject, isSilentNotification);
          }
        } catch (ParseException ex) {}
      } catch (NumberFormatException e) {
        GoogleAPIUtil.getInstance().logCaughtException(e);
        e.printStackTrace();
      }
    } else {
      // notifiable_type must be present in data, because toString is called on it directly.
      String notifiable_type = data.get("notifiable_type").toString();
      String notif_format = "";
      if(data.containsKey("notif_format") && data.get("notif_format") != null) {
        notif_format =  data.get("notif_format").toString();
      }
      // An absent notif_format becomes the empty string and lands in the default branch.
      switch(notif_format) {
        case "CAROUSEL":
          NotificationUtil.createMultiProductsScrollNotification(context, data);
          // Delivery is recorded only in the CAROUSEL and PDP-GRID branches.
          markAsDelivered(notificationId, notifiable_type, jsonobject, context);
          break;
        case "PDP-GRID":
          NotificationUtil.createMultiProductsNotification(context, data);
          markAsDelivered(notificationId, notifiable_type, jsonobject, context);
          break;
        default:
          (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

              return null;
            }
          }).execute(null, null, null);
      }
    }
		}else {
			GoogleAPIUtil.getInstance().trackEvent("Notification", "Empty Notification", "" + notificationId, true);
		}
	}

	/**
	 * From API 21 the status bar draws the small icon from its alpha channel only, so the
	 * silhouette drawable is used there. Older versions get the full-colour mipmap.
	 */
	public static int getNotificationIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= 21);

		if(buildName == "Selbedex") {
			return useWhiteIcon ? R.drawable.ic_vnk_silhoutte : R.mipmap.app_icon_vnk;
		}else {
			return useWhiteIcon ? R.drawable.ic_mrv_silhoutte : R.mipmap.app_icon_mrv;
		}

	}
	
	/**
	 * Returns null when context is null or decoding throws, so callers null-check the result
	 * before setting it as the large icon.
	 */
	public static Bitmap getbigicon(Context context) {
		Bitmap icon = null;
		try {
			if (context != null) {
				int largeIcon = 0;
				if(buildName == "Selbedex") {
					largeIcon = R.mipmap.app_icon_vnk;
				}else {
					largeIcon = R.mipmap.app_icon_mrv;
				}
				icon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
			}
		} catch (Exception e) {

		}
		return icon;
	}


  /**
   * Scans the stored comma-separated list one entry at a time. Entries that do not parse as
   * integers are skipped, and an absent or blank preference counts as nothing delivered.
   */
  public static boolean isDeliveredAlready(int notificationId, Context context) {
    String deliveredNotifications = SharedPref.getInstance(context).getPrefString("d_n_l");
    if(deliveredNotifications != null && deliveredNotifications.trim().length() > 0) {
      String[] notifIds = deliveredNotifications.split(",");
      for(int i = 0;i < notifIds.length; i++) {
        try {
          if (notificationId == Integer.parseInt(notifIds[i])) {
            return true;
          }
        } catch (NumberFormatException ex) {}

      }
    }
    return false;
  }

  static void markAsDelivered(int notificationId, String notifiable_type, JSONObject jsonobject, Context context) throws Exception {
      try {
        // Stamps the current time under notif_l_p_a before the ID list is touched.
        SharedPref.getInstance().setPref("notif_l_p_a", System.currentTimeMillis());
        String deliveredNotifications = SharedPref.getInstance().getPrefString("d_n_l");
        String[] notifIds = new String[]{};
        if(deliveredNotifications != null && deliveredNotifications.trim().length() > 0) {
          notifIds = deliveredNotifications.split(",");
        }
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
        // reject add and remove.
        List<String> notifIdsList = new ArrayList<String>(Arrays.asList(notifIds));
        // IDs are not de-duplicated, so an ID delivered twice is stored twice.
        notifIdsList.add(notificationId + "");
        int dql_size = notifIdsList.size();
        int threshold = 100;
        // Drops entries from the front so the newest 100 remain. For example, 100 stored plus this
        // one gives 101, and index 0 is removed once.
        if(dql_size > threshold) {
          for(int i=0;i<dql_size-threshold;i++) {
            notifIdsList.remove(0);
          }
        }
        SharedPref.getInstance().setPref("d_n_l", StringUtils.join(notifIdsList, ","));

        GoogleAPIUtil.getInstance().trackEvent("Notification", "Delivered", notificationId + "", true);
      } catch (Exception ex) {}
      // Any exception in the bookkeeping above is swallowed, so the server report below still
      // runs.
      Properties properties = new Properties();
      properties.setProperty("Content-Type", "application/json");
      if (jsonobject == null) {
        jsonobject = new JSONObject();
      }
      // Only in case Initialization fails
			if(!AppConfig.getInstance().isInitialized()){
        new Init(context, null);
      }
      // Sends jsonobject, or {} when it was null, as the body to
      // push_notifications/<id>/notification_delivered.json under the notifanalytics tag.
      HttpClientHelper.getInstance(context).request(1, "push_notifications/"+notificationId+"/notification_delivered.json?", properties, jsonobject.toString(), null, "notifanalytics");
  }

  /**
   * Every call builds the same NotificationPublisher intent with request code 0, so a later call
   * reuses the same PendingIntent. FLAG_UPDATE_CURRENT swaps in the new extras, and the new alarm
   * replaces the earlier one. data must be a Serializable map at runtime or the cast throws. The
   * delay runs on the elapsed-realtime clock, is unaffected by wall-clock changes, and wakes the
   * device.
   */
  public static void scheduleNotification(final Map data, Context context, long millis) {
    Intent notificationIntent = new Intent(context, NotificationPublisher.class);
    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, (Serializable) data);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    long futureInMillis = SystemClock.elapsedRealtime() + millis;
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
  }
}
