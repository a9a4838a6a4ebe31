package com.selbedex.android.gcm;

import android.content.Intent;
import android.net.Uri;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Opens the notification's target: the deeplink if an activity resolves it, otherwise the launcher
 * entry for packageName.
 */
@EvdezoInclude
class VnkActivity$1 implements Runnable {
    final VnkActivity this$0;
    final Intent sourceIntent;

    VnkActivity$1(VnkActivity activity, Intent sourceIntent) {
        this.this$0 = activity;
        this.sourceIntent = sourceIntent;
    }

    @Override
    public void run() {
        Patch patch = EvdezoCrashReporter.getPatch(VnkActivity$1.class, "run", null);
    	if(patch != null) {
    		patch.apply(
    			new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(
    				patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(
    						new Object[]{}).toPatchJoinPoint());
    		return;
    	}

        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            if (this.sourceIntent.hasExtra("deeplink"))
                intent.setData(Uri.parse(this.sourceIntent.getStringExtra("deeplink")));
            // Falls back when there is no deeplink or when no installed activity handles it.
            if ((intent.getData() == null) || (intent.resolveActivity(this.this$0.getPackageManager()) == null))
                intent = this.this$0.getApplicationContext().getPackageManager().getLaunchIntentForPackage(this.sourceIntent.getStringExtra("packageName"));
            intent.addFlags(335544320);
            this.this$0.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
