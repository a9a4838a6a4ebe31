/*
 * Runs an OTP confirmation dialog that sends each entered OTP to the order's
 * update_otp_order_status endpoint. With source "myorders", the orders come from the "results"
 * array of jsonStr. orderIndex starts one past the end, and setOrderData steps it down to the next
 * order that has a vendor package in state 20; the dialog is dismissed once the index drops below
 * zero. Any other source confirms only the order given to the constructor. For "checkout", success
 * or cancel hands over to HomeActivity's thank-you screen. waitForSMS reveals the input after 5 s
 * and arms timerTask, which clicks confirm_otp_cancel 10 s later; submitting, either cancel button
 * and resend all cancel that task.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.orders.OrderCancelRefundCallback;
import com.selbedex.android.util.CallbackWrapperStack;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CheckoutConfirmationFragment extends SelbedexDialogFragment implements View.OnClickListener {

    /**
     * Index into orderArray of the order being confirmed. setOrderData decrements it before every
     * read, so it walks from the last result down to index 0.
     */
    private int orderIndex = 0;
    /**
     * Set only in the myorders flow when jsonStr is not null.
     */
    private JSONArray orderArray;
    LinearLayout confirmLayout;
    /**
     * Replaced on each waitForSMS run; when it fires, it clicks confirm_otp_cancel.
     */
    TimerTask timerTask;
    String oTPFromUser = "";
    /**
     * Current order number, used in the headings and request URLs; setOrderData overwrites it in
     * the myorders flow.
     */
    String order;
    /**
     * "myorders" selects the list flow, "checkout" selects the thank-you handoff, and any other
     * value confirms one order and then calls confirmNextOrder.
     */
    String source = "";
    /**
     * Holds the orders JSON in the myorders flow; it is also passed unchanged to the thank-you
     * screen.
     */
    private String jsonStr = "";
    private boolean orderConfirmed = false;
    /**
     * Created on the thread that builds the fragment; timerTask posts to it so the automatic click
     * runs there and not on the Timer's thread.
     */
    final Handler handler = new Handler();
    /**
     * Told through canceled() after each confirmed order, whatever the source.
     */
    private OrderCancelRefundCallback callback = null;

    public CheckoutConfirmationFragment() {
        super();
    }

    public CheckoutConfirmationFragment(String orderNo, String jsonStr, String source) {
        // No parent fragment and no click listener are given to the superclass.
        super((ProductDetailsFragment) null, R.layout.checkout_confirm, null);
        this.jsonStr = jsonStr;
        this.order = orderNo;
        this.source = source;
    }

    /**
     * The online-payment flag of the callers changes nothing here: the thank-you screen that
     * follows only tells a confirmed order from one still waiting for its OTP.
     */
    public CheckoutConfirmationFragment(String orderNo, String jsonStr, String source, boolean isOnlineFlow) {
        this(orderNo, jsonStr, source);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches cannot close the dialog; only the code paths below
        // dismiss it.
        setCancelable(false);
        confirmLayout = (LinearLayout) view.findViewById(R.id.checkout_confirm);
        if (this.source.equals("myorders")) {
            try {
                ((TextView) getView().findViewById(R.id.checkout_confirm_heading)).setText("Enter OTP for Order " + order);
                // With no JSON, orderIndex stays 0, so the first setOrderData call takes it to -1
                // and the dialog is dismissed.
                if (jsonStr == null) {
                    orderIndex = 0;
                } else {
                    JSONObject ordersObject = JSONObjectInstrumentation.init(jsonStr);
                    orderArray = ordersObject.getJSONArray("results");
                    // Starting at the length makes the first decrement land on the last result.
                    orderIndex = orderArray.length();
                }
                Handler h = new Handler();
                // The layout is shown and the first order picked 50 ms later, rather than during
                // onViewCreated itself.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmLayout.setVisibility(View.VISIBLE);
                        confirmNextOrder();
                    }
                }, 50);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        } else {
            // The checkout path confirms the order number passed to the constructor; no list is
            // read.
            confirmLayout.setVisibility(View.VISIBLE);
            waitForSMS();
        }
    }

    private void confirmNextOrder() {
        // This runs from delayed callbacks, so it does nothing once the fragment has been removed.
        if (isAdded() && !isDetached()) {
            setOrderData();
            if (orderIndex < 0) {
                // No more orders awaiting confirmation
                if (getFragmentManager() != null) {
                    dismiss();
                }
            } else {
                ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading)).setText("Enter OTP for Order " + order);
                waitForSMS();
            }
        }
    }

    /**
     * Example: three results where only index 0 has a package in state 20. With orderIndex 3, the
     * loop checks 2 and 1, finds a match at 0 and sets order from it; the next call reaches -1 and
     * stops.
     */
    private void setOrderData() {
        boolean orderDataSet = false;
        while (!orderDataSet) {
            orderIndex--;
            try {
                // Going below zero ends the search with no new order; confirmNextOrder then
                // dismisses the dialog.
                if (orderIndex < 0) {
                    orderDataSet = true;
                    break;
                }
                JSONObject customerUrl = orderArray.getJSONObject(orderIndex);
                Object jsonobject = customerUrl.get("customer_order");
                JSONObject customOrderObject = (JSONObject) jsonobject;
                JSONArray vendor_orders = customOrderObject.getJSONArray("vendor_orders");
                for (int j = 0; j < vendor_orders.length(); j++) {
                    JSONObject json_inner = vendor_orders.getJSONObject(j);
                    JSONArray vendor_packages = json_inner.getJSONArray("vendor_packages");
                    for (int i = 0; i < vendor_packages.length(); i++) {
                        JSONObject vendor_packages_obj = vendor_packages.getJSONObject(i);
                        int state = vendor_packages_obj.optInt("state");
                        // One matching package anywhere in the order is enough; the loops still
                        // scan the remaining packages.
                        if (state == 20) {
                            order = customOrderObject.optString("number");
                            orderDataSet = true;
                        }
                    }
                }
            } catch (JSONException e) {
                // An order with a missing or malformed field is skipped, and the loop moves on to
                // the next lower index.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_otp_cancel_button:
                Log.d("TAG", "DailogFragmentOTP: confirm_otp_cancel_button");
                // Stops the automatic cancel before dismissing, so it cannot fire into a closed
                // dialog.
                timerTask.cancel();
                if (getFragmentManager() != null) {
                    dismiss();
                }
                break;
            case R.id.confirm_otp_submit:

                oTPFromUser = ((EditText) confirmLayout.findViewById(R.id.usersOTP)).getText().toString();


                // Hides the input and buttons and shows progress while the request is in flight.
                confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.GONE);
                confirmLayout.findViewById(R.id.buttons).setVisibility(View.GONE);
                confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1)).setVisibility(View.GONE);
                ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading)).setText("Order " + order + " being placed");
                // Cancelled before the request so the automatic cancel cannot fire while waiting
                // for the server.
                timerTask.cancel();
                Properties httpProperties1 = new Properties();
                httpProperties1.setProperty("Content-Type", "application/json");
                // Example: order "A12" with OTP "4821" requests
                // "orders/A12/update_otp_order_status.json?state=100&otp=4821".
                HttpClientHelper.getInstance().request(1, "orders/" + order + "/update_otp_order_status.json?state=100&otp=" + oTPFromUser, httpProperties1, null,
                        new CallbackWrapperStack.CallbackWrapper() {
                            @Override
                            public void callback(String url, String response, com.androidquery.callback.AjaxStatus status, Properties fbProperties) {
                                // The reply may arrive after the dialog is closed; it is then
                                // dropped.
                                if (getActivity() != null && getDialog() != null && isAdded()) {
                                    try {
                                        // A missing order_success key reads as false and takes the
                                        // retry branch.
                                        orderConfirmed = JSONObjectInstrumentation.init(response).optBoolean("order_success");
                                        if (orderConfirmed) {
                                            ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading)).setText("Thank you for confirming.");
                                            confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
                                            ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1)).setText("Order " + order + " has been placed.");
                                            confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                            Log.d("TAG", "callback: " + source);
                                            if (source.equals("checkout")) {
                                                dismiss();
                                                ((HomeActivity) getActivity()).showPurchaseThankYouScreen(order, jsonStr, false, false);
                                            } else {
                                                // The "has been placed" text stays on screen for 3 s
                                                // before the next order is chosen.
                                                Handler h = new Handler();
                                                h.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        confirmNextOrder();
                                                    }
                                                }, 3000);
                                            }
                                            if (callback != null)
                                                callback.canceled();
                                        } else {
                                            // On a wrong OTP, the input and buttons come back with
                                            // an error. timerTask is not re-armed, so the retry
                                            // has no automatic cancel.
                                            confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.VISIBLE);
                                            confirmLayout.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
                                            confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                            confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
                                            ((TextView) getView().findViewById(R.id.checkout_confirm_heading)).setText("Enter OTP for Order " + order);
                                            ((TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1)).setText("(Please enter correct One Time Password sent \n by SMS to your mobile)");
                                            ((EditText) confirmLayout.findViewById(R.id.usersOTP)).setError("Invalid OTP");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(String url, String response, com.androidquery.callback.AjaxStatus status) {
                            }
                        });
                break;
            // This is also the button timerTask clicks when the wait runs out.
            case R.id.confirm_otp_cancel:
                if (getActivity() != null && getDialog() != null && isAdded()) {
                    timerTask.cancel();
                    if (source.equals("checkout")) {
                        if (getFragmentManager() != null) {
                            try {
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ((HomeActivity) getActivity()).showPurchaseThankYouScreen(order, jsonStr, false, true);
                    } else {
                        // In the myorders flow, cancelling skips the current order and moves on to
                        // the next one in state 20.
                        confirmLayout.findViewById(R.id.buttons).setVisibility(View.GONE);
                        confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.GONE);
                        confirmNextOrder();
                    }
                }
                break;
            case R.id.resend_otp:
                Properties httpProperties2 = new Properties();
                httpProperties2.setProperty("Content-Type", "application/json");
                // Sent with no callback, so the server's reply is ignored.
                HttpClientHelper.getInstance().request(1, "orders/" + order + "/resend_otp.json", httpProperties2, null, null);
                if (timerTask != null)
                    timerTask.cancel();
                // Restarts the 5 s wait and arms a fresh 10 s automatic cancel.
                waitForSMS();
                break;
        }
    }

    public void waitForSMS() {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    // The sleep runs on a background thread; onPostExecute then runs on the main
                    // thread, where the views can be changed.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Nothing is revealed or armed if the dialog has closed during the 5 s wait.
                if (getActivity() != null && getDialog() != null && isAdded()) {
                    View view = confirmLayout;
                    initializeTimerTask();
                    Timer timer = new Timer();
                    // Each call creates its own Timer and schedules a single run, 10 s after the
                    // input appears.
                    timer.schedule(timerTask, 10000);
                    if (view != null) {
                        view.findViewById(R.id.usersOTP).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Starts the background task with no parameters.
        AsyncTaskInstrumentation.execute(asyncTask, null, null, null);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // performClick goes through onClick, so the automatic cancel follows
                        // exactly the same path as a user tap, including its checks on whether the
                        // fragment is still attached.
                        confirmLayout.findViewById(R.id.confirm_otp_cancel).performClick();
                    }
                });
            }
        };
    }

    /**
     * Set this before an order is confirmed, since the field is read at that point.
     */
    public void setCallback(OrderCancelRefundCallback callback) {
        this.callback = callback;
    }
}
