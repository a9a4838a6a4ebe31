/*
 * Handles intents fired from notification actions on a background worker thread. A click opens the
 * app or a deep link, reports the notification as read and cancels it. The next/prev-frame actions
 * recompute a frame position in the extras and hand them back to the pull or Firebase handler to
 * rebuild the notification. The options JSON picks the handler: "pull" in its "t" field (ignoring
 * case) selects the pull handler, and anything else selects the Firebase one.
 */
package com.selbedex.android.gcm;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.service.PullNotificationService;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import org.json.JSONObject;

@EvdezoInclude
public class VnkIntentService extends IntentService {
	public VnkIntentService() {
		super("VnkIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// When the crash reporter has a patch registered for this method, the patch gets this
		// service and the intent, and the code below does not run.
		Patch patch = EvdezoCrashReporter.getPatch(VnkIntentService.class, "onHandleIntent", Intent.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{intent})
					.toPatchJoinPoint());
			return;
		}
		final Intent fintent = intent;
		String action = intent.getAction();
		// The id falls back to 1 when notification_id is missing, empty or not an integer; for
		// example, "12a" gives 1 and "12" gives 12.
		int notifId = 1;
		Bundle extras = intent.getExtras();
		String notification_id = extras.getString("notification_id");
		if (!TextUtils.isEmpty(notification_id)) {
			try {
				notifId = Integer.parseInt(notification_id);
			} catch (NumberFormatException e) {
				notifId = 1;
			}
		}

		try {

			// Options are parsed before the action is checked, so a missing or malformed options
			// string, or a missing "t" field, throws into the catch below and no action runs.
			String notifOptions = extras.getString("options");
			JSONObject options = JSONObjectInstrumentation.init(notifOptions);
			String notifType = options.getString("t");
			if (action.compareTo("notification_clicked") == 0) {
               handleNotificationClicked(fintent);

				JSONObject headParams = new JSONObject();
				
				// Posts an empty JSON body to a path built from notifId; for example, id 12 posts
				// to /push_notifications/12/notification_read.
				HttpClientHelper.getInstance().postRequest(
						"/push_notifications/" + notifId + "/notification_read",
						headParams, null, "notifanalytics");

				if (notifType.equalsIgnoreCase("pull")) {
					PullNotificationService.cancelNotif(extras);
				} else {
					MyFirebaseMessagingService.cancelNotif(extras);
				}

			} else if (action
					.compareTo("notification_deleted") == 0) {
				handleNotificationDeleted(fintent);
			} else if (action
					.compareToIgnoreCase("next_frame") == 0) {
				// Steps forward with no wrap-around. For example, currentframe 3, frames "2" and
				// current_frame_position 0 give position 5 and frame_position 1.
				int currentFrame = extras.getInt("currentframe");
				int currentFrame_position = extras.getInt("current_frame_position");
				int increase = Integer.parseInt(extras.getString("frames"));
				currentFrame_position++;

				extras.putInt("frame_position", currentFrame_position);
				currentFrame += increase;
				
				extras.putInt("position", currentFrame);
				extras.putString("vnk_push_type", "df");
				extras.putBoolean("action_incomplete", true);
				if (notifType.equalsIgnoreCase("pull")) {
					PullNotificationService.handleNotificationReceived(extras);
				} else {
					MyFirebaseMessagingService.handleNotificationReceived(extras);
				}
			} else if (action
					.compareToIgnoreCase("prev_frame") == 0) {
				int currentFrame = extras.getInt("currentframe");
				int currentFrame_position = extras.getInt("current_frame_position");
				int dif = Integer.parseInt(extras.getString("prev_frame"));
				
				// Steps back with a single wrap. A frame position below 0 adds "length", so 0 with
				// length 4 becomes 3. Likewise currentframe minus "prev_frame" adds "total" when
				// negative, so 1 minus 2 with total 10 gives 9.
				currentFrame_position--;
				if (currentFrame_position < 0)
				{
					int everyThing_size = extras.getInt("length");
					currentFrame_position += everyThing_size;
				}
				extras.putInt("frame_position", currentFrame_position);
				currentFrame -= dif;
				if (currentFrame < 0) {
					int total = extras.getInt("total");
					currentFrame = currentFrame + total;
				}
				extras.putInt("position", currentFrame);
				extras.putString("vnk_push_type", "df");
				extras.putBoolean("action_incomplete", true);
				if (notifType.equalsIgnoreCase("pull")) {
					PullNotificationService.handleNotificationReceived(extras);
				} else {
					MyFirebaseMessagingService.handleNotificationReceived(extras);
				}
			}
		} catch (Throwable e) {
			// Any failure, such as a missing extra or an unparsable number, is only printed and
			// the intent is otherwise ignored.
			e.printStackTrace();
		}
	}

	/**
	 * On a locked screen, opens VnkActivity with all the notification's extras. Otherwise it tries
	 * the deeplink URI, falls back to the launch intent of the packageName extra, and returns
	 * silently if neither exists.
	 */
	public void handleNotificationClicked(Intent intent) {
		Patch patch = EvdezoCrashReporter.getPatch(VnkIntentService.class, "handleNotificationClicked", Intent.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{intent})
					.toPatchJoinPoint());
			return;
		}
		Intent lintent;
		KeyguardManager myKM = (KeyguardManager) getApplicationContext()
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode()) {
			lintent = new Intent(getApplicationContext(), VnkActivity.class);
			lintent.putExtras(intent.getExtras());
			// NEW_TASK is required because the activity is started from a service context rather
			// than from an activity.
			lintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		} else {
			lintent = new Intent(Intent.ACTION_VIEW);
			if (intent.hasExtra("deeplink") && !TextUtils.isEmpty(intent.getStringExtra("deeplink"))) {
				lintent.setData(Uri.parse(intent.getStringExtra("deeplink")));
			}
			// resolveActivity returns null when no installed activity handles the URI, so an
			// unhandled deeplink falls back to launching the app instead of failing in
			// startActivity.
			if (lintent.getData() == null || lintent.resolveActivity(getPackageManager()) == null){
				lintent = getApplicationContext().getPackageManager()
						.getLaunchIntentForPackage(
								intent.getStringExtra("packageName"));
				if (lintent == null) {
					return;
				}
			}
      lintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TOP);			
		}
		getApplicationContext().startActivity(lintent);
	}

	/**
	 * Only runs a registered patch; without one, dismissing a notification has no effect.
	 */
	public void handleNotificationDeleted(Intent intent) {
		Patch patch = EvdezoCrashReporter.getPatch(VnkIntentService.class, "handleNotificationDeleted", Intent.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{intent})
					.toPatchJoinPoint());
		}
	}
}
