package com.selbedex.android;

import com.selbedex.android.monit.TrackedActivity;

/**
 * Base class for the app's activities.
 */
public abstract class SelbedexActivity extends TrackedActivity {
}
