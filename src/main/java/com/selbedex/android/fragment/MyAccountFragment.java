/*
 * Shows the account menu and sends clicks on its four items to onClick. Each action runs 200 ms
 * after the tap through a Handler, chosen by the clicked view's id. The items open profile
 * editing, a credits screen chosen by a config flag, or the refer-a-friend dialog, or they log out
 * behind a progress dialog. Each action except the first credits screen logs an analytics event.
 */
package com.selbedex.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.DisplayUtils;

public class MyAccountFragment extends SelbedexFragment implements  View.OnClickListener{
	/**
	 * Only exposed through the getter and setter; the click actions use getActivity() instead.
	 */
	private FragmentActivity fragmentActivity;
	 
	
	public FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		Log.d(null, "onCreateView called");
		return inflater.inflate(R.layout.fragment_my_account, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		com.androidquery.AQuery aq = new com.androidquery.AQuery(view);
		((com.androidquery.AQuery) aq.id(R.id.edit_profile)).clicked(this);
		((com.androidquery.AQuery) aq.id(R.id.logout)).clicked(this);
		((com.androidquery.AQuery) aq.id(R.id.coupons_and_offers)).clicked(this);
		((com.androidquery.AQuery) aq.id(R.id.refer_friend)).clicked(this);
	}
	 
	

	@Override
	public void onClick(final View v) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				switch (v.getId()) {
				   case R.id.edit_profile:
					((HomeActivity) getActivity()).showEditProfileFragment();
					GoogleAPIUtil.getInstance().trackEvent("My Account Options", "Edit Profile",null );
					break;
				   case R.id.coupons_and_offers:
					// With the key absent the default "true" opens the newer credits screen; only
					// a stored value other than "true" opens MyCreditsFragment.
					if(AppConfig.getInstance().get("enable_new_credits_api", "true").equals("true")) {
						EspecialCreditsFragment especialCreditsFragment = new EspecialCreditsFragment();
						DisplayUtils.showFragment(getActivity(), especialCreditsFragment,"my_credits");
					}
					else {
						MyCreditsFragment myCreditsFragment = new MyCreditsFragment(getActivity());
						GoogleAPIUtil.getInstance().trackEvent("My Account Options", "My Credits",null );
						DisplayUtils.showFragment(getActivity(), myCreditsFragment,"my_credits");
					}
					break;
				   case R.id.refer_friend:
					   SocialShareCreditsFragment socialShareCreditsFragment = new SocialShareCreditsFragment(getActivity(),false,null);
					   GoogleAPIUtil.getInstance().trackEvent("My Account Options", "Refer a friend",null );
						// The transaction has fade animations and is added to the back stack, so
						// Back dismisses the share dialog.
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
						ft.addToBackStack((String) null);
						socialShareCreditsFragment.show(ft, "Social_share_credit_dialog");
					break;
				   case R.id.logout:
					 // The indeterminate progress dialog is stored in the progressDialog field
					 // before logout starts.
					 MyAccountFragment.this.progressDialog = ProgressDialog.show(getContext(), "", "Logging out..", true);
					 GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Logout",null );
                     SessionManager.getInstance().logout((HomeActivity)getActivity());
					break;
					
				default:
					break;
				}	
			}
		}, 200);
		
	}

}
