/*
 * Builds the refund step of a return. Once the view exists, the order JSON is scanned for the
 * vendor order whose seller_id matches the given seller. Its refund options become labels on up to
 * two radio buttons, and the ids of the selected line items are gathered into an integer array. A
 * click listener on the submit button maps the checked label back to a refund code. Code "2" hands
 * off to the bank-detail fragment; any other code posts the return as JSON, shows a status dialog
 * and opens the order list. The submitting flag, the static vendorOrderId and refundThrough are
 * shared by setup, the listener and the network callbacks.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user choose how a return of the selected line items in one seller's vendor order is
 * refunded, and submits that return. Every method first checks for a Evdezo patch, and a
 * registered patch runs in place of the body.
 */
@EvdezoInclude
public class MyOrderReturnExchangeFragment extends SelbedexFragment {
    /**
     * Order JSON, read for "number" and "vendor_orders" and passed on unchanged to the bank-detail
     * fragment. When it is null, onViewCreated leaves the screen instead of building it.
     */
    private JSONObject orderData;
    /**
     * Maps line item id to selection state. Only entries whose value is exactly "1" join the
     * returned items, and keys are compared as strings with each item's "id".
     */
    private HashMap<String, String> selectedItems;
    /**
     * Maps reason key to free-text description. Only one entry is used: the last one the HashMap
     * yields. Its key picks the numeric reason and its value becomes state_description. The map
     * must not be empty, or descriptionKey stays null and the reason lookup throws.
     */
    private HashMap<String, String> refundDescriptions;
    /**
     * Refund code sent as refund_through, taken from the value of the chosen option. It starts at
     * "0" and keeps its previous value when the checked label matches no option, and "2" routes to
     * bank details instead of posting.
     */
    private String refundThrough = "0";
    /**
     * Static, so one value is shared by every instance. It holds the id of the vendor order owning
     * the last matched selected item and is sent as vendor_order_id.
     */
    static String vendorOrderId;
    /**
     * Passed on to the bank-detail fragment and compared with "Exchange" to drop refund_through
     * from the analytics event. It must be non-null, since equals is called on it.
     */
    private String returnAction;
    /**
     * Picks the vendor order whose "seller_id" equals it. It must be non-null before setup runs,
     * because equals is called on it directly.
     */
    private String sellerId = null;
    /**
     * Kept from onCreateView so the success callback can inflate the dialog body after the request
     * answers.
     */
    private LayoutInflater layoutInflater;

    /**
     * Leaves every data field null, so onViewCreated presses back instead of building the content.
     */
    public MyOrderReturnExchangeFragment() {
    }

    /**
     * Keeps the caller's map and JSON references as given, so later changes by the caller are seen
     * here. The raw HashMaps are expected to hold String keys and String values.
     */
    public MyOrderReturnExchangeFragment(JSONObject orderData, HashMap selectedItems, HashMap refundDescriptions, String returnAction, String sellerId) {
        this.orderData = orderData;
        this.selectedItems = selectedItems;
        this.refundDescriptions = refundDescriptions;
        this.returnAction = returnAction;
        this.sellerId = sellerId;
    }

    /**
     * Inflates the payment-mode layout without attaching it to the container, and stores the
     * inflater for the later dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrderReturnExchangeFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            return ( View ) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        } else {
            View view = inflater.inflate(R.layout.fragment_myorder_payment_mode, container, false);
            this.layoutInflater = inflater;
            return view;
        }
    }


    /**
     * Setup reads getView(), which only returns the layout after onCreateView has returned it, so
     * setup runs here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrderReturnExchangeFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
        } else {
            super.onViewCreated(view, savedInstanceState);
            if (this.orderData != null) {
                this.setOrderReturnExchnageConfirmationData();
            } else {
                // Without order data no options can be filled, so the fragment backs out of this
                // screen.
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Fills the refund options and wires the submit button. The option map, line item array, order
     * number and radio group are locals captured by the listener, so each listener sees only the
     * state from its own call. A JSONException from a missing "vendor_orders", "vendor_packages"
     * or "vendor_order_line_items" array stops setup where it occurs.
     */
    public void setOrderReturnExchnageConfirmationData() {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrderReturnExchangeFragment.class, "setOrderReturnExchnageConfirmationData", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
        } else {
            final View returnExchangePaymentLayout = this.getView();
            final AQuery aquery;
            try {
                aquery = new AQuery(returnExchangePaymentLayout);
                final String orderNumber = orderData.optString("number");
                JSONArray vendorOrders = orderData.getJSONArray("vendor_orders");
                // Maps option label to refund code. It keeps every option, even those beyond the
                // two that get a radio button, so on click the checked label can be turned back
                // into its code.
                final HashMap<String, String> returnRefundOptions = new HashMap<String, String>();
                final JSONArray lineItemsCanceled = new JSONArray();
                int RadioCheck = 0;
                RadioGroup radiogroup = (RadioGroup) aquery.id(R.id.payment_mode).getView();
                // Stays null unless a matching vendor order has return_refund_options. It then
                // serves as the flag, at the end of each loop pass, that options exist.
                Iterator<String> refundModes = null;
                for (int vendorCount = 0; vendorCount < vendorOrders.length(); vendorCount++) {
                    JSONObject vendorOrder = vendorOrders.getJSONObject(vendorCount);
                    if (sellerId.equals(vendorOrder.optString("seller_id"))) {
                        JSONObject refundData = vendorOrder.optJSONObject("get_refund_data");
                        // Either level may be absent. optJSONObject then yields null and no radio
                        // buttons are relabeled.
                        JSONObject refundOPtions = refundData != null ? refundData.optJSONObject("return_refund_options") : null;
                        if (refundOPtions != null) {
                            refundModes = refundOPtions.keys();
                            int refundKeyCounter = 0;
                            while (refundModes.hasNext()) {
                                String key = (String) refundModes.next();
                                returnRefundOptions.put(key, refundOPtions.getString(key));
                                // Only children 0 and 1 of the radio group are labeled and shown,
                                // in the key order the JSONObject returns. For example, options
                                // {"Store credits":"1","Bank transfer":"2"} label both buttons,
                                // while a third key is stored in the map but gets no button,
                                // because the counter stops at 2.
                                if (refundKeyCounter <= 1) {
                                    RadioButton radioButton = (RadioButton) radiogroup.getChildAt(refundKeyCounter);
                                    radioButton.setText(key);
                                    radiogroup.getChildAt(refundKeyCounter).setVisibility(View.VISIBLE);
                                    refundKeyCounter++;
                                }
                            }
                        }
                        JSONArray vendorPackages = vendorOrder.getJSONArray("vendor_packages");
                        for (int i = 0; i < vendorPackages.length(); i++) {
                            JSONObject vendorPackage = vendorPackages.getJSONObject(i);
                            JSONArray lineItems = vendorPackage.getJSONArray("vendor_order_line_items");
                            // Each line item "id" in every package of the matched order is
                            // compared with every selected key.
                            for (int itemCounter = 0; itemCounter < lineItems.length(); itemCounter++) {
                                JSONObject lineItem = lineItems.getJSONObject(itemCounter);
                                String cancelationKey = lineItem.optString("id");
                                for (String cItemId : selectedItems.keySet()) {
                                    Log.d("CancelKay", cItemId);
                                    Log.d("CancelPacket", cancelationKey);
                                    if (cItemId.equals(cancelationKey)) {
                                        String cancelState = selectedItems.get(cItemId);
                                        // Only state "1" counts. Each match records the owning
                                        // vendor order id and adds the id as an int, so ids must
                                        // be numeric strings. For example, {"501":"1","502":"0"}
                                        // gives line_items [501].
                                        if (cancelState.equals("1")) {
                                            vendorOrderId = vendorOrder.optString("id");
                                            lineItemsCanceled.put(Integer.parseInt(cancelationKey));
                                            RadioCheck++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This check sits inside the vendor loop. Once the matching order has set
                    // refundModes, views are toggled and a fresh listener replaces the previous
                    // one on that pass and every later pass, so the button keeps the last one. If
                    // no matching order has options, the button gets no listener here.
                    if (refundModes != null) {
                        aquery.id(R.id.myorder_bank_details).gone();
                        aquery.id(R.id.payment_return_mode).visible();
                        // Resets the shared guard whenever a listener is built, so a new setup
                        // allows one submission again.
                        submitting = false;
                        View.OnClickListener submitClickListener = new View.OnClickListener() {
                            // Returns false and shows a toast when no button in the group is
                            // checked, which getCheckedRadioButtonId reports as -1.
                            private boolean validatePaymentMode() {
                                // getClass() here is the anonymous listener class, so this patch
                                // is looked up under that class and the name "a", not under the
                                // fragment.
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "a",
                                        null);
                                if (patch != null) {
                                    return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
                                } else {
                                    int selectedId = radiogroup.getCheckedRadioButtonId();
                                    if (selectedId == -1) {
                                        Toast.makeText(getActivity().getApplicationContext(), "Please select the payment mode ", Toast.LENGTH_LONG).show();
                                        return false;
                                    }
                                    return true;
                                }
                            }

                            // Runs one submission at a time. submitting is set before any work and
                            // cleared only by the error and failure callbacks or by a new setup,
                            // so after a success or a hand-off to bank details further taps are
                            // ignored.
                            @Override
                            public void onClick(final View v) {
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                                if (patch != null) {
                                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                                } else {
                                    if (!submitting && validatePaymentMode()) {
                                        submitting = true;
                                        RadioButton radio_vooniks_credits = (RadioButton) aquery.id(R.id.selbedex_credits).getView();
                                        RadioButton bank_details_or_rollback = (RadioButton) aquery.id(R.id.payment_rollback_or_bank_details).getView();
                                        // The checked button's text must equal one of the option
                                        // labels for refundThrough to change. With no match, the
                                        // earlier value stays.
                                        if (radio_vooniks_credits.isChecked()) {
                                            for (String key : returnRefundOptions.keySet()) {
                                                if (key.equals(radio_vooniks_credits.getText())) {
                                                    refundThrough = returnRefundOptions.get(key);
                                                }
                                            }
                                        } else if (bank_details_or_rollback.isChecked()) {
                                            for (String key : returnRefundOptions.keySet()) {
                                                if (key.equals(bank_details_or_rollback.getText())) {
                                                    refundThrough = returnRefundOptions.get(key);
                                                }
                                            }
                                        }
                                        // Code "2" needs bank details, so nothing is posted here.
                                        // All inputs, including the chosen code, go to the
                                        // bank-detail fragment.
                                        if (refundThrough.equals("2")) {
                                            MyOrderCancelBankDetailFragment mCReturnExchangeFragment = new MyOrderCancelBankDetailFragment(orderData, selectedItems, refundDescriptions, refundThrough, returnAction);
                                            DisplayUtils.showFragment(getActivity(), mCReturnExchangeFragment, "myOrderCancelBankDetail");
                                        } else {
                                            try {
                                                String descriptionKey = null;
                                                String descriptionValue = null;
                                                // Leaves the last entry the map iterates. With one
                                                // entry, e.g. {"Damaged":"Seam torn"},
                                                // descriptionKey is "Damaged" and descriptionValue
                                                // is "Seam torn".
                                                for (String key5 : refundDescriptions.keySet()) {
                                                    descriptionKey = key5;
                                                    descriptionValue = refundDescriptions.get(key5);
                                                }
                                                // Stays 0 when the description key has no entry in
                                                // the shared issueReasons map. With "Damaged" mapped
                                                // to "3", reason becomes 3. The values there must be
                                                // numeric strings for parseInt.
                                                int reason = 0;
                                                for (String key6 : MyOrderCancelReturnExchangeFragment.issueReasons.keySet()) {
                                                    if (descriptionKey.equals(key6)) {
                                                        reason = Integer.parseInt(MyOrderCancelReturnExchangeFragment.issueReasons.get(key6));
                                                        break;
                                                    }
                                                }
                                                // Request body. line_items is the int array gathered
                                                // during setup and vendor_order_id is the static id,
                                                // e.g. refund_through "1", reason 3, line_items
                                                // [501].
                                                JSONObject j = new JSONObject();
                                                j.put("order_no", orderNumber);
                                                j.put("refund_through", refundThrough);
                                                j.put("reason", reason);
                                                j.put("vendor_order_id", vendorOrderId);
                                                j.put("state_description", descriptionValue);
                                                j.put("line_items", lineItemsCanceled);
                                                Log.d("Final data", j + "");
                                                // Headers go to the helper as Properties, with the
                                                // JSON text as the body.
                                                Properties props = new Properties();
                                                props.setProperty("Content-Type", "application/json");
                                                HttpClientHelper.getInstance().request(1, "orders/return_order.json", props, j.toString(), new CallbackWrapperStack.CallbackWrapper() {
                                                    // Clears the guard so the user can tap submit again,
                                                    // then shows a generic network message.
                                                    @Override
                                                    public void onError(Request request, String error, String msg, int page) {
                                                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, Integer.TYPE);
                                                        if (patch != null) {
                                                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, error, msg, Integer.valueOf(page)}).toPatchJoinPoint());
                                                        } else {
                                                            submitting = false;
                                                            Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    // Same handling as onError: the guard is cleared and
                                                    // the network toast is shown.
                                                    @Override
                                                    public void onFailed(Request request, int page) {
                                                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, Integer.TYPE);
                                                        if (patch != null) {
                                                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, Integer.valueOf(page)}).toPatchJoinPoint());
                                                        } else {
                                                            submitting = false;
                                                            Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    // Returns early when the view is gone or the
                                                    // activity is missing or finishing, since the dialog
                                                    // and the fragment switch both need a live activity.
                                                    // On this path, and on success, submitting stays
                                                    // set.
                                                    @Override
                                                    public void onSucess(Request request, String response, int page, Properties header) {
                                                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
                                                        if (patch != null) {
                                                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, Integer.valueOf(page), header}).toPatchJoinPoint());
                                                        } else {
                                                            if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
                                                                return;
                                                            }
                                                            try {
                                                                JSONObject res = new JSONObject(response);
                                                                Log.d("StatusData", res.getString("status"));
                                                                // Any status other than "success" gives the failure
                                                                // text. A response without "status", or invalid
                                                                // JSON, throws into the catch, which shows the
                                                                // network toast instead.
                                                                String status = res.getString("status").equals("success") ? "Return successfully initiated" : "Return not able to initiate";
                                                                Context mContext = v.getContext();
                                                                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                                                                // Uses the inflater saved in onCreateView, since
                                                                // this runs after the request answers.
                                                                View mView = layoutInflater.inflate(R.layout.cancel_condition, null);
                                                                AQuery aquery = new AQuery(mView);
                                                                aquery.id(R.id.cancel_condition_text_view).text(status);
                                                                mBuilder.setView(mView);
                                                                mBuilder.setTitle("Order return status");
                                                                mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", DialogInterface.class, Integer.TYPE);
                                                                        if (patch != null) {
                                                                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{dialog, Integer.valueOf(which)}).toPatchJoinPoint());
                                                                        } else {
                                                                            dialog.cancel();
                                                                        }
                                                                    }
                                                                }).create();

                                                                // After the dialog is shown, this screen is handed
                                                                // to DisplayUtils.showFragment with a fresh order
                                                                // list tagged "myOrder".
                                                                mBuilder.show();
                                                                MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
                                                                DisplayUtils.showFragment(getActivity(), myOrdersFragment, "myOrder");
                                                            } catch (Exception e) {
                                                                Toast t = Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG);
                                                                t.show();
                                                            }
                                                        }
                                                    }
                                                });
                                                // Tracked right after the request call in the same
                                                // click, whatever the server later answers.
                                                // refund_through is left out for exchanges, and
                                                // line_items is the array's JSON text.
                                                Map<String, String> analyticsMap = new HashMap<>();
                                                analyticsMap.put("order_no", orderNumber);
                                                if (!returnAction.equals("Exchange")) {
                                                    analyticsMap.put("refund_through", refundThrough);
                                                }
                                                analyticsMap.put("state_description", descriptionValue);
                                                analyticsMap.put("line_items", lineItemsCanceled + "");
                                                analyticsMap.put("vendor_order_id", vendorOrderId);
                                                CommonAnalyticsUtil.getInstance().trackEvent("My Order Return", analyticsMap);
                                            } catch (JSONException e) {
                                                // A JSONException while building the body skips both
                                                // the request and the analytics event, and
                                                // submitting stays true.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        // The view with this id is cast to Button before the listener is attached.
                        View cancelSubmit = aquery.id(R.id.return_exchange_payment_mode_submit).getView();
                        ((Button) cancelSubmit).setOnClickListener(submitClickListener);
                    }
                }
            } catch (JSONException e1) {
                // Setup errors are only printed, and the screen keeps whatever was filled before
                // the failing key.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Guard shared by the listener and the request callbacks. It starts false and is set false
     * again each time a listener is built.
     */
    private boolean submitting;
}
