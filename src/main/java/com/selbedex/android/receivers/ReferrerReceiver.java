/*
 * Leaves onReceive entirely to a patch from EvdezoCrashReporter. When a patch is registered for
 * onReceive(Context, Intent), it is applied with this receiver and both arguments. When none is,
 * the method throws UnsupportedOperationException, which propagates out of the broadcast callback.
 */
package com.selbedex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Patch patch = EvdezoCrashReporter
                .getPatch(ReferrerReceiver.class, "onReceive", Context.class, Intent.class);
        if (patch == null) {
            throw new UnsupportedOperationException("Not yet implemented");
        }
        else {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ReferrerReceiver.this).setArguments(new Object[]{context, intent})
                    .toPatchJoinPoint());
        }
    }
}
