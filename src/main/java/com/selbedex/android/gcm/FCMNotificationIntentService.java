/*
 * Receives Firebase Cloud Messaging messages, turns each payload into a system notification, and
 * reports the delivery back to the backend. onMessageReceived passes the message to
 * showNotification(RemoteMessage). That method normalizes the data through
 * NotificationUtil.getFinalPayload and stamps a tracking JSON object. On Oreo and later it routes
 * to the Map-based showNotification, and on older releases to GCMUtil. The Map-based method either
 * defers the payload with an AlarmManager broadcast when scheduled_time lies in the future, or
 * builds, styles and posts a channel-backed notification and then calls markAsDelivered. Delivered
 * ids are kept as a comma-separated list in SharedPref under "d_n_l", which isDeliveredAlready
 * reads back.
 */
package com.selbedex.android.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selbedex.android.Init;
import com.selbedex.android.R;
import com.selbedex.android.SplashScreen;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AlarmUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMNotificationIntentService  extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";
	/**
	 * Set to the application context in onCreate, so it stays null until a service instance has
	 * been created.
	 */
	public static Context context;
	static int count = 0;
	public int icons;
	public String titles;
	@Override

	public void onMessageReceived(RemoteMessage message) {

		Log.d("Avery", "Notification receiving is triggered");
		// Any exception from building or posting the notification is swallowed, so a bad payload
		// ends handling instead of crashing the messaging service.
		try {
			showNotification(message);
		} catch (Exception e) {
		}

	}

	@Override
	public void onCreate() {

		super.onCreate();
		context = getApplicationContext();


	}

	private void showNotification(RemoteMessage message) throws Exception
	{
		Map<String, String> payload =message.getData() ;
		// With no data map, the notification object is cast to a Map instead; a null result or any
		// exception from that cast ends handling with nothing shown.
		if(payload == null){
			try {

				payload = (Map) message.getNotification();
				if (payload == null) {
					return;
				}

			} catch (Exception e) {
				return;
			}
		}



		Map<String, Object> params = NotificationUtil.getFinalPayload(payload);

		// Only payloads with a non-blank contentTitle are displayed, timestamped and arm the
		// engagement alarm; any other message is dropped silently.
		if(params.get("contentTitle")!= null && params.get("contentTitle").toString().trim().length()!= 0)
		{	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//build version oreo or greater

			JSONObject json_obj = new JSONObject();
			// json_obj is the tracking record later sent with the delivery report: "t" marks the
			// source as push and "n" holds the local receive time in yyyy-MM-dd HH:mm:ss form.
			try {
				json_obj.put("t","push");
				String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
				json_obj.put("n",dt);
				params.put("notification_type", "push");
				// This branch is needed because the Map-based showNotification creates a
				// NotificationChannel and a channel-aware Notification.Builder, which exist only
				// from API 26.
				showNotification(params, FCMNotificationIntentService.this, json_obj, false);
			}
				catch (JSONException e)
				{
				}
		}else {
			JSONObject json_obj = new JSONObject();
			try {
				json_obj.put("t", "push");

				String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
				json_obj.put("n", dt);
				params.put("notification_type", "push");
				GCMUtil.showNotification(params, FCMNotificationIntentService.this, json_obj, false);
			} catch (JSONException e) {
			}
		}
			// The receive time in milliseconds is stored before the alarm starts, for both API
			// branches.
			SharedPref.getInstance(this).setPref("l_push_r_t", System.currentTimeMillis());
			AlarmUtil.startAlarm(this); // starting engagement alarm

		}
	}


	/**
	 * notification_id stays -1 when the key is missing or not numeric. The same id then serves as
	 * the tap PendingIntent request code, the NotificationManager id for types other than
	 * ProductCategory, and the id in the delivery report URL.
	 */
	public  void showNotification(Map<String, Object> params, Context cacheContext , JSONObject json_obj,boolean track) throws Exception{

		int notification_id = -1;

		if(params.containsKey("notification_id")){

			try {

				notification_id = Integer.parseInt(params.get("notification_id").toString());

			} catch (NumberFormatException e) {

				GoogleAPIUtil.getInstance().logCaughtException(e);

			}

		}

		Object contentTitle = params.get("contentTitle");



		// The title is checked again so that any other caller of this method records an "Empty
		// Notification" event instead of posting a blank notification.
		if(contentTitle != null && !StringUtils.isEmpty(contentTitle.toString())) {

			Intent intent;

			try {

				// Copies the display fields into the tracking JSON so the delivery report carries
				// what was shown; JSONObject.put with a null value removes the key, so absent
				// fields are left out.
				json_obj.put("image_url", params.get("big_image"));

				json_obj.put("title", params.get("contentTitle"));

				json_obj.put("big_text", params.get("big_text"));

				json_obj.put("url", params.get("url"));

				json_obj.put("description", params.get("description"));

				json_obj.put("notifiable_id", params.get("notifiable_id"));

				json_obj.put("notifiable_type", params.get("notifiable_type"));

				json_obj.put("notification_type",params.get("notification_type"));

			} catch (JSONException e) {

				e.printStackTrace();

			}



			if (params.containsKey("scheduled_time") && params.get("scheduled_time") != null) {

				try {

					String startTimeValue = params.get("scheduled_time").toString();

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

					try {

						// The current time is formatted and parsed with the same pattern, so both
						// sides drop milliseconds and compare at one-second precision; for
						// example, a scheduled time 90 seconds ahead gives startTimeDiff 90000 and
						// an alarm 90 s later.
						Date currentTime = dateFormat.parse(dateFormat.format(new Date()));

						Date startTime = dateFormat.parse(startTimeValue);

						long startTimeDiff = startTime.getTime() - currentTime.getTime();

						if (startTimeDiff > 0) {

							scheduleNotification(params, cacheContext, startTimeDiff);

						} else {

							// A time that is now or past removes scheduled_time before recursing,
							// so the second call takes the immediate-display branch instead of
							// looping; an unparseable time drops the message silently.
							params.remove("scheduled_time");

							showNotification(params, cacheContext, json_obj, track);

						}



					} catch (ParseException e) {

					}

				} catch (NumberFormatException e) {

					GoogleAPIUtil.getInstance().logCaughtException(e);

					e.printStackTrace();

				}

			} else {

				// Values built with + "" become the text "null" when the key is absent.
				// invoke_intent carries the notifiable_type value, and r_id and r_slug both carry
				// notifiable_id.
				intent = new Intent(cacheContext, SplashScreen.class);

				Object notif_id = params.get("notifiable_type");



				intent.putExtra("notifiable_id", params.get("notifiable_id") + "");

				intent.putExtra("notifiable_type", params.get("notifiable_type") + "");

				intent.putExtra("notification_id", notification_id + "");

				intent.putExtra("url", params.get("url") + "");

				intent.putExtra("invoke_intent", notif_id + "");

				intent.putExtra("extra_details", params.get("extra_details") + "");



				intent.putExtra("r_id", params.get("notifiable_id").toString());

				intent.putExtra("r_slug", params.get("notifiable_id").toString());

				if(params.get("wzrk_pn")!=null ) {

					intent.putExtra("wzrk_pn", params.get("wzrk_pn").toString());

				}

				if(params.get("wzrk_id")!=null) {

					intent.putExtra("wzrk_id", params.get("wzrk_id").toString());

				}



				String notifiable_type = params.get("notifiable_type").toString();

				if (params.containsKey("notif_format") && params.get("notif_format") != null){



					String format = params.get("notif_format").toString();



				}



				// The back stack wraps the SplashScreen intent. FLAG_ONE_SHOT lets the tap fire
				// once, and the notification_id request code keeps different notifications from
				// sharing one PendingIntent.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(cacheContext);

				stackBuilder.addNextIntent(intent);

				PendingIntent finalIntent = stackBuilder.getPendingIntent(notification_id, PendingIntent.FLAG_ONE_SHOT);



				NotificationManager nm = (NotificationManager) cacheContext.getSystemService(Context.NOTIFICATION_SERVICE);




				if (notifiable_type == null) {

					notifiable_type = "";

				}




				int icon = getNotificationIcon();

				// The channel is created on every call; creating an existing channel id again does
				// not reset the importance, light or vibration settings the system already holds
				// for it.
				String CHANNELID = "1337";
				NotificationChannel notificationChannel;
				notificationChannel = new NotificationChannel(
						CHANNELID,

						"Selbedex",

						NotificationManager.IMPORTANCE_DEFAULT
				);


				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.RED);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				nm.createNotificationChannel(notificationChannel);
				Notification.Builder builder = new Notification.Builder(cacheContext,CHANNELID);
				new NotificationCompat.Builder(cacheContext);
				Object bigImage = params.get("big_image");

				Object title = params.get("contentTitle");

				Object description = params.get("description");

				Object big_subtext = params.get("big_text");

				Object type = params.get("notifiable_type");

				// The extras tag the notification with its notifiable_type. On API 26 and later
				// the channel importance, not setPriority, governs how intrusive the notification
				// is.
				final Bundle extras = new Bundle();
				extras.putString("notifiable_type", type.toString());
				builder.setExtras(extras);
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);

				builder.setPriority(Notification.PRIORITY_HIGH);


				builder.setSmallIcon(icon);
				// The large icon is the flavor's launcher bitmap; if decoding fails, the
				// notification simply has no large icon.
				Bitmap btMap = getbigicon(cacheContext);

				if(btMap !=null){
					builder.setLargeIcon(btMap);
				}

				if (title!= null && !title.toString().equals("")) //to fix null problem
				{
					builder.setContentTitle(title.toString());
				}

				if(description != null && !description.toString().equals("")) //if description is not null
				{
					builder.setContentText(description.toString());
				}

				if(big_subtext != null && !big_subtext.toString().equals(""))
				{
					builder.setSubText(big_subtext.toString());
				}

				// Without big_image, the expanded view is a BigTextStyle repeating title,
				// description and big_text as summary; with it, BigPictureStyle shows the bitmap
				// from ImageUtil.getBitmap, fetched on this thread before posting.
				if (bigImage == null || StringUtils.isEmpty(bigImage.toString())) {

					Notification.BigTextStyle bigStyle1 = new Notification.BigTextStyle();
					if (title != null && !title.toString().equals("")) //to fix null problem
					{
						bigStyle1.setBigContentTitle(title.toString());

					}
					if(description != null && !description.toString().equals("")) //if description is not null
					{
						bigStyle1.bigText(description.toString());

					}
					if(big_subtext != null && !big_subtext.toString().equals(""))
					{
						bigStyle1.setSummaryText(big_subtext.toString());
					}

					builder.setStyle(bigStyle1);
				} else {


					Notification.BigPictureStyle bigPicStyle = new Notification.BigPictureStyle().bigPicture(ImageUtil.getBitmap(bigImage.toString()));

					builder.setStyle(bigPicStyle);



				}



				// extra_details must be a JSON string. Invalid JSON, or a type other than
				// "multiple_links" or "share", adds no action buttons.
				if(params.get("extra_details") != null){

					JSONObject extra_details = null;

					try {

						extra_details = JSONObjectInstrumentation.init(params.get("extra_details").toString());

					} catch (JSONException e) {

					}

					if(extra_details != null){

						String actionURLs = extra_details.optString("type");

						if(actionURLs.equals("multiple_links"))
						{


							JSONArray data = extra_details.optJSONArray("data");

							if(data != null && data.length() > 0){

								for(int i = 0;i< data.length();i++){

									JSONObject item = data.optJSONObject(i);

									if(item != null){

										String label = item.optString("label");

										String link = item.optString("url");



										if(!StringUtils.isEmpty(label) && !StringUtils.isEmpty(link)){

											// Each link action copies the tap intent and adds its
											// url as "clicked". The request code notification_id +
											// i keeps the actions distinct; for example, id 40
											// with three links uses 40, 41 and 42.
											PendingIntent pendingIntent = PendingIntent.getActivity(
													cacheContext,
													notification_id + i,
													new Intent(intent).putExtra("clicked", link),
													PendingIntent.FLAG_UPDATE_CURRENT);

											builder.addAction(R.color.transparent, label, pendingIntent);

										}

									}

								}

							}

						}  // end with multiple_links
						else if(actionURLs.equals("share"))
						{

							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							// The share link comes from AppConfig, with the store URL as the
							// default. Every share action uses request code 0 with
							// FLAG_UPDATE_CURRENT, so the most recent share text replaces earlier
							// ones.
							String sharinglink = AppConfig.getInstance().get("selbedex_mens_app_url","https://play.google.com/store/apps/details?id=com.selbedex.android");

							sendIntent.putExtra(Intent.EXTRA_TEXT,title+" has this "+sharinglink);


							PendingIntent pendingShareApp = PendingIntent.getActivity(
									cacheContext, 
									0,
									Intent.createChooser(sendIntent, "share..."),
									PendingIntent.FLAG_UPDATE_CURRENT);
							builder.addAction(android.R.drawable.ic_menu_share, "share...", pendingShareApp);


						}
					}
				}



				builder.setContentIntent(finalIntent);
				Notification finalNotif = builder.build();
				
				// The LED fields and flags are set on the built Notification for releases that
				// read them; FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
				finalNotif.flags |=  Notification.FLAG_SHOW_LIGHTS;

				finalNotif.ledARGB = -3394663;

				finalNotif.ledOnMS = 300;

				finalNotif.ledOffMS = 1000;

				finalNotif.when = System.currentTimeMillis();

				finalNotif.flags |= Notification.FLAG_AUTO_CANCEL;
				
				// The id stored under "p_n_i" is cancelled before posting; a non-numeric stored
				// value makes Integer.valueOf throw, and onMessageReceived swallows that, so
				// nothing is posted.
				String promo_id = SharedPref.getInstance().getPrefString("p_n_i");

				if(promo_id!=null)
				{
					int pro_id = Integer.valueOf(promo_id);
					
					Log.d("promo_id no is ",""+pro_id);
					
					nm.cancel(pro_id);
				}
				
				// ProductCategory notifications share tag and id 1, so each new one replaces the
				// last; other types are keyed by notification_id, so only a repeated id replaces
				// an earlier one. The service is then briefly made foreground with the same
				// notification under id 1337, demoted and stopped.
				if (notifiable_type != null && notifiable_type.equalsIgnoreCase("ProductCategory")){

					nm.cancel(notifiable_type, 1); // this will clean up previous notifications (if any)

					nm.notify(notifiable_type, 1, finalNotif);

					startForeground(1337, finalNotif);
					stopForeground(true);
					stopSelf();

				}

				else{

					nm.cancel(notification_id); // this will clean up previous notifications (if any)

					nm.notify(notification_id,  finalNotif);
					startForeground(1337, finalNotif);
					stopForeground(true);
					stopSelf();

				}




				GoogleAPIUtil.getInstance().trackEvent("Notification", "Received", "" + notification_id, true);

				try {

					// Failures of the delivery report are ignored; the notification is already
					// posted by now.
					markAsDelivered(notification_id,notifiable_type,json_obj,cacheContext);

				} catch (Exception e) {

				}

			}



		}else{

			GoogleAPIUtil.getInstance().trackEvent("Notification", "Empty Notification", "" + notification_id, true);

		}

	}

	/**
	 * On Lollipop and later the silhouette drawable is used, because the status bar renders small
	 * icons as white masks; older releases get the full-colour mipmap. The flavor is chosen by
	 * GCMUtil.buildName.
	 */
	public static int getNotificationIcon()
	{

		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);

		int icon;
		if (GCMUtil.buildName == "Selbedex")

			icon = (useWhiteIcon ? R.drawable.ic_vnk_silhoutte : R.mipmap.app_icon_vnk);
		else

			icon = (useWhiteIcon ? R.drawable.ic_mrv_silhoutte : R.mipmap.app_icon_mrv);

		return icon;

	}
	/**
	 * Returns null for a null context or when decoding the flavor's launcher mipmap throws.
	 */
	public static  Bitmap getbigicon(Context context)
	{
		Bitmap icon = null;
		if (context != null)
			try {
				int resid;

				if (GCMUtil.buildName == "Selbedex")
					resid = R.mipmap.app_icon_vnk;
				else
					resid = R.mipmap.app_icon_mrv;

				icon = BitmapFactoryInstrumentation.decodeResource(context.getResources(), resid);
			} catch (Exception e) {
			}

		return icon;
	}



	/**
	 * Entries that are not integers are skipped, and a null or blank list gives false; for
	 * example, "12,abc,40" with id 40 returns true.
	 */
	public static boolean isDeliveredAlready(int notification_id,Context context) {

		String delivered = SharedPref.getInstance(context).getPrefString("d_n_l");

		if (delivered != null && delivered.trim().length() > 0) {

			String[] delivered_arr = delivered.split(",");

			int n = delivered_arr.length;

			for (int i = 0; i < n; ++i) {

				try {

					if (notification_id == Integer.parseInt(delivered_arr[i])) {

						return true;

					}

				} catch (NumberFormatException ex) {

				}

			}

		}

		return false;

	}

	private static void markAsDelivered(int notification_id, String type, JSONObject json_obj, final Context context) throws Exception {

		// Storage and tracking failures are ignored, so the delivery request below is still sent.
		try {


			SharedPref.getInstance().setPref("notif_l_p_a", System.currentTimeMillis());


			String delivered = SharedPref.getInstance().getPrefString("d_n_l");

			String[] delivered_arr = new String[0];

			if (delivered != null && delivered.trim().length() > 0) {

				delivered_arr = delivered.split(",");

			}

			List<String> deliv_list = new ArrayList<String>(Arrays.asList(delivered_arr));

			deliv_list.add(notification_id + "");

			int size = deliv_list.size();

			// keep only the most recent 100 delivered ids
			if (size > 100) {

				// The oldest ids sit at the front, so removing index 0 repeatedly trims them; for
				// example, 101 entries after the add lead to one removal. Duplicate ids are not
				// merged.
				for (int i = 0; i < size - 100; ++i) {

					deliv_list.remove(0);

				}

			}



			SharedPref.getInstance().setPref("d_n_l", StringUtils.join(deliv_list, ","));

			GoogleAPIUtil.getInstance().trackEvent("Notification", "Delivered", "" + notification_id, true);

		} catch (Exception ex) {

		}



		Properties headers = new Properties();

		headers.setProperty("Content-Type", "application/json");



		JSONObject jsonPayload = json_obj;



		if (json_obj == null) {

			jsonPayload = new JSONObject();

		}



		// An Init is created when AppConfig reports it is not initialized, before HttpClientHelper
		// is used.
		if (!AppConfig.getInstance().isInitialized()) {

			new Init(context, null);

		}
		
		// The tracking JSON (or an empty object) is sent with no callback, so the response is not
		// checked.
		HttpClientHelper.getInstance(context).request(1, "push_notifications/" + notification_id + "/notification_delivered.json?", headers, jsonPayload.toString(), null, "notifanalytics");

	}



	/**
	 * All params ride as one Serializable extra to NotificationPublisher, so the map must be
	 * Serializable. Request code 0 with FLAG_UPDATE_CURRENT means a newer schedule replaces the
	 * pending alarm and its extras. ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock
	 * changes do not shift it, and it wakes the device.
	 */
	public static void scheduleNotification(Map<String, Object> extras, Context context, long timeout)

	{



		Intent notificationIntent = new Intent(context, NotificationPublisher.class);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, (Serializable) extras);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);



		long futureInMillis = SystemClock.elapsedRealtime() + timeout;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

	}



}
