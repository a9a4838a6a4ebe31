/*
 * Shows a non-cancellable dialog that confirms an already created order with a one-time password,
 * working on the Checkout passed to its constructor. When the view is created it starts a timeout
 * through waitForSMS. If the timeout fires, the task posts to the main thread and clicks the
 * cancel button, which closes the dialog. Submitting cancels the timeout and posts the code to the
 * order's OTP status endpoint. A successful reply updates the shared Checkout, logs the purchase,
 * hands it to the callback and closes the dialog after 500 ms; a rejected reply restores the input
 * with an error, and resending restarts the timeout.
 */
package com.evlanix.android.cart;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.fragment.ProductDetailsFragment;
import com.evlanix.android.fragment.SelbedexDialogFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;

import e.ab;

import especial.core.model.Checkout;
import especial.core.okhttp.HttpCon;

import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class DailogFragmentOTP extends SelbedexDialogFragment implements View.OnClickListener{

	/**
	 * oTPFromUser holds the most recently submitted code text.
	 */
	String oTPFromUser="",source="";
	LinearLayout confirmLayout;
	/**
	 * Together with timeoutTimer this is the pending timeout; waitForSMS replaces both and
	 * cancelTimeout stops both.
	 */
	TimerTask timerTask;
	private Timer timeoutTimer;
	/**
	 * orderConfirmed is only ever set to true, so once a reply reports success it stays confirmed.
	 */
	private boolean orderConfirmed=false, fromNewCart;
	private String jsonStr="";
	/**
	 * The no-arg Handler binds to the looper of the thread that builds this fragment; timer
	 * callbacks post through it to reach that thread.
	 */
	final Handler handler = new Handler();;
	/**
	 * Both the timer path and the request path read and update this Checkout; it is null only when
	 * the no-arg constructor was used.
	 */
	Checkout checkout=null;
	/**
	 * Analytics parameters shared by every event here; seeded with the order number, with traffic
	 * and notification sources added on success.
	 */
	private Map<String, String> values;
	OtpConfirmCallback callback;

	public DailogFragmentOTP() {
	}

	public DailogFragmentOTP(Checkout checkout) {
		super((ProductDetailsFragment) null, R.layout.checkout_confirm, null);
		this.checkout=checkout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The back key and outside taps cannot close the dialog, so only the buttons, the timeout
		// or a successful confirmation end it.
		setCancelable(false);

		values = new ArrayMap<String, String>();
		values.put("buy_complete_cod_new", checkout.getOrder_data().getOrder_number());

		confirmLayout = (LinearLayout)view.findViewById(R.id.checkout_confirm);
		confirmLayout.setVisibility(View.VISIBLE);

		TextView orderConfirmationMessage=(TextView) confirmLayout.findViewById(R.id.order_confirmation_message);
		// The fallback text is used when the config has no value; an empty value hides the message
		// view instead.
		String message= AppConfig.getInstance().get("call_to_confirm_text_in_otp", "Or give a missed call to 9000000000 to confirm the order");
		Log.d("TAG", "DailogFragmentOTP: "+message);
		if(!StringUtils.isEmpty(message)){
			orderConfirmationMessage.setText(message);
		}else {
			orderConfirmationMessage.setVisibility(View.GONE);
		}

		// The countdown starts as soon as the view exists, before the user has typed anything.
		waitForSMS();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recreated by the system through the no-arg constructor, the dialog has no order, view or
		// callback, so it is closed.
		if (checkout == null) {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// This dismisses only while a fragment manager is attached, because dismiss goes
			// through it.
			case R.id.confirm_otp_cancel:
				Log.d("TAG", "DailogFragmentOTP: confirm_otp_cancel" );
				cancelTimeout();
				CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_cancel", values);
				if(getFragmentManager()!=null)
					dismiss();
				break;
			// The timeout task also reaches this branch through performClick, so a timeout is
			// logged as both a timeout and a cancel.
			case R.id.confirm_otp_cancel_button:
				Log.d("TAG", "DailogFragmentOTP: confirm_otp_cancel_button" );
				cancelTimeout();
				CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_cancel", values);
				getDialog().dismiss();
				break;
			// The timeout is cancelled before the request so that it cannot close the dialog while
			// the reply is pending.
			case R.id.confirm_otp_submit:
				EditText otpEditText = (EditText) confirmLayout.findViewById(R.id.usersOTP);
				oTPFromUser = otpEditText.getText().toString();
				confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.GONE);
				confirmLayout.findViewById(R.id.buttons).setVisibility(View.GONE);
				confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
				TextView mTextView = (TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading);
				mTextView.setText("Order "+checkout.getOrder_data().getOrder_number()+" being placed");
				cancelTimeout();

				Properties headers = new Properties();
				headers.setProperty("Content-Type", "application/json");

				// The code is URL-encoded into the query, so an input of "12 3" is sent as
				// otp=12%203; the body is null and state is fixed at 100.
				HttpCon.getInstance().post(Uri.parse("orders/"+checkout.getOrder_data().getOrder_number()+"/update_otp_order_status.json?state=100&otp="+Uri.encode(oTPFromUser)), null, new HttpCon.HttpConCallback<Checkout>() {
							@Override
							public void success(int responseCode, Checkout checkout, ab response) {
								View view = getView();
								// The reply can arrive after the view is destroyed or the activity
								// is finishing; in that case nothing is touched.
								if(view !=null && getActivity()!=null && !getActivity().isFinishing()) {

									LinearLayout confirmLayout = (LinearLayout) view.findViewById(R.id.checkout_confirm);
									if (checkout.isOrder_success()) {
										orderConfirmed = true;
										DailogFragmentOTP.this.checkout.setOrder_success(true);
										DailogFragmentOTP.this.checkout.setOtp_confirmation_needed(false);
									}

									if (orderConfirmed) {
										TextView mTextView = (TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading);
										mTextView.setText("Thank you for confirming.");
										confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
										mTextView = (TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1);
										mTextView.setText("Order " + DailogFragmentOTP.this.checkout.getOrder_data().getOrder_number() + " has been placed.");
										confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
										values.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
										values.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
										CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete", values);
										// The 500 ms delay leaves the thank-you text on screen;
										// the check runs again because the fragment may be gone by
										// then.
										final Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (getActivity() != null && getView() != null && getDialog() != null) {
													dismiss();
												}
											}
										}, 500);
										// The callback runs at once, before the delayed dismiss,
										// and receives the updated Checkout.
										if(callback!=null){
											callback.confirmOrder(DailogFragmentOTP.this.checkout);
										}

									} else {
										// A reply without order_success brings back the input and
										// buttons and marks the field with an error.
										CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_Incorrect", values);
										confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.VISIBLE);
										confirmLayout.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
										confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
										confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
										((TextView) view.findViewById(R.id.checkout_confirm_heading)).setText("Enter OTP for Order " + DailogFragmentOTP.this.checkout.getOrder_data().getOrder_number());
										((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1)).setText("(Please enter correct One Time Password sent \n by SMS to your mobile)");
										((EditText) confirmLayout.findViewById(R.id.usersOTP)).setError("Invalid OTP");
									}
								}
							}

							@Override
							public void error(int responseCode) {
								// On an HTTP error or a failed request, only the input is
								// restored; the timeout stays cancelled, so the dialog waits for
								// the user.
								showOtpInput();
							}

							@Override
							public void failed() {
								showOtpInput();
							}
						}
						, Checkout.class);

				break;
			// The resend request passes 1 as its first argument and no callback, so its result is
			// ignored; the timeout restarts for its full length.
			case R.id.resend_otp:
				Properties resendOTPSuccess=new Properties();
				resendOTPSuccess.setProperty("Content-Type", "application/json");
				HttpClientHelper.getInstance().request(1, "orders/"+checkout.getOrder_data().getOrder_number()+"/resend_otp.json", resendOTPSuccess, null, null);
				waitForSMS();
				break;
		}
	}

	public void setCallback(OtpConfirmCallback callback) {
		this.callback = callback;
	}

	/**
	 * Each part is null-checked, so calling this before any timeout was scheduled does nothing.
	 */
	private void cancelTimeout() {
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		if (timerTask != null)
			timerTask.cancel();
	}

	private void showOtpInput() {
		View view = getView();
		if (view != null && getActivity() != null && !getActivity().isFinishing()) {
			View layout = view.findViewById(R.id.checkout_confirm);
			layout.findViewById(R.id.usersOTP).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
			((TextView) layout.findViewById(R.id.checkout_confirm_heading)).setText("Enter OTP for Order " + checkout.getOrder_data().getOrder_number());
		}
	}

	/**
	 * The task and timer are captured in locals so that a later call replacing the fields cannot
	 * change what this background task schedules.
	 */
	public void waitForSMS(){
		// Replace any pending timeout; the task and timer are set here on the main thread.
		cancelTimeout();
		initializeTimerTask();
		final TimerTask task = timerTask;
		final Timer timer = new Timer();
		timeoutTimer = timer;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				Log.d("TAG", "waitForSMS: Start" );

				// The preference is read in seconds on a background thread; the default "300"
				// gives 300 × 1000 = 300000 ms, that is five minutes.
				int timeout = Integer.parseInt(SharedPref.getInstance().getPref("timeout_for_otp_cancel", "300"));
				Log.d("TAG", "DailogFragmentOTP: " +checkout.getOrder_data().getId());
				try {
					timer.schedule(task, timeout*1000);
				} catch (IllegalStateException e) {
					// The timeout was cancelled before it could be scheduled.
				}
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Timer tasks run on the timer's own thread, so the work is posted to the handler; the click
	 * then runs the cancel-button branch, which dismisses the dialog.
	 */
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_timeout", values);
						confirmLayout.findViewById(R.id.confirm_otp_cancel_button).performClick();
					}
				});
			}
		};
	}

	/**
	 * The listener receives the Checkout after it has been marked successful and no longer needing
	 * an OTP.
	 */
	public interface OtpConfirmCallback{
		void confirmOrder(Checkout checkout);
	}
}
