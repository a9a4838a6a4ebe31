/*
 * Loads the user's notification settings from user_notification_setting.json and lists them with
 * one switch per row. Toggles are recorded locally and all changed values are posted when the
 * fragment pauses. The fragment is itself the callback for the load. stateValue holds
 * question_name to boolean for toggled rows only: the adapter reads it so redrawn rows keep local
 * changes, and the save sends it whole. The modified flag links a toggle to the next onPause save.
 */
package com.evlanix.android.fragment;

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

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {
	public static final String SCREEN_NAME = "Notification Settings Page";
	/**
	 * Recreated in onCreateView, so a new view starts with no local changes.
	 */
	HashMap<String,Boolean> stateValue;
	/**
	 * Set by any toggle and cleared once a save has been started.
	 */
	boolean modified = false;
	NotificationSettingsAdapter adapter;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	stateValue=new HashMap();
        View v = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        return v;
    }

    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        // The progress indicator stays until callback or onError hides it.
        showProgress("Loading notification settings");
        // No headers or body; this fragment's callback or onError receives the response.
        HttpClientHelper.getInstance().request(0,
                "user_notification_setting.json",
                null, null, this);

    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// This saves only after at least one toggle, then clears modified so later pauses send
    	// nothing until the next toggle.
    	if(modified) {
    		saveNotificationSettingState();
    		modified = false;
    	}
    	
    }
    
    @Override
    public void onResume() {
      super.onResume();
      CommonAnalyticsUtil.getInstance().trackScreen(NotificationSettingFragment.SCREEN_NAME);
    }

    @Override
    public void callback(String arg0, String result, c_2 arg2, Properties arg3) {
        try {
        	hideProgress();
            // Expects {"notifications_settings":[...]}. An empty array leaves the list without an
            // adapter, and any parse error or missing view is logged and shown as a network error.
            JSONObject resultObj = new JSONObject(result);
            JSONArray jsonResults = resultObj.getJSONArray("notifications_settings");
            if (jsonResults.length() > 0) {
            	JSONObject[] jsonObjLit = new JSONObject[jsonResults.length()];
                for (int i = 0; i < jsonResults.length(); i++) {
                	
                    JSONObject obj = jsonResults.getJSONObject(i);
                    Log.d("JSON values", " Notify :  " + obj);
                    jsonObjLit[i] = obj;
                    
                }
                
                ListView list = (ListView) getView().findViewById(R.id.notifications_setting_list);
                Context context = getActivity().getApplicationContext();
                // getView is overridden and inflates its own row, so the id passed here is not
                // used to build rows.
                adapter = new NotificationSettingsAdapter(context, R.id.notification_item_image, jsonObjLit);
                list.setAdapter(adapter);
               	list.setSelectionAfterHeaderView();   
            }
        } catch (Exception e) {
			GoogleAPIUtil.getInstance().logCaughtException(e);
			Toast.makeText(getActivity().getApplicationContext(),
					"Network error: Please try again later.",
					Toast.LENGTH_LONG).show();
		}

    }
    
    @Override
    public void onError(String arg0, String arg1, c_2 arg2) {
        hideProgress();
        Toast.makeText(getActivity().getApplicationContext(),
                "Network error: Please try again later.",
                Toast.LENGTH_LONG).show();
        
    }
    
    public void saveNotificationSettingState() {
    	JSONObject notifyValue = new JSONObject();
    	// Taken before the request so the response handler never calls getActivity(); it is null
    	// when the fragment has no activity.
    	final Context appContext = getActivity() == null ? null : getActivity().getApplicationContext();
    	try {
    		// Only toggled settings are sent. Example: toggles on q1 and q2 give
    		// {"user_notification_setting":{"q1":true,"q2":false}}.
    		notifyValue.put("user_notification_setting", new JSONObject(stateValue));
    		Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1,
                    "user_notification_setting.json", headers,
                    notifyValue.toString(), new CallbackWrapperStack.CallbackWrapper() {

                        @Override
                        public void callback(String arg0, String arg1, c_2 arg2, Properties arg3) {
                            try {
                                JSONObject status = new JSONObject(arg1);
                                // The status must match "Success" exactly, case included.
                                if (status.getString("status").equals("Success")) {
                                    Toast.makeText(
                                            appContext,
                                            "Notification settings has been updated", Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                	Toast.makeText(
                                            appContext, "Notification settings not updated",
                                            Toast.LENGTH_LONG).show();
                                    
                                }

                            } catch (Exception e) {
                                GoogleAPIUtil.getInstance().logCaughtException(e);
                                if (appContext != null) {
                                    Toast.makeText(appContext, "Notification settings not updated",
                                            Toast.LENGTH_LONG).show();
                                }
                            }            
                            
                        }

                        // A failed save shows nothing, and because modified is already false it is
                        // not retried until the next toggle.
                        @Override
                        public void onError(String arg0, String arg1, c_2 arg2) {
                            
                            
                        }
                     });
    	} catch (JSONException e) {
            e.printStackTrace();
		}
    }
    
    class NotificationSettingsAdapter extends ArrayAdapter<JSONObject> {

    	public NotificationSettingsAdapter(Context context, int textViewResourceId, JSONObject[] objects) {
            super(context, textViewResourceId, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject notification = getItem(position);
            Log.d("Notifcation Length", notification.length() + " ");
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View customView = inflater.inflate(R.layout.notification_setting_item, parent, false);
            a_2 aq = new a_2(customView);
            ((a_2) aq.b(R.id.textView1)).a((CharSequence) notification.optString("question"));
            LinearLayout toggleButtonLayout = (LinearLayout) aq.b(R.id.toggleButtonLayout).b();
            Switch switchv = (Switch) aq.b(R.id.toggleButton).b();
            // The tag carries question_name so the click handler knows which setting the tapped
            // row belongs to.
            toggleButtonLayout.setTag(notification.optString("question_name"));
            boolean state = notification.optBoolean("state");
            Log.d("question1", notification.optString("question_name"));
            // A locally changed value wins over the server state
            boolean newstate = (stateValue.get(notification.optString("question_name")) != null) ? stateValue.get(notification.optString("question_name")) : state;
        	switchv.setChecked(newstate); 	            

            toggleButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object questionName = v.getTag();
                    // The tap lands on the layout, so the switch is found inside it and flipped
                    // here; the new state is then stored under the tagged name.
                    Switch switchv = (Switch) v.findViewById(R.id.toggleButton);
                    switchv.setChecked(!switchv.isChecked());
                    stateValue.put(questionName.toString(), switchv.isChecked());
                    modified = true;
                }
            });
            return customView;
        }

    }

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}
}
