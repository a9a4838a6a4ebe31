/*
 * Broadcast receiver that, on any broadcast delivered to it, logs the event and starts
 * PullNotificationService, which fetches pending notifications from the server and shows them.
 */
package especial.core.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import especial.core.util.Logger;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String tag = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(tag,"AlarmReceiver inReceive");
        Intent pullNotificationService =  new Intent(context, PullNotificationService.class);
        context.startService(pullNotificationService);
    }
}
