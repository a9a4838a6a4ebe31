/*
 * Each start command carries the whole carousel state in its extras: the product list, the
 * position, the total and the three texts. The handler builds a notification for the product pair
 * at pos, downloads both product images, and only in the download callback attaches the expanded
 * view and posts it under notification_id. The left and right arrows hold PendingIntents that
 * start this same service with pos moved by two. Paging therefore keeps no state in fields; every
 * page is rebuilt from the intent alone.
 */
package com.selbedex.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.selbedex.android.R;

import java.util.ArrayList;
import java.util.HashMap;

// Foreground service that renders the scrollable multi-product notification;
// repeated startService calls reuse the running instance.
public class NotificationUtilityService extends Service {
  /**
   * titles and icons are set only in onCreate, for the foreground placeholder notification.
   */
  public String titles;
  public int icons;

  @Override
  public void onCreate() {
    super.onCreate();
    Intent notificationIntent = new Intent(this, NotificationPublisher.class);
    // Request code 1337 keeps this apart from scheduleNotification's code 0 for the same receiver.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1337, notificationIntent, 0);

    icons = R.mipmap.app_icon_vnk;
    titles = "Selbedex";

    Notification notification = new NotificationCompat.Builder(this)
      .setSmallIcon(icons)
      .setContentTitle(titles)
      .setContentIntent(pendingIntent).build();
    // Shares the notification ID space with the carousel, so a carousel posted with
    // notification_id 1337 would replace this placeholder.
    startForeground(1337, notification);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is driven only through start intents.
    return null;
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    // Because START_STICKY is returned below, the system may restart the service with a null
    // intent. Such calls, and any without notification_id, render nothing.
    if(intent == null || !intent.hasExtra("notification_id")) {
      return START_REDELIVER_INTENT;
    }

    int notificationId = intent.getIntExtra("notification_id", 0);
    // Each map in dataList describes one product with productUrl, productName, productFp,
    // productMrp, productCoupon and productImage. Every one of these is dereferenced with
    // toString, so a missing key throws.
    final ArrayList<HashMap<String, String>> dataList = (ArrayList<HashMap<String,String>>)intent.getSerializableExtra("dataList");
    // pos is the index of the left product, and paging moves it in steps of two.
    final int pos = intent.getIntExtra("pos", 0);
    int total = intent.getIntExtra("total", 0);

    String contentTitle = intent.getStringExtra("title");
    String messageText = intent.getStringExtra("messageText");
    String bigText = intent.getStringExtra("bigText");

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
    builder.setPriority(Notification.PRIORITY_MAX);
    builder.setSmallIcon(GCMUtil.getNotificationIcon());
    // getbigicon can return null, so the large icon is set only when decoding worked.
    if(GCMUtil.getbigicon(this) != null) {
      builder.setLargeIcon(GCMUtil.getbigicon(this));
    }

    // The collapsed layout shows the small icon as a picture plus the three texts, and it is
    // identical on every page.
    RemoteViews collapsedView02 = new RemoteViews(this.getPackageName(),
      R.layout.notification_normal_content);

    collapsedView02.setImageViewBitmap(R.id.notification_left_picture,
      BitmapFactory.decodeResource(getResources(), GCMUtil.getNotificationIcon()));
    collapsedView02.setTextViewText(R.id.tv_notification_title, contentTitle);
    collapsedView02.setTextViewText(R.id.tv_notification_message, messageText);
    collapsedView02.setTextViewText(R.id.tv_notification_big_text, bigText);
    builder.setContent(collapsedView02);

    String notifiable_type = builder.getExtras().getString("notifiable_type");
    if(notifiable_type == null) {
    }

  // Built here and then mutated directly, so the flags, LED and when values below, and later
  // bigContentView, apply to this instance rather than to the builder.
  Notification pushNotification = builder.build();
  pushNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
  // Blue LED blinking 300 ms on and 1000 ms off.
  pushNotification.ledARGB = 0xff0000ff;
  pushNotification.ledOnMS = 300;
  pushNotification.ledOffMS = 1000;
  // Timestamp is set 900000 ms, that is 15 minutes, ahead of now.
  pushNotification.when = System.currentTimeMillis() + 15*60*1000;
  pushNotification.flags |= Notification.FLAG_AUTO_CANCEL;
  builder.setWhen(0);

    int new_pos;
    Intent moveForwardIntent = new Intent(this, NotificationUtilityService.class);
    moveForwardIntent.putExtra("total", total);
    moveForwardIntent.putExtra("notification_id", notificationId);
    moveForwardIntent.putExtra("title", contentTitle);
    moveForwardIntent.putExtra("bigText", bigText);
    moveForwardIntent.putExtra("messageText", messageText);
    moveForwardIntent.putExtra("dataList", dataList);
    int index_right = 1;
    // Forward wraps to 2, not 0, because pos equal to total already shows items 0 and 1 through
    // the fallback below. For example, with total 6: 0 → 2 → 4 → 6 (items 0 and 1) → 2.
    new_pos = pos+(index_right*2);
    if(new_pos > total) {
      new_pos = 2;
    }
    moveForwardIntent.putExtra("pos", new_pos);
    // Request codes derived from notificationId keep the forward and back PendingIntents apart,
    // per notification. Otherwise they would match the same service intent, and FLAG_UPDATE_CURRENT
    // would overwrite one with another's extras.
    PendingIntent moveForwardPendingIntent = PendingIntent.getService(this, notificationId * 2, moveForwardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    Intent backIntent = new Intent(this, NotificationUtilityService.class);
    // Copies every extra from the forward intent, then replaces only pos.
    backIntent.putExtras(moveForwardIntent);
    // Back wraps to total-2 below zero, e.g. total 6: pos 2 → 0, then pos 0 → -2 → 4.
    new_pos = pos-(index_right*2);
    if(new_pos < 0) {
      new_pos = total-2;
    }
    backIntent.putExtra("pos", new_pos);
    PendingIntent backPendingIntent = PendingIntent.getService(this, notificationId * 2 + 1, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // When pos is not below total, the first pair is shown; otherwise index pos+1 must also exist
    // in dataList.
    HashMap<String, String> p1 = dataList.get(pos < total ? pos : 0);
    HashMap<String, String> p2 = dataList.get(pos < total ? pos+1 : 1);
    final Context context = this;
    // The notification is not posted until this callback runs. Key 0 fills the left product slot
    // and key 1 the right.
    new MultiImageDownloadTask(new MultiImageDownloadTask.ImageDownloadListener() {
      @Override
      public void onImageDownloaded(HashMap<Integer, Bitmap> bitmapHashMap) {
        // An empty map posts nothing, not even the collapsed view. If only one image is missing,
        // that slot keeps the layout's default image.
        if(bitmapHashMap.isEmpty()) {
          return;
        }
        Log.d("TAG", "multiImageDownloadTask completed:" + bitmapHashMap.size() + " :" + notificationId);
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_multiple_product_scroll_view);
        // setting images
        if(bitmapHashMap.get(0) != null) {
          expandedView.setImageViewBitmap(R.id.notification_product_left, bitmapHashMap.get(0));
        }
        if(bitmapHashMap.get(1) != null) {
          expandedView.setImageViewBitmap(R.id.notification_product_right, bitmapHashMap.get(1));
        }

        // Click extras shared by both products: notifiable_id repeats the notification ID and the
        // type is fixed to ProductCategory.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("notification_id", "" + notificationId);
        data.put("notifiable_id", "" + notificationId);
        data.put("notifiable_type", "ProductCategory");

        NotificationUtil.addPendingIntentForListener(context, data, expandedView, R.id.notification_product_left, notificationId, p1.get("productUrl").toString());
        NotificationUtil.addPendingIntentForListener(context, data, expandedView, R.id.notification_product_right, notificationId, p2.get("productUrl").toString());

        // setting texts
        expandedView.setTextViewText(R.id.tv_notification_title, contentTitle);
        expandedView.setTextViewText(R.id.tv_notification_message, messageText);
        expandedView.setTextViewText(R.id.tv_notification_big_text, bigText);
        expandedView.setTextViewText(R.id.product1_name, p1.get("productName").toString());
        expandedView.setTextViewText(R.id.product1_fp, p1.get("productFp").toString());
        expandedView.setTextViewText(R.id.product1_mrp, p1.get("productMrp").toString());
        expandedView.setTextViewText(R.id.product1_discount, p1.get("productCoupon").toString());
        expandedView.setTextViewText(R.id.product2_name, p2.get("productName").toString());
        expandedView.setTextViewText(R.id.product2_fp, p2.get("productFp").toString());
        expandedView.setTextViewText(R.id.product2_mrp, p2.get("productMrp").toString());
        expandedView.setTextViewText(R.id.product2_discount, p2.get("productCoupon").toString());

        // setting arrows clicks
        expandedView.setOnClickPendingIntent(R.id.notification_remote_right_arrow, moveForwardPendingIntent);
        expandedView.setOnClickPendingIntent(R.id.notification_remote_left_arrow, backPendingIntent);

        // The expanded view is attached to the already built notification, which is why the
        // notification was built before the download started.
        pushNotification.bigContentView = expandedView;

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancel followed by notify reposts under the same ID, so the new page takes the old one's
        // place.
        mNotifyMgr.cancel(notificationId);
        mNotifyMgr.notify(notificationId, pushNotification);
        }
    }).execute(new String[]{p1.get("productImage").toString(), p2.get("productImage").toString()});

    // START_STICKY asks the system to recreate the service after it is killed, with a null intent
    // that the guard at the top handles.
    return START_STICKY;
  }
}
