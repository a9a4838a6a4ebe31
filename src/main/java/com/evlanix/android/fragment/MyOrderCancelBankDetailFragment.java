/*
 * Collects the bank account details used to refund a cancelled or returned order, from an order
 * JSON and the user's earlier choices passed to the constructor. Once the view exists,
 * setOrderCanelData attaches one click listener to the submit button, and only when paymentMode is
 * "2". On a click the listener checks the form fields and packs them into a bank-details JSON
 * object. For "Cancel" it hands that object to a confirmation dialog. For "Return" it builds a
 * return request from the selected line items, sends it to orders/return_order.json, shows the
 * result in a dialog, opens the orders list and records an analytics event.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because this fragment takes constructor arguments. If Android
 * recreates it through the empty constructor, those values are not restored, jsonObj is null and
 * onViewCreated backs out.
 */
@SuppressLint("ValidFragment")
public class MyOrderCancelBankDetailFragment extends SelbedexFragment{

    /**
     * Kept from onCreateView so the return-response callback can inflate its dialog layout later.
     */
    private LayoutInflater inflater;
    /**
     * The Return path reads "number" as the order number and walks vendor_orders, then
     * vendor_packages, then vendor_order_line_items; getJSONArray throws if any of these arrays is
     * missing.
     */
    private JSONObject jsonObj;
    /**
     * Keyed by line item id; a value of "1" marks the item as chosen for return.
     */
    private HashMap<String, String> cancelledProduct;
    /**
     * Maps a reason key to its description; the Return path keeps only the last entry its iterator
     * yields.
     */
    private HashMap<String, String> canellationIssue;
    /**
     * transferMode picks the branch taken after validation; paymentMode gates the submit button
     * and is sent as refund_through.
     */
    private String paymentMode,transferMode;
    private boolean processingClick;
    /**
     * Static, so it keeps its value across instances of this fragment; it is assigned only when a
     * chosen line item matches, and the last match wins.
     */
    private static String vendorOrderId;

    /**
     * Stores the caller's objects by reference, so later changes the caller makes to the maps are
     * visible here.
     */
    public MyOrderCancelBankDetailFragment(JSONObject jsonObj, HashMap cancelledProduct, HashMap canellationIssue, String paymentMode, String transferMode){
        this.jsonObj = jsonObj;
        this.cancelledProduct = cancelledProduct;
        this.canellationIssue = canellationIssue;
        this.paymentMode = paymentMode;
        this.transferMode = transferMode;
    }

    /**
     * Leaves every field null, which makes onViewCreated leave the screen instead of building the
     * form.
     */
    public MyOrderCancelBankDetailFragment(){}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here; the form is wired in onViewCreated, because
        // setOrderCanelData reads getView(), which is set only after this method returns.
        View rootView = inflater.inflate(R.layout.fragment_myorder_payment_mode, container, false);
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        if(jsonObj != null){
            setOrderCanelData();
        }
        else{
            getActivity().onBackPressed();
        }
    }

    /**
     * Must run after the view exists, since it builds its helper from getView(); it also resets
     * processingClick, so a rebuilt view starts with submits allowed.
     */
    public void setOrderCanelData(){
        View view = getView();
        final com.androidquery.a_2 aq = new com.androidquery.a_2(view);
        aq.b(R.id.payment_return_mode).d();
        aq.b(R.id.myorder_bank_details).f();

        processingClick = false;
        View.OnClickListener orderCancelListener =  new View.OnClickListener() {

            // Filled by isValid and read by onClick, so onClick works with the exact values that
            // passed validation.
            String bankName = null, accountNo = null, reAccountNo = null, accountHolderName = null, bankIfsc = null, bankBranchName = null;

            // Checks the fields in screen order and stops at the first failure, showing one toast
            // that names that field; every value is trimmed before it is checked.
            private boolean isValid() {

                bankName = aq.b(R.id.bank_name).l().toString().trim();
                if (bankName == null || bankName.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank name ", Toast.LENGTH_LONG).show();
                    return false;
                }
                accountNo = aq.b(R.id.account_no).l().toString().trim();
                if (accountNo == null || accountNo.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank account no ", Toast.LENGTH_LONG).show();
                    return false;
                }
                reAccountNo = aq.b(R.id.renter_account_no).l().toString().trim();
                if (reAccountNo == null || reAccountNo.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please re-enter your bank account no ", Toast.LENGTH_LONG).show();
                    return false;
                }
                // Exact, case-sensitive comparison of the trimmed values, so "12345" and "12346"
                // are rejected.
                if(!reAccountNo.equals(accountNo)){
                    Toast.makeText(getActivity().getApplicationContext(), "Account numbers do not match", Toast.LENGTH_LONG).show();
                    return false;
                }
                accountHolderName = aq.b(R.id.account_holder_name).l().toString().trim();
                if (accountHolderName == null || accountHolderName.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank account holder name ", Toast.LENGTH_LONG).show();
                    return false;
                }
                bankIfsc = aq.b(R.id.bank_ifsc_code).l().toString().trim();
                if (bankIfsc == null || bankIfsc.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank ifsc code ", Toast.LENGTH_LONG).show();
                    return false;
                }
                // Only the length is checked, not the characters: "ABCD0123456" (11 characters)
                // passes, while a 10-character code is rejected.
                if(bankIfsc.trim().length() != 11) {
                    Toast.makeText(getActivity().getApplicationContext(), "IFSC Code is invalid", Toast.LENGTH_LONG).show();
                    return false;
                }
                bankBranchName = aq.b(R.id.bank_branch_name).l().toString().trim();
                if (bankBranchName == null || bankBranchName.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your bank branch name.", Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;

            }

            @Override
            public void onClick(View view) {
                // The flag blocks double submits while a request is built or in flight. It is
                // cleared by setOrderCanelData, by the cancel path and when the request fails.
                if (processingClick || !isValid()) return;

                processingClick = true;
                try{
                    JSONObject bankDetails = new JSONObject();
                    bankDetails.put("bank_name",bankName);
                    bankDetails.put("bank_account_no",accountNo);
                    bankDetails.put("bank_holder_name",accountHolderName);
                    bankDetails.put("bank_ifsc",bankIfsc);
                    bankDetails.put("bank_branch",bankBranchName);
                    Log.d("Final Return data", ""+bankDetails.names());

                    // No request is sent here, so the flag is cleared as soon as the dialog has
                    // been handed its data.
                    if(transferMode.equals("Cancel")){
                        DisplayUtils.showDialogFragment(new CancelOrderConfirmationDialogFragment(jsonObj,cancelledProduct,canellationIssue,paymentMode,bankDetails),getActivity(),"myOrderCancelConfirmation");
                        processingClick = false;
                    }
                    else if(transferMode.equals("Return")){
                        String initialReasonDes = null;
                        String initialReasonId = null;

                        // After this loop the variables hold the last key and value the iterator
                        // returned; with a single entry, that is the selected reason. The map must
                        // not be empty, or initialReasonId stays null and the comparison below
                        // throws.
                        Iterator itr = canellationIssue.keySet().iterator();
                        while(itr.hasNext())
                        {
                            initialReasonId = (String)itr.next();
                            initialReasonDes = canellationIssue.get(initialReasonId);
                        }

                        // Map the selected reason to its numeric id
                        int reasonId = 0;
                        // If no key matches, reasonId stays 0. A matched value must be an integer
                        // string for parseInt to accept it.
                        Iterator reasonItr = MyOrderCancelReturnExchangeFragment.reasonsData.keySet().iterator();
                        while (reasonItr.hasNext()){

                            String key = (String)reasonItr.next();
                            if(!initialReasonId.equals(key)) continue;
                            String valueIssue = MyOrderCancelReturnExchangeFragment.reasonsData.get(key);
                            int valueId = Integer.parseInt(valueIssue);
                            reasonId = valueId;
                        }

                        try {
                            String orderId = jsonObj.optString("number");
                            String cancleParcketId;
                            JSONArray packets = jsonObj.getJSONArray("vendor_orders");
                            JSONArray products = new JSONArray();
                            JSONObject product;
                            JSONArray items;
                            // Each line item id is compared with every key of cancelledProduct.
                            // For example, with {"101":"1","102":"0"} and items 101 and 102,
                            // products becomes [101] and vendorOrderId is set to the id of the
                            // vendor order that holds item 101.
                            for (int p = 0; p < packets.length(); p++) {

                                product = packets.getJSONObject(p);
                                String sellerId = product.optString("seller_id");
                                JSONArray vendorPackets = product.getJSONArray("vendor_packages");

                                for (int vd = 0; vd < vendorPackets.length(); vd++) {
                                    JSONObject vendorPacket = vendorPackets.getJSONObject(vd);
                                    items = vendorPacket.getJSONArray("vendor_order_line_items");
                                    LinearLayout linearLayout = (LinearLayout) aq.b(R.id.product_order_info_details).b();

                                    for (int qw = 0; qw < items.length(); qw++) {
                                        JSONObject orderIdItem = items.getJSONObject(qw);
                                        cancleParcketId = orderIdItem.optString("id");
                                        for (String cancelItem : cancelledProduct.keySet()) {
                                            Log.d("CancelKay", cancelItem);
                                            Log.d("CancelPacket", cancleParcketId);
                                            if (cancelItem.equals(cancleParcketId)) {
                                                String value = cancelledProduct.get(cancelItem);
                                                if(value.equals("1")){
                                                    // Line item ids must be numeric, because they are
                                                    // sent as integers rather than strings.
                                                    products.put(Integer.parseInt(cancleParcketId));
                                                    vendorOrderId = product.optString("id");
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // This is the request body, sent as a JSON string with the
                            // Content-Type header set below.
                            JSONObject returnData = new JSONObject();
                            returnData.put("order_no", orderId);
                            returnData.put("refund_through", paymentMode);
                            returnData.put("reason", reasonId);
                            returnData.put("vendor_order_id", vendorOrderId);
                            returnData.put("state_description", initialReasonDes);
                            returnData.put("line_items", products);
                            returnData.put("bank_details", bankDetails);

                            Log.d("Final data", ""+returnData.names());

                            Properties headers = new Properties();
                            headers.setProperty("Content-Type", "application/json");
                            // Inside the callback, a missing "status" or a body that fails to
                            // parse lands in the catch, which shows the network-error toast. Any
                            // status other than "success" shows the failure message in the dialog.
                            HttpClientHelper.getInstance().request(1, "orders/return_order.json", headers, returnData.toString(), new CallbackWrapperStack.CallbackWrapper() {
                                @Override
                                public void callback(String uri, String body, c_2 aQuery, Properties responseHeaders) {

                                try{
                                    JSONObject obj = JSONObjectInstrumentation.init(body);
                                    String cancelData ;
                                    String statusdata = obj.getString("status");
                                    if(statusdata.equals("success")){
                                        cancelData = "Return successfully initiated";
                                    }
                                    else{
                                        cancelData = "Return not able to initiate";
                                    }

                                    // view here is the clicked button passed to onClick, used only
                                    // to obtain a Context for the dialog.
                                    final Context context = view.getContext();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    View cancelationConfirm = inflater.inflate(R.layout.cancel_condition,null);
                                    final com.androidquery.a_2 dialog = new com.androidquery.a_2(cancelationConfirm);
                                    dialog.b(R.id.cancel_condition_text_view).a((CharSequence)cancelData);
                                    builder.setView(cancelationConfirm);
                                    builder.setTitle("Order return status");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling the dialog closes it; the OK button does
                                            // nothing else.
                                            dialog.cancel();
                                            // close the dialog box
                                        }
                                    }).create();
                                    builder.show();

                                    // Runs right after the dialog is shown, so the orders list
                                    // opens behind the result message.
                                    MyOrdersFragment morderFragment = new MyOrdersFragment();
                                    DisplayUtils.showFragment(getActivity(), morderFragment, "myOrder");
                                }catch (Exception e){
                                    Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                }


                                }

                                @Override
                                public void onError(String uri, String error, c_2 aQuery) {
                                    // Clearing the flag lets the user submit again. getActivity()
                                    // is checked because the fragment may be detached by the time
                                    // the error arrives.
                                    processingClick = false;
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                            // The analytics event is recorded as soon as the request has been
                            // issued, without waiting for the response. Inside this branch
                            // transferMode is "Return", so refund_through is included. line_items
                            // is stored as the array's text, for example "[101]".
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("order_no", orderId);
                            if (!transferMode.equals("Exchange")) params.put("refund_through", paymentMode);
                            params.put("state_description", initialReasonDes);
                            params.put("line_items", products + "");
                            params.put("vendor_order_id", vendorOrderId);
                            CommonAnalyticsUtil.getInstance().trackEvent("My Order Return", params);
                        } catch (JSONException e) {
                            // A JSON error while building the return request is only logged;
                            // nothing is sent and the user sees no message.
                            e.printStackTrace();
                        }

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

        };

        Button submitRetrunbankButton = null;

        // The button is looked up only for paymentMode "2"; for any other mode no listener is
        // attached, and submitting from this screen does nothing.
        if (paymentMode.equals("2")){
            submitRetrunbankButton  = (Button) aq.b(R.id.return_exchange_bank_submit).b();
        }
        if (submitRetrunbankButton != null){
            submitRetrunbankButton.setOnClickListener(orderCancelListener);
        }

    }
}
