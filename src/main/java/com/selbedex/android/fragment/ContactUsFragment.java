/*
 * Shows the contact screen: the support phone number and office address from AppConfig, plus call
 * and chat entries. Tapping call opens the dialer with the configured number; tapping chat opens
 * customer support in HomeActivity, or a web view on very old platform versions. onViewCreated
 * registers a CallStateListener with the TelephonyManager and onDestroyView unregisters it. While
 * registered, the listener brings the app back to the front after a call ends.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class ContactUsFragment extends SelbedexFragment implements View.OnClickListener {
	LayoutInflater inflater;
	/**
	 * Set while the view exists and null otherwise, so onDestroyView removes it only once.
	 */
	private CallStateListener phoneListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A patch from the crash reporter, if there is one, builds the view instead. The same
		// check opens the other methods except onDestroyView.
		Patch patch = EvdezoCrashReporter.getPatch(ContactUsFragment.class, "onCreateView", LayoutInflater.class,
				ViewGroup.class, Bundle.class);
		if (patch != null) {
			return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
					.setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
		}
		View view = inflater.inflate(R.layout.fragment_contactus, container, false);
		this.inflater = inflater;
		// Hides the loading view at once, since the contents come from config and resources.
		new AQuery(view).id(R.id.feed_view_initial_loading).gone();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Patch patch = EvdezoCrashReporter.getPatch(ContactUsFragment.class, "onViewCreated", View.class, Bundle.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState})
					.toPatchJoinPoint());
			return;
		}
		Log.d("onnview", "");
		super.onViewCreated(view, savedInstanceState);
		AQuery aq = new AQuery(getView());
		ImageUtil.loadImage(aq.id(R.id.call_icon), R.drawable.call_icon);
		ImageUtil.loadImage(aq.id(R.id.chat_icon), R.drawable.chat_icon);
		aq.id(R.id.contact_call).clicked(this);
		aq.id(R.id.contact_conversation).clicked(this);
		// The dialer in onClick reads the same config key.
		aq.id(R.id.contact_no).text(AppConfig.getInstance().get("support_phone_number"));
		// Html.fromHtml renders markup in the configured address, e.g. <br> as a line break.
		aq.id(R.id.office_address).text(Html.fromHtml(AppConfig.getInstance().get("office_address")));

		phoneListener = new CallStateListener();
		TelephonyManager telephoneManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// From here on, each call-state change reaches phoneListener until onDestroyView stops it.
		telephoneManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onViewCreated, so each view keeps one listener.
		if (phoneListener != null && getActivity() != null) {
			TelephonyManager telephoneManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			telephoneManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * offHook records that a call was picked up, so an idle report with no call before it does
	 * nothing.
	 */
	@EvdezoInclude
	private class CallStateListener extends PhoneStateListener {

		private boolean offHook = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Patch patch = EvdezoCrashReporter.getPatch(CallStateListener.class, "onCallStateChanged", int.class, String.class);
			if (patch != null) {
				patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
						.setMethod(patch.getMethodForPatch()).setTarget(this)
						.setArguments(new Object[]{new Integer(state), incomingNumber}).toPatchJoinPoint());
				return;
			}
			if (TelephonyManager.CALL_STATE_OFFHOOK == state)
				offHook = true; // when call picked, set offhook TRUE

			// back to idle after a call: bring the app to the front again
			if (TelephonyManager.CALL_STATE_IDLE == state && offHook) {
				// getActivity() is null once the fragment has left its activity. That failure,
				// like a missing launch intent, is caught and printed.
				try {
					Intent intent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
					// If the launch activity is already in the task, CLEAR_TOP clears the
					// activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reset so that only a later call can trigger another relaunch.
				offHook = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Patch patch = EvdezoCrashReporter.getPatch(ContactUsFragment.class, "onClick", View.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v})
					.toPatchJoinPoint());
			return;
		}
		switch (v.getId()) {
		case R.id.contact_call:
			// ACTION_DIAL opens the dialer with the number filled in and places no call. trim
			// drops spaces around the configured number, e.g. ' 123 ' gives tel:123.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.getInstance().get("support_phone_number").trim())));
			break;
		case R.id.contact_conversation:
			// GINGERBREAD_MR1 is API level 10. Newer versions open support chat through
			// HomeActivity, which must be the host activity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				Activity activity = getActivity();
				((HomeActivity)activity).launchCustomerSupport(true);
			} else {
				// Older versions show the contact web page instead and record an analytics event.
				SelbedexWebViewFragment fragment = new SelbedexWebViewFragment("contact",null);
				DisplayUtils.showFragment(getActivity(), fragment, "contact");
				GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Contact Us", null);
			}
			break;
		default:
			break;
		} 
	}
}
