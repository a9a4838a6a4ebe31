/*
 * Shows the signed-in user's notifications in two tabs, offers and notifications, each fetched
 * from the server as JSON. onViewCreated wires the tab buttons and requests the offers feed first.
 * Each tab click requests its own type, and every reply lands in callback, which turns the
 * "notifications" array into a fresh adapter for the list. The adapter builds one row per JSON
 * object, reports unread rows, and routes clicks on row parts back to onClick. onClick reads a row
 * position and looks up the same adapter item to open a sender's list or the notification's
 * content.
 */
package com.evlanix.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.model.User;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CallbackWrapperStack.CallbackWrapper;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends SelbedexFragment implements OnClickListener, CallbackWrapper{
	/**
	 * Replaced by every non-empty response and null until the first one arrives; onClick and
	 * showNotificationContent index into it by list position.
	 */
	NotificationsAdapter adapter;
	
	private LayoutInflater inflater;
	public static final String SCREEN_NAME = "Notifications Page";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        this.inflater = inflater;
		return view;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) getView().findViewById(R.id.notifications_list);
		initNotificationLinks(view);
		
		// Only when verifyLoggedIn returns true is the offers feed requested, with this fragment
		// receiving the reply in callback or onError.
		if(verifyLoggedIn()) {
			showProgress("Loading notifications");
			HttpClientHelper.getInstance().request(0,"user_notifications.json?type=offers",null,null, this);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();

		CommonAnalyticsUtil.getInstance().trackScreen("Notifications Page");
	}
	
	/**
	 * One listener serves both tab buttons. Tag "1" marks the inactive tab: clicking it highlights
	 * it, dims the other, swaps both tags and fetches that tab's type. Clicking the active tab
	 * (tag "0") does nothing. Both buttons therefore need a tag set, since getTag() is
	 * dereferenced. Example: with offers tagged "0" and notificationss tagged "1", tapping
	 * notificationss sets it to "0" and offers to "1", then requests type=notifications.
	 */
	private void initNotificationLinks(View view) {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are looked up on each click so the other tab's colour and tag can
				// be reset.
				Button offers = (Button)getView().findViewById(R.id.offers);
				Button notificationss = (Button)getView().findViewById(R.id.notificationss);
				if(v.getId()  == R.id.notificationss) {
					if(v.getTag().equals("1")) {
						v.setBackgroundResource(R.drawable.tabs_button_bg);
						offers.setBackgroundColor(Color.parseColor("#51576f"));
						v.setTag("0");
						offers.setTag("1");
						showProgress("Loading notifications");
						HttpClientHelper.getInstance().request(0,"user_notifications.json?type=notifications",null,null, NotificationsFragment.this);
					}
				} else {
					if(v.getTag().equals("1")) {
						v.setBackgroundResource(R.drawable.tabs_button_bg);
						notificationss.setBackgroundColor(Color.parseColor("#51576f"));
						v.setTag("0");
						notificationss.setTag("1");
						showProgress("Loading notifications");
						HttpClientHelper.getInstance().request(0,"user_notifications.json?type=offers",null,null, NotificationsFragment.this);
					}	
				}
			}
			
		};
		view.findViewById(R.id.notificationss).setOnClickListener(onClickListener);
		view.findViewById(R.id.offers).setOnClickListener(onClickListener);
	}
	
	@Override
	public void callback(String url, String rawResponse, com.androidquery.b.c_2 status,
			Properties headers) {
		try{
			// When status.g() equals 401 the session is logged out, but the body below is still
			// processed.
			if(status.g() == 401) {
				SessionManager.getInstance().logout((HomeActivity)getActivity());
			}
			ListView listView = (ListView) getView().findViewById(R.id.notifications_list);
			// Progress is hidden before parsing, so it is cleared even when parsing throws into
			// the catch below.
			hideProgress();
			// A null or blank body only shows the empty message; the current adapter and the
			// stored count are left as they were.
			if(rawResponse!=null&&!rawResponse.trim().isEmpty()){
				JSONObject jsonResponse = JSONObjectInstrumentation.init(rawResponse);
 	 			JSONArray jsonArray;
 	 			JSONObject[] arrStr;
 	 		 	JSONObject json_data;
 	 		 	
 	 		 	// getJSONArray throws if the key is missing or not an array, which ends in the
 	 		 	// toast below.
 	 		 	jsonArray = jsonResponse.getJSONArray("notifications");
 	 		 	
 	 		 	// Filled in array order, so list position i is element i of the server's array.
 	 		 	arrStr = new JSONObject[jsonArray.length()];
 	 		 	
 	 		 	// Only a non-empty array installs a new adapter. An empty one clears the list and
 	 		 	// shows the empty-state message.
 	 		 	if(jsonArray.length()>0){
	 	 		 	
	 	 		 	for(int i=0; i<jsonArray.length(); i++){
	 	 		 	  json_data = jsonArray.getJSONObject(i);
	 	 		 	  arrStr[i] = json_data;
	 	 		 	}
	 	 		 	View v=(View)getView().findViewById(R.id.no_notifications_message);
	 	 		 	if(v!=null) 	v.setVisibility(View.GONE);
	 	 		 	Context context = getActivity().getApplicationContext();
				    adapter = new NotificationsAdapter(context,R.id.notification_item_content,arrStr);
				    listView.setAdapter(adapter);
				    // Scrolls back to the top, which matters after switching tabs.
				    listView.setSelection(0);
 	 		 	}
 	 		 else{
	 	 		 	listView.setAdapter(null);
	 	 		 	View v=(View)getView().findViewById(R.id.no_notifications_message);
	 	 		 	if(v!=null) v.setVisibility(View.VISIBLE);
	 	 		 }  
				// Reached for any parsed body, including an empty array, so the stored count is
				// zeroed either way.
				SharedPref.getInstance().setPrefInt("notification_count", 0);
			}else{
 	 		 	View v=(View)getView().findViewById(R.id.no_notifications_message);
 	 		 	if(v!=null) v.setVisibility(View.VISIBLE);
			} 
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(),"Something went wrong,,Please come again!",Toast.LENGTH_LONG).show();
		}
	}
	
	
	@Override
	public void onError(String url, String rawResponse, com.androidquery.b.c_2 status){
		Log.d("TAG", "onError :" + rawResponse);
		hideProgress();
		Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later.",Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Backed by the response array, so getItem(position) returns the same JSONObject that onClick
	 * and showNotificationContent read.
	 */
	class NotificationsAdapter extends ArrayAdapter<JSONObject> {
		
    	int layoutResourceId;   
        Context mContext;
        JSONObject data[] = null;
        
        public NotificationsAdapter(Context mContext, int layoutResourceId, JSONObject[] data) {
            super(mContext, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	JSONObject notification = getItem(position);
        	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        	
        	// optString returns "" for missing keys, so the isEmpty checks below treat missing and
        	// empty values alike.
        	String sender_name = notification.optString("sender_name");
        	String big_image = notification.optString("big_image");
        	String big_text = notification.optString("big_text");
        	String image = notification.optString("image");
        	String notification_type = notification.optString("notification_type");
        	String extra_details = notification.optString("extra_details");
        	
        	View itemView = null;
        	// A non-empty big_image selects the big-image layout; otherwise the plain layout is
        	// used.
        	if(!StringUtils.isEmpty(big_image)) {
        		itemView = inflater.inflate(R.layout.notifications_item_big_image, parent, false);
        	} else {
        		itemView = inflater.inflate(R.layout.notifications_item, parent, false);
        	}
        	
        	
        	com.androidquery.a_2 aq = new com.androidquery.a_2(itemView);

        	// Any failure while binding is logged through GoogleAPIUtil and the row is returned as
        	// far as it was filled.
        	try {
        		// Only rows with neither sender_name nor image, of type discount_offer or
        		// special_offer, touch the notification_shop_now_container view.
        		if(StringUtils.isEmpty(sender_name) && StringUtils.isEmpty(image)) {
        			if(notification_type!=null && (notification_type.equals("discount_offer") || notification_type.equals("special_offer"))) {
        				com.androidquery.a_2 shopNow = (com.androidquery.a_2) aq.b(R.id.notification_shop_now_container);
        				shopNow.f();
        			}
        		}
 
	        	aq.b(R.id.notification_title).a((CharSequence) notification.optString("title"));
	        	aq.b(R.id.notification_time).a((CharSequence) notification.optString("time"));
	        	// The description is HTML; Html.fromHtml turns it into plain text.
	        	aq.b(R.id.notification_description).a((CharSequence) Html.fromHtml(notification.optString("description")).toString());
	        	
	        	
	        	if(!StringUtils.isEmpty(big_text)) {
	        		aq.b(R.id.notification_big_text).a((CharSequence)big_text);
	        	}
	        	
	        	if(!StringUtils.isEmpty(big_image)) {
	        		ImageUtil.loadImage((ImageViewFresco)aq.b(R.id.notification_big_image).b(), big_image, 2.5f);
	        	}
	        	

	        	// onClick handles notification_big_image and notification_content by parsing their
	        	// tags as a row position, so both views are given this fragment and the position
	        	// here.
	        	aq.b(R.id.notification_big_image).a(NotificationsFragment.this);
	        	aq.b(R.id.notification_big_image).a(Integer.valueOf(position));
	        	
	        	aq.b(R.id.notification_content).a(Integer.valueOf(position));
	        	aq.b(R.id.notification_content).a(NotificationsFragment.this);

   	        	if(!StringUtils.isEmpty(image)) {
	        		// The image path is made absolute by getFullUrl before loading.
	        		String url = HttpClientHelper.getFullUrl(image);
	        		
	        		aq.b(R.id.notification_profile_image).a(url);
	        	}
	        	
	        	// The held JSON's read flag is not changed here, so each bind of an unread row
	        	// posts notification_viewed and sends MyNotificationView again.
	        	if(!notification.optBoolean("read")) {
	        		HttpClientHelper.getInstance().postRequest("/push_notifications/" + notification.optString("id") + "/notification_viewed.json?", new JSONObject(), null, "notifanalytics");
	        		sendNotificationEvent(notification, "MyNotificationView", position);
	        		
	        	}
        	} catch(Exception e) {
        		GoogleAPIUtil.getInstance().logCaughtException(e);
        	}
        	return itemView;
        }
    }

	@Override
	public void onClick(View view) {
		Object clickedTag = view.getTag();
		switch(view.getId()) {
		case R.id.notification_big_image:
			showNotificationContent(Integer.parseInt(clickedTag.toString()));
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Big Image Click", "");
			break;
		case R.id.notification_content:
			int position = Integer.parseInt(clickedTag.toString());
			JSONObject notifObj = adapter.getItem(position);
			String senderId = notifObj.optString("sender_id");
			if(senderId !=null && senderId.trim().length()>0){
				((HomeActivity)getActivity()).showLovelist(new User(senderId, notifObj.optString("sender_name")));
			}else{
				showNotificationContent(position);
			}
			// senderId is "" when the key is missing, so the event label is empty.
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Notification Content Click", senderId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * JSONObject.put with a null value removes the key, so fields missing from the notification
	 * are left out of the event.
	 */
	private void sendNotificationEvent(JSONObject jsonObject, String eventAction, int position) {
		
		JSONObject propertys = new JSONObject();
		try {
			propertys.put("title", jsonObject.opt("title"));
	    	propertys.put("url", jsonObject.opt("url"));
	    	propertys.put("image_url", jsonObject.opt("big_image"));
	    	propertys.put("notification_type", jsonObject.opt("notification_type"));
			propertys.put("event_action", eventAction);
			propertys.put("time", jsonObject.opt("time"));
			propertys.put("description", jsonObject.opt("description"));
			propertys.put("notifiable_type", jsonObject.opt("notifiable_type"));
			propertys.put("notifiable_id", jsonObject.opt("notifiable_id"));
			propertys.put("position", position);
		} catch (JSONException e) {
			// The event is still sent with whatever properties were set before the failure.
			e.printStackTrace();
		}
    	CommonAnalyticsUtil.getInstance().sendVtapEvent("Notification", propertys);
	}
	
	/**
	 * notificationId comes from the notification_id key, not the id key used by the viewed request
	 * in getView.
	 */
	private void showNotificationContent(int position) {
		JSONObject notification = adapter.getItem(position);
		Log.d("showNotificationContent", notification.optString("notifiable_type"));
		String notificationId = notification.optString("notification_id");
		String notifiableId = notification.optString("notifiable_id");
		String notifiableType = notification.optString("notifiable_type");
		String url = notification.optString("url");
		String extraDetails = notification.optString("extra_details");

		sendNotificationEvent(notification, "MyNotificationClick", position);
		
		// Vendor coupons without a url fall back to their coupon url
		if("VendorCoupon".equals(notifiableType)) {
			if(url == null || url.trim().length() == 0){
				url = notification.optString("vendor_coupon_url");
			}
		}
		
		((HomeActivity)getActivity()).openNotificationContent(notifiableType, notifiableId, url, extraDetails, notificationId);

		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Open Content", notifiableType);
	}
	
	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}

}
