/*
 * Shows a confirmation dialog for cancelling chosen line items of an order, then sends the cancel
 * request and reports the outcome. The view is filled from the nested order JSON: vendor orders,
 * then packages, then line items. Only line items whose id maps to "1" in the selected-items map
 * get rows, and their ids are collected for the request. The Yes button posts the cancellation and
 * tracks analytics. A successful response replaces the dialog with a status alert and opens the
 * orders list. onCreateView must run before the data is filled in, because it stores the inflater
 * used for rows and the result dialog; a shared flag ignores repeat taps while a request is
 * pending.
 */
package com.selbedex.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog fragment whose layout id is passed to the superclass constructor; all order data
 * arrives through the five-argument constructor.
 */
@EvdezoInclude
public class CancelOrderConfirmationDialogFragment extends SelbedexDialogFragment {
    /**
     * The order object, read for "number" and "vendor_orders"; when it is null, onViewCreated
     * backs out instead of filling the view.
     */
    private JSONObject orderJson;
    /**
     * Sent as payment_mode in the request body and tracked as refund_through in analytics.
     */
    private String paymentMode;
    /**
     * Added to the request body as bank_details only when it is non-null.
     */
    private JSONObject bankDetails;
    /**
     * Saved in onCreateView and reused later to inflate product rows and the result dialog, so it
     * is null until onCreateView has run.
     */
    private LayoutInflater inflater;
    /**
     * Set on the first button tap so later taps do nothing; only the failure and error callbacks
     * set it back to false.
     */
    private boolean cancelInProgress;
    /**
     * Static, so every instance shares it; it is overwritten for each selected line item, so the
     * request carries the vendor id of the last match found.
     */
    static String vendorOrderId;
    /**
     * Maps line item id text to a flag; only entries whose value equals "1" are cancelled, and the
     * No button sets this field to null.
     */
    private HashMap<String, String> selectedItems;
    /**
     * Maps reason text to a description; when it has several entries, the last one iterated is the
     * one sent.
     */
    private HashMap<String, String> cancelReasons;

    /**
     * Leaves every field null, so a fragment built this way backs out in onViewCreated.
     */
    public CancelOrderConfirmationDialogFragment(){}

    /**
     * The raw HashMap arguments are stored in the typed String-to-String fields without any check.
     */
    public CancelOrderConfirmationDialogFragment(JSONObject orderJson , HashMap getSelectedItems ,HashMap cancelReasons , String paymentMode, JSONObject bankDetails){
        super(null, R.layout.fragment_myorder_cancel_confirmation, null);
        this.orderJson = orderJson;
        this.selectedItems = getSelectedItems;
        this.cancelReasons = cancelReasons;
        this.paymentMode = paymentMode;
        this.bankDetails= bankDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When Evdezo has a patch for this method, the patch runs in place of the body and its
        // result is returned. The same check heads every method and callback here.
        Patch patch = EvdezoCrashReporter.getPatch(CancelOrderConfirmationDialogFragment.class, "onCreateView",  LayoutInflater.class,  ViewGroup.class,  Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater,  container,  savedInstanceState}).toPatchJoinPoint());
        }
// Kept for the row and dialog inflation done after the view exists.
this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(CancelOrderConfirmationDialogFragment.class, "onViewCreated",  View.class,  Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view,  savedInstanceState}).toPatchJoinPoint());
            return;
        }
super.onViewCreated(view, savedInstanceState);
        // The confirmation content needs the order object, so without it the fragment triggers the
        // activity's back action.
        if (this.orderJson != null) {
            setOrderCancelConfirmationData();
        } else {
            getActivity().onBackPressed();
        }
    }
    /**
     * Walks vendor_orders, then vendor_packages, then vendor_order_line_items. For each selected
     * line item, it adds the id to allOrderData and one row per entry in
     * get_product_recommendation_data. A missing required array throws JSONException, which is
     * caught at the end before the button listeners are attached.
     */
    public void setOrderCancelConfirmationData() {
        Patch patch = EvdezoCrashReporter.getPatch(CancelOrderConfirmationDialogFragment.class, "setOrderCancelConfirmationData", (Class[]) null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }

        try {
            View v = getView();
            AQuery aq = new AQuery(v);
            final String orderNo =orderJson.optString("number");
            JSONArray jsonArray_vendor_order_list = orderJson.getJSONArray("vendor_orders");
            // A final one-element array holding the running row count. It counts recommendation
            // entries, not line items, so one selected item with two entries adds two.
            final int count[] = new int[1];
            count[0]=0;
            LinearLayout linearLayout = (LinearLayout) aq.id(R.id.product_order_info_details).getView();
            // Collects the numeric ids of selected line items and is sent as line_items.
            final JSONArray allOrderData = new JSONArray();
            for(int k =0 ; k< jsonArray_vendor_order_list.length();k++) {
                JSONObject vendor = jsonArray_vendor_order_list.getJSONObject(k);
                JSONArray jsonArray_vendor_order_package= vendor.getJSONArray("vendor_packages");
                for(int i=0; i<jsonArray_vendor_order_package.length(); i++){
                    JSONObject vendor_order_package = jsonArray_vendor_order_package.getJSONObject(i);
                    JSONArray jsonArray_vendor_line_items= vendor_order_package.getJSONArray("vendor_order_line_items");
                    for(int j=0; j<jsonArray_vendor_line_items.length(); j++) {
                        JSONObject jsonObject_vendor_line_item = jsonArray_vendor_line_items.getJSONObject(j);
                        final String packet = jsonObject_vendor_line_item.optString("id");
                        // Each key of selectedItems is compared with this line item's id, so an id
                        // absent from the map adds no row.
                        for (String key : selectedItems.keySet()) {
                            boolean keyValue= key.equals(packet);
                            if (keyValue) {
                                if(selectedItems.get(key).equals("1")){
                                vendorOrderId = vendor.optString("id");
                                // The line item id must be numeric text, because it is parsed to
                                // an int before being stored.
                                allOrderData.put(Integer.parseInt(packet));
                                JSONArray jsonArray_product_recommendation_data = jsonObject_vendor_line_item.getJSONArray("get_product_recommendation_data");
                                for(int productNo =0; productNo<jsonArray_product_recommendation_data.length(); productNo++) {
                                    count[0]++;
                                    // Inflated without a parent and then appended, so every row
                                    // stacks in the details layout in loop order.
                                    View listItem = inflater.inflate(R.layout.return_product_list_item, null, false);
                                    linearLayout.addView(listItem);
                                    AQuery aq1 = new AQuery(listItem);
                                    Log.d("CancelKay", key);
                                    Log.d("CancelPacket", packet);
                                    Log.d("newCount",count[0]+"");
                                    JSONObject jsonObject_product_recommendation_data = jsonArray_product_recommendation_data.getJSONObject(productNo);
                                    JSONObject jsonObject_product_recommendation_data_product =  jsonObject_product_recommendation_data.getJSONObject("product");
                                    // The image view receives the small image URL, and its tag
                                    // keeps the permalink that the click listener below reads.
                                    ImageUtil.loadImage(aq1.id(R.id.product_order_image), jsonObject_product_recommendation_data_product.optString("small_image_url"));
                                    ((AQuery) aq1.id(R.id.product_order_image)).tag(jsonObject_product_recommendation_data_product.optString("permalink"));
                                    ((AQuery) aq1.id(R.id.product_order_image)).clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                                            if (patch != null) {
                                                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                                            } else {
                                                // The image tag holds the product permalink
                                                ((HomeActivity) getActivity()).showProductDetailsPage(v.getTag().toString(), false, true);
                                            }
                                        }
                                    });
                                    String title = jsonObject_product_recommendation_data_product.optString("brand_str").replace('_',' ').toLowerCase();
                                    // The first character is upper-cased after underscores become
                                    // spaces and the rest is lower-cased. For example,
                                    // "BRAND_NAME" becomes "Brand name". An empty brand_str is
                                    // left empty.
                                    if (title.length() > 0)
                                        title =title.substring(0, 1).toUpperCase()+ title.substring(1, title.length());
                                    ((AQuery) aq1.id(R.id.product_brand_name)).text(title);
                                    ((AQuery) aq1.id(R.id.product_order_title)).text((jsonObject_product_recommendation_data_product.optString("name")));
                                    ((AQuery) aq1.id(R.id.product_size)).text(" " + jsonObject_vendor_line_item.optString("size_str"));
                                    ((AQuery) aq1.id(R.id.product_order_subtotal_price)).text("Rs. " + jsonObject_vendor_line_item.optString("price"));
                                    }
                                        }

                                    }
                            }
                        }
                    }
                }
            // Only a count above one takes the plural: 3 gives "3 items", while 1 gives "1 item"
            // and 0 gives "0 item".
            if(count[0] > 1)
                ((AQuery) aq.id(R.id.cancel_item_count)).text(count[0] + " items");
            else
                ((AQuery) aq.id(R.id.cancel_item_count)).text(count[0] + " item");

            // Cleared each time the data is filled, so a fresh dialog accepts the first tap.
            cancelInProgress =false;
            // One listener serves both buttons and branches on the tapped view's id.
            final View.OnClickListener buttonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else if (!cancelInProgress) {
                        cancelInProgress = true;
                        switch (v.getId()) {
                            case R.id.cancel_yes:
                                String selectedReasons = null;
                                String cancelReasonsValue = null;
                                // Keeps only the last entry iterated; with a single reason, that
                                // reason and its description are used.
                                for (String selectedReason : cancelReasons.keySet()) {
                                    selectedReasons = selectedReason;
                                    cancelReasonsValue = cancelReasons.get(selectedReason);
                                }
                                // Map the chosen reason to its numeric code, 0 if not found
                                int cancelReasonNumber =0;
                                // Looks up the chosen text among the reason keys of the other
                                // fragment's static map and parses the matching value. For
                                // example, a value of "3" sends reason 3.
                                for (String actualCancelReason : MyOrderCancelReturnExchangeFragment.issueReasons.keySet()) {
                                    if (selectedReasons.equals(actualCancelReason)) {
                                        cancelReasonNumber = Integer.parseInt(MyOrderCancelReturnExchangeFragment.issueReasons.get(actualCancelReason));
                                    }
                                }
                                try {
                                    // Holds the order and vendor ids for the ORDER_CANCEL event,
                                    // which is tracked only after a successful response.
                                    final ArrayMap<String, String> properties = new ArrayMap<>();
                                    properties.put("order_id", orderNo);
                                    properties.put("vendor_order_id", vendorOrderId);
                                    // The request body combines the order number, vendor id,
                                    // payment mode, reason code, description and selected line
                                    // item ids.
                                    JSONObject params = new JSONObject();
                                    params.put("order_no", orderNo);
                                    params.put("vendor_order_id", vendorOrderId);
                                    params.put("payment_mode", paymentMode);
                                    params.put("reason", cancelReasonNumber);
                                    params.put("state_description", cancelReasonsValue);
                                    params.put("line_items",allOrderData);
                                    if (bankDetails != null)
                                        params.put("bank_details", bankDetails);
                                    Properties headers = new Properties();
                                    headers.setProperty("Content-Type","application/json");
                                    // The path is built from the order number, so order "R123"
                                    // requests "orders/R123/cancel_order.json". Because params is
                                    // a JSONObject, the body is always produced by the
                                    // instrumentation toString branch.
                                    HttpClientHelper.getInstance().request(1, "orders/" + orderNo + "/cancel_order.json", headers, !(params instanceof JSONObject) ? params.toString() : JSONObjectInstrumentation.toString((JSONObject) params), new CallbackWrapperStack.CallbackWrapper() {
                                        @Override
                                        public void onSucess(Request request, String response, int statusCode, Properties responseHeaders) {
                                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
                                            if (patch != null) {
                                                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, new Integer(statusCode), responseHeaders}).toPatchJoinPoint());
                                            } else if (getView() != null && v != null && getActivity() != null && !getActivity().isFinishing()) {
                                                try {
                                                    JSONObject json = JSONObjectInstrumentation.init(response);
                                                    String message = "Item Successfully cancelled";
                                                    // Any status other than "success" switches to the
                                                    // failure message; a missing status key throws and
                                                    // ends in the toast below.
                                                    if (!json.getString("status").equals("success"))
                                                        message = " Item not able to cancel";
                                                    // The confirmation dialog is dismissed first, and
                                                    // the alert is built from the tapped button's
                                                    // context.
                                                    dismiss();
                                                    Context mContext = v.getContext();
                                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                                                    // Uses the inflater stored in onCreateView for the
                                                    // alert's content view.
                                                    View getDialogBoxInfo = inflater.inflate(R.layout.cancel_condition, null);
                                                    AQuery orderCancelDialogAquery = new AQuery(getDialogBoxInfo);
                                                    ((AQuery) orderCancelDialogAquery.id(R.id.cancel_condition_text_view)).text(message);
                                                    dialogBuilder.setView(getDialogBoxInfo);
                                                    dialogBuilder.setTitle("Order cancel status");
                                                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", DialogInterface.class, Integer.TYPE);
                                                            if (patch != null) {
                                                                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{dialog, new Integer(id)}).toPatchJoinPoint());
                                                                return;
                                                            }
                                                            dialog.cancel();
                                                        }
                                                    }).create();
                                                    dialogBuilder.show();
                                                    // Two entries were put into this map before the
                                                    // request, so the event is tracked here.
                                                    if(properties!=null&&!properties.isEmpty()) {
                                                        CommonAnalyticsUtil.getInstance().trackEvent("ORDER_CANCEL", properties);
                                                    }
                                                    // Shows a new orders list under the tag "myOrder"
                                                    // once the result alert is up.
                                                    MyOrdersFragment orderFragment = new MyOrdersFragment();
                                                    DisplayUtils.showFragment(getActivity(), orderFragment, "myOrder");
                                                } catch (Exception e) {
                                                    // Any exception while parsing the response or
                                                    // showing the alert ends here with a generic toast.
                                                    Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailed(Request request, int responseCode) {
                                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, Integer.TYPE);
                                            if (patch != null) {
                                                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(responseCode)}).toPatchJoinPoint());
                                            } else {
                                                // Clearing the flag lets the user tap Yes again to
                                                // retry.
                                                cancelInProgress = false;
                                                Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onError(Request request, String message, String response, int responseCode) {
                                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, Integer.TYPE);
                                            if (patch != null) {
                                                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, message, response, new Integer(responseCode)}).toPatchJoinPoint());
                                            } else {
                                                cancelInProgress = false;
                                                Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                    // Tracked as soon as the request is issued, before any
                                    // response, so it is recorded whatever the outcome.
                                    Map<String, String> eventValues = new HashMap<>();
                                    eventValues.put("order_id", orderNo);
                                    eventValues.put("refund_through", paymentMode);
                                    eventValues.put("state_description", cancelReasonsValue);
                                    // The array is stored as its JSON text, for example
                                    // "[101,102]".
                                    eventValues.put("line_items", ""+ String.valueOf(allOrderData));
                                    eventValues.put("vendor_order_id", vendorOrderId);
                                    CommonAnalyticsUtil.getInstance().trackEvent("My Order Cancel", eventValues);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Any other button, in practice No, clears the selection and closes
                            // the dialog without a request.
                            default:
                                selectedItems = null;
                                CancelOrderConfirmationDialogFragment.this.dismiss();
                                break;
                        }
                    }
                }
            };
            // Both buttons from the layout get the shared listener, which is only attached if no
            // JSONException was thrown above.
            Button cancelYesButton = (Button)aq.id(R.id.cancel_yes).getView();
            Button cancelNoButton = (Button)aq.id(R.id.cancel_no).getView();
            cancelYesButton.setOnClickListener(buttonClickListener);
            cancelNoButton.setOnClickListener(buttonClickListener);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
