/*
 * Schedules and cancels an inexact hourly wakeup alarm that broadcasts to AlarmReceiver, first
 * firing about ten minutes after scheduling. startAlarm looks up an existing matching
 * PendingIntent with FLAG_NO_CREATE so a repeat call doesn't reschedule, and cancelAlarm removes
 * both the alarm and that PendingIntent.
 */
package com.selbedex.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.selbedex.android.receivers.AlarmReceiver;

public class AlarmUtil {

    public static void startAlarm(Context context) {
        try {
            // Request code 0 and the AlarmReceiver intent must match those in cancelAlarm, or this
            // check and the cancel would not find the same PendingIntent.
            boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                    new Intent(context, AlarmReceiver.class),
                    PendingIntent.FLAG_NO_CREATE) != null);

            if (alarmUp)
            {
                Log.d("Alarm", "Alarm is already active");
            }
            else{
                Log.d("Alarm", "Alarm is not active");
                Intent intent = new Intent(context,AlarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Log.d("Alarm", "PendingIntent : " + pendingIntent);

                // 600000 ms from now. With ELAPSED_REALTIME_WAKEUP the trigger is a time since boot,
                // so the delay is added to the current elapsed realtime.
                long firstAlarm = SystemClock.elapsedRealtime() + 10 * 60 * 1000;
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstAlarm, AlarmManager.INTERVAL_HOUR, pendingIntent);
            }
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the alarm was set.
            Log.e("caught exception", ""+e);
        }
    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent itself matters: otherwise FLAG_NO_CREATE would still find
        // it and startAlarm would skip scheduling.
        sender.cancel();
    }
}
