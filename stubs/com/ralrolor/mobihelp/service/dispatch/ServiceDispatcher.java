// Stand-in for the help-desk SDK's ServiceDispatcher (com.ralrolor.mobihelp.service.dispatch): runs
// its tasks one after another off the main thread.
package com.ralrolor.mobihelp.service.dispatch;

import android.content.Context;
import android.util.Log;

import com.ralrolor.mobihelp.service.task.ServiceTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ServiceDispatcher {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "mobihelp-dispatcher");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ServiceDispatcher() {
    }

    public static void dispatch(Context context, final ServiceTask task) {
        final Context applicationContext = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute(applicationContext);
                } catch (RuntimeException e) {
                    Log.e("MOBIHELP", "Task " + task.getClass().getSimpleName() + " failed", e);
                }
            }
        });
    }
}
