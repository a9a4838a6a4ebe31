package com.selbedex.android.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

/**
 * Opened from a notification tapped on the lock screen: it asks for the screen to be unlocked and
 * then opens the notification's target (VnkActivity$1, so this class declares no anonymous
 * classes), and closes itself.
 */
public class VnkActivity extends Activity {

    /** Time for the keyguard to go away before the target is opened. */
    private static final long UNLOCK_DELAY_MS = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        new Handler().postDelayed(new VnkActivity$1(this, getIntent()), UNLOCK_DELAY_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
