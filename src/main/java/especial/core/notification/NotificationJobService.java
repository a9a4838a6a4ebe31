/*
 * JobScheduler entry point that only starts PullNotificationService. Returning false from
 * onStartJob tells the system the job has already finished, and false from onStopJob asks for no
 * reschedule.
 */
package especial.core.notification;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import especial.core.util.Logger;

@SuppressLint("NewApi")
public class NotificationJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.d("JOBSERVICE","Notif JOB started");
        Intent intent = new Intent(getApplicationContext(), PullNotificationService.class);
        getApplicationContext().startService(intent);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
