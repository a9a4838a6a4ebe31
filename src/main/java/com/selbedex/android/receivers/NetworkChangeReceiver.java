/*
 * On each broadcast it receives, whatever the action, starts PullNotificationService and then
 * calls AlarmUtil.startAlarm, so one event both triggers a pull now and sets the alarm. A patch
 * registered for onReceive replaces both steps.
 */
package com.selbedex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selbedex.android.service.PullNotificationService;
import com.selbedex.android.util.AlarmUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A non-null patch gets this receiver and both arguments, and the return skips both the
        // service start and the alarm.
        Patch patch = EvdezoCrashReporter
                .getPatch(NetworkChangeReceiver.class, "onReceive", Context.class, Intent.class);
        if (null != patch) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(NetworkChangeReceiver.this).setArguments(new Object[]{context, intent})
                    .toPatchJoinPoint());
            return;
        }
        Log.d("NetworkChangeReceiver", "Changed");
        Intent pullNotificationIntent = new Intent(context, PullNotificationService.class);
        context.startService(pullNotificationIntent);
        AlarmUtil.startAlarm(context);
    }
}
