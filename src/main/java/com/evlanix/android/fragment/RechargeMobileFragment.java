/*
 * Lets the user submit a prepaid mobile recharge. Clicking proceed sends the number and amount as
 * a JSON body to the recharge endpoint while a progress dialog is shown. The callback closes the
 * dialog and shows the server's status message. On success it also stores the new approved credit
 * in the "credit_data" map from AppConfig and leaves the screen by pressing back.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RechargeMobileFragment extends SelbedexFragment {

    private static String TAG = RechargeMobileFragment.class.getSimpleName();
    /**
     * Public and shared by both callbacks; each one dismisses it if a dialog was shown.
     */
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(null, "onCreateView called");
        View rootView = inflater.inflate(R.layout.fragment_recharge_mobile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built on getView(), which at this point is the view just returned by onCreateView.
        final com.androidquery.a_2 aq = new com.androidquery.a_2(getView());

        aq.b(R.id.proceedRecharge).a(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Proceed clicked");
                DisplayUtils.hideSoftKeyboard(getActivity(),R.id.rc_amount);
                // Despite its name, this holds the request headers; the body is built from params
                // below.
                Properties postData = new Properties();
                postData.setProperty("Content-Type", "application/json");

                Properties params = new Properties();
                params.setProperty("rc_mobile_number", "" + aq.b(R.id.rc_mobile_number).l());
                // Both values are sent as strings without checks, e.g. {"rc_amount":"50"};
                // validation is left to the server.
                params.setProperty("rc_amount", "" + aq.b(R.id.rc_amount).l());

                // The dialog is indeterminate and cancelable, so back can close it while the
                // request keeps running. Properties is a Map, so new JSONObject(params) turns its
                // entries into the body's keys.
                progressDialog = ProgressDialog.show(getActivity(), "", "Submitting recharge request", true, true);
                // every parameter you pass to request goes to your callback!
                HttpClientHelper.getInstance().request(1, "mobile_app_users/recharge_prepaid_mobile.json", postData, new JSONObject(params).toString(), new CallbackWrapperStack.CallbackWrapper() {
                    public void callback(String url, String data, com.androidquery.b.c_2 status, Properties params) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Data that does not parse as a JSON object lands in the catch below
                            // and shows the generic error toast.
                            JSONObject response = new JSONObject(data);
                            if (response != null) {
                                HashMap creditData;
                                // getString throws JSONException when a key is missing, so a reply
                                // without "status_msg" ends in the generic error toast, even on
                                // success.
                                String statusMsg = "" + response.getString("status_msg");
                                Log.d(TAG, "status_msg " + statusMsg);

                                if (response.getString("status").equals("success")) {
                                    Toast.makeText(view.getContext(), statusMsg, Toast.LENGTH_LONG).show();
                                    creditData = (HashMap) AppConfig.getInstance().getObject("credit_data");
                                    // The new credit arrives as a string and is stored as an
                                    // Integer under "approved_credits".
                                    creditData.put("approved_credits", Integer.parseInt(response.getString("new_approved_credit")));
                                    // The fragment may have been detached while the request ran;
                                    // in that case the back press is skipped.
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                } else {
                                    Toast.makeText(view.getContext(), statusMsg, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(), "Recharge error. Please try after some time.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String url, String data, com.androidquery.b.c_2 status) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(view.getContext(), "Recharge error. Please try after some time.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
