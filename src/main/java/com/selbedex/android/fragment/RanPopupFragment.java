/*
 * Asks for the Return Authorisation Number of an order whose delivery status is not on record,
 * then checks it with the server before opening the return screen. Submitting sends the order
 * number and the typed RAN as a JSON body to "orders/verify_return.json". A reply with "success"
 * true hides the error line and shows MyOrderCancelReturnExchangeFragment for the stored order;
 * any other reply shows the server's message in the error line. The constructors only store
 * values; the empty one leaves every field null or zero.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.view.AnimatedEditText;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RanPopupFragment extends DialogFragment {

    /**
     * Sent to the server as "selbedex_order_number".
     */
    String orderNumber;
    /**
     * Passed on to the return screen; the reply parsed in the callback is a separate local with
     * the same name.
     */
    JSONObject customerOrder;
    String permalink;
    String cancelReturnFlag;
    /**
     * Reason texts passed on unchanged to the return screen.
     */
    HashMap<String, String> reasonsData;
    /**
     * Null when built by the first constructor; the second takes it as a raw HashMap.
     */
    private HashMap<String, String> sizeReasons;

    int vendorOrderLineItemId;

    public RanPopupFragment() {
        // Required empty public constructor
    }

    public RanPopupFragment(String orderNumber, JSONObject customerOrder, String permalink, String cancelReturnFlag, HashMap<String, String> reasonsData, int vendorOrderLineItemId) {

        this.orderNumber = orderNumber;
        this.cancelReturnFlag = cancelReturnFlag;
        this.customerOrder = customerOrder;
        this.permalink = permalink;
        this.reasonsData = reasonsData;
        this.vendorOrderLineItemId = vendorOrderLineItemId;
        this.sizeReasons = null;
    }

    /**
     * Same as the other constructor but also keeps the size reasons.
     */
    public RanPopupFragment(String orderNumber, JSONObject customerOrder, String permalink, String cancelReturnFlag, HashMap<String, String> reasonsData, HashMap sizeReasons, int vendorOrderLineItemId) {

        this.orderNumber = orderNumber;
        this.cancelReturnFlag = cancelReturnFlag;
        this.customerOrder = customerOrder;
        this.permalink = permalink;
        this.reasonsData = reasonsData;
        this.sizeReasons = sizeReasons;
        this.vendorOrderLineItemId = vendorOrderLineItemId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dims the host activity's window, not the dialog's own, at 0.75.
        getActivity().getWindow().getAttributes().dimAmount = 0.75f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the host window instead of resizing it when the keyboard opens for the
        // RAN field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ran_popup, container, false);

        TextView tvRanDescription = (TextView) rootView.findViewById(R.id.ran_description);
        tvRanDescription.setText("Delivery status of your order is not updated in our records .Please enter the 5 digit case-sensitive Return Authorisation Number (RAN) present on your invoice");

        final AnimatedEditText edtRan = (AnimatedEditText) rootView.findViewById(R.id.ran_edit_text);
        final TextView tError = (TextView) rootView.findViewById(R.id.error_msg);


        ImageView closePopUp = (ImageView) rootView.findViewById(R.id.close_popup);
        closePopUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes through the host's back handling rather than calling dismiss directly.
                getActivity().onBackPressed();
            }
        });


        Button btnRanSubmit = (Button) rootView.findViewById(R.id.ran_submit);
        btnRanSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ranNumber = edtRan.getEditText().getText().toString();

                // Only an empty entry is rejected here; length and case are left to the server.
                if (ranNumber.length() < 1) {
                    tError.setText("*Return Authorisation Number cannot be empty");
                    tError.setVisibility(View.VISIBLE);
                } else {
                    try {

                        // Any exception while building the body or starting the request falls to
                        // the outer catch and shows the network toast.
                        JSONObject postData = new JSONObject();
                        postData.put("selbedex_order_number", orderNumber);
                        postData.put("return_authorization", ranNumber);

                        String mURL = "orders/verify_return.json";
                        Properties props = new Properties();
                        props.setProperty("Content-Type", "application/json");
                        // Content-Type goes in the header properties, and the body goes as the
                        // JSON string.
                        HttpClientHelper.getInstance().request(1, mURL, props, postData.toString(), new CallbackWrapperStack.CallbackWrapper() {
                            public void callback(String url, String data, com.androidquery.callback.AjaxStatus status, Properties props) {

                                try {
                                    JSONObject customerOrder = new JSONObject(data);
                                    // optBoolean treats a missing "success" as false, so such
                                    // replies take the error branch; a missing "message" shows
                                    // just "*".
                                    if (customerOrder.optBoolean("success")) {
                                        tError.setVisibility(View.GONE);
                                        // The qualified name is needed because the local
                                        // customerOrder shadows the field. The return screen lets the
                                        // user pick the line items, so it takes no line item id or
                                        // size reasons.
                                        MyOrderCancelReturnExchangeFragment popUp = new MyOrderCancelReturnExchangeFragment(RanPopupFragment.this.customerOrder, permalink, cancelReturnFlag, reasonsData);
                                        DisplayUtils.showFragment(getActivity(), popUp, "myOrderCancel2");
                                    } else {
                                        tError.setText("*" + customerOrder.optString("message"));
                                        tError.setVisibility(View.VISIBLE);

                                    }
                                } catch (Exception e) {
                                    // Reached when the reply is not a JSON object or any step
                                    // above throws; the user sees the same message as for a failed
                                    // request.
                                    e.printStackTrace();
                                    CharSequence text = "Network error: Please try again later.";
                                    int duration = Toast.LENGTH_LONG;
                                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
                                    toast.show();
                                }
                            }

                            public void onError(String url, String data, com.androidquery.callback.AjaxStatus status) {
                                // A late error after the popup has closed has no screen to tell.
                                if (getActivity() == null) return;
                                CharSequence text = "Network error: Please try again later.";
                                int duration = Toast.LENGTH_LONG;
                                Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
                                toast.show();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("Error", "Error in json data /callback " + e);
                        CharSequence text = "Network error: Please try again later.";
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
                        toast.show();
                    }
                }
            }
        });
        return rootView;
    }
}
