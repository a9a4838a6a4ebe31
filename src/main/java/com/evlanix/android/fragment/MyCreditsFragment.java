/*
 * Shows the signed-in user's credit totals and coupon list under two tabs. onViewCreated fills the
 * labels from AppConfig, falling back to string resources, and wires the tab, refer, recharge and
 * withdraw buttons. On every resume a request fetches the logged-in user data. Its "credit_data"
 * is stored in AppConfig, where showCreditData reads it, and onStart reads that cached copy before
 * the response arrives. Coupons are passed to CouponsAdapter, whose rows tag their copy button
 * with the row position, and onClick uses that position to look the code up in the same adapter.
 * The coupon count is kept in SharedPref, and when it grows a rating prompt is scheduled.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.j;
import android.support.v4.app.s;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.JSONUtil;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyCreditsFragment extends SelbedexFragment implements
		View.OnClickListener {

	public static final String SCREEN_NAME = "My Credits Page";
	private static String TAG = MyCreditsFragment.class.getSimpleName();
	/**
	 * Used to open the share dialog and the recharge screen; when it was not passed in,
	 * onViewCreated takes it from getActivity().
	 */
	private j fragmentActivity;
	/**
	 * A one-time flag read in onViewCreated and then reset, so it affects only the first view
	 * created after construction.
	 */
	private boolean showCouponsTab;
    CouponsAdapter adapter;
	@SuppressLint("ValidFragment")
	public MyCreditsFragment(j fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}
		@SuppressLint("ValidFragment")
		public MyCreditsFragment(j fragmentActivity, boolean showCouponsTab) {
		this.fragmentActivity = fragmentActivity;
		// Only a true argument changes the field; false leaves the default of false.
		if (showCouponsTab) {
			this.showCouponsTab = true;
		}
	}
		public MyCreditsFragment()
		{
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(null, "onCreateView called");
	
		return inflater.inflate(R.layout.fragment_my_credits, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (fragmentActivity == null) {
			fragmentActivity = (j) getActivity();
		}
		// One helper bound to the root view is used for every lookup below and is captured by the
		// tab listener.
		final com.androidquery.a_2 aq = new com.androidquery.a_2(getView());
		
		((com.androidquery.a_2) aq.b(R.id.refernEarnInst))
				.a(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_button_message", 
						
						getResources().getString(R.string.refernearn))));
		
		((com.androidquery.a_2) aq.b(R.id.refernEarnInst_message)).a(Html.fromHtml((AppConfig.getInstance().get(
				"refernEarnInst_message",
				getResources().getString(R.string.refernEarnInst_message)))));

		((com.androidquery.a_2) aq.b(R.id.rechargeMobile_message)).a(Html.fromHtml((AppConfig.getInstance().get(
				"rechargeMobile_message",
				getResources().getString(R.string.rechargeMobile_message)))));
		
		// Only the exact string "true" takes the first branch; if the key is absent, the default
		// "false" selects the second branch.
		if(AppConfig.getInstance().get("hide_recharge_button","false").equals("true")) {
			((com.androidquery.a_2) aq.b(R.id.rechargeMobile)).d();;
			((com.androidquery.a_2) aq.b(R.id.rechargeMobile_message)).d();;
		}
		else {
			((com.androidquery.a_2) aq.b(R.id.rechargeMobile)).f();;
			((com.androidquery.a_2) aq.b(R.id.rechargeMobile_message)).f();;
		}
		
		// With no else branch, the refer button's state is changed here only when the flag is
		// "true".
		if(AppConfig.getInstance().get("hide_referandearn_button","false").equals("true")) {
			((com.androidquery.a_2) aq.b(R.id.refernEarnInst)).d();;
			((com.androidquery.a_2) aq.b(R.id.refernEarnInst_message)).d();;
		}
		
		((com.androidquery.a_2) aq.b(R.id.my_credits_tab)).b().setBackgroundResource(R.drawable.tabs_button_bg);
		((com.androidquery.a_2) aq.b(R.id.coupon_container)).e(View.GONE);
		
		// One listener serves both tabs and branches on the clicked id: the chosen tab gets the
		// tab drawable, the other gets the flat colour, and the two containers are swapped.
		View.OnClickListener tabsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.my_credits_tab){
					((com.androidquery.a_2) aq.b(R.id.my_credits_tab)).b().setBackgroundResource(R.drawable.tabs_button_bg);
					((com.androidquery.a_2) aq.b(R.id.my_coupons_tab)).b().setBackgroundColor(Color.parseColor("#51576f"));
					((com.androidquery.a_2) aq.b(R.id.credits_container)).f();
					((com.androidquery.a_2) aq.b(R.id.coupon_container)).d();
				} 
				else if (v.getId() == R.id.my_coupons_tab){
					((com.androidquery.a_2) aq.b(R.id.my_coupons_tab)).b().setBackgroundResource(R.drawable.tabs_button_bg);
					((com.androidquery.a_2) aq.b(R.id.my_credits_tab)).b().setBackgroundColor(Color.parseColor("#51576f"));
					((com.androidquery.a_2) aq.b(R.id.credits_container)).d();
					((com.androidquery.a_2) aq.b(R.id.coupon_container)).f();
				}
			}
		};

		
		 ((com.androidquery.a_2) aq.b(R.id.my_credits_tab)).a(tabsClickListener);
		
		((com.androidquery.a_2) aq.b(R.id.my_coupons_tab)).a(tabsClickListener);
		
		// Reset after use, so a later recreation of the view does not apply the coupons-tab
		// request again.
		if (showCouponsTab) {
			((com.androidquery.a_2) aq.b(R.id.my_coupons_tab)).q();
			showCouponsTab = false;
		}
		// For handling Refer and get button for credits tab.
		 ((com.androidquery.a_2) aq.b(R.id.refernEarnInst)).a(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SocialShareCreditsFragment socialShareCreditsFragment = new SocialShareCreditsFragment(
								fragmentActivity,false,null);
						socialShareCreditsFragment.setFullWidth(true);
						// The dialog is shown through a transaction with fade animations that is
						// added to the back stack, so Back dismisses it.
						s ft = fragmentActivity
								.getSupportFragmentManager().a();
						ft.a(R.anim.fade_in, R.anim.fade_out);
						ft.a((String) null);
						socialShareCreditsFragment.show(ft,
								"Social_share_credit_dialog");

						// The stored email preference is sent as the event label for each of the
						// three button events.
						GoogleAPIUtil.getInstance().trackEvent(
								SCREEN_NAME,
								"Refer Click",
								SharedPref.getInstance().getPrefString(
										"email"));
						
					}
				});

		((com.androidquery.a_2) aq.b(R.id.rechargeMobile)).a(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RechargeMobileFragment rechargeMobileFragment = new RechargeMobileFragment();

						DisplayUtils.showFragment(fragmentActivity,
								rechargeMobileFragment, "recharge_mobile");

						GoogleAPIUtil.getInstance().trackEvent(
								SCREEN_NAME,
								"Recharge Click",
								SharedPref.getInstance().getPrefString(
										"email"));
						
					}
				});

		((com.androidquery.a_2) aq.b(R.id.withdramAmount)).a(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GoogleAPIUtil.getInstance().trackEvent(
								SCREEN_NAME,
								"Withdraw Click",
								SharedPref.getInstance().getPrefString(
										"email"));
					}
				});

		if (!verifyLoggedIn()) {

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
		
		Log.d(TAG, "onResume");
		
		// This runs on every resume, so returning to the screen refreshes both credits and coupons
		// from the server.
		HttpClientHelper.getInstance().request(0,
				"app_preferences/loggedin_user_data.json", null, null,
				new CallbackWrapperStack.CallbackWrapper() {

					@Override
					 public void callback(String s, String content,
							com.androidquery.b.c_2 status, Properties headers) {
						JSONObject creditsJson = null;

						try {

							// A 401 logs the session out; the body is still parsed below.
							if(status.g() == 401){
								SessionManager.getInstance().logout(
										(HomeActivity) getActivity());
							}
							
							creditsJson = JSONObjectInstrumentation.init(content);
							Log.d(null, "Loggedin user json : " + content);
							if (creditsJson != null) {

								HashMap loggedinUserData = (HashMap) JSONUtil
										.fromJson(creditsJson);
								// Stored before showCreditData runs, because that method reads the
								// value back from AppConfig and not from this response.
								AppConfig.getInstance().set("credit_data",
										loggedinUserData.get("credit_data"));
								showCreditData();
								
								//  Check if there are any coupons
							   if (loggedinUserData.containsKey("coupons")){
									showCouponsData((List) loggedinUserData.get("coupons"));
							   }
							}

						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String s, String s2, com.androidquery.b.c_2 status) {

					}

				});
	}

	@Override
	public void onStart() {
		super.onStart();
		showCreditData();
	}
	
	/**
	 * The count is kept as a preference string; an absent value counts as 0, and text that is not
	 * a number makes parseInt throw NumberFormatException.
	 */
	private int getCouponCount(){
		String couponCount = (String) SharedPref.getInstance().getPrefString("coupon_count");
		if (couponCount != null){
			return Integer.parseInt(couponCount.toString());

		}
		else{
			return 0;
		}
	}

	
	/**
	 * The finally block always runs, even after a caught error. Example: stored count 2 and 3
	 * coupons received stores 3 and schedules the rating prompt; 1 received stores 1 with no
	 * prompt; 2 received changes nothing.
	 */
	private void showCouponsData(List<Map> coupons){
		ListView lv;
		try {
					
			lv = (ListView) getView().findViewById(R.id.coupons_list);
			hideProgress();

			// An empty list reveals the no-coupons message and clears any earlier list.
			if(coupons.size() > 0){
				View shownCouponsMessage = getView().findViewById(
						R.id.no_coupons_message);
				if (shownCouponsMessage != null){
					shownCouponsMessage.setVisibility(View.GONE);
				}
				
			
				// The list is copied into an array because the adapter is built from an array.
				Map[] data = new Map[coupons.size()];
				if(coupons.size() > 0){
					
					for(int i = 0; i< coupons.size(); i++) {
						data[i] = (Map)coupons.get(i);
					}
					
					// findViewById on a view returns the view itself when the id matches, so this
					// is lv again.
					ListView listView = (ListView) lv.findViewById(R.id.coupons_list);
					 // Kept in a field because onClick uses it to find the coupon at a row's
					 // position.
					 adapter = new CouponsAdapter(
							getActivity().getApplicationContext(), R.id.coupon_item_content,
							data);
					
					
					listView.setAdapter(adapter);
					listView.setSelection(0);
					

				}
			}
			else{
				lv.setAdapter(null);
				//  Show the no coupons message
				View noCouponsMessage = getView().findViewById(
						R.id.no_coupons_message);
				
				if (noCouponsMessage != null){
					noCouponsMessage.setVisibility(View.VISIBLE);
				}	
				
			}
			
		} 
		catch (Exception ignored) {
			if (getActivity() != null)
				Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
		}
		
		finally{
			
			int currentCouponsCount =   getCouponCount();
			if (coupons.size() !=  currentCouponsCount){
				
			
				
			  SharedPref.getInstance().setPref("coupon_count", Integer.valueOf(coupons.size()));
			}
			
			if (coupons.size() > currentCouponsCount) {
				
				
				 // The delay gives 3000 ms before the prompt, and the activity is checked again
				 // because the fragment may have detached by then.
				 new Handler().postDelayed(new Runnable() {
		               public void run() {
		            	  
							if(getActivity() != null)
								((HomeActivity)getActivity()).askForRatingIfSuitable(true);
							GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "After coupon_Count change ");
		               }
		          }, 3000);
				
			}
		}
	}
	
	/**
	 * Renders each coupon map as a row and reads only its "value", "code", "expires_at" and
	 * "conditions" keys.
	 */
	class CouponsAdapter extends ArrayAdapter<Map> {
		Context mContext;
		int layoutResourceId;
		Map data[] = null;

		public CouponsAdapter(Context mContext, int layoutResourceId,
				Map[] data) {

			super(mContext, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.mContext = mContext;
			this.data = data;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and keys that are null leave those fields at
			// the layout's defaults.
			Map coupon = getItem(position);
			View listItem = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.my_coupons_item, parent, false);

			com.androidquery.a_2 aq = new com.androidquery.a_2(listItem);
			try{
				if (coupon.get("value") != null)
					((com.androidquery.a_2)aq.b(R.id.coupon_value)).a((CharSequence) coupon
									.get("value").toString());
	
				// Show referral coupon code
				if (coupon.get("code") != null)
					((com.androidquery.a_2)aq.b(R.id.referral_coupon_code))
							.a((CharSequence) coupon.get("code").toString().toUpperCase());
	
				// Show expiry date text
	
				if (coupon.get("expires_at") != null)
					((com.androidquery.a_2)aq.b(R.id.number_days_left))
							.a((CharSequence) coupon.get("expires_at").toString());

				
	
				
				// Show condition if any
				if (coupon.get("conditions") != null)
					((com.androidquery.a_2)aq.b(R.id.condition_coupon_redeem))
							.a((CharSequence) coupon.get("conditions").toString());
	
				((com.androidquery.a_2)aq.b(R.id.copy_btn)).a(MyCreditsFragment.this);
	
				// Set position tag

				((com.androidquery.a_2)aq.b(R.id.coupon_issue_date)).a(Integer.valueOf(position));
				((com.androidquery.a_2)aq.b(R.id.referral_coupon_code)).a(Integer.valueOf(position));

				((com.androidquery.a_2)aq.b(R.id.copy_btn)).a(Integer.valueOf(position));
				
			}
			catch(Exception e) {
				// A failing row is logged to the crash tracker and still returned, so the list
				// keeps its size.
				GoogleAPIUtil.getInstance().logCaughtException(e);
			}

			return listItem;

		}
	}

	/**
	 * Handles copy_btn by reading the row position from its tag; for example a tag of 2 selects
	 * adapter.getItem(2).
	 */
	@Override
	public void onClick(View v) {

		Object tag = v.getTag();

		switch (v.getId()) {

		case R.id.copy_btn: {

			int pos = Integer.parseInt(tag.toString());

			Map couponCode = adapter.getItem(pos);
			
			// A coupon without a code leaves the clipboard unchanged and shows no toast.
			if (couponCode.get("code") == null) {
				break;
			}
			String code = couponCode.get("code").toString();
            
			// Before Honeycomb only android.text.ClipboardManager exists, so the code is set as
			// plain text; newer versions store a ClipData labelled "Copied Text".
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                 android.text.ClipboardManager clipboard = (ClipboardManager)
                		 getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
                	

				clipboard.setText(code);
				
			} else {

				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)	
						getActivity().getSystemService(Context.CLIPBOARD_SERVICE)	;
				
				ClipData clip = ClipData.newPlainText("Copied Text", code);

				clipboard.setPrimaryClip(clip);
			}

			// The toast shows the code in upper case while the clipboard keeps it as received;
			// "ab12" is copied as "ab12" but shown as "AB12".
			Toast.makeText(getActivity(),
					"Copied code: " + code.toUpperCase() + " to clipboard",
					Toast.LENGTH_LONG).show();
			
		}

			break;
		}
	}

	/**
	 * Reads the cached "credit_data" map and does nothing if it is absent, so onStart can call it
	 * before any response has arrived.
	 */
	private void showCreditData() {
		HashMap creditObject = (HashMap) AppConfig
				.getInstance().getObject("credit_data");
		
		Log.d(TAG, creditObject + "");
		
		if (creditObject != null) {
			// Concatenation with an empty string turns each value into text; a value of 150 is
			// shown as "150".
			com.androidquery.a_2 aq = new com.androidquery.a_2(
					getView());
			((com.androidquery.a_2)aq
					.b(R.id.approved_credits))
					.a((CharSequence) (creditObject.get("approved_credits") + ""));
			((com.androidquery.a_2)aq
					.b(R.id.unapproved_credits))
					.a((CharSequence) (creditObject.get("unapproved_credits") + ""));
		}
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}

	
}
