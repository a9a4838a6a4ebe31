/*
 * Runs the periodic task that AlarmUtil schedules: when the tag matches, it starts
 * PullNotificationService. It returns the same result code for every tag, whether or not anything
 * was started.
 */
package especial.core.notification;

import android.content.Intent;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import especial.core.util.Logger;

public class PullNotifGCMService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {

        if(taskParams.getTag().equals("Gcm Task listen to Notif")){

            Logger.d("JOBSERVICE","Running task ");
            Intent intent = new Intent(getApplicationContext(), PullNotificationService.class);
            getApplicationContext().startService(intent);

        }
        return 0;
    }
}
