/*
 * Confirms a placed order with a one time password that the user types into a dialog that cannot
 * be cancelled. onViewCreated builds the analytics map from the order number and shows the confirm
 * layout with optional help text from app config. It then calls waitForSMS, which creates a fresh
 * timerTask and waits fifteen seconds off the main thread. onClick submits the code to the order
 * status endpoint, asks for a resend, or cancels. A successful reply updates the shared checkout
 * and hands it to the callback, while a rejected code brings the input back with an error.
 */
package com.selbedex.android.cart;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexDialogFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.StringUtils;

import especial.core.model.Checkout;
import especial.core.okhttp.HttpCon;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;

import okhttp3.Request;

@EvdezoInclude
public class DailogFragmentOTP extends SelbedexDialogFragment implements View.OnClickListener {
    /**
     * Built once in onViewCreated with a single entry that maps a fixed key to the order number,
     * then passed to every trackEvent call in this class.
     */
    private Map<String, String> analyticsData;
    String enteredOtp = "";
    String previousOtp = "";
    private String pendingText = "";
    /**
     * Replaced on each waitForSMS call; submit and cancel both call cancel() on it, so waitForSMS
     * must have run before either button is used.
     */
    TimerTask timerTask;
    /**
     * Set true only when the server reports order success; once true, onOrderResult keeps taking
     * the success branch and onPostExecute no longer cancels the task.
     */
    private boolean otpVerified = false;
    /**
     * Created on the thread that builds the fragment, so the runnable posted by the timer task
     * runs there and may touch views.
     */
    final Handler handler = new Handler();
    /**
     * The order being confirmed; the same object is updated in place on success and passed to the
     * callback.
     */
    Checkout checkout = null;
    LinearLayout confirmLayout;

    /**
     * Used when the system recreates the fragment; checkout stays null, which onStart handles.
     */
    public DailogFragmentOTP() {

    }

    public DailogFragmentOTP(Checkout checkout) {
        super(null,R.layout.checkout_confirm, null);
            this.checkout = checkout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            // Back press and outside touches do not close it, so dismiss runs only from onStart,
            // the success path or cancel.
            setCancelable(false);
            analyticsData = new ArrayMap<String, String>();
            analyticsData.put("buy_complete_cod_new", checkout.getOrder_data().getOrder_number());
            confirmLayout = (LinearLayout) view.findViewById(R.id.checkout_confirm);
            confirmLayout.setVisibility(View.VISIBLE);
            TextView orderConfirmMsg = (TextView)confirmLayout.findViewById(R.id.order_confirmation_message);
            // The fallback text applies only when config has no entry; an empty configured value
            // hides the message instead.
            String helpCall = AppConfig.getInstance().get("call_to_confirm_text_in_otp", "Or give a missed call to 9000000000 to confirm the order");
            if (!StringUtils.isEmpty(helpCall)) {
                orderConfirmMsg.setText(helpCall);
            } else {
                orderConfirmMsg.setVisibility(View.GONE);
            }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_otp_submit:
                // Read before the field is hidden; the text stays in the field, so a rejected
                // attempt shows it again for editing.
                enteredOtp = ((EditText) confirmLayout.findViewById(R.id.usersOTP)).getText().toString();
                confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.GONE);
                confirmLayout.findViewById(R.id.buttons).setVisibility(View.GONE);
                confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading)).setText("Order " + checkout.getOrder_data().getOrder_number() + " being placed");
                // Stops the timeout task so a pending timeout does not click cancel while the
                // request is running.
                timerTask.cancel();
                Properties p1 = new Properties();
                p1.setProperty("Content-Type", "application/json");
                // Posts with a null body; the order number, a fixed state of 100 and the entered
                // code go in the query string, and the reply is parsed as a Checkout.
                HttpCon.getInstance().post(Uri.parse("orders/" + checkout.getOrder_data().getOrder_number() + "/update_otp_order_status.json?state=" + 100 + "&otp=" + enteredOtp), null, new HttpCon.HttpConCallback() {
                    public void onOrderResult(int status, final Checkout response, Request request) {

                        View rootView = getView();

                        // The reply may arrive after the dialog is gone or while the activity is
                        // finishing; touching views then would fail, so the result is dropped.
                        if (rootView == null || getActivity() == null || getActivity().isFinishing())
                            return;
                        final LinearLayout orderStatusLoader = (LinearLayout)rootView.findViewById(R.id.checkout_confirm);
                        // For example, a reply with order success false while otpVerified is still
                        // false falls to the else branch, which shows the input again with an
                        // Invalid OTP error.
                        if(response.isOrder_success()) {
                            otpVerified = true;
                            checkout.setOrder_success(true);
                            checkout.setOtp_confirmation_needed(false);
                        }
                        if (otpVerified) {
                                ((TextView)orderStatusLoader.findViewById(R.id.checkout_confirm_heading)).setText("Thank you for confirming.");
                                orderStatusLoader.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
                                ((TextView)orderStatusLoader.findViewById(R.id.checkout_confirm_heading1)).setText("Order "+ checkout.getOrder_data().getOrder_number() + " has been placed.");
                                orderStatusLoader.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete", analyticsData);
                                // Waits 500 ms so the thank-you text is briefly visible; the
                                // checks skip dismiss if the dialog was already torn down.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null || getView() == null || getDialog() == null)
                                            return;
                                        dismiss();
                                    }
                                }, 500);
                                // Runs at once, before the delayed dismiss, with the checkout now
                                // marked successful.
                                if(callback != null)
                                    callback.confirmOrder(checkout);
                        } else {
                            CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_Incorrect", analyticsData);
                            orderStatusLoader.findViewById(R.id.usersOTP).setVisibility(View.VISIBLE);
                            orderStatusLoader.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
                            orderStatusLoader.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                            orderStatusLoader.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
                            ((TextView)rootView.findViewById(R.id.checkout_confirm_heading)).setText("Enter OTP for Order "+checkout.getOrder_data().getOrder_number());
                            ((TextView)orderStatusLoader.findViewById(R.id.checkout_confirm_heading1)).setText("(Please enter correct One Time Password sent \n by SMS to your mobile)");

                            ((EditText)orderStatusLoader.findViewById(R.id.usersOTP)).setError("Invalid OTP");

                            }
                        }


                    @Override
                    public void success(int status, Object response, Request request) {
                        // The cast relies on the Checkout class passed as the last argument of
                        // post.
                        onOrderResult(status, (Checkout)response,request);

                    }
                    @Override
                    public void failed() {
                        // A network failure or an error status only restores the inputs, without
                        // the Invalid OTP error or the analytics event of a rejected code.
                        showInputsAgain();
                    }
                    @Override
                    public void error(int status) {
                        showInputsAgain();
                    }
                }, Checkout.class);
                break;
            case R.id.resend_otp:
                Properties p = new Properties();
                p.setProperty("Content-Type", "application/json");
                // The request has no callback, so its result is not checked before a new wait
                // starts.
                HttpClientHelper.getInstance().request(1, "orders/" + checkout.getOrder_data().getOrder_number() + "/resend_otp.json", p, null, null);
                // Replaces timerTask with a new one and starts another fifteen-second wait.
                waitForSMS();
                break;
            case R.id.confirm_otp_cancel_button:
                timerTask.cancel();
                CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_cancel", analyticsData);
                // dismiss needs the fragment to be attached, so it is skipped when there is no
                // fragment manager.
                if (getFragmentManager() != null) {
                    dismiss();
                }
                break;
        }
    }

    /**
     * Implemented by the host to continue once the server confirms the order.
     */
    public interface OtpConfirmCallback {
        void confirmOrder(Checkout checkout);
    }

    OtpConfirmCallback callback;

    public void setCallback(OtpConfirmCallback c) {
        this.callback = c;
    }

    /**
     * Shared by failed and error; it leaves the secondary heading and any error on the field as
     * they were.
     */
    private void showInputsAgain() {
        View rootView = getView();
        if (rootView == null || getActivity() == null || getActivity().isFinishing())
            return;
        rootView.findViewById(R.id.usersOTP).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.checkout_confirm_heading)).setText("Enter OTP for Order " + checkout.getOrder_data().getOrder_number());
    }

    /**
     * execute calls onPreExecute on the calling thread before it returns, so timerTask is already
     * set when this method returns.
     */
    public void waitForSMS() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                initializeTimerTask();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // 15 * 1000 ms is fifteen seconds; an interruption is only logged and ends the
                    // wait early.
                    Thread.sleep(15 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // After verification the task is left alone; otherwise the task held at this
                // moment is cancelled.
                if (!otpVerified) {
                    timerTask.cancel();
                }
            }
        }.execute(null, null, null);
    }


    /**
     * Only builds the task. When it runs, it posts to handler, logs a timeout event and clicks
     * cancel, which logs a cancel event and dismisses the dialog.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        CommonAnalyticsUtil.getInstance().trackEvent("Buy_Complete_COD_OTP_timeout", analyticsData);
                        confirmLayout.findViewById(R.id.confirm_otp_cancel_button).performClick();
                    }
                });
            }
        };
    }
}
