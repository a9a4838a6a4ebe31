/*
 * Handles incoming push intents. It first builds Init if AppConfig is not initialized. If the
 * intent carries a non-empty registration_id, that token is sent to the server on a background
 * AsyncTask, and the app alarm is then started; failures in this step are logged, not thrown. A
 * stylist chat invite opens the chat screen directly while the app is in front. Anything else is
 * queued on FCMNotificationIntentService through SimpleJobIntentService with result code
 * RESULT_OK.
 */
package com.selbedex.android.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.selbedex.android.Init;
import com.selbedex.android.StylistChatActivity;
import com.selbedex.android.model.User;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.receivers.SimpleJobIntentService;
import com.selbedex.android.util.AlarmUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.Constants;
import com.selbedex.android.util.StringUtils;

import java.util.List;

public class FCMBroadcastReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = "GCMBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "onReceive");
		if (!AppConfig.getInstance().isInitialized()) {
			new Init(context, null);
		}

		try {
			String token = intent.getExtras().getString("registration_id");
			// Null and empty tokens are both skipped, so no server update is made for an intent
			// without a registration id.
			if(token != null && !token.equals("")){
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Sends the registration id read above to the server.
						User.updateRegistrationId(token);
						return null;
					}
				}.execute();
			}
			// Runs for every intent that gets this far, whether or not it carried a token.
			AlarmUtil.startAlarm(context);
		} catch (Exception e){
			GoogleAPIUtil.getInstance().logCaughtException(e);
		}
		// The intent is queued when there are no extras, no extra_details, or the invite was not
		// opened directly; the result code is set only on this path.
		if(intent.getExtras() == null || StringUtils.isEmpty(intent.getExtras().getString("extra_details")) || !processStylistChatInvite(context, intent)) {
			// Schedule the intent on a service
			SimpleJobIntentService.enqueueWork(context, intent.setComponent(new ComponentName(context.getPackageName(), FCMNotificationIntentService.class.getName())), 100);
			// Set result code to Activity.RESULT_OK to tell that we have handled the message successfully.
			setResultCode(Activity.RESULT_OK);
		}
	}

	/**
	 * Returns true only when the top task belongs to another package; an empty task list counts as
	 * foreground and gives false.
	 */
	private boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private boolean processStylistChatInvite(Context context, Intent intent) {
		try {
			String extraDetails = intent.getExtras().getString("extra_details");
			if (extraDetails != null && extraDetails.contains("stylist")) {
				// This is a stylist invite; open the chat if the app is in the foreground
				if(!isApplicationBroughtToBackground(context)) {
					Intent invite = new Intent(context, StylistChatActivity.class);
					// Removes every "stylist" substring, so "stylist42" yields the id "42".
					invite.putExtra("stylistId", extraDetails.replace("stylist", ""));
					// NEW_TASK is required because the activity is started from a receiver
					// context, not from an activity.
					invite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(invite);
					return true;
				}
				// In the background no chat opens, so false lets the invite be queued.
			}
		} catch (Exception e){
			GoogleAPIUtil.getInstance().logCaughtException(e);
		}
		// Reached for non-invites, background invites and any exception, all of which leave the
		// intent to the service.
		return false;
	}
}
