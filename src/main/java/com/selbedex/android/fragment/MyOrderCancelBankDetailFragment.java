/*
 * Collects a customer's bank details for an order refund, checks them, and hands them to one of
 * three flows. setOrderCanelData attaches one click listener: its validateBankDetails checks the
 * fields in a fixed order, and its onClick picks the flow. A set returnFlag sends a credit-to-bank
 * request, the "Cancel" action opens a confirmation dialog, and the "Return" action sends a return
 * request. Leaving the IFSC field asks the server for the bank name and branch, then fills and
 * locks those two fields. The submitting flag, shared by the click listener and onSubmitFailed,
 * allows one request at a time, and each successful response shows a status dialog and then opens
 * MyOrdersFragment.
 */
package com.selbedex.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own focus listener, but it is registered only on the IFSC field, so
 * onFocusChange filters by view id.
 */
@EvdezoInclude
public class MyOrderCancelBankDetailFragment extends SelbedexFragment implements View.OnFocusChangeListener {

    /**
     * Read for "number" on every request, and on the return path walked through vendor_orders,
     * vendor_packages and vendor_order_line_items; when null, onViewCreated leaves the screen.
     */
    private JSONObject order;
    /**
     * Keys are line item ids as strings; a value of "1" marks that item for return, and any other
     * value leaves it out.
     */
    private HashMap<String, String> selectedItems;
    /**
     * Maps a state key to its description; the return path takes one entry, and that entry's key
     * selects the reason id.
     */
    private HashMap<String, String> stateDescriptions;
    /**
     * When returnFlag is null, "Cancel" or "Return" picks the flow; it is compared with equals, so
     * it must be non-null on that route.
     */
    private String action;
    /**
     * Passed on to the confirmation dialog and the return payload; the submit button is wired only
     * when it equals "2".
     */
    private String refundThrough;
    /**
     * Any non-null value sends a click to the credit-to-bank request before action is read.
     */
    private String returnFlag = null;
    private boolean submitting;
    /**
     * Kept from onCreateView so that response callbacks can inflate the status dialog body after
     * the view is built.
     */
    private LayoutInflater layoutInflater;
    /**
     * Static, so one value is shared by every instance; the first constructor sets it and the
     * return path overwrites it.
     */
    private static String vendorOrderId;

    /**
     * Leaves order null, so a fragment built this way, such as one the platform recreated, goes
     * back in onViewCreated.
     */
    public MyOrderCancelBankDetailFragment() {

    }

    /**
     * Builds the credit-to-bank flow; action and the item maps stay null, so returnFlag must be
     * non-null for onClick to avoid them.
     */
    public MyOrderCancelBankDetailFragment(JSONObject order, String vendorOrderId, String returnFlag, String refundThrough) {
        this.order = order;
        this.vendorOrderId = vendorOrderId;
        this.returnFlag = returnFlag;
        this.refundThrough = refundThrough;
    }

    /**
     * Builds the cancel and return flows; returnFlag stays null, so action decides, and the raw
     * maps are stored into typed fields without checks.
     */
    public MyOrderCancelBankDetailFragment(JSONObject order, HashMap selectedItems, HashMap stateDescriptions, String refundThrough, String action) {
        this.order = order;
        this.selectedItems = selectedItems;
        this.stateDescriptions = stateDescriptions;
        this.refundThrough = refundThrough;
        this.action = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The payment mode layout is shared; setOrderCanelData later hides its return mode section
        // and shows the bank form.
        View view = inflater.inflate(R.layout.fragment_myorder_payment_mode, container, false);
        layoutInflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an order there is nothing to submit, so the screen is popped instead of showing
        // an empty form.
        if (order != null) {
            setOrderCanelData();
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Must run after the view exists, because it reads getView(); calling it again resets the
     * submit guard and attaches a new listener.
     */
    public void setOrderCanelData() {
        final View view = getView();
        AQuery query = new AQuery(view);
        // Hides the return mode picker and shows the bank detail form in the same layout.
        query.id(R.id.payment_return_mode).gone();
        query.id(R.id.myorder_bank_details).visible();
        view.findViewById(R.id.bank_ifsc_code).setOnFocusChangeListener(this);
        submitting = false;

        View.OnClickListener onClickListener = new View.OnClickListener() {

            // Filled by validateBankDetails and read by onClick, so they hold the last validated
            // values between the two calls.
            String bankName = null;
            String accountNo = null;
            String renterAccountNo = null;
            String accountHolderName = null;
            String ifscCode = null;
            String branchName = null;

            // Checks IFSC, bank name, branch, account number, its re-entry, the match between
            // them, and the holder name, in that order. The first failure shows its toast and
            // returns false, so the user sees one message per tap.
            private boolean validateBankDetails() {
                ifscCode = ((AQuery) query.id(R.id.bank_ifsc_code)).getText().toString().trim();
                if (ifscCode == null || ifscCode.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank ifsc code ", Toast.LENGTH_LONG).show();
                } else if (ifscCode.trim().length() != 11) {
                    Toast.makeText(getActivity().getApplicationContext(), "IFSC Code is invalid", Toast.LENGTH_LONG).show();
                } else {
                    bankName = ((AQuery) query.id(R.id.bank_name)).getText().toString().trim();
                    if (bankName == null || bankName.isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank name ", Toast.LENGTH_LONG).show();
                    } else {
                        branchName = ((AQuery) query.id(R.id.bank_branch_name)).getText().toString().trim();
                        if (branchName == null || branchName.isEmpty()) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank branch name.", Toast.LENGTH_LONG).show();
                        } else {
                            accountNo = ((AQuery) query.id(R.id.account_no)).getText().toString().trim();
                            if (accountNo == null || accountNo.isEmpty()) {
                                Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank account no ", Toast.LENGTH_LONG).show();
                            } else {
                                renterAccountNo = ((AQuery) query.id(R.id.renter_account_no)).getText().toString().trim();
                                if (renterAccountNo == null || renterAccountNo.isEmpty()) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please re-enter your bank account no ", Toast.LENGTH_LONG).show();
                                } else {
                                    // Both numbers are already trimmed, so the comparison is exact
                                    // apart from outer spaces.
                                    if (!renterAccountNo.equals(accountNo)) {
                                        Toast.makeText(getActivity().getApplicationContext(), "Account numbers do not match", Toast.LENGTH_LONG).show();
                                    } else {
                                        accountHolderName = ((AQuery) query.id(R.id.account_holder_name)).getText().toString().trim();
                                        if (accountHolderName == null || accountHolderName.isEmpty()) {
                                            Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank account holder name ", Toast.LENGTH_LONG).show();
                                        } else {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void onClick(View view) {
                // The guard is set before any request is built and is cleared by
                // setOrderCanelData, by the cancel path and when a request fails. This means
                // repeated taps send at most one request at a time. A failed
                // validation leaves it false, so the user can correct the fields and tap again.
                if (!submitting && validateBankDetails()) {
                    submitting = true;
                    try {
                        // Both the credit transfer and the return payload nest this same object;
                        // the cancel dialog receives it as is.
                        JSONObject finalData = new JSONObject();
                        finalData.put("bank_name", bankName);
                        finalData.put("bank_account_no", accountNo);
                        finalData.put("bank_holder_name", accountHolderName);
                        finalData.put("bank_ifsc", ifscCode);
                        finalData.put("bank_branch", branchName);
                        // Only the key names are logged, not the entered values.
                        Log.d("Final Return data", "" + finalData.names());

                        if (returnFlag != null) {
                            JSONObject finalCallData = new JSONObject();
                            // optString yields an empty string when the order has no number,
                            // rather than throwing.
                            finalCallData.put("order_no", order.optString("number"));
                            finalCallData.put("vendor_order_id", vendorOrderId);
                            finalCallData.put("customer_bank_details", finalData);
                            Log.d("Morgan", "Final data" + finalCallData.names());
                            Properties header = new Properties();
                            header.setProperty("Content-Type", "application/json");
                            // Request code 1 with a JSON body; the path embeds the shared
                            // vendorOrderId given to the first constructor.
                            HttpClientHelper.getInstance().request(
                                    1, "vendor_orders/" + vendorOrderId + "/vc_to_bank_call.json", header, finalCallData.toString(),
                                    new CallbackWrapperStack.CallbackWrapper() {
                                        @Override
                                        public void onSucess(Request request, String result, int statusCode, Properties responseHeaders) {
                                            // The response can arrive after the user has left, so
                                            // the dialog is built only while the fragment and
                                            // activity are still attached.
                                            if (getView() != null && view != null && getActivity() != null && !getActivity().isFinishing()) {
                                                try {
                                                    JSONObject resultObj = new JSONObject(result);
                                                    Log.d("Morgan", "vc_to_bank_call response");
                                                    String status = "Shoply credit to bank transfer not able to initiate";
                                                    // optString means a missing status gives the failure
                                                    // message rather than an exception.
                                                    if (resultObj.optString("status").equals("success")) {
                                                        status = "Shoply credit to bank transfer successfully initiated";
                                                    }
                                                    Context context = view.getContext();
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                    View viewDl = layoutInflater.inflate(R.layout.cancel_condition, null);
                                                    AQuery aq = new AQuery(viewDl);
                                                    aq.id(R.id.cancel_condition_text_view).text(status);
                                                    builder.setView(viewDl);
                                                    builder.setTitle("Credit transfer status");
                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    }).create();
                                                    builder.show();
                                                    // On success the guard is not cleared; the screen is
                                                    // replaced by the orders list right after the dialog
                                                    // is shown.
                                                    MyOrdersFragment myOrderFragment = new MyOrdersFragment();
                                                    DisplayUtils.showFragment(getActivity(), myOrderFragment, "myOrder");
                                                } catch (Exception e) {
                                                    Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailed(Request request, int statusCode) {
                                            onSubmitFailed();
                                        }

                                        @Override
                                        public void onError(Request requestf, String result, String errorMessge, int statusCode) {
                                            onSubmitFailed();
                                        }
                                    }
                            );
                        } else if (action.equals("Cancel")) {
                            // No request is made here; the confirmation dialog receives the bank
                            // details with the order and selections and takes over.
                            DisplayUtils.showDialogFragment(new CancelOrderConfirmationDialogFragment(order, selectedItems, stateDescriptions, refundThrough, finalData), getActivity(), "myOrderCancelConfirmation");
                            submitting = false;
                        } else if (action.equals("Return")) {
                            String stateDescription = null;
                            String stateValue = null;
                            // Ends holding the last entry the map iterates; with the usual single
                            // entry that is the one chosen description.
                            for (String descriptionKey : stateDescriptions.keySet()) {
                                stateValue = descriptionKey;
                                stateDescription = stateDescriptions.get(descriptionKey);
                            }

                            // Reason id of the first matching issue, 0 when none matches
                            String issueValue = "0";
                            for (String stateKey : MyOrderCancelReturnExchangeFragment.issueReasons.keySet()) {
                                if (stateValue.equals(stateKey)) {
                                    issueValue = MyOrderCancelReturnExchangeFragment.issueReasons.get(stateKey);
                                    break;
                                }
                            }

                            String orderNo = order.optString("number");
                            // Parses the matched reason id; if issueReasons maps the state key to
                            // "4", reason is sent as 4, and with no match it is 0.
                            int reason_id = Integer.parseInt(issueValue);

                            // A missing array throws JSONException, which skips the request and is
                            // only printed by the catch below.
                            JSONArray vendorOrders = order.getJSONArray("vendor_orders");
                            JSONArray finalLineItems = new JSONArray();

                            for (int vendorOrderID = 0; vendorOrderID < vendorOrders.length(); vendorOrderID++) {
                                JSONObject currentVendorOrder = vendorOrders.getJSONObject(vendorOrderID);
                                currentVendorOrder.optString("seller_id");
                                JSONArray vendorPackages = currentVendorOrder.getJSONArray("vendor_packages");

                                for (int packageID = 0; packageID < vendorPackages.length(); packageID++) {
                                    JSONObject currentVendorPackage = vendorPackages.getJSONObject(packageID);
                                    JSONArray vendorOrderLineItems = currentVendorPackage.getJSONArray("vendor_order_line_items");

                                    LinearLayout returnProductContentArea = (LinearLayout) query.id(R.id.product_order_info_details).getView();

                                    // Each line item id is compared with every selected key; with
                                    // selectedItems {"101":"1","102":"0"} and items 101 and 102,
                                    // line_items becomes [101].
                                    for (int lineItemID = 0; lineItemID < vendorOrderLineItems.length(); lineItemID++) {
                                        JSONObject currentLineItem = vendorOrderLineItems.getJSONObject(lineItemID);
                                        String lineNo = currentLineItem.optString("id");
                                        for (String key : selectedItems.keySet()) {
                                            Log.d("CancelKay", key);
                                            Log.d("CancelPacket", lineNo);
                                            if (key.equals(lineNo)) {
                                                String lineNoValue = selectedItems.get(key);
                                                if (lineNoValue.equals("1")) {
                                                    finalLineItems.put(Integer.parseInt(lineNo));
                                                    // Overwritten at each match, so the payload carries
                                                    // the vendor order of the last selected item found.
                                                    vendorOrderId = currentVendorOrder.optString("id");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Unlike the credit transfer, this payload carries refund_through, the
                            // reason id, the state description and the chosen line items.
                            JSONObject finalReturnData = new JSONObject();
                            finalReturnData.put("order_no", orderNo);
                            finalReturnData.put("refund_through", refundThrough);
                            finalReturnData.put("reason", reason_id);
                            finalReturnData.put("vendor_order_id", vendorOrderId);
                            finalReturnData.put("state_description", stateDescription);
                            finalReturnData.put("line_items", finalLineItems);
                            finalReturnData.put("bank_details", finalData);
                            Log.d("Final data", "" + finalReturnData.names());

                            Properties header = new Properties();
                            header.setProperty("Content-Type", "application/json");

                            HttpClientHelper.getInstance().request(
                                    1, "orders/return_order.json", header, finalReturnData.toString(),
                                    new CallbackWrapperStack.CallbackWrapper() {
                                        @Override
                                        public void onSucess(Request request, String result, int statusCode, Properties responseHeaders) {
                                            if (getView() != null && view != null && getActivity() != null && !getActivity().isFinishing()) {
                                                try {
                                                    JSONObject resultObj = new JSONObject(result);
                                                    String status = "Return not able to initiate";
                                                    // getString throws when status is missing, which
                                                    // lands in the catch and shows the network error
                                                    // toast instead of a status dialog.
                                                    if (resultObj.getString("status").equals("success")) {
                                                        status = "Return successfully initiated";
                                                    }
                                                    Context context = view.getContext();
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                    View viewDl = layoutInflater.inflate(R.layout.cancel_condition, null);
                                                    AQuery aq = new AQuery(viewDl);
                                                    aq.id(R.id.cancel_condition_text_view).text(status);
                                                    builder.setView(viewDl);
                                                    builder.setTitle("Order return status");
                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    }).create();
                                                    builder.show();
                                                    MyOrdersFragment myOrderFragment = new MyOrdersFragment();
                                                    DisplayUtils.showFragment(getActivity(), myOrderFragment, "myOrder");
                                                } catch (Exception e) {
                                                    Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailed(Request request, int statusCode) {
                                            onSubmitFailed();
                                        }

                                        @Override
                                        public void onError(Request requestf, String result, String errorMessge, int statusCode) {
                                            onSubmitFailed();
                                        }
                                    });

                            // Sent as soon as the request is queued, so the event is recorded
                            // whatever the server answers.
                            Map<String, String> attributes = new HashMap<>();
                            attributes.put("order_no", orderNo);
                            if (!action.equals("Exchange")) {
                                attributes.put("refund_through", refundThrough);
                            }
                            attributes.put("state_description", stateDescription);
                            attributes.put("line_items", "" + finalLineItems);
                            attributes.put("vendor_order_id", vendorOrderId);
                            CommonAnalyticsUtil.getInstance().trackEvent("My Order Return", attributes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Button returnExchangeBankSubmit = null;
        if (refundThrough.equals("2"))
            returnExchangeBankSubmit = (Button) query.id(R.id.return_exchange_bank_submit).getView();
        returnExchangeBankSubmit.setOnClickListener(onClickListener);
    }

    /**
     * Clears the guard so the user can tap submit again; the toast is skipped when the fragment is
     * no longer attached.
     */
    private void onSubmitFailed() {
        submitting = false;
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs when the IFSC field loses focus; valid input triggers a server lookup that pre-fills
     * bank name and branch.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.bank_ifsc_code) {
            if (!hasFocus) {
                String ifscCode = ((EditText) view).getText().toString();
                // The emptiness test uses the untrimmed text, so a code of only spaces reaches the
                // length check and fails there.
                if (ifscCode == null || ifscCode.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank ifsc code ", Toast.LENGTH_LONG).show();
                } else if (ifscCode.trim().length() != 11) {
                    Toast.makeText(getActivity().getApplicationContext(), "IFSC Code is invalid", Toast.LENGTH_LONG).show();
                } else {
                    Properties header = new Properties();
                    header.setProperty("Content-Type", "application/json");
                    // Request code 0 with no body; the trimmed code goes in the ifsc query
                    // parameter.
                    HttpClientHelper.getInstance().request(
                            0, "orders/get_bank_name_branch.json" + "?ifsc=" + ifscCode.trim(), header, null,
                            new CallbackWrapperStack.CallbackWrapper() {
                                @Override
                                public void onSucess(Request request, String result, int statusCode, Properties responseHeaders) {
                                    View rootView = getView();
                                    if (rootView != null && getActivity() != null && !getActivity().isFinishing()) {
                                        try {
                                            JSONObject resultObj = new JSONObject(result);
                                            // Missing keys give empty text through optString, and
                                            // the two fields are then locked either way.
                                            if (resultObj != null) {
                                                EditText bankName = (EditText) rootView.findViewById(R.id.bank_name);
                                                bankName.setText(resultObj.optString("bank_name"));
                                                // Locking keeps the looked-up values from being
                                                // edited before validateBankDetails reads them.
                                                bankName.setEnabled(false);
                                                EditText bankBranchName = (EditText)rootView.findViewById(R.id.bank_branch_name);
                                                bankBranchName.setText(resultObj.optString("branch"));
                                                bankBranchName.setEnabled(false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                // Lookup failures are silent, so the bank name and branch stay
                                // editable for manual entry.
                                @Override
                                public void onFailed(Request request, int statusCode) {
                                }

                                @Override
                                public void onError(Request requestf, String result, String errorMessge, int statusCode) {
                                }
                            });
                }
            }
        }
    }
}
