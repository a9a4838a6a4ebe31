package com.selbedex.android.monit;

import android.support.v7.app.AppCompatActivity;

import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.selbedex.android.util.SelbedexAnalyticsUtil;

/**
 * Activity with built in analytics: tells the app state monitor when it starts and stops, and
 * counts each resume as a screen view under getScreenName.
 */
public abstract class TrackedActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SelbedexAnalyticsUtil.getInstance().trackScreenView(getScreenName());
    }

    @Override
    protected void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
    }

    /**
     * By default the runtime subclass's simple name, as in TrackedFragment.
     */
    public String getScreenName() {
        return getClass().getSimpleName();
    }
}
