/*
 * Shows a confirmation dialog for cancelling selected line items of an order and, once confirmed,
 * posts the cancellation to the server. The constructor takes the order JSON, a map from line item
 * id to a "1" flag that marks items to cancel, a map holding the chosen cancellation issue and its
 * description, the payment mode and optional bank details. When the view exists,
 * setOrderCancelConfirmationData walks vendor orders, packages and line items, adds one row per
 * recommendation entry of each flagged item, and attaches a single listener to both buttons. A
 * confirmed request dismisses this dialog, shows the server outcome in an alert and then notifies
 * the callback set through setCallback.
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

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.orders.OrderCancelRefundCallback;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class keeps a constructor with arguments, and its state lives only in fields. A fragment the
 * system recreates through the empty constructor therefore has a null jsonObj, and onViewCreated
 * backs out instead of building rows.
 */
@SuppressLint("ValidFragment")
public class CancelOrderConfirmationDialogFragment extends SelbedexDialogFragment {

    /**
     * Stays null until setCallback is called and is null-checked before use, so a dialog without a
     * callback still cancels the order.
     */
    private OrderCancelRefundCallback callback = null;
    /**
     * Keys are line item ids as strings. Only the value "1" marks an item for cancellation, and
     * any other value is skipped. The No button sets this map to null.
     */
    private HashMap<String, String> cancelledProduct;
    /**
     * This field is static, so every instance shares it. Each matching line item overwrites it
     * with the id of its vendor order, and the request and analytics event carry the last one
     * written.
     */
    static String vendorOrderId;
    /**
     * Only the last entry reached by iteration is used. Its key is looked up in reasonsData to get
     * the reason code, and its value becomes state_description.
     */
    private HashMap<String, String> canellationIssue;
    /**
     * Kept from onCreateView so that rows, and later the result alert, can be inflated after the
     * view has been created.
     */
    private LayoutInflater inflater;
    private JSONObject jsonObj;
    private String paymentMode;
    private JSONObject bankDetails;
    private boolean processingClick;

    public CancelOrderConfirmationDialogFragment() {
        super();
    }

    /**
     * The maps arrive as raw HashMap types and are assigned unchecked to String maps. A non-String
     * key or value only fails later, when equals or get is called on it.
     */
    public CancelOrderConfirmationDialogFragment(
            JSONObject jsonObj,
            HashMap s,
            HashMap issue,
            String paymentMode,
            JSONObject bankDetails) {
        // The cast fixes which parent constructor overload the null argument binds to.
        super((ProductDetailsFragment) null, R.layout.fragment_myorder_cancel_confirmation, null);
        this.jsonObj = jsonObj;
        this.cancelledProduct = s;
        this.canellationIssue = issue;
        this.paymentMode = paymentMode;
        this.bankDetails = bankDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle instance) {
        this.inflater = inflater;
        View view = super.onCreateView(inflater, container, instance);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without order data there is nothing to list, so the screen is backed out of instead of
        // showing an empty confirmation.
        if (jsonObj != null) {
            setOrderCancelConfirmationData();
        } else {
            getActivity().onBackPressed();
        }

    }

    /**
     * Any missing array or the missing "product" key raises a JSONException, which the catch at
     * the end handles. That skips the rest of the build, including the button wiring below.
     * Matching is done by line item id against every key of cancelledProduct, so an item is listed
     * only when its id is a key whose value is "1".
     */
    public void setOrderCancelConfirmationData() {
        JSONObject vendorOrdersJsonObject = null;
        String vendor_order_id = null;
        // Counts rows added, one per recommendation entry, not one per cancelled item. An item
        // with two recommendation entries adds 2 to the label count.
        int k = 0;
        try {
            View view = getView();
            final a_2 aq = new a_2(view);
            String orderNumber = jsonObj.optString("number");
            JSONArray vendorOrders = jsonObj.getJSONArray("vendor_orders");
            LinearLayout detailsLayout = (LinearLayout) aq.b(
                    R.id.product_order_info_details).b();

            // Collects each flagged line item id as an integer for the "line_items" field of the
            // request. Because map keys are unique, each flagged item is added once, however many
            // recommendation rows it produces.
            JSONArray JSONVendorLineItemArray = new JSONArray();
            for (int i = 0; i < vendorOrders.length(); i++) {
                JSONObject vendorOrdersObject = vendorOrders.getJSONObject(i);
                JSONArray vendorPackages = vendorOrdersObject.getJSONArray("vendor_packages");
                for (int j = 0; j < vendorPackages.length(); j++) {
                    JSONObject vendorPackagesObject = vendorPackages.getJSONObject(j);
                    JSONArray vendorOrderLineItemArray = vendorPackagesObject.getJSONArray("vendor_order_line_items");
                    for (int m = 0; m < vendorOrderLineItemArray.length(); m++) {
                        final JSONObject vendorOrderLineItemsObject = vendorOrderLineItemArray.getJSONObject(m);
                        vendor_order_id = vendorOrderLineItemsObject.optString("id");
                        // Every key is compared with the current line item id. Only an exact
                        // string match whose value is "1" selects the item.
                        for (String s : cancelledProduct.keySet()) {
                            String value = cancelledProduct.get(s);
                            if (s.equals(vendor_order_id) && value.equals("1")) {
                                vendorOrdersJsonObject = vendorOrdersObject;
                                // Overwrites the shared static id. For an order with items flagged
                                // in two vendor orders, the one visited last is sent.
                                vendorOrderId = vendorOrdersJsonObject.optString("id");
                                JSONVendorLineItemArray.put(Integer.parseInt(vendor_order_id));
                                JSONArray getProductRecommendationDataList = vendorOrderLineItemsObject
                                        .getJSONArray("get_product_recommendation_data");
                                for (int l = 0; l < getProductRecommendationDataList.length(); l++) {
                                    k++;
                                    // Inflated without a parent and attached explicitly, so each
                                    // recommendation entry becomes its own row in detailsLayout.
                                    View detailView = inflater.inflate(R.layout.return_product_list_item, null, false);
                                    detailsLayout.addView(detailView);

                                    a_2 aqueryDetail = new a_2(detailView);
                                    Log.d("CancelKay", s);
                                    Log.d("CancelPacket", vendor_order_id);
                                    Log.d("newCount", "" + k);
                                    JSONObject getProductRecommendationDataObject = getProductRecommendationDataList
                                            .getJSONObject(l);
                                    final JSONObject productObject = getProductRecommendationDataObject
                                            .getJSONObject("product");

                                    ImageViewFresco product_order_image = (ImageViewFresco) aqueryDetail.b(
                                            R.id.product_order_image).b();
                                    String imageUrl = productObject.optString("small_image_url");
                                    ImageUtil.loadImage(product_order_image, imageUrl);
                                    // The permalink is stored as the image's tag and read back in
                                    // the click listener below to open that product.
                                    aqueryDetail.b(R.id.product_order_image).a(
                                            (Object) productObject.optString("permalink"));
                                    aqueryDetail.b(R.id.product_order_image).a(
                                            new View.OnClickListener() {

                                                // Casts the host activity to HomeActivity and opens
                                                // the product page for the tagged permalink, passing
                                                // a source label for this flow.
                                                @Override
                                                public void onClick(View view) {
                                                    ((HomeActivity) getActivity()).showProductDetailsPage(
                                                            view.getTag().toString(),
                                                            false,
                                                            true,
                                                            "from order cancellation");

                                                }
                                            });

                                    // Underscores become spaces, the text is lowercased, and the
                                    // first letter is capitalised: "LEVIS_STRAUSS" becomes "Levis
                                    // strauss". An empty brand is left as it is.
                                    String brandName = productObject.optString("brand_str");
                                    brandName = brandName.replace('_', ' ').toLowerCase();
                                    String brandNameString = brandName.isEmpty() ? brandName : brandName.substring(
                                            0,
                                            1).toUpperCase()
                                            + brandName.substring(1, brandName
                                            .length());
                                    aqueryDetail
                                            .b(R.id.product_brand_name).a((CharSequence) brandNameString);

                                    String product_title = null;
                                    // Names longer than 40 characters are cut. A 50-character name
                                    // shows its first 40 characters plus "...", 43 in total, while
                                    // a name of exactly 40 characters is shown whole.
                                    int productTitleString = 40;
                                    if (productObject.optString("name").length() > productTitleString) {

                                        product_title = productObject.optString("name")
                                                .substring(0, productTitleString)
                                                + "...";
                                    } else
                                        product_title = productObject.optString("name");
                                    aqueryDetail
                                            .b(R.id.product_order_title).a((CharSequence) product_title);

                                    // The leading space separates the size value from whatever
                                    // precedes it in the row layout.
                                    CharSequence size = " "
                                            + vendorOrderLineItemsObject.optString("size_str");
                                    aqueryDetail
                                            .b(R.id.product_size).a(size);
                                    // The price string is shown exactly as the server returns it,
                                    // prefixed with "Rs. ".
                                    CharSequence subTotalPrice = "Rs. "
                                            + vendorOrderLineItemsObject.optString("price");
                                    aqueryDetail
                                            .b(R.id.product_order_subtotal_price).a(subTotalPrice);
                                }
                            }
                        }
                    }
                }
            }
            // Picks the singular or plural label. For k = 0 the text is "0 item", for 1 it is "1
            // item", and for 3 it is "3 items". The else-if branch covers every remaining case.
            if (k > 1)
                aq.b(R.id.cancel_item_count).a((CharSequence) (k + " items"));
            else if (k <= 1)
                aq.b(R.id.cancel_item_count).a((CharSequence) (k + " item"));
            // The first click on either button sets this flag. Only a failed request resets it,
            // otherwise later clicks do nothing.
            processingClick = false;
            // A single listener serves both buttons and tells them apart by view id. Anything that
            // is not cancel_yes is treated as No.
            View.OnClickListener vendorOrdersOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!processingClick) {
                        processingClick = true;
                        if (v.getId() == R.id.cancel_yes) {
                            // After this loop, cancelIssue and cancelData hold the last entry
                            // iterated. With a single-entry map, that is the one chosen issue.
                            Iterator issueHashMapIterator = canellationIssue
                                    .keySet().iterator();
                            Iterator<String> it = MyOrderCancelReturnExchangeFragment.reasonsData
                                    .keySet().iterator();

                            String cancelData = null;
                            String cancelIssue = null;
                            while (issueHashMapIterator.hasNext()) {
                                cancelIssue = (String) issueHashMapIterator
                                        .next();
                                cancelData = canellationIssue
                                        .get(cancelIssue);
                            }
                            // The reason stays 0 when no key in reasonsData equals the issue.
                            // Otherwise the matching string value is parsed, so "3" becomes 3.
                            int reason = 0;
                            while (it.hasNext()) {
                                String key = it.next();
                                if (cancelIssue.equals(key)) {
                                    String values = MyOrderCancelReturnExchangeFragment.reasonsData
                                            .get(key);
                                    reason = Integer.parseInt(values);
                                }
                            }
                            try {
                                // Request body: order number, vendor order id, payment mode,
                                // numeric reason, issue description, and the array of line item
                                // ids.
                                JSONObject attributes = new JSONObject();
                                attributes.put("order_no", orderNumber);
                                attributes.put("vendor_order_id",
                                        vendorOrderId);
                                attributes.put("payment_mode", paymentMode);
                                attributes.put("reason", reason);
                                attributes.put("state_description", cancelData);
                                attributes.put("line_items",
                                        JSONVendorLineItemArray);
                                // The bank_details field is sent only when bank details were
                                // passed to the constructor.
                                if(bankDetails != null)
                                    attributes.put("bank_details", bankDetails);
                                Properties prop = new Properties();
                                prop.setProperty("Content-Type",
                                        "application/json");

                                // Sends the JSON body to the order's cancel_order.json path with a
                                // JSON content type. The wrapper below receives either the reply
                                // or an error.
                                HttpClientHelper.getInstance().request(
                                        1,
                                        "orders/" + orderNumber
                                                + "/cancel_order.json", prop,
                                        attributes.toString(),
                                        new CallbackWrapperStack.CallbackWrapper() {
                                            @Override
                                            public void callback(
                                                    String url,
                                                    String json,
                                                    c_2 status,
                                                    Properties responseHeaders) {
                                                // A reply whose status is "success" gets the apology
                                                // text, and any other status gets the failure text.
                                                // A body that is not JSON or has no status throws
                                                // and reaches the toast in the catch, and
                                                // processingClick then stays set.
                                                try {
                                                    final JSONObject jsonObject;
                                                    String statusOfServer;
                                                    jsonObject = new JSONObject(json);
                                                    statusOfServer = jsonObject
                                                            .getString("status");

                                                    if (statusOfServer
                                                            .equals("success")) {
                                                        statusOfServer = "We’re sorry you cancelled your order. We have thousands of other great products. Check them out.";
                                                    } else {
                                                        statusOfServer = " Item not able to cancel";
                                                    }

                                                    // This dialog is dismissed before the result alert
                                                    // is built. The alert uses the clicked button's
                                                    // context.
                                                    dismiss();
                                                    final CharSequence cancelValue = statusOfServer;
                                                    Context context = v
                                                            .getContext();
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                                            context);

                                                    View dialogView = inflater.inflate(R.layout.cancel_condition,
                                                            null);
                                                    a_2 cancelOrder = new a_2(dialogView);
                                                    cancelOrder.b(R.id.cancel_condition_text_view).a(cancelValue);

                                                    builder.setView(dialogView);
                                                    builder.setTitle("Order cancel status");

                                                    // The OK button only closes the result alert. It has
                                                    // no other effect.
                                                    builder.setPositiveButton(
                                                            "OK",
                                                            new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int whichButton) {
                                                                    dialog.cancel();
                                                                }
                                                            })

                                                            .create();
                                                    builder.show();
                                                    // The callback is notified after the alert is shown,
                                                    // whether the server reported success or not.
                                                    if (CancelOrderConfirmationDialogFragment.this.callback != null)
                                                        CancelOrderConfirmationDialogFragment.this.callback.canceled();
                                                } catch (Exception e) {
                                                    Toast.makeText(
                                                            v.getContext(),
                                                            "Network error: Please try again later.",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            }

                                            @Override
                                            public void onError(String url,
                                                                String json, c_2 status) {
                                                // Clearing the flag here lets the user tap Yes again
                                                // after a network failure.
                                                processingClick = false;
                                                Toast.makeText(
                                                        v.getContext(),
                                                        "Network error: Please try again later.",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        });
                                // The analytics event is sent right after the request is started,
                                // without waiting for the reply. Line items are stored as the
                                // array's JSON text, for example "[101,102]".
                                Map<String, String> cancelProperties = new HashMap<>();
                                cancelProperties.put("order_no", orderNumber);
                                cancelProperties.put(
                                        "refund_through",
                                        paymentMode);
                                cancelProperties.put(
                                        "state_description",
                                        cancelData);
                                cancelProperties
                                        .put("line_items",
                                                ""
                                                        + String.valueOf(JSONVendorLineItemArray));
                                cancelProperties.put(
                                        "vendor_order_id",
                                        vendorOrderId);
                                CommonAnalyticsUtil.getInstance().trackEvent(
                                        "My Order Cancel",
                                        cancelProperties);

                            } catch (JSONException e1) {
                                // If building the body fails, no request is sent and the trace is
                                // only printed.
                                e1.printStackTrace();
                            }
                        } else {
                            // Clears the selection and closes the dialog without any request.
                            cancelledProduct = null;
                            dismiss();
                        }
                    }
                }
            };

            // Both buttons get the same listener, and the listener branches on which one was
            // clicked.
            Button data = (Button) aq.b(R.id.cancel_yes).b();
            Button noData = (Button) aq.b(R.id.cancel_no).b();

            data.setOnClickListener(vendorOrdersOnClickListener);
            noData.setOnClickListener(vendorOrdersOnClickListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setCallback(OrderCancelRefundCallback callback) {
        this.callback = callback;
    }
}
