package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selbedex.android.receivers.InstallReferrerService;
import com.selbedex.android.receivers.ReferrerReceiver;
import com.selbedex.android.service.PullNotificationService;
import com.selbedex.android.util.SharedPref;
import com.selbedex.server.ShopServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** The install referrer is stored and the install sent; network change and app update start the pull and its alarm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiversTest {

    @Test
    public void theInstallReferrerIsStoredAndTheInstallRecordedOnTheServer() throws Exception {
        AppDriver app = new AppDriver();
        NotificationsTest.freshProcess();
        ShopServer shop = ShopServer.start();
        int before = installs(shop.events());
        Application context = RuntimeEnvironment.getApplication();
        String referrer = "utm_source=google&utm_medium=cpc&utm_campaign=summer-kurtas";
        // Play delivers the referrer to the receiver named in the manifest.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        app.settle(300);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(InstallReferrerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(InstallReferrerService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 50 && installs(shop.events()) == before; i++) app.settle(100);
        assertEquals(referrer, SharedPref.getInstance().getPrefString("referrer"));
        assertEquals(before + 1, installs(shop.events()));

        // The install is recorded once: a later referrer is stored but not sent again.
        Intent later = new Intent(context, InstallReferrerService.class).putExtra("referrer", "utm_source=mail");
        Robolectric.buildService(InstallReferrerService.class, later).create().startCommand(0, 2);
        for (int i = 0; i < 20 && !"utm_source=mail".equals(SharedPref.getInstance().getPrefString("referrer")); i++) app.settle(100);
        app.settle(1000);
        assertEquals("utm_source=mail", SharedPref.getInstance().getPrefString("referrer"));
        assertEquals(before + 1, installs(shop.events()));

        // The second referrer receiver has no body of its own: without a patch it refuses the broadcast,
        // so the manifest does not declare it.
        try {
            new ReferrerReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void networkChangeAndAppUpdateStartThePullAndScheduleItsAlarm() throws Exception {
        AppDriver app = new AppDriver();
        NotificationsTest.freshProcess();
        Application context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        app.settle(2000);
        assertTrue(ShopServer.start().events().toString().contains("track_app_update"));
        assertTrue(SharedPref.getInstance().getPrefBool("app_updated"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().interval);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle(300);
        assertEquals(PullNotificationService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        // The alarm is already set: a network change does not add a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();

        // When the alarm goes off, its receiver starts the pull.
        alarm.operation.send();
        app.settle(300);
        Intent pull = null;
        for (Intent i = shadowOf(context).getNextStartedService(); i != null; i = shadowOf(context).getNextStartedService()) pull = i;
        assertEquals(PullNotificationService.class.getName(), pull.getComponent().getClassName());
    }

    private static int installs(JSONArray events) throws Exception {
        int n = 0;
        for (int i = 0; i < events.length(); i++)
            if (events.getJSONObject(i).getString("path").contains("referral/record_app_install")) n++;
        return n;
    }
}
