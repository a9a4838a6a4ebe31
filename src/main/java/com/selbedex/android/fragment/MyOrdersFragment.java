/*
 * Fetches orders from orders/myorders.json for the list type held in listType and shows each order
 * as a row that OrderAdapter builds from its vendor orders, packages, line items and
 * recommendation data. onViewCreated sends the first request, for the active list. The tab
 * listener that updateTabs attaches resends it for the tapped list. Every response comes back to
 * onSucess, which also refills the static cancel and return reason maps. Row buttons lead into
 * MyOrderCancelReturnExchangeFragment; returns that need an authorization number first pass
 * through askRanDialog and verifyReturnAuthorizaton, and a refund can be moved to a bank through
 * transferVcToBank.
 */
package com.selbedex.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own HTTP callback for the order list request, so the onSucess, onError and
 * onFailed methods here receive only the myorders.json responses. The verify and transfer requests
 * pass anonymous callbacks of their own.
 */
@EvdezoInclude
public class MyOrdersFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {
    /**
     * Sent as the list query parameter. It is static, so every instance and the inner adapter read
     * the same value. onViewCreated sets it to "active" and a tapped tab sets it from its tag;
     * getView compares it with "completed" and "active".
     */
    static String listType = null;
    /**
     * True when the last response held no orders. updateTabs then looks for the tabs in the
     * empty-state header of the fragment layout instead of in the list header.
     */
    private boolean noItems;
    /**
     * Inflater kept from onCreateView. onViewCreated, every adapter row and the transfer result
     * dialog inflate through it, so it must be set before any of them runs.
     */
    private LayoutInflater inflater;
    /**
     * Points at the line item most recently inflated by getView. Code after the line item loops,
     * such as the adjustments and the bank transfer part, writes into that item.
     */
    private AQuery query;
    /**
     * Reset to zero at the start of each getView and incremented once per recommendation product,
     * so it only reflects the latest row built.
     */
    private int counter;
    /**
     * Reason map handed to MyOrderCancelReturnExchangeFragment. A row click makes it refer to
     * cancelReasons or returnReasons themselves, not to a copy.
     */
    private HashMap<String, String> actionParams = new HashMap<String, String>();
    /**
     * Maps an order number to a marker string. getView writes it only for rows in the completed
     * list that have a returnable line item, and entries persist across rows and reloads of this
     * instance.
     */
    private HashMap<String, String> returnPossibleMap = new HashMap<String, String>();
    /**
     * Same scheme as returnPossibleMap, for line items that allow an exchange.
     */
    private HashMap<String, String> exchangePossibleMap = new HashMap<String, String>();
    /**
     * Maps a reason label to its reason id, filled from cancel_reasons in onSucess. It is static
     * and never cleared here, so labels from earlier responses and other instances remain, and a
     * repeated label keeps the last id seen.
     */
    private static HashMap<String, String> cancelReasons = new HashMap<String, String>();
    /**
     * Label-to-id map built the same way from return_reasons.
     */
    private static HashMap<String, String> returnReasons = new HashMap<String, String>();

    /**
     * Only inflates the list layout and keeps the inflater. The header and the first request wait
     * for onViewCreated, when getView() returns this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myorder_list, container, false);
        this.inflater = inflater;
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This header holds the tab views that updateTabs finds through the list view whenever
        // there are orders.
        View header = inflater.inflate(R.layout.myorder_header_list, null);
        ListView listView = (ListView) getView().findViewById(R.id.myorder_list);
        listView.addHeaderView(header);
        showProgress("Loading orders");
        // The list always starts on "active", even if an earlier instance left the static value at
        // another list.
        listType = "active";
        // The response arrives in this fragment's onSucess, which hides the progress shown just
        // above.
        HttpClientHelper.getInstance().request(0, "orders/myorders.json?list=" + listType, null, null, this);
    }

    /**
     * Finds the two tab views, colors them by listType and attaches one shared reload listener to
     * both. noItems must already be set for the current response, because the tabs live in
     * different layouts in the two cases.
     */
    private void updateTabs() {
        TextView allOrder = null;
        TextView activeOrder = null;
        if (noItems) {
            LinearLayout headerItem = (LinearLayout) getView().findViewById(R.id.myorder_header_no_item);
            headerItem.setVisibility(View.VISIBLE);
            TextView text = (TextView) headerItem.findViewById(R.id.my_orders_no_items);
            // For the active list the empty message mentions active orders; for any other list it
            // says there are no orders at all.
            if (listType.equals("active"))
                text.setText("You don't have any active orders");
            else
                text.setText("You don't have any orders");
            allOrder = (TextView) headerItem.findViewById(R.id.all_order);
            activeOrder = (TextView) headerItem.findViewById(R.id.active_order);
        } else {
            ListView myOrderList = (ListView) getView().findViewById(R.id.myorder_list);
            allOrder = (TextView) myOrderList.findViewById(R.id.all_order);
            activeOrder = (TextView) myOrderList.findViewById(R.id.active_order);
        }
        // When listType is "active" the active tab gets 0xFF111000 and the other tab gets
        // 0xFF3399CC; for any other value the two colors swap.
        if (listType.equals("active")) {
            activeOrder.setTextColor(0xFF111000);
            allOrder.setTextColor(0xFF3399CC);
        } else {
            allOrder.setTextColor(0xFF111000);
            activeOrder.setTextColor(0xFF3399CC);
        }
        // A single listener serves both tabs and reads the list name from the clicked view's tag,
        // so each tab's tag is the exact text sent as the list parameter.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the static field before the request goes out, so onSucess and the
                // rebuilt rows see the new list type.
                listType = view.getTag().toString();
                showProgress("Loading orders");
                HttpClientHelper.getInstance().request(0, "orders/myorders.json?list=" + listType, null, null, MyOrdersFragment.this);
                Map<String, String> params = new HashMap<String, String>();
                // The key keeps its trailing space as written, and the event is recorded under
                // that exact key.
                params.put("order type ", view.getTag() + "");
                CommonAnalyticsUtil.getInstance().trackEvent("My Order Page", params);
            }
        };
        allOrder.setOnClickListener(listener);
        activeOrder.setOnClickListener(listener);
    }

    /**
     * Leaves the progress indicator showing; only onError and onSucess call hideProgress.
     */
    @Override
    public void onFailed(Request request, int statusCode) {
    }

    /**
     * Hides the progress without any message, so the list keeps whatever it showed before.
     */
    @Override
    public void onError(Request request, String detail, String message, int statusCode) {
        hideProgress();
    }

    /**
     * Handles each myorders.json response. It shows the confirmation dialog fragment with the raw
     * text, then either fills a new adapter or switches to the empty-state header. Any parsing or
     * view error in the block lands in the catch, which shows a toast.
     */
    @Override
    public void onSucess(Request request, String responseText, int statusCode, Properties headers) {
        View view = getView();
        // A response can arrive after the fragment has left the screen; without this check the
        // getView() and getActivity() calls below would return null.
        if (view == null || getActivity() == null || getActivity().isFinishing())
            return;
        hideProgress();

        try {
            // The raw response is handed to CheckoutConfirmationFragment in the "myorders" mode
            // before any parsing. setCancelable(false) stops back presses and outside taps from
            // closing it.
            final CheckoutConfirmationFragment newFragment = new CheckoutConfirmationFragment("", responseText, "myorders", false);
            DisplayUtils.showDialogFragment(newFragment,getActivity(),"confirm_checkout");
            newFragment.setCancelable(false);
            JSONObject orders = new JSONObject(responseText);
            // optJSONArray yields null for a missing key. A missing allmyorders then throws on
            // length() and reaches the catch, which shows the toast.
            JSONArray allmyorders = orders.optJSONArray("allmyorders");
            JSONArray cancelReasonArray = orders.optJSONArray("cancel_reasons");
            JSONArray returnReasonArry = orders.optJSONArray("return_reasons");
            // Reasons are parsed only when at least one order came back, so an empty list leaves
            // the static maps as they were. noItems is cleared before updateTabs so the tabs are
            // looked up in the list header.
            if (allmyorders.length() > 0) {
                noItems = false;
                updateTabs();

                for (int i = 0; i < cancelReasonArray.length(); i++) {
                    JSONObject reason = cancelReasonArray.getJSONObject(i);
                    // Builds the label from the code: underscores become spaces, the text is
                    // lowercased and its first letter is uppercased. For example WRONG_ITEM
                    // becomes "wrong item" and then "Wrong item". An empty code makes
                    // substring(0,1) throw, which ends the whole update in the catch.
                    String tempReason = reason.optString("code").replace('_', ' ').toLowerCase();
                    tempReason = tempReason.substring(0,1).toUpperCase() + tempReason.substring(1, tempReason.length());
                    // getString throws if id is missing, unlike the optString used for the code.
                    String reasonId = reason.getString("id");
                    cancelReasons.put(tempReason, reasonId);
                }

                // Applies the same label transformation as the cancel loop and stores the results
                // in returnReasons.
                for (int i = 0; i < returnReasonArry.length(); i++) {
                    JSONObject reason = returnReasonArry.getJSONObject(i);
                    String tempReason = reason.optString("code").replace('_', ' ').toLowerCase();
                    tempReason = tempReason.substring(0,1).toUpperCase() + tempReason.substring(1, tempReason.length());
                    String reasonId = reason.getString("id");
                    returnReasons.put(tempReason, reasonId);
                }


                // Copied into an array because the adapter constructor takes JSONObject[].
                JSONObject[] order = new JSONObject[allmyorders.length()];
                for (int i = 0; i < allmyorders.length(); i++) {
                    order[i] = allmyorders.getJSONObject(i);
                }
                // Hides the empty-state header again in case a previous empty response made it
                // visible.
                LinearLayout header = (LinearLayout) view.findViewById(R.id.myorder_header_no_item);
                header.setVisibility(View.GONE);
                ListView listview = (ListView) view.findViewById(R.id.myorder_list);
                Context context = getActivity().getApplicationContext();
                // The resource id is only passed to the ArrayAdapter superclass, because getView
                // inflates its own row layout. Each response replaces the previous adapter with a
                // new one.
                OrderAdapter adapter = new OrderAdapter(context, R.id.myorders_product_item, order);
                listview.setAdapter(adapter);
                listview.setVisibility(View.VISIBLE);
            } else {
                // noItems must be true before updateTabs runs, so that the tabs are looked up
                // inside the empty-state header while the list and its header are hidden.
                noItems = true;
                ((ListView) view.findViewById(R.id.myorder_list)).setVisibility(View.GONE);
                updateTabs();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above, including a malformed response, shows this same network error
            // text.
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Without ranRequired, opens the cancel/return/exchange fragment straight away with the
     * current actionParams. Otherwise it sends the entered number and the first vendor order's
     * processed order number to orders/verify_return.json, and opens the fragment only if the
     * response's success field reads "true". A false result or an unreadable body shows a toast
     * and calls askRanDialog again, so the user is asked until verification passes or they cancel.
     */
    public void verifyReturnAuthorizaton(final JSONObject order, final JSONObject product, final String orderType, String ran, final boolean ranRequired) throws java.lang.InterruptedException {
        if (ranRequired != true) {
            MyOrderCancelReturnExchangeFragment newFragment = new MyOrderCancelReturnExchangeFragment(order, product.optString("permalink"), orderType, actionParams);
            DisplayUtils.showFragment(getActivity(), newFragment, "myOrderCancel");
        } else {
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");

            Map<String, String> params = new HashMap<String,String>();
            // Stays null if the order lacks vendor_orders or the field. The exception is only
            // logged and the request is still sent.
            String selbedexOrderNumber= null;
            try {
                // Only the first vendor order is read, the same one whose number getView puts on
                // the row tag.
                JSONArray vendorOrders = order.getJSONArray("vendor_orders");
                JSONObject vendorObject = vendorOrders.getJSONObject(0);
                selbedexOrderNumber= vendorObject.getString("current_processed_selbedex_order_number");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("selbedex_order_number", selbedexOrderNumber);
            // The number is sent as typed, so an empty entry from the dialog goes out unchanged.
            params.put("return_authorization", ran);
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Verifying");
            progressDialog.setMessage("Please wait while your return is verified ...");
            progressDialog.show();
            // Both the error and success paths dismiss this dialog. The success path dismisses it
            // first, even when the screen is already gone.
            HttpClientHelper.getInstance().request(1, "orders/verify_return.json", headers, new JSONObject(params).toString(), new CallbackWrapperStack.CallbackWrapper() {
                // An error only closes the dialog; no message is shown and the prompt does not
                // reopen.
                @Override
                public void onError(Request request, String detail, String message, int configError) {
                    progressDialog.dismiss();
                }

                // A failed request runs no code here, so the verifying dialog stays open.
                @Override
                public void onFailed(Request request, int statusCode) {
                }

                @Override
                public void onSucess(Request request, String responseText, int statusCode, Properties headers) {
                    progressDialog.dismiss();
                    View view = getView();
                    if (view == null || getActivity() == null || getActivity().isFinishing())
                        return;
                    try {

                        JSONObject response = new JSONObject(responseText);
                        // getString throws when success is absent, which leads to the catch below
                        // and a new prompt.
                        if(response.getString("success").equals("true")) {
                            Toast.makeText(view.getContext(), "Return Code Verified", Toast.LENGTH_LONG).show();

                            // Uses actionParams as it stands when the response arrives; the click
                            // that started this flow set it to returnReasons.
                            MyOrderCancelReturnExchangeFragment newFragment = new MyOrderCancelReturnExchangeFragment(order, product.optString("permalink"), orderType, actionParams);
                            DisplayUtils.showFragment(getActivity(), newFragment, "myOrderCancel");
                        }
                        else{
                            Toast.makeText(getActivity(), "Return Code Verification Failed. Error: "+response.getString("message"), Toast.LENGTH_LONG).show();
                            // ranRequired is always true on this path, so askRanDialog takes its
                            // prompting branch again.
                            askRanDialog(order, product, orderType,ranRequired);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(view.getContext(), "Network error. Please try after some time.", Toast.LENGTH_LONG).show();
                        askRanDialog(order, product, orderType, ranRequired);
                    }

                }
            });

        }

    }
    /**
     * With askRan true, shows a text prompt. OK passes the entered value to
     * verifyReturnAuthorizaton with ranRequired true, and Cancel only closes the dialog. With
     * askRan false no dialog is shown: verifyReturnAuthorizaton runs at once with an empty number
     * and ranRequired false, which opens the return fragment directly. Each branch logs a ran
     * analytics event, with mode 1 or 2.
     */
    public void askRanDialog(final JSONObject order, final JSONObject product, final String orderType, final boolean askRan){
        // The builder and its title are created in both branches, but only the askRan branch shows
        // the dialog.
        AlertDialog.Builder ranAlert = new AlertDialog.Builder(getActivity());
        ranAlert.setTitle("Please enter return authorization number (RAN)");
        if(askRan == true) {
            ArrayMap<String, String> hashParams = new ArrayMap<String, String>();
            hashParams.put("mode", "1");
            CommonAnalyticsUtil.getInstance().trackEvent("ran", hashParams);

            final EditText input = new EditText(getActivity());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            // LayoutParams sizes are in pixels, so a height of 48 gives a different physical
            // height on screens of different density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48);
            input.setLayoutParams(lp);
            ranAlert.setView(input);
            ranAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ArrayMap<String, String> hashParams = new ArrayMap<String, String>();
                    hashParams.put("button", "ok");
                    CommonAnalyticsUtil.getInstance().trackEvent("ran", hashParams);
                    try {
                        // The InterruptedException comes only from the throws clause of
                        // verifyReturnAuthorizaton, which is why each call sits inside a try.
                        verifyReturnAuthorizaton(order, product, orderType, input.getText().toString(),true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            ranAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    ArrayMap<String, String> hashParams = new ArrayMap<String, String>();
                    hashParams.put("button", "cancel");
                    CommonAnalyticsUtil.getInstance().trackEvent("ran", hashParams);
                }
            });

            ranAlert.show();
        }
        else{
            try {
                ArrayMap<String, String> hashParams = new ArrayMap<String, String>();
                hashParams.put("mode", "2");
                CommonAnalyticsUtil.getInstance().trackEvent("ran", hashParams);
                verifyReturnAuthorizaton(order, product, orderType, "",false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The adapter is inner and non-static: it uses the fragment's inflater, query, counter, maps
     * and listType directly. Its listeners call the fragment's askRanDialog and getActivity.
     */
    @EvdezoInclude
    class OrderAdapter extends ArrayAdapter<JSONObject> {

        Context context;
        /**
         * Kept alongside the superclass copy of the array; getView reads rows through getItem
         * instead.
         */
        JSONObject[] items = null;
        int resourceId;

        public OrderAdapter(Context context, int resourceId, JSONObject[] obj) {
            super(context, resourceId, obj);
            this.resourceId = resourceId;
            this.context = context;
            this.items = obj;
        }

        /**
         * Builds a whole order row from scratch on each call and never reuses convertView, so
         * every listener below is bound to this row's data. It walks vendor orders, then their
         * packages, then each package's line items, then each line item's recommendation products.
         * Any JSON, parse or null error is caught at the end and the partly filled row is still
         * returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final JSONObject obj = getItem(position);
            final View orderView = inflater.inflate(R.layout.fragment_myorder_product_list, parent, false);
            // The counter field is shared by all rows, so after this reset it counts only this
            // row's recommendation products.
            counter = 0;
            final AQuery orderQuery = new AQuery(orderView);
            try {

                final JSONObject customer_order = obj.getJSONObject("customer_order");
                final String orderNumber = customer_order.optString("number");
                final String orderTotal = customer_order.optString("total");
                final String completedAt = customer_order.optString("completed_at");
                // parse(String) reads only the leading part of the text, so a value that starts
                // with year-month-day parses even when time text follows. A missing or differently
                // shaped value throws ParseException into the outer catch before any field of the
                // row is filled.
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat asFormat = new SimpleDateFormat("MMMM d, yyyy");
                Date orderDate = myFormat.parse(completedAt);
                final boolean autoConfirmAvailable = customer_order.optBoolean("auto_confirmation_available?");

                // The date is shown again with the full month name, the day and the year.
                orderQuery.id(R.id.order_date_text).text("" + asFormat.format(orderDate));
                orderQuery.id(R.id.product_order_total_price).text("Rs. " + orderTotal);
                orderQuery.id(R.id.order_no).text(orderNumber);
                // Holds the seller ids that already got a vendor header in this row, so a seller's
                // name appears only above the first line item that recommends one of its products.
                final ArrayList<String> list = new ArrayList<String>();
                JSONArray vendorOrders = customer_order.getJSONArray("vendor_orders");
                JSONArray lineItems = null;
                // Set to 1 when any package has state "20". It is not reset between vendor orders,
                // so one such package also enables the confirmation message for the vendor orders
                // that follow.
                int approved = 0;
                // The row tag is the first vendor order's processed order number, the same field
                // that verifyReturnAuthorizaton sends.
                orderView.setTag(vendorOrders.getJSONObject(0).getString("current_processed_selbedex_order_number"));
                // These flags make sure the order number is written into each map at most once per
                // row.
                boolean returnPossible = false;
                boolean exchangePossible = false;
                // Reassigned for every recommendation product. After the loops it holds the last
                // one built, which the bank transfer button then uses.
                View.OnClickListener btnListener = null;

                //get number of line items to determine whether to display vc transfer button
                int numberOfLineItems = 0;
                for (int vo = 0; vo < vendorOrders.length(); vo++) {
                    JSONObject vendorOrder = vendorOrders.getJSONObject(vo);
                    final JSONArray vendorPackages = vendorOrder.getJSONArray("vendor_packages");
                    // optString gives empty strings when the vendor order lacks these fields. The
                    // bank transfer block below requires both vc_to_bank and
                    // refund_vendor_order_id to be non-blank.
                    final String vcToBankCall = vendorOrder.optString("vc_to_bank");
                    final String refundVendorOrderId = vendorOrder.optString("refund_vendor_order_id");
                    final String refundPaymentMethodId = vendorOrder.optString("refund_payment_method_id");

                    for (int i = 0; i < vendorPackages.length(); i++) {
                        JSONObject vendorPackage = vendorPackages.getJSONObject(i);


                        if (vendorPackage.optString("state").equals("20")) {
                            approved = 1;
                        }

                        String state_date = null;
                        String state_str = vendorPackage.optString("state");
                        // optString renders a JSON null as the text "null" and a missing key as an
                        // empty string, and both become 100 so parseInt succeeds. Any other
                        // non-numeric state throws into the outer catch.
                        if (state_str.equals("null") || state_str.isEmpty()) {
                            state_str = "100";
                        }
                        int state = Integer.parseInt(state_str);
                        final JSONArray trackingDetails = vendorPackage.optJSONArray("vendor_package_tracking_details");
                        String lastDate = null;
                        // Only the first tracker entry with state "400" is used; without one, both
                        // dates stay null. A missing tracking array makes length() throw into the
                        // outer catch.
                        for (int j = 0; j < trackingDetails.length(); j++) {
                            JSONObject tracker = trackingDetails.optJSONObject(j);
                            String stateOfChange = tracker.optString("state");
                            if (stateOfChange.equals("400")) {
                                state_date = trackingDetails.optJSONObject(j).optString("formated_change_expected_at");
                                lastDate = trackingDetails.optJSONObject(j).optString("changed_at").trim();
                                break;
                            }
                        }

                        lineItems = vendorPackage.getJSONArray("vendor_order_line_items");
                        // The line items of every package go into the same details container of
                        // the row.
                        LinearLayout detailItems = (LinearLayout) orderQuery.id(R.id.product_order_info_details).getView();
                        // Reset for each package, so after the loop it holds only the count of the
                        // last package's line items.
                        numberOfLineItems = 0;
                        for (int j = 0; j < lineItems.length(); j++) {
                            numberOfLineItems++;
                            final View item = inflater.inflate(R.layout.product_list_item, detailItems, false);
                            detailItems.addView(item);
                            // The fragment field now points at this item, and every later write
                            // through query, including those after the loops, lands in the most
                            // recently inflated item.
                            query = new AQuery(item);
                            final JSONObject product = lineItems.getJSONObject(j);


                            //getting progress state
                            final JSONObject purchaseStatus = product.optJSONObject("get_progress_state");
                            // optString never returns null, so progressPosition and statusCode are
                            // empty strings when missing. A missing get_progress_state object
                            // makes these calls throw into the outer catch.
                            final String progressPosition = purchaseStatus.optString("progress_position");
                            final String statusCode = purchaseStatus.optString("code");
                            purchaseStatus.optString("error");
                            JSONArray stages = purchaseStatus.optJSONArray("stages");

                            final boolean verifyReturnAvailable = purchaseStatus.optBoolean("verify_return_availability");
                            final boolean cancellationAvailable = purchaseStatus.optBoolean("cancellation_availability");
                            final boolean returnAvailable = purchaseStatus.optBoolean("return_availability");
                            final boolean exchangeAvailable = purchaseStatus.optBoolean("exchange_availability");
                            String returnableInterval = purchaseStatus.optString("returnable_interval");
                            // Only rows in the completed list record a possible return or
                            // exchange, keyed by the order number.
                            if (returnPossible == false && listType.equals("completed") && returnAvailable == true) {
                                returnPossible = true;
                                returnPossibleMap.put(orderNumber, "returnPossible");
                            }
                            if (exchangePossible == false && listType.equals("completed") && exchangeAvailable == true) {
                                exchangePossible = true;
                                exchangePossibleMap.put(orderNumber, "exchangePossible");
                            }

                            // Cancel takes priority over return. The container's tag carries the
                            // action for the click handler: "Cancel", or "Return" plus "true" when
                            // an authorization check is needed and plus another word otherwise.
                            // The handler only tests for the substrings "Return" and "true".
                            if (cancellationAvailable == true) {
                                query.id(R.id.product_vendor_order_cancel_return_exchange).visible();
                                query.id(R.id.product_order_cancel).text("Cancel");
                                query.id(R.id.product_vendor_order_cancel_return_exchange).getView().setTag("Cancel");
                            } else if (returnAvailable == true) {
                                query.id(R.id.product_vendor_order_cancel_return_exchange).visible();
                                String tag = "";
                                query.id(R.id.product_order_cancel).text("Return");
                                if (verifyReturnAvailable == true)
                                    tag = "true";
                                else
                                    tag = "fasle";
                                query.id(R.id.product_vendor_order_cancel_return_exchange).getView().setTag("Return" + tag);
                            }


                            //get product recommendation
                            JSONArray products = product.getJSONArray("get_product_recommendation_data");
                            query.id(R.id.vendor_name_details).gone();
                            // Each product writes the same views of this line item, so the image,
                            // title and listeners that stay set come from the last product in the
                            // array. An empty array leaves the click listeners of this item unset.
                            for (int k = 0; k < products.length(); k++) {

                                JSONObject productObj = products.getJSONObject(k);
                                final JSONObject recommendationProduct = productObj.getJSONObject("product");
                                counter++;
                                // Shows the vendor header and records the seller only the first
                                // time a seller id appears in this row.
                                if (list.contains(recommendationProduct.optString("seller_id")) != true) {
                                    query.id(R.id.vendor_name_details).visible();
                                    list.add(recommendationProduct.optString("seller_id"));
                                    String vendorName = recommendationProduct.optString("seller_name");
                                    query.id(R.id.vendor_name).text(vendorName);

                                }
                                ImageUtil.loadImage(query.id(R.id.product_order_image), recommendationProduct.optString("small_image_url"));
                                query.id(R.id.product_order_image).tag(recommendationProduct.optString("permalink"));
                                // The permalink travels in the view tag, so a click opens the page
                                // of the product written last. The cast requires the host activity
                                // to be a HomeActivity.
                                query.id(R.id.product_order_image).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ((HomeActivity) getActivity()).showProductDetailsPage(view.getTag().toString(), false, true);
                                    }
                                });
                                query.id(R.id.product_order_title).text(recommendationProduct.optString("name")).tag(recommendationProduct.optString("permalink"));
                                query.id(R.id.product_order_title).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ((HomeActivity) getActivity()).showProductDetailsPage(view.getTag().toString(), false, true);
                                    }
                                });
                                query.id(R.id.product_size).text(" " + product.optString("size_str"));
                                query.id(R.id.product_quantity).text("  * " + product.optString("quantity"));
                                query.id(R.id.product_price).text(" (Rs. " + product.optString("price") + "/item ) ");
                                // The subtotal is set only when the field exists; otherwise the
                                // layout's default text stays.
                                if (product.has("total_product_price")) {
                                    query.id(R.id.product_order_subtotal_price)
                                            .text("Rs. " +
                                                    product.optString("total_product_price"));
                                }
                                String newDate = lastDate;
                                // By operator precedence this reads as "lastDate present" or
                                // "state_date missing". The delivery date text in the else branch
                                // therefore appears only when the "400" tracker gave an expected
                                // date but no changed_at.
                                if (newDate != null && !newDate.equals("null") && !newDate.isEmpty() || state_date == null || state_date.equals("null") || state_date.isEmpty()) {
                                    // At state 400 with a return allowed, the interval becomes the
                                    // text: "1" gives " Returnable in 1 day" and "7" gives "
                                    // Returnable in 7 days". An empty or "null" interval, or a
                                    // null newDate when no "400" tracker existed, shows the status
                                    // code with underscores turned into spaces.
                                    if (state == 400) {
                                        if (returnAvailable) {
                                            if (returnableInterval.isEmpty() || returnableInterval.equals("null") || returnableInterval == null || newDate == null) {
                                                query.id(R.id.product_order_return).text(" " + statusCode.replace('_', ' ') + " ");
                                            } else {
                                                if (returnableInterval.equals("1")) {
                                                    returnableInterval += " day";
                                                } else {
                                                    returnableInterval += " days";
                                                }
                                                query.id(R.id.product_order_return).text(" Returnable in " + returnableInterval);
                                            }
                                        } else {
                                            query.id(R.id.product_order_return).text(" NO RETURN ");
                                            query.id(R.id.product_order_return_policy).background(R.color.red_background);
                                        }
                                    } else {
                                        query.id(R.id.product_order_return).text(" " + statusCode.replace('_', ' ') + " ");
                                    }
                                } else {
                                    query.id(R.id.product_order_return).text("Delivery date " + state_date);
                                }
                                // States 150 and 155 hide both tracking rows and show only the
                                // readable status, replacing the text set above. optString never
                                // yields null, so the progressPosition test that follows passes
                                // for every other state.
                                if (state == 150 || state == 155) {
                                    query.id(R.id.product_order_return).getView().setVisibility(View.VISIBLE);
                                    query.id(R.id.product_order_tracking_layout).getView().setVisibility(View.GONE);
                                    query.id(R.id.product_order_tracking_point).getView().setVisibility(View.GONE);
                                    query.id(R.id.product_order_return).text(statusCode.replace('_', ' '));
                                } else if (progressPosition != null) {

                                    // Turns the status into sentence case: IN_TRANSIT becomes "IN
                                    // TRANSIT", then "in transit", then "In transit". An empty
                                    // status code makes substring throw into the outer catch.
                                    String statusCodeRead = statusCode.replace('_', ' ');
                                    statusCodeRead = statusCodeRead.toLowerCase();
                                    statusCodeRead = statusCodeRead.substring(0, 1).toUpperCase().concat(statusCodeRead.substring(1, statusCodeRead.length()));

                                    // Stage labels fill the four slots in order. optString gives
                                    // an empty label for any index past the end of the array,
                                    // while a missing stages array throws.
                                    query.id(R.id.product_order_approved).text(stages.optString(0));
                                    query.id(R.id.product_order_processing).text(stages.optString(1));
                                    query.id(R.id.product_order_shipping).text(stages.optString(2));
                                    query.id(R.id.product_order_delivery).text(stages.optString(3));
                                    if (!(statusCodeRead == null)) {
                                        query.id(R.id.product_status_code_container).getView().setVisibility(View.VISIBLE);
                                        query.id(R.id.product_status_code).text(statusCodeRead);
                                    } else
                                        query.id(R.id.product_status_code_container).getView().setVisibility(View.GONE);


                                    // Positions "10" to "40" turn one to four points green, adding
                                    // one point per step; for example "30" colors the approved,
                                    // processing and shipping points. Any other value, including
                                    // an empty one, hides the tracking rows and shows the raw
                                    // status code on a green background.
                                    if (progressPosition.equals("10")) {
                                        query.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                    } else if (progressPosition.equals("20")) {
                                        query.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                        query.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                    } else if (progressPosition.equals("30")) {
                                        query.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                        query.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                        query.id(R.id.product_order_shipping_point).background(R.drawable.circle_bg_green);
                                    } else if (progressPosition.equals("40")) {
                                        query.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                        query.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                        query.id(R.id.product_order_shipping_point).background(R.drawable.circle_bg_green);
                                        query.id(R.id.product_order_delivery_point).background(R.drawable.circle_bg_green);
                                    } else if (!progressPosition.equals("10") && !progressPosition.equals("20") && !progressPosition.equals("30") && !progressPosition.equals("40")) {
                                        query.id(R.id.product_order_tracking_layout).getView().setVisibility(View.GONE);
                                        query.id(R.id.product_order_tracking_point).getView().setVisibility(View.GONE);
                                        query.id(R.id.product_order_return).text(" " + statusCode + " ");
                                        query.id(R.id.product_order_return_policy).background(R.color.green_background);
                                    }
                                }

                                // A new listener is built for each recommendation product. It
                                // captures this row's customer_order, the current product, the
                                // vendor order's refund fields and orderView, and any view shared
                                // by the whole row ends up with the last listener built.
                                btnListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        switch (view.getId()) {
                                            case R.id.product_order_return: {
                                                AlertDialog.Builder returnPolicy = new AlertDialog.Builder(view.getContext());
                                                View condition = inflater.inflate(R.layout.cancel_condition, null);
                                                TextView text = (TextView) condition.findViewById(R.id.cancel_condition_text_view);
                                                text.setText("Every vendor has different return policy");
                                                returnPolicy.setView(condition);
                                                returnPolicy.setTitle("Vendor Return Policy");
                                                final AlertDialog dialog = returnPolicy.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface d, int whichButton) {
                                                        d.cancel();
                                                    }
                                                }).create();
                                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                    @Override
                                                    public void onShow(DialogInterface dialogInterface) {
                                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF111000);
                                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
                                                    }
                                                });
                                                returnPolicy.show();
                                                break;
                                            }

                                            // A "Cancel" tag sends the cancel reasons straight to
                                            // the fragment. A tag containing "Return" switches to
                                            // the return reasons and hands off to askRanDialog,
                                            // which asks for an authorization number when the tag
                                            // also contains "true". The break there leaves the
                                            // switch before the fragment below is created.
                                            case R.id.product_vendor_order_cancel_return_exchange: {
                                                String orderType = null;
                                                if (view.getTag().toString().equals("Cancel")) {
                                                    // Assigns the static map itself rather than a copy.
                                                    actionParams = cancelReasons;
                                                    orderType = "Cancel";
                                                } else if (view.getTag().toString().contains("Return")) {
                                                    actionParams = returnReasons;
                                                    boolean ranRequired = false;
                                                    if (view.getTag().toString().contains("true"))
                                                        ranRequired = true;
                                                    askRanDialog(customer_order, recommendationProduct, "Return", ranRequired);
                                                    break;
                                                }
                                                // Reached for "Cancel" and for any tag that matches
                                                // neither test, in which case orderType stays null.
                                                MyOrderCancelReturnExchangeFragment newFragment = new MyOrderCancelReturnExchangeFragment(customer_order, recommendationProduct.optString("permalink"), orderType, actionParams);
                                                DisplayUtils.showFragment(getActivity(), newFragment, "myOrderCancel");
                                                break;
                                            }
                                            // Tapping the order number or the tracking area
                                            // toggles the row's details between shown and hidden;
                                            // any other visibility state is left alone.
                                            case R.id.product_order_details:
                                            case R.id.order_no: {
                                                LinearLayout detailLay = (LinearLayout) orderQuery.id(R.id.product_order_info_details).getView();
                                                if (detailLay.getVisibility() == View.GONE) {
                                                    detailLay.setVisibility(View.VISIBLE);
                                                } else if (detailLay.getVisibility() == View.VISIBLE) {
                                                    detailLay.setVisibility(View.GONE);
                                                }
                                                break;
                                            }
                                            // Refund method "1" opens a bank detail form for this
                                            // vendor order; any other method sends the transfer
                                            // request at once. Both paths log a bankbutton event,
                                            // with mode 1 or 2.
                                            case R.id.vc_to_bank_button: {
                                                Log.d("Sam", "vc_to_bank_button");
                                                if(refundPaymentMethodId.equals("1")){
                                                    MyOrderCancelBankDetailFragment newFragment = new MyOrderCancelBankDetailFragment(customer_order, refundVendorOrderId, "vcToBank", "2");
                                                    DisplayUtils.showFragment(getActivity(), newFragment, "myOrderSelbedexCreditBankDetail");
                                                    ArrayMap<String, String> hashParams = new ArrayMap<String, String>();
                                                    hashParams.put("mode", "1");
                                                    CommonAnalyticsUtil.getInstance().trackEvent("bankbutton", hashParams);
                                                } else {
                                                    transferVcToBank(refundVendorOrderId, orderView);
                                                    ArrayMap<String, String> hashParams = new ArrayMap<String, String>();
                                                    hashParams.put("mode", "2");
                                                    CommonAnalyticsUtil.getInstance().trackEvent("bankbutton", hashParams);
                                                }
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                };

                                // These row-level views get the listener again for every product,
                                // so the last product's listener is the one left attached. The
                                // cancel button and the order details container have ids that
                                // match no case, so taps on them fall to default.
                                LinearLayout orderDetails = (LinearLayout) orderQuery.id(R.id.myorder_order_no_details).getView();
                                LinearLayout cr = (LinearLayout) query.id(R.id.product_vendor_order_cancel_return_exchange).getView();
                                LinearLayout processTrack = (LinearLayout) orderQuery.id(R.id.product_order_details).getView();
                                Button cancelButton = (Button)orderQuery.id(R.id.cancel_order_button).getView();
                                TextView orderNoTag = (TextView)orderQuery.id(R.id.order_no).getView();

                                cr.setOnClickListener(btnListener);
                                cancelButton.setOnClickListener(btnListener);
                                orderDetails.setOnClickListener(btnListener);
                                processTrack.setOnClickListener(btnListener);
                                orderNoTag.setOnClickListener(btnListener);
                            }
                        }

                        // Adjustments belong to the vendor order, so they are added only once, on
                        // its last package. They go into the most recently inflated line item
                        // through query; if this vendor order inflated none, query still refers to
                        // an item inflated earlier.
                        JSONArray adjustments = i == vendorPackages.length() - 1 ? vendorOrder.getJSONArray("vendor_adjustments") : new JSONArray();
                        LinearLayout details = (LinearLayout) query.id(R.id.product_vendor_adjustment_details).getView();
                        // The adjustment container becomes visible only when there is at least one
                        // adjustment.
                        if (adjustments.length() > 0) {
                            details.setVisibility(View.VISIBLE);
                        }
                        for (int l = 0; l < adjustments.length(); l++) {
                            final View detail = inflater.inflate(R.layout.product_vendor_adjustment, details, false);
                            details.addView(detail);
                            AQuery detailQuery = new AQuery(detail);
                            final JSONObject adj = adjustments.getJSONObject(l);
                            detailQuery.id(R.id.product_order_adjustment).text(adj.optString("label"));
                            detailQuery.id(R.id.product_order_adjustment_charge).text("Rs. " + adj.optString("amount"));
                        }
                    }
                    // Checked after each vendor order, so the message appears once any package so
                    // far had state "20" and the order lacks auto confirmation. A configured value
                    // replaces the default text.
                    if (approved != 0 && autoConfirmAvailable == false) {
                        orderQuery.id(R.id.order_confirmation_messages).text(AppConfig.getInstance().get("order_confirmation_message", "Our executive will contact you shortly to confirm your order.\n"));
                        orderQuery.id(R.id.order_confirmation_messages).visible();
                    }
                    // Rows in the active list show their details expanded; other rows keep the
                    // layout's default visibility until toggled.
                    if (listType.equals("active"))
                        ((LinearLayout) orderQuery.id(R.id.product_order_info_details).getView()).setVisibility(View.VISIBLE);
                    LinearLayout transferCreditToBankLayout = (LinearLayout) query.id(R.id.product_vendor_credit_to_bank).getView();
                    //check transfer enable at appconfig
                    if (AppConfig.getInstance().get("vc_toBank_transfer_enable", "false").equals("true")) {
                        // The button appears only when the vendor order has both a refund vendor
                        // order id and a vc_to_bank value, and that value is put into the button
                        // label. Both line item counts compared here come from the last package
                        // processed.
                        if(refundVendorOrderId != null && !refundVendorOrderId.trim().isEmpty()
                                && vcToBankCall != null && !vcToBankCall.trim().isEmpty()
                                && numberOfLineItems == lineItems.length()) {
                            transferCreditToBankLayout.setVisibility(View.VISIBLE);
                            AQuery transCreditBankQueryObj = new AQuery(transferCreditToBankLayout);
                            Button vcTransferButton = (Button) transCreditBankQueryObj.id(R.id.vc_to_bank_button).getView();
                            vcTransferButton.setText("Transfer " + vcToBankCall + " selbedex credit to bank ");
                            // Uses the last listener built in the loops, whose vc_to_bank_button
                            // case carries out the refund handling.
                            vcTransferButton.setOnClickListener(btnListener);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Returned even when the catch ran, so a malformed order still shows as a row.
            return orderView;
        }
        /**
         * Sends a request to the vendor order's vc_to_bank_call.json with a JSON content type and
         * no body. On success it shows the outcome in a dialog and replaces the screen with a new
         * MyOrdersFragment, which loads the list again. On error or failure nothing is shown.
         */
        public void transferVcToBank(String vendorOrderId, final View view){
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");

            //call API vc_to_bank_call
            HttpClientHelper.getInstance().request(1, "vendor_orders/" + vendorOrderId + "/vc_to_bank_call.json", headers, null, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void onError(Request request, String detail, String message, int statusCode) {
                }
                @Override
                public void onFailed(Request request, int statusCode) {
                }
                @Override
                public void onSucess(Request request, String responseText, int statusCode, Properties headers) {
                    // Stops when the activity is gone or finishing, because both the dialog and
                    // the fragment change below need it.
                    if (view == null || getActivity() == null || getActivity().isFinishing())
                        return;
                    try {
                        String responseMessage;
                        JSONObject response = new JSONObject(responseText);
                        Log.d("Sam", "vc_to_bank_call response");
                        // Only a status of exactly "success" counts; any other or missing status
                        // shows the text saying the transfer could not start.
                        if(response.optString("status").equals("success")){
                            responseMessage = "Selbedex credit to bank transfer successfully initiated";
                        }else {
                            responseMessage = "Selbedex credit to bank transfer not able to initiate";
                        }
                        Context context = view.getContext();
                        AlertDialog.Builder returnPolicy = new AlertDialog.Builder(context);
                        View condition = inflater.inflate(R.layout.cancel_condition, null);
                        AQuery creditQuery = new AQuery(condition);
                        creditQuery.id(R.id.cancel_condition_text_view).text(responseMessage);
                        returnPolicy.setView(condition);
                        returnPolicy.setTitle("Credit transfer status");
                        returnPolicy.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int whichButton) {
                                d.cancel();


                            }
                        }).create();
                        returnPolicy.show();
                        // The new instance reloads through onViewCreated, which starts again from
                        // the active list.
                        MyOrdersFragment newFragment = new MyOrdersFragment();
                        DisplayUtils.showFragment(getActivity(), newFragment, "myOrder");

                    } catch (Exception e) {
                        // Any malformed response or inflation error ends here with a toast.
                        Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
