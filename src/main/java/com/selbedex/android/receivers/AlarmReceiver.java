/*
 * Starts PullNotificationService with an explicit intent that carries no extras, for every
 * broadcast it receives, whatever the action. If EvdezoCrashReporter holds a patch for
 * onReceive(Context, Intent), the patch runs instead and the service is not started.
 */
package com.selbedex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selbedex.android.service.PullNotificationService;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class AlarmReceiver extends BroadcastReceiver {

    private static final String alarmTag = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lookup matches class, method name and parameter types. A non-null patch receives
        // this receiver and both arguments, and the return skips the body below.
        Patch patch = EvdezoCrashReporter
                .getPatch(AlarmReceiver.class, "onReceive", Context.class, Intent.class);
        if (null != patch) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(AlarmReceiver.this).setArguments(new Object[]{context, intent})
                    .toPatchJoinPoint());
            return;
        }
        Log.d(alarmTag, "AlarmReceiver inReceive");
        Intent pullNotificationIntent = new Intent(context, PullNotificationService.class);
        context.startService(pullNotificationIntent);
    }
}
