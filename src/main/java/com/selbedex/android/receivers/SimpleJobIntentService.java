package com.selbedex.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands work received by a broadcast receiver to the service named in the intent's component.
 */
public class SimpleJobIntentService {
    private static final String TAG = "SimpleJobIntentService";

    /**
     * jobId names the kind of work in the log.
     */
    public static void enqueueWork(Context context, Intent work, int jobId) {
        Log.d(TAG, "enqueueWork " + jobId + " " + work.getComponent());
        context.startService(work);
    }
}
