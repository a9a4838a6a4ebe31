// Stand-in for the GCM Network Manager: keeps the scheduled tasks by service and tag. Nothing
// here runs them on a timer; starting the task's GcmTaskService with the task's tag runs it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GcmNetworkManager {

    private static GcmNetworkManager instance;
    private final Map<String, PeriodicTask> tasks = new LinkedHashMap<String, PeriodicTask>();

    private GcmNetworkManager() {
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
        }
        return instance;
    }

    public synchronized void schedule(PeriodicTask task) {
        String key = task.getServiceName() + "/" + task.getTag();
        if (task.isUpdateCurrent() || !tasks.containsKey(key)) {
            tasks.put(key, task);
        }
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        tasks.remove(service.getName() + "/" + tag);
    }
}
