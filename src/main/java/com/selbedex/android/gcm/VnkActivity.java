package com.selbedex.android.gcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Opened from a notification tapped on the lock screen: it asks for the screen to be unlocked and
 * then opens the notification's target (OpenTargetTask), and closes itself.
 */
public class VnkActivity extends Activity {

    /** Time for the keyguard to go away before the target is opened. */
    private static final long UNLOCK_DELAY_MS = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        new Handler().postDelayed(new OpenTargetTask(this, getIntent()), UNLOCK_DELAY_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Opens the notification's target: the deeplink if an activity resolves it, otherwise the launcher
     * entry for packageName.
     */
    @EvdezoInclude
    static class OpenTargetTask implements Runnable {
        final VnkActivity activity;
        final Intent sourceIntent;

        OpenTargetTask(VnkActivity activity, Intent sourceIntent) {
            this.activity = activity;
            this.sourceIntent = sourceIntent;
        }

        @Override
        public void run() {
            Patch patch = EvdezoCrashReporter.getPatch(OpenTargetTask.class, "run", null);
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
                if ((intent.getData() == null) || (intent.resolveActivity(this.activity.getPackageManager()) == null))
                    intent = this.activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(this.sourceIntent.getStringExtra("packageName"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
