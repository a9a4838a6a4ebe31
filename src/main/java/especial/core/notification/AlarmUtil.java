/*
 * Schedules and cancels a recurring background task through GcmNetworkManager that runs
 * PullNotifGCMService, which in turn starts the notification pull. Both methods use the same tag
 * string and service class, which is how cancelAlarm finds the task that startAlarm scheduled.
 */
package especial.core.notification;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;

import especial.core.util.Logger;

public class AlarmUtil {

    public static void startAlarm(Context context){
        Logger.d("Alarm","Starting alarm using GCMTaskService");

        // The period is in seconds, so 6 * 3600 = 21600 means about every six hours.
        // setUpdateCurrent replaces an existing task with the same tag instead of adding a second
        // one.
        PeriodicTask task = new PeriodicTask.Builder()
                .setService(PullNotifGCMService.class)
                .setPeriod(6 * 3600)
                .setTag("Gcm Task listen to Notif")
                .setPersisted(true)
                .setRequiredNetwork(2)
                .setRequiresCharging(false)
                .setUpdateCurrent(true)
                .build();

        GcmNetworkManager.getInstance(context).schedule(task);

    }

    public static void cancelAlarm(Context context){
        Logger.d("Alarm","cancelling the alarm");
        GcmNetworkManager.getInstance(context).cancelTask("Gcm Task listen to Notif", PullNotifGCMService.class);
    }
}
