/*
 * Loads the user's notification settings from the server, shows each one as a row with a switch,
 * remembers what the user toggles and posts those choices back when the fragment pauses.
 * onCreateView creates an empty choice map, and onViewCreated starts the load with the fragment
 * itself as the callback. onSucess turns the "notifications_settings" array into rows for the
 * inner adapter. A row click flips its switch, writes the new value into notificationStates and
 * raises settingsChanged. onPause reads that flag and calls saveNotificationSettingState, which
 * wraps the map in a JSON body and sends it with its own callback.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method first asks EvdezoCrashReporter for a patch; when one is returned it runs instead of
 * the whole body below it, including any super call.
 */
@EvdezoInclude
public class NotificationSettingFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {
	/**
	 * Keyed by each setting's "question_name", with the switch value the user last picked as the
	 * value. Entries are added only by row clicks, so the saved body holds only the settings
	 * touched since this view was created. Flipping a row twice leaves its entry in place, holding
	 * the original value.
	 */
	HashMap<String, Boolean> notificationStates;
	/**
	 * Any row click sets this, and onPause reads and clears it, so a pause with no clicks since
	 * the last pause sends nothing.
	 */
	boolean settingsChanged = false;
    /**
     * The same name goes to analytics in onResume and is returned by getScreenName.
     */
    public static final String SCREEN_NAME = "Notification Settings Page";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "onCreateView",
                LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null)
            return (View) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());

		// getView reads this map, so it must exist before any row is built. It is replaced each
		// time the view is created, which drops choices tied to an earlier view.
		notificationStates = new HashMap<String, Boolean>();
		return inflater.inflate(R.layout.fragment_notification_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "onViewCreated",
                View.class, Bundle.class);
        if (patch != null)
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
        else {
            super.onViewCreated(view, savedInstanceState);
            // The progress indicator stays until onSucess, onError or onFailed hides it.
            showProgress("Loading notification settings");
            // No headers or body are sent, and the reply arrives at this fragment's onSucess,
            // onError or onFailed because the fragment passes itself as the callback.
            HttpClientHelper.getInstance().request(0, "user_notification_setting.json", null, null, this);
        }
    }

	@Override
	public void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "onStart", null);
        if (patch != null)
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint());
        else
            super.onStart();
    }

	@Override
	public void onPause() {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "onPause", null);
        if (patch != null)
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint());
        else {
            super.onPause();
            // The save runs here, and the flag is cleared as soon as the request is issued, not
            // when the reply arrives.
            if (settingsChanged) {
                saveNotificationSettingState();
                settingsChanged = false;
            }
        }
    }

	@Override
	public void onResume() {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "onResume", null);
        if (patch != null)
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint());
        else {
			super.onResume();
            // Recorded on every resume, so returning to this screen counts again.
            CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
		}
	}

	/**
	 * The class is inner and non-static so that rows can read and write the fragment's
	 * notificationStates and set its settingsChanged flag.
	 */
	@EvdezoInclude
	class NotificationItemAdapter extends ArrayAdapter<JSONObject> {

		/**
		 * getView inflates its own layout, so the resource id given here only reaches ArrayAdapter
		 * and is not used to build rows in this class.
		 */
		public NotificationItemAdapter(Context context, int textViewResourceId, JSONObject[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            Patch patch = EvdezoCrashReporter.getPatch(NotificationItemAdapter.class, "getView",
                    int.class, View.class, ViewGroup.class);
            if (patch != null)
                return (View) patch.apply(new PatchJoinPointBuilder()
                        .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                        .setArguments(new Object[]{position, convertView, parent}).toPatchJoinPoint());
			// Get the data item for this position
			JSONObject jsonObject = getItem(position);
			Log.d("Notifcation Length", jsonObject.length() + " ");
			// A fresh row is inflated on every call and the convertView passed in is ignored, so
			// each call also makes a new click listener.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_setting_item, parent, false);
			AQuery aq=new AQuery(convertView);
			aq.id(R.id.textView1).text(jsonObject.optString("question"));
			LinearLayout toggleBtnLayout = (LinearLayout) aq.id(R.id.toggleButtonLayout).getView();
			Switch tgl =  (Switch)aq.id(R.id.toggleButton).getView();
			// The tag carries the map key on the clickable layout, so the click handler can find
			// it from the clicked view alone.
			toggleBtnLayout.setTag(jsonObject.optString("question_name"));
			boolean check = jsonObject.optBoolean("state");
			Log.d("question1", jsonObject.optString("question_name"));
			// A value the user chose wins over the server's. For example, if the server sends
			// "state" true and the user switched the row off, the map holds false and the row
			// shows off when it is rebuilt. If "state" is missing, optBoolean falls back to false.
			tgl.setChecked(notificationStates.get(jsonObject.optString("question_name")) != null ? notificationStates.get(jsonObject.optString("question_name"))	: check);
			// The listener sits on the surrounding layout, and the switch is found inside it on
			// each click.
			toggleBtnLayout.setOnClickListener(new View.OnClickListener() {

                @Override
				public void onClick(View v) {
                    // The patch is looked up by the anonymous listener's own class, not by the
                    // adapter or the fragment.
                    Patch patch = EvdezoCrashReporter.getPatch(this.getClass(), "onClick", View.class);
                    if (patch != null)
                        patch.apply(new PatchJoinPointBuilder()
                                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    else {
					    Object key = v.getTag();
				    	// v is the layout that carries the tag, so the switch is found inside that
				    	// row and not elsewhere in the list.
				    	Switch tgl = (Switch) v.findViewById(R.id.toggleButton);
					    tgl.setChecked(!(tgl.isChecked()));
					    // The value is read back after the flip, so the map stores the switch's
					    // new state under the tag's question name.
					    notificationStates.put(key.toString(), tgl.isChecked());
					    settingsChanged = true;
				    }
				}
			});
			return convertView;
		}
	}

	/**
	 * The fragment's onError and onFailed only serve the load request, because the save passes its
	 * own callback. Both end in the same toast.
	 */
	@Override
	public void onError(Request request, String requestTag, String responseStr, int responseCode) {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "onError", Request.class,
                String.class, String.class, int.class);
        if (patch != null)
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, requestTag, responseStr, responseCode}).toPatchJoinPoint());
        else
            showLoadError();
    }

	@Override
	public void onFailed(Request request, int responseCode) {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "onFailed", Request.class,
                int.class);
        if (patch != null)
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, responseCode}).toPatchJoinPoint());
        else
            showLoadError();
    }

	/**
	 * Progress is hidden first so the indicator never outlives the failed load. The toast is shown
	 * only while an activity is attached and not finishing, and it uses the application context.
	 */
	private void showLoadError() {
		hideProgress();
		if (getActivity() != null && !getActivity().isFinishing())
			Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSucess(Request request, String responseObject, int responseCode, Properties responseHeaders) {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "onSucess", Request.class,
                String.class, int.class, Properties.class);
        if (patch != null)
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, responseObject, responseCode, responseHeaders}).toPatchJoinPoint());
        else {
			View view = getView();
			// A reply that arrives after the view is gone or the activity is leaving is dropped
			// before any parsing.
			if (view == null || getActivity() == null || (this.getActivity() != null && this.getActivity().isFinishing()))
				return;
			try {
				hideProgress();
				// The reply must be a JSON object with a "notifications_settings" array. Non-JSON
				// text or a missing key throws and ends in the catch below.
				JSONArray settings = new JSONObject(responseObject).getJSONArray("notifications_settings");
				JSONObject[] items = null;
				// With an empty array no adapter is set, so the list stays blank and no message is
				// shown.
				if (settings.length() > 0) {
					items = new JSONObject[settings.length()];
					for (int i = 0; i < settings.length(); i++)
						items[i] = settings.getJSONObject(i);
					ListView listView = (ListView) view.findViewById(R.id.notifications_setting_list);
					Context con = getActivity().getApplicationContext();
					NotificationItemAdapter notificationListCustomAdapter = new NotificationItemAdapter(con, R.id.notification_item_image, items);
					listView.setAdapter(notificationListCustomAdapter);
					// Scrolls the freshly filled list back to its first row.
					listView.setSelectionAfterHeaderView();
				}
			} catch (Exception e) {
				// Any exception in the try lands here, including a failure to parse or to build
				// the adapter. It is logged, then the same network toast is shown.
				GoogleAPIUtil.getInstance().logCaughtException(e);
				Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later." ,Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds a body such as {"user_notification_setting": {"some_question": true}} from the choice
	 * map. If building it throws a JSONException, the stack trace is printed and no request is
	 * sent.
	 */
	public void saveNotificationSettingState() {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "saveNotificationSettingState",
                null);
        if (patch != null)
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint());
        else {
            JSONObject objectBody = new JSONObject();
            try {
                // new JSONObject(map) copies each entry as a key with its boolean value, so the
                // map must not be null here.
                objectBody.put("user_notification_setting", new JSONObject(notificationStates));
                Properties header = new Properties();
                header.setProperty("Content-Type", "application/json");
                // The reply goes to this anonymous callback, not to the fragment, so the load
                // handlers and their progress hiding do not run for a save.
                HttpClientHelper.getInstance().request(1, "user_notification_setting.json", header, objectBody.toString(), new CallbackWrapperStack.CallbackWrapper() {
                    @Override
                    public void onError(Request request, String requestTag, String responseStr, int responseCode) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError",
                                Request.class, String.class, String.class, int.class);
                        if (patch != null)
                            patch.apply(new PatchJoinPointBuilder()
                                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                    .setTarget(this).setArguments(new Object[]{request, requestTag, responseStr, responseCode})
                                    .toPatchJoinPoint());
                    }

                    @Override
                    public void onFailed(Request request, int responseCode) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed",
                                Request.class, int.class);
                        if (patch != null)
                            patch.apply(new PatchJoinPointBuilder()
                                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                    .setTarget(this).setArguments(new Object[]{request, responseCode})
                                    .toPatchJoinPoint());
                    }

                    @Override
                    public void onSucess(Request request, String responseObject, int responseCode, Properties responseHeaders) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess",
                                Request.class, String.class, int.class, Properties.class);
                        if (patch != null)
                            patch.apply(new PatchJoinPointBuilder()
                                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                    .setTarget(this).setArguments(new Object[]{request, responseObject, responseCode, responseHeaders})
                                    .toPatchJoinPoint());
                        else {
                            // The reply may arrive after onPause, once the user has left. If the
                            // view is gone by then, the method returns before any toast.
                            View view = getView();
                            if (view == null || getActivity() == null || (getActivity() != null && getActivity().isFinishing()))
                                return;
                            try {
                                JSONObject js = new JSONObject(responseObject);
                                // The match is exact and case-sensitive; a missing "status" throws
                                // and ends in the "not updated" toast below.
                                if (js.getString("status").equals("Success")) {
                                    Toast.makeText(view.getContext(), "Notification settings has been updated",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(view.getContext().getApplicationContext(),
                                            "Notification settings not updated",
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A reply that cannot be parsed is logged and reported with the
                                // same "not updated" toast as a non-Success status.
                                GoogleAPIUtil.getInstance().logCaughtException(e);
                                Toast.makeText(view.getContext().getApplicationContext(),
                                        "Notification settings not updated", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Returns the constant also used for analytics in onResume.
	 */
	@Override
    public String getScreenName() {
        Patch patch = EvdezoCrashReporter.getPatch(NotificationSettingFragment.class, "getScreenName", null);
        if (patch != null)
            return (String) patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint());
        else {
            return SCREEN_NAME;
        }
    }
}
