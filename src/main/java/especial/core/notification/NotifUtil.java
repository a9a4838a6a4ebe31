/*
 * Shows notifications and keeps the local bookkeeping around them. showNotification checks the
 * payload map: the title must be present, and the id must be positive and not yet in the delivered
 * list. On a background AsyncTask it then builds a NotificationCompat notification with an
 * optional big picture or big text and a launch intent, calls markDelivered and posts it.
 * markDelivered appends the id to the comma-separated DELIVERED_NOTIFICATIONS_LIST preference,
 * trims that list to 30 entries and reports delivery to the server; isDeliveredAlready checks
 * against the same list. The other helpers check the stored registration state, store a
 * registration id and load bitmaps from resources, drawables or URLs.
 */
package especial.core.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.R;
import especial.core.okhttp.HttpCon;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.DeviceInfoUtil;
import especial.core.util.Logger;
import especial.core.util.SharedPref;
import especial.core.util.StringUtils;
import especial.core.util.URLs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifUtil {

    public static final String TAG = "GCMUtil";

    /**
     * Returns true only when all of these hold: a stored registration time exists, the stored app
     * version is absent or equals the current one, APP_UPDATED is not true, the time is at most 48
     * hours old, and the device_already_registered_with_gcm config flag is true. Any failed check
     * leaves false.
     */
    public static boolean isDeviceHasValidGCMRegistrationId(Context context) {
        // Integer.parseInt and Long.valueOf below throw NumberFormatException if these stored
        // strings are not numeric, and nothing in this method catches it.
        String registeredAppVersionString = SharedPref.getInstance().getPrefString("REGISTERED_APP_VERSION");

        int currentVersion = DeviceInfoUtil.getAppVersion(context);
        String registrationIdLastStoredTime = SharedPref.getInstance().getPrefString("REGISTRATION_ID_LAST_STORED_TIME");
        Object appUpdated = SharedPref.getInstance().getPref("APP_UPDATED");
        boolean registrationIdValid = false;

        if ((registrationIdLastStoredTime != null))
            if((registeredAppVersionString == null || Integer.parseInt(registeredAppVersionString) == currentVersion)){
                if((appUpdated == null || !appUpdated.equals(true))){
                    // registration id stays valid for 48 hours
                    if(System.currentTimeMillis() - Long.valueOf(registrationIdLastStoredTime.toString()) <= 172800000L) {
                        registrationIdValid = AppConfig.getInstance().getBoolean("device_already_registered_with_gcm", false);
                    }
                }
            }

        return registrationIdValid;
    }


    /**
     * map holds the payload fields (title, description, notification_id, notifiable_type,
     * big_image). responseJson is the raw server object used for extra_details, big_text and the
     * delivery report. callServer decides whether a duplicate or invalid id is still reported as
     * delivered. The method returns before the notification is built, which happens later on a
     * background thread.
     */
    public static void showNotification(final Map<String, Object> map, final Context applicationContext, final JSONObject responseJson, final boolean callServer) {
        // -1 stays when notification_id is absent or not an integer, such as "abc" or "12.5", and
        // the check below then treats the notification as a duplicate.
        int npi = -1;
        if (map.containsKey("notification_id")) {
            try {
                npi = Integer.parseInt(map.get("notification_id").toString());
            } catch (NumberFormatException n) {
                n.printStackTrace();
            }
        }
        final Object message = map.get("title");
        final int notificationId = npi;

        // A missing or empty title stops everything here, including the delivery report.
        if (message == null || StringUtils.isEmpty(message.toString())) {
            Log.d(TAG, "Empty Notification: " + npi);
            return;
        }
        // Ids of zero or below are handled like duplicates: nothing is shown, but with callServer
        // set markDelivered still runs, which also adds the id to the local list again.
        if (notificationId <= 0 || isDeliveredAlready(notificationId, applicationContext)) {
            Log.d(TAG, "Duplicate Notification: " + notificationId);
            if (callServer) {
                try {
                    NotifUtil.markDelivered(notificationId, map.get("notifiable_type") + "", responseJson, applicationContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

                // The build runs off the calling thread because getBitmapFromURL below performs a
                // blocking download.
                AsyncTask<Void, Void, Void> notificationTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        // Concatenation yields "null" for a missing big_image, which the big-image
                        // check below filters out.
                        String bigImageUrl = "" + map.get("big_image");

                        Log.d(TAG, "Notification ID: " + notificationId);

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(applicationContext)
                                        .setSmallIcon(NotifUtil.getNotificationIconRes())
                                        .setLargeIcon(NotifUtil.loadLauncherBitmap(applicationContext))
                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                        .setAutoCancel(true);

                        if(map.get("title") != null && !StringUtils.isEmpty(map.get("title").toString())){
                            mBuilder.setContentTitle(map.get("title").toString());
                        }
                        if(map.get("description") != null && !StringUtils.isEmpty(map.get("description").toString())) {
                            mBuilder.setContentText(map.get("description").toString());
                        }
                        mBuilder.setWhen(new Date().getTime());
                        // A non-empty extra_details from the server response replaces the
                        // description set just above as the collapsed text.
                        if (responseJson != null && !StringUtils.isEmpty(responseJson.optString("extra_details"))) {
                            mBuilder.setContentText(responseJson.optString("extra_details"));
                        }

                        Bitmap bigImage = null;
                        // Big images are fetched only from API 16 up. A failed download returns
                        // null, and the style then falls back to big text or none.
                        if (Build.VERSION.SDK_INT >= 16 && map.get("big_image") != null
                                && !StringUtils.isEmpty(bigImageUrl) && !bigImageUrl.equals("null")) {
                            bigImage = NotifUtil.getBitmapFromURL(bigImageUrl);
                        }

                        // optString gives "" for a missing key, and the checks below also reject
                        // "null" and "0", so only real text switches to BigTextStyle. A loaded big
                        // image always takes precedence.
                        String bigText = responseJson != null ? responseJson.optString("big_text") : null;
                        if (bigImage != null) {
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                            style.bigPicture(bigImage);
                            style.setBigContentTitle(String.valueOf(map.get("title")));
                            if (map.get("description") != null) {
                                style.setSummaryText(map.get("description").toString());
                            }
                            mBuilder.setStyle(style);
                        } else if (bigText != null && !bigText.equals("null") && !bigText.equals("") && !bigText.equals("0")) {
                            NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
                            bts.bigText(bigText);
                            bts.setBigContentTitle(String.valueOf(map.get("title")));
                            if (map.get("description") != null) {
                                bts.setSummaryText(map.get("description").toString());
                            }
                            mBuilder.setStyle(bts);
                        }

                        Intent intent = null;

                        // Without notifiable_type no content intent is set and tapping does
                        // nothing. With it, the app's launch intent gets the type as an extra
                        // category and every map entry as a string extra.
                        if (map.get("notifiable_type") != null) {
                            intent = applicationContext.getPackageManager()
                                    .getLaunchIntentForPackage(applicationContext.getPackageName());
                            if (intent != null) {
                                intent.addCategory(map.get("notifiable_type").toString());
                                intent.putExtra("notification_id", notificationId);
                                Bundle b = new Bundle();
                                // String.valueOf turns null values into "null" and nested maps or
                                // lists into their text form.
                                for (String key : map.keySet()) {
                                    b.putString(key, String.valueOf(map.get(key)));
                                }
                                intent.putExtras(b);
                                // This is put after putExtras so the lowercased type overrides the
                                // raw value copied from the map.
                                intent.putExtra("notifiable_type", (map.get("notifiable_type") + "").toLowerCase());
                            }
                        }


                        NotificationManager mNotificationManager =
                                (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

                        if (intent != null) { //In case of empty notifications.
                            // Using the notification id as the request code gives each
                            // notification its own PendingIntent. FLAG_UPDATE_CURRENT refreshes
                            // the extras if the same id is reused.
                            PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, notificationId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(contentIntent);
                        }
                        try {
                            // Delivery is recorded before notify, so a failure while posting still
                            // leaves the id marked delivered, and it will not be shown again.
                            markDelivered(notificationId, map.get("notifiable_type") + "", responseJson, applicationContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mNotificationManager.notify(notificationId, mBuilder.build());
                        return null;
                    }
                };
                AsyncTaskInstrumentation.execute(notificationTask, new Void[]{null, null, null});


    }

    /**
     * Both the small icon and the large icon come from the same launcher drawable.
     */
    static int getNotificationIconRes() {
         {
            return R.drawable.ic_launcher;
        }
    }

    /**
     * A null context also yields null, and setLargeIcon then receives null.
     */
    static Bitmap loadLauncherBitmap(Context applicationContext) {
        Bitmap bitmap = null;
        try {
            if (applicationContext != null)
                bitmap = BitmapFactoryInstrumentation.decodeResource(applicationContext.getResources(), R.drawable.ic_launcher);
        } catch (Exception ex) {
            // no launcher bitmap, null is returned
        }
        return bitmap;
    }

    /**
     * Saves the id locally, then posts it with device info to the store endpoint without a
     * callback. It records the current app version and time whether or not the post succeeds;
     * isDeviceHasValidGCMRegistrationId checks those two values. The method always returns true.
     */
    public static boolean storeGCMRegisterId(final String regId, Context context) {
        SharedPref.getInstance().setPref("NOTIFICATION_REG_ID", regId);
        SharedPref.getInstance().setPref("APP_UPDATED", false);

        Properties httpHeaders = new Properties();
        httpHeaders.setProperty("Content-Type", "application/json");

        HashMap params = new HashMap();
        HashMap mobile_app_user = DeviceInfoUtil.getDeviceInfo(null);
        mobile_app_user.put("notification_reg_id", regId);
        params.put("mobile_app_user", new JSONObject(mobile_app_user));
        HttpCon.getInstance().post(Uri.parse(URLs.STORE_NOTIF_ID), new JSONObject(params), null, null);

        SharedPref.getInstance().setPref("REGISTERED_APP_VERSION", DeviceInfoUtil.getAppVersion(context));
        SharedPref.getInstance().setPref("REGISTRATION_ID_LAST_STORED_TIME", System.currentTimeMillis());
        return true;
    }

    /**
     * Scans the comma-separated list for an exact integer match: for "12,15,20" the id 15 is
     * found. Entries that fail to parse are skipped instead of ending the scan.
     */
    public static boolean isDeliveredAlready(int notificationid, Context context) {
        String delivered = SharedPref.getInstance().getPrefString("DELIVERED_NOTIFICATIONS_LIST");
        boolean alreadyDelivered = false;

        if (delivered != null && delivered.trim().length() > 0) {
            String[] splittedIds = delivered.split(",");
            for (int i = 0; i < splittedIds.length; i++) {
                try {
                    int deliveredId = Integer.parseInt(splittedIds[i]);
                    if (notificationid == deliveredId) {
                        alreadyDelivered = true;
                        break;
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return alreadyDelivered;
    }

    /**
     * Works in three steps. It stores responseJson under the id in the p_n_l JSON preference,
     * appends the id to the delivered list, then posts to the server and removes the id from p_n_l
     * again. Failures in the local steps are caught and printed, so the server post still happens.
     */
    static void markDelivered(int notificationId, String notiftype, JSONObject responseJson, Context context) throws Exception {

        try {

            String delivered = SharedPref.getInstance().getPrefString("DELIVERED_NOTIFICATIONS_LIST");
            String pnlString = SharedPref.getInstance().getPrefString("p_n_l");
            // p_n_l is updated only if it already holds a string; this method never creates it.
            if (pnlString != null) {
                try {
                    JSONObject pnl = JSONObjectInstrumentation.init(pnlString);
                    pnl.put(String.valueOf(notificationId), responseJson);
                    SharedPref.getInstance().setPref("p_n_l", JSONObjectInstrumentation.toString(pnl));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String[] splitedArray = null;
            if (delivered != null && delivered.trim().length() > 0) {
                splitedArray = delivered.split(",");
            } else {
                splitedArray = new String[0];
            }

            // The copy into an ArrayList is needed because Arrays.asList returns a fixed-size list
            // that rejects add and remove.
            List<String> list = new ArrayList<String>(Arrays.asList(splitedArray));
            list.add(notificationId + "");

            // keep only the last 30 delivered ids
            int listSize = list.size();
            // Drops the oldest ids from the front: 30 stored ids plus the new one make 31, so one
            // removal leaves the newest 30. Duplicates are not collapsed, so an id marked twice
            // takes two slots.
            if (listSize > 30) {
                for (int i = 0; i < (listSize - 30); i++) {
                    list.remove(0);
                }
            }

            // Only the exact, case-sensitive type INTENT_CATEGORY_PAGE stores this id as
            // PROMO_NOTIFICATIONS_ID.
            if (notiftype != null &&  "INTENT_CATEGORY_PAGE".equals(notiftype)){
                Logger.d("INTENT_CATEGORY_PAGE"+notiftype);
                SharedPref.getInstance().setPref("PROMO_NOTIFICATIONS_ID",notificationId);
            }

            Log.d("SharedPref is","PROMO_NOTIFICATIONS_ID");
            SharedPref.getInstance().setPref("DELIVERED_NOTIFICATIONS_LIST", StringUtils.join(list, ","));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Properties httpHeaders;
        httpHeaders = new Properties();
        httpHeaders.setProperty("Content-Type", "application/json");
        // A null response is replaced with an empty object so the POST always has a JSON body.
        if (responseJson == null) {
            responseJson = new JSONObject();
        }

        // No callback is passed, so the result of this request is never observed and the p_n_l
        // cleanup below does not depend on it.
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + "user_notifications/" + notificationId + "/mark_as_delivered.json"), responseJson, null, null);

        // The cleanup runs only when a context was passed.
        if (context != null) {
            String pnlString = SharedPref.getInstance().getPrefString("p_n_l");
            if (pnlString != null) {
                try {
                    JSONObject pnl = JSONObjectInstrumentation.init(pnlString);
                    pnl.remove(String.valueOf(notificationId));
                    SharedPref.getInstance().setPref("p_n_l", JSONObjectInstrumentation.toString(pnl));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Prefers the application logo and falls back to the application icon. A null logo or an API
     * level below 9 throws inside the try, and the catch then loads the icon; any other exception
     * on the logo path ends in the same fallback.
     */
    public static Bitmap getAppIcon(Context context) throws NullPointerException,PackageManager.NameNotFoundException
    {
        Bitmap icon = null;
        try
        {
            if (Build.VERSION.SDK_INT >= 9)
            {
                final Drawable drawable = context.getPackageManager().getApplicationLogo(context.getApplicationInfo());

                if (drawable == null)
                {
                    throw new Exception("Logo is null");
                }
                icon = drawableToBitmap(drawable);
            }
            else
            {
                throw new Exception("API level is < 9");
            }
        }
        catch (Exception e)
        {
            //Use icon
            final Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            icon = drawableToBitmap(drawable);
        }
        return icon;
    }

    /* METHOD TO CONVERT DRAWABLE TO BITMAP */
    public static Bitmap drawableToBitmap(Drawable drawable) throws NullPointerException, PackageManager.NameNotFoundException
    {
        Bitmap bitmap=null;
        // A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn onto a new
        // ARGB_8888 bitmap of its intrinsic size.
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1, and
        // createBitmap throws IllegalArgumentException for a width or height of zero or less.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        String fixedSrc = src.replace("///","/").replace("//","/").replace("http:/","http://").replace("https:/","https://");
        try {
            URL url = new URL(fixedSrc);
            // A malformed URL, an unreachable host or an error status raises IOException and
            // yields null. decodeStream also returns null when the data is not an image, and the
            // finally block disconnects in every case.
            connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactoryInstrumentation.decodeStream(input);
        }catch (IOException e) {
            Logger.d("Couldn't download the notification icon. URL was: " + fixedSrc);
            return null;
        }
        finally {
            if(connection != null)
            {
                try
                {
                    connection.disconnect();
                }
                catch(Throwable t)
                {
                    Logger.d("Couldn't close connection!");
                }
            }
        }
    }
}
