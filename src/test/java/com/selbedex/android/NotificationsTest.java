package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selbedex.android.fragment.FeedView;
import com.selbedex.android.gcm.FCMNotificationIntentService;
import com.selbedex.android.gcm.MyFirebaseInstanceIDService;
import com.selbedex.android.gcm.MyFirebaseMessagingService;
import com.selbedex.server.ShopServer;

import especial.core.notification.EspecialFirebaseInstanceIDService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** The notification list, a push that opens its screen, the push token and pulled notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {

    @Test
    public void theListShowsTheServersNotificationsAndATappedPushOpensItsFeed() throws Exception {
        AppDriver app = new AppDriver();
        freshProcess();
        ShopServer shop = ShopServer.start();
        shop.notifyUser(AppDriver.SEEDED_EMAIL, "Tops restocked", "Fresh tops are in", "/women/tops");
        HomeActivity home = (HomeActivity) app.startSignedIn();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.my_notifications));
        app.settle(2500);
        app.snap("notifications-list");
        assertTrue(texts(home.getWindow().getDecorView()).contains("Tops restocked"));
        // A tap on the row (where its title is) opens the notification's feed.
        ((View) OrdersTest.withText(home.getWindow().getDecorView(), R.id.notification_title, "Tops restocked").getParent()).performClick();
        app.settle(2500);
        assertTrue(FeedTest.titles((FeedView) home.getSupportFragmentManager().findFragmentByTag("/women/tops.json")).contains("White Lace Top"));

        // A push message arrives as Firebase delivers it to the app's messaging service.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "shop").putExtra("contentTitle", "Kurtas are back")
                .putExtra("contentText", "New prints in stock").putExtra("notification_id", "7001")
                .putExtra("notifiable_type", "url").putExtra("notifiable_id", "7001").putExtra("url", "/women/kurtas");
        Robolectric.buildService(FCMNotificationIntentService.class, push).create().startCommand(0, 1);
        app.settle(1000);
        Notification shown = shadowOf(notificationManager()).getNotification(7001);
        assertNotNull(shown);
        assertEquals("Kurtas are back", shadowOf(shown).getContentTitle().toString());

        // Tapping it opens the app at the notification's feed (what home asked to start before is done with).
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("/women/kurtas", tap.getStringExtra("url"));
        app.open(SplashScreen.class, tap);
        app.settle(500);
        Activity next = app.startBehindCheck();
        app.settle(3000);
        app.snap("notification-opened");
        assertTrue(next instanceof HomeActivity);
        assertTrue(texts(next.getWindow().getDecorView()).contains("Indigo Cotton Kurta"));
    }

    @Test
    public void theTokenGoesToTheServerAndAnAlarmPullsNewNotifications() throws Exception {
        AppDriver app = new AppDriver();
        freshProcess();
        ShopServer shop = ShopServer.start();
        app.startSignedIn();

        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        app.settle(1500);
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                shop.inspect(AppDriver.SEEDED_EMAIL).getString("push_token"));
        // The core's token service stores the token once the server has taken it for the signed-in user.
        Robolectric.buildService(EspecialFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        app.settle(1500);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), especial.core.util.SharedPref.getInstance().getPref("NOTIFICATION_REG_ID"));

        // The app's hourly alarm and the core's pull task both fetch what was not delivered yet.
        pullOnAlarm(app, shop, com.selbedex.android.receivers.AlarmReceiver.class,
                com.selbedex.android.service.PullNotificationService.class, "Your lovelist item is on sale");
        pullOnAlarm(app, shop, especial.core.notification.AlarmReceiver.class,
                especial.core.notification.PullNotificationService.class, "Sarees under Rs. 2500");
    }

    private static void pullOnAlarm(AppDriver app, ShopServer shop, Class<?> receiver, Class<? extends android.app.Service> service,
                                    String title) throws Exception {
        shop.notifyUser(AppDriver.SEEDED_EMAIL, title, "Limited time", "/women/sarees");
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, receiver));
        app.settle(300);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);

        Notification pulled = null;
        for (int i = 0; i < 50 && pulled == null; i++) {
            app.settle(100);
            for (Notification n : shadowOf(notificationManager()).getAllNotifications())
                if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) pulled = n;
        }
        assertNotNull(pulled);
        app.settle(1000);
        JSONObject first = shop.inspect(AppDriver.SEEDED_EMAIL).getJSONArray("notifications").getJSONObject(0);
        assertEquals(title, first.getString("title"));
        assertTrue(first.getBoolean("delivered"));
    }

    @Test
    public void aPushIsShownOnceAndOnlyWithATitle() {
        AppDriver app = new AppDriver();
        freshProcess();
        app.startSignedIn();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "shop")
                .putExtra("contentTitle", "Flash sale").putExtra("contentText", "Two hours only")
                .putExtra("notification_id", "7101").putExtra("notifiable_type", "url").putExtra("url", "/big-sale");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        for (int i = 0; i < 50 && shadowOf(notificationManager()).getNotification(7101) == null; i++) app.settle(100);
        Notification flash = shadowOf(notificationManager()).getNotification(7101);
        assertEquals("Flash sale", String.valueOf(shadowOf(flash).getContentTitle()));
        assertEquals("Two hours only", String.valueOf(shadowOf(flash).getContentText()));
        assertEquals(SplashScreen.class.getName(), shadowOf(flash.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("/big-sale", shadowOf(flash.contentIntent).getSavedIntent().getStringExtra("url"));

        // The same notification pushed again is not shown a second time; one without a title is not shown at all.
        app.settle(500);
        notificationManager().cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(push)
                .putExtra("contentTitle", " ").putExtra("notification_id", "7102")).create().startCommand(0, 1);
        app.settle(1500);
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    /**
     * Each app start on a device is a new process; Robolectric keeps the app's static stores between
     * tests, so the core's preference store is bound to this test's application again.
     */
    static void freshProcess() {
        especial.core.util.SharedPref.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
