/*
 * Shows the user's orders in a list fetched from orders/myorders.json with a list filter, and runs
 * the cancel, return and credit-to-bank actions from each order row. The fragment is its own HTTP
 * callback. onResume or a tab click sends the request, and onSucess parses the reply, fills the
 * static reason maps and installs an OrderAdapter, whose getView builds each order row from the
 * JSON. onError and onFailed reset the progress UI. The static orderFilter is written before each
 * request and read later by setupTabs and getView, so it must be set before either runs. Most
 * methods and callbacks first look up a runtime patch and run it in place of their own body.
 */
package com.selbedex.android.dashboard;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.CheckoutConfirmationFragment;
import com.selbedex.android.fragment.MyOrderCancelBankDetailFragment;
import com.selbedex.android.fragment.MyOrderCancelReturnExchangeFragment;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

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
 * A list fragment that is also the callback for its own order-list requests, so replies to both
 * onResume and tab clicks arrive in onSucess, onError and onFailed below.
 */
@EvdezoInclude
public class MyOrdersFragmentSale extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {
    /**
     * Set by onSucess before it calls setupTabs. It is true when the reply held no orders, which
     * makes setupTabs look for the tabs in the empty-state header instead of the list's header
     * row.
     */
    private boolean noItems;
    /**
     * Saved in onCreateView and reused by onViewCreated, every adapter row and the dialogs, so all
     * of those must run after onCreateView has stored it.
     */
    private LayoutInflater inflater;
    /**
     * Reset to zero at the start of each getView call and raised once per product entry drawn into
     * that row. It is shared by all rows, so it holds the count for the row built last.
     */
    private int counter;
    /**
     * Points at the AQuery of the line-item row built most recently in getView. After the loops it
     * still refers to that last row, and that is where the vendor adjustments and the
     * credit-to-bank block are looked up.
     */
    private AQuery query;
    /**
     * Read by onResume, which reloads only while this is false and the list has no adapter.
     */
    private boolean ordersLoaded = false;
    /**
     * Static, so the reason maps outlive any one fragment instance. onSucess adds or overwrites
     * entries keyed by the display text of each reason code, with the reason id as the value;
     * nothing in this class removes them.
     */
    private static HashMap<String, String> cancelReasons = new HashMap<String, String>();
    private static HashMap<String, String> returnReasons = new HashMap<String, String>();
    /**
     * Starts as a separate empty map. A cancel or return click makes it point at cancelReasons or
     * returnReasons, the same static map rather than a copy, and that map is what the
     * cancel/return screen receives.
     */
    private HashMap<String, String> orderStatusMap = new HashMap<String, String>();
    /**
     * Filled in getView only while orderFilter is "completed". An order number goes in as soon as
     * one of its line items reports return_availability; exchangePossibleMap works the same way
     * for exchange_availability.
     */
    private HashMap<String, String> returnPossibleMap = new HashMap<String, String>();
    private HashMap<String, String> exchangePossibleMap = new HashMap<String, String>();


    /**
     * Static list filter, sent as the list query parameter. onResume sets it to "active" before
     * its own request and a tab click sets it to the tab's tag. setupTabs and getView call equals
     * on it, so it must be non-null first. Because it is static, a new instance sees the value the
     * last one left until its own onResume resets it.
     */
    static String orderFilter = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View orderView;
        // Every method here first asks EvdezoCrashReporter for a patch keyed by class, name and
        // parameter types. If one is returned it runs instead of the body, so nothing the body
        // sets up happens; here that includes storing this.inflater, which onViewCreated, the
        // adapter and the dialogs read.
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if(patch != null)
        {
            // A patch for this method must return the View, since its result is cast and returned
            // as the fragment's view.
            orderView = (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[] {inflater, container, savedInstanceState})
                    .toPatchJoinPoint());
        }
        else
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            orderView = inflater.inflate(R.layout.fragment_myorder_list, container, false);
            this.inflater = inflater;
        }
        return orderView;
    }

    @Override
    public void onViewCreated(View orderView, @Nullable Bundle savedInstanceState)
    {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "onViewCreated", View.class, Bundle.class);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[] {orderView, savedInstanceState})
                    .toPatchJoinPoint());
        }
        else
        {
            super.onViewCreated(orderView, savedInstanceState);
            // The header row is added before any adapter is set, and setupTabs later searches the
            // list, header included, for the tab views. Inflating with a null parent means the
            // header's root layout params from its XML are not applied.
            View headerView = inflater.inflate(R.layout.myorder_header_list, null);
            ListView orderList = (ListView) getView().findViewById(R.id.myorder_list);
            orderList.addHeaderView(headerView);
            ((ProgressBar) orderView.findViewById(R.id.progressbar)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible)
    {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "setUserVisibleHint", boolean.class);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[] {isVisible})
                    .toPatchJoinPoint());
        }
        else
        {
            // onResume loads only when the hint is true, so a fragment resumed while hidden gets
            // its first load through the call below once it becomes visible.
            super.setUserVisibleHint(isVisible);
            if (isVisible && isResumed()) {
                //Only manually call onResume if fragment is already visible and it was called before
                //otherwise it will cause an extra call to onResume if the fragment is not already visible
                onResume();
            }
        }
    }

    @Override
    public void onResume() {

        // Methods with no arguments pass null as the parameter-type list of the patch key.
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "onResume", null);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[0])
                    .toPatchJoinPoint());
        }
        else
        {
            super.onResume();
        /* Make sure that we are currently visible */
            if (this.getUserVisibleHint()) {
                ListView orderList = (ListView) getView().findViewById(R.id.myorder_list);

                // After a non-empty reply, onSucess has set an adapter, so later resumes send
                // nothing. After an empty reply no adapter is set, so each visible resume asks
                // again.
                boolean refreshDone = (!ordersLoaded) & (orderList.getAdapter() == null);

                if (refreshDone) {
                    // The filter is reset to "active" before every reload started here, whatever
                    // tab was chosen before.
                    orderFilter = "active";
                    // Method code 0, with no headers and no body. The reply comes back to this
                    // fragment's onSucess, onError or onFailed.
                    HttpClientHelper.getInstance().request(0, "orders/myorders.json?list=" + orderFilter, null, null, this);
                }
            }
        }
    }

    /**
     * Colours the two filter tabs to mark the current filter and gives both the same click
     * listener. Needs noItems and orderFilter set first, as onSucess does before each call.
     */
    private void setupTabs() {

        // The patch is looked up under the key "c", not under this method's name, so a patch for
        // this method must be registered under that key.
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "c", null);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[0])
                    .toPatchJoinPoint());
        }
        else
        {
            ListView orderList;
            TextView allOrdersTab;
            TextView activeOrdersTab;

            if (noItems) {
                LinearLayout headerNoItem = (LinearLayout) getView().findViewById(R.id.myorder_header_no_item);
                headerNoItem.setVisibility(View.VISIBLE);
                TextView no_item_text = (TextView) headerNoItem.findViewById(R.id.my_orders_no_items);
                // With orderFilter "active" the empty-state text mentions active orders; any other
                // filter gets the general text.
                if (orderFilter.equals("active")) {
                    no_item_text.setText("You don't have any active orders");
                } else {
                    no_item_text.setText("You don't have any orders");
                }
                allOrdersTab = (TextView) headerNoItem.findViewById(R.id.all_order);
                activeOrdersTab = (TextView) headerNoItem.findViewById(R.id.active_order);
            } else {
                orderList = (ListView) getView().findViewById(R.id.myorder_list);
                allOrdersTab = (TextView) orderList.findViewById(R.id.all_order);
                activeOrdersTab = (TextView) orderList.findViewById(R.id.active_order);
            }
            // The tab that matches orderFilter gets the first colour and the other tab gets the
            // second, so each reply re-marks the selected tab.
            if (orderFilter.equals("active")) {
                activeOrdersTab.setTextColor(0xff111000);
                allOrdersTab.setTextColor(0xff3399cc);
            } else {
                allOrdersTab.setTextColor(0xff111000);
                activeOrdersTab.setTextColor(0xff3399cc);
            }

            TextView.OnClickListener textViewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getClass() here is the anonymous listener's class, so a patch for this
                    // handler is keyed by that class and not by MyOrdersFragmentSale; the same
                    // holds for every anonymous handler below.
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if(patch != null)
                    {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(patch.getClassForPatch())
                                .setMethod(patch.getMethodForPatch())
                                .setTarget(this)
                                .setArguments(new Object[] {v})
                                .toPatchJoinPoint());
                    }
                    else
                    {
                        // The clicked tab's tag becomes the new filter. It is stored before the
                        // request so that the reply's setupTabs and getView see it. Unlike
                        // onResume, this path shows the fragment's progress overlay, which
                        // onSucess or showListError hides.
                        orderFilter = v.getTag().toString();
                        showProgress("Loading orders");
                        HttpClientHelper.getInstance().request(0, "orders/myorders.json?list=" + orderFilter, null, null, MyOrdersFragmentSale.this);
                        HashMap<String, String> props = new HashMap<String, String>();
                        props.put("order type ", v.getTag() + "");
                        CommonAnalyticsUtil.getInstance().trackEvent("My Order Page", props);
                    }
                }
            };

            // One listener serves both tabs and tells them apart only by the view's tag.
            allOrdersTab.setOnClickListener(textViewClickListener);
            activeOrdersTab.setOnClickListener(textViewClickListener);
        }
    }

    /**
     * Builds one order row for each JSONObject in the reply's allmyorders array, filling in
     * per-package line items, status tracking, adjustments and action buttons.
     */
    @EvdezoInclude
    class OrderAdapter extends ArrayAdapter<JSONObject> {

        int resourceId;
        Context context;
        JSONObject items[] = null;
        /**
         * The array is handed to ArrayAdapter as its backing list, and getView reads items back
         * through getItem.
         */
        public OrderAdapter(Context ctx, int res_id, JSONObject[] values) {
            super(ctx, res_id, values);
            resourceId = res_id;
            context = ctx;
            items = values;
        }

        /**
         * Builds the row for one order from scratch on every call. A JSON error, an unparsable
         * date or number, or a missing array throws into the catch at the end, and the row is
         * returned with whatever was filled in before that point.
         */
        @Override
        public View getView(int pos, View v, ViewGroup vg) {

            // Keyed by OrderAdapter.class, so adapter patches are registered apart from the
            // fragment's own.
            Patch patch = EvdezoCrashReporter.getPatch(OrderAdapter.class, "getView", int.class, View.class, ViewGroup.class);
            if(patch != null)
            {
                return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                        .setClassOfMethod(patch.getClassForPatch())
                        .setMethod(patch.getMethodForPatch())
                        .setTarget(this)
                        .setArguments(new Object[] {pos, v, vg})
                        .toPatchJoinPoint());
            }
            else
            {
                JSONObject product = getItem(pos);
                // The recycled view v is not reused; a new row is inflated each time, so line-item
                // and adjustment rows added below never pile up from an earlier order.
                final View rowView = inflater.inflate(R.layout.fragment_myorder_product_list, vg, false);
                counter = 0;

                final AQuery rowQuery = new AQuery(rowView);

                // These end up holding the values of the last vendor order in the loop, and those
                // values decide below whether the credit-to-bank button is shown.
                String lastRefundVendorOrderId = null;
                String lastVcToBank = null;

                try {
                    final JSONObject customer_order = product.getJSONObject("customer_order");
                    String order_no = customer_order.optString("number");
                    String order_total = customer_order.optString("total");
                    String order_date = customer_order.optString("completed_at");

                    // Only the leading yyyy-MM-dd part is parsed, because DateFormat.parse(String)
                    // ignores any text after it, such as a time. The date is then shown with the
                    // full month name and an unpadded day. A missing or empty completed_at makes
                    // parse throw, so the row keeps almost nothing.
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat formatter1 = new SimpleDateFormat("MMMM d, yyyy");
                    Date date = parser.parse(order_date);

                    // Read once per order; together with acfStateFound it decides below whether
                    // the confirmation message is shown.
                    boolean acf_available = customer_order.optBoolean("auto_confirmation_available?");

                    rowQuery.id(R.id.order_date_text).text(formatter1.format(date) + "");
                    rowQuery.id(R.id.product_order_total_price).text("Rs. " + order_total + "");
                    rowQuery.id(R.id.order_no).text(order_no);
                    ArrayList<String> vendorList = new ArrayList<String>();
                    JSONArray vendor_orders = customer_order.getJSONArray("vendor_orders");
                    // The row's tag is the first vendor order's processed order number. An empty
                    // vendor_orders array throws here and leaves the row mostly blank.
                    rowView.setTag(vendor_orders.getJSONObject(0).getString("current_processed_selbedex_order_number"));

                    boolean returnAdded = false;
                    boolean exchangeAdded = false;
                    boolean acfStateFound=false;
                    JSONArray order_line_items = null;
                    int order_line_items_length = 0;
                    View.OnClickListener listener = null;
                    // Walks vendor orders, then their packages, then each package's line items,
                    // then each line item's product entries. Every line item gets its own
                    // product_list_item row inside the row's product_order_info_details container.
                    for (int i = 0; i < vendor_orders.length(); i++) {
                        JSONObject vendor_order_detail = vendor_orders.getJSONObject(i);
                        JSONArray vendor_packages = vendor_order_detail.getJSONArray("vendor_packages");
                        String vc_to_bank= vendor_order_detail.optString("vc_to_bank");
                        final String refund_vendor_order_id = vendor_order_detail.optString("refund_vendor_order_id");
                        final String refund_payment_method_id = vendor_order_detail.optString("refund_payment_method_id");
                        lastRefundVendorOrderId=refund_vendor_order_id;
                        lastVcToBank=vc_to_bank;

                        for (int j = 0; j < vendor_packages.length(); j++) {
                            JSONObject vendor_package = vendor_packages.getJSONObject(j);
                            // acfStateFound turns true once any package of any vendor order in
                            // this order has the state "20".
                            if(vendor_package.optString("state").equals("20")&&!acfStateFound){
                                acfStateFound=true;
                            }
                            // The state text is turned into an int. A missing value (optString
                            // gives "") or a JSON null (given as "null") maps to 100. For example,
                            // "400" gives 400 and "" gives 100. Text that is not a number throws
                            // NumberFormatException into the catch.
                            int package_state_code = Integer.parseInt(!vendor_package.optString("state").equals("null") && !vendor_package.optString("state").isEmpty() ? vendor_package.optString("state") : "100");
                            String vendor_package_tracking_changed_at = null, vendor_package_tracking_changed_expected_at = null;
                            // Only the first tracking detail with state "400" is used; its
                            // expected-at text and trimmed changed_at feed the status text below.
                            // Without such a detail both stay null. The array itself must be
                            // present, or length() on null throws into the catch.
                            JSONArray vendor_package_tracking_details = vendor_package.optJSONArray("vendor_package_tracking_details");
                            for (int k = 0; k < vendor_package_tracking_details.length(); k++) {
                                if (vendor_package_tracking_details.optJSONObject(k).optString("state").equals("400")) {
                                    vendor_package_tracking_changed_expected_at = vendor_package_tracking_details.optJSONObject(k).optString("formated_change_expected_at");
                                    vendor_package_tracking_changed_at = vendor_package_tracking_details.optJSONObject(k).optString("changed_at").trim();
                                    break;
                                }
                            }
                            order_line_items = vendor_package.getJSONArray("vendor_order_line_items");
                            LinearLayout productOrderInfoList = (LinearLayout) rowQuery.id(R.id.product_order_info_details).getView();
                            // Reset for each package, so once the loops finish it holds the item
                            // count of the last package seen, which is compared with that
                            // package's array at the end of the row.
                            order_line_items_length = 0;
                            for (int l = 0; l < order_line_items.length(); l++) {
                                order_line_items_length++;
                                View row = inflater.inflate(R.layout.product_list_item, productOrderInfoList, false);
                                productOrderInfoList.addView(row);
                                // The shared query field moves to the new line-item row, so
                                // everything set through query until the next item lands in this
                                // row.
                                query = new AQuery(row);
                                JSONObject order_line_item = order_line_items.getJSONObject(l);
                                // get_progress_state must be present; when it is missing,
                                // optJSONObject gives null and the optString calls below throw
                                // into the catch.
                                JSONObject order_line_item_state = order_line_item.optJSONObject("get_progress_state");
                                String orderDetailedStateCode = order_line_item_state.optString("progress_position");
                                String vendor_order_detailed_state_name = order_line_item_state.optString("code");
                                String vendor_order_detailed_state_error = order_line_item_state.optString("error");
                                JSONArray vendor_order_detailed_state_stages = order_line_item_state.optJSONArray("stages");
                                boolean returnVerificationRequired =  order_line_item_state.optBoolean("verify_return_availability");
                                boolean isCancellable = order_line_item_state.optBoolean("cancellation_availability");
                                boolean isReturnable = order_line_item_state.optBoolean("return_availability");
                                boolean isExchangeable = order_line_item_state.optBoolean("exchange_availability");
                                String return_interval = order_line_item_state.optString("returnable_interval");

                                // The flags limit each map to one put per row, and since the maps
                                // are keyed by order number a repeat would only rewrite the same
                                // entry.
                                if (!returnAdded && orderFilter.equals("completed") && isReturnable) {
                                    returnAdded = true;
                                    returnPossibleMap.put(order_no, "returnPossible");
                                }

                                if (!exchangeAdded && orderFilter.equals("completed") && isExchangeable) {
                                    exchangeAdded = true;
                                    exchangePossibleMap.put(order_no, "exchangePossible");
                                }

                                // Cancel takes precedence, so a line item that is both cancellable
                                // and returnable shows only Cancel. The tag carries the action;
                                // for Return it also carries "true" when verification is needed,
                                // for example "Returntrue", which the click handler tests with
                                // contains. When neither flag is set, the control keeps its layout
                                // state.
                                if(isCancellable) {
                                    query.id(R.id.product_vendor_order_cancel_return_exchange).visible();
                                    query.id(R.id.product_order_cancel).text("Cancel");
                                    query.id(R.id.product_vendor_order_cancel_return_exchange).getView().setTag("Cancel");
                                } else if (isReturnable) {
                                    query.id(R.id.product_vendor_order_cancel_return_exchange).visible();
                                    query.id(R.id.product_order_cancel).text("Return");
                                    String returnVerReqTag = returnVerificationRequired ? "true" : "fasle";
                                    query.id(R.id.product_vendor_order_cancel_return_exchange).getView().setTag("Return" + returnVerReqTag);
                                }

                                // A line item may hold several product entries, and each writes
                                // into the same line-item row. The last entry's image, title, size
                                // and price are the ones left visible, while counter counts them
                                // all.
                                JSONArray product_recommendation_data_array = order_line_item.getJSONArray("get_product_recommendation_data");
                                // The seller header starts hidden for each line item and is shown
                                // only for the first product of each seller in this order. For
                                // example, two items from the same seller show the seller name
                                // above the first item only.
                                query.id(R.id.vendor_name_details).gone();

                                for (int m = 0; m < product_recommendation_data_array.length(); m++) {
                                    JSONObject product_recommendation_data = product_recommendation_data_array.getJSONObject(m);
                                    final JSONObject product_info = product_recommendation_data.getJSONObject("product");
                                    counter++;

                                    if (!vendorList.contains(product_info.optString("seller_id"))) {
                                        query.id(R.id.vendor_name_details).visible();

                                        vendorList.add(product_info.optString("seller_id"));
                                        query.id(R.id.vendor_name).text(product_info.optString("seller_name"));
                                    }
                                    // Image and title both carry the product permalink as their
                                    // tag, and their click handlers open the product page from
                                    // that tag. The host activity must be a HomeActivity for the
                                    // cast in those handlers to succeed.
                                    ImageUtil.loadImage(query.id(R.id.product_order_image), product_info.optString("small_image_url"));
                                    query.id(R.id.product_order_image).tag(product_info.optString("permalink"));
                                    query.id(R.id.product_order_image).clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                                            if(patch != null)
                                            {
                                                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                        .setClassOfMethod(patch.getClassForPatch())
                                                        .setMethod(patch.getMethodForPatch())
                                                        .setTarget(this)
                                                        .setArguments(new Object[] {v})
                                                        .toPatchJoinPoint());
                                            }
                                            else
                                            {
                                                ((HomeActivity) getActivity()).showProductDetailsPage(v.getTag().toString(), false, true);
                                            }
                                        }
                                    });
                                    query.id(R.id.product_order_title).text(product_info.optString("name")).tag(product_info.optString("permalink"));
                                    query.id(R.id.product_order_title).clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                                            if(patch != null)
                                            {
                                                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                        .setClassOfMethod(patch.getClassForPatch())
                                                        .setMethod(patch.getMethodForPatch())
                                                        .setTarget(this)
                                                        .setArguments(new Object[] {v})
                                                        .toPatchJoinPoint());
                                            }
                                            else
                                            {
                                                ((HomeActivity) getActivity()).showProductDetailsPage((v.getTag()).toString(), false, true);
                                            }
                                        }
                                    });
                                    query.id(R.id.product_size).text(" " + order_line_item.optString("size_str"));
                                    query.id(R.id.product_quantity).text("  * " + order_line_item.optString("quantity"));
                                    query.id(R.id.product_price).text(" (Rs. " + order_line_item.optString("price") + "/item ) ");
                                    // The subtotal is set only when the key exists; without it the
                                    // layout's default text stays.
                                    if (order_line_item.has("total_product_price")) {
                                        query.id(R.id.product_order_subtotal_price).text("Rs. " + order_line_item.optString("total_product_price"));
                                    }
                                    // && binds tighter than ||, so this reads: a change time for
                                    // state 400 is known, or there is no expected time. In that
                                    // case the text comes from the package state; otherwise it
                                    // shows "Delivery date" plus the expected time. For example, a
                                    // package with no state-400 detail leaves both values null, so
                                    // the state-based branch runs.
                                    if (vendor_package_tracking_changed_at != null && !vendor_package_tracking_changed_at.equals("null") && !vendor_package_tracking_changed_at.isEmpty() || vendor_package_tracking_changed_expected_at == null || vendor_package_tracking_changed_expected_at.equals("null") || vendor_package_tracking_changed_expected_at.isEmpty()) {
                                        // For state 400 the text depends on returnability. A
                                        // usable interval with a known change time gives "
                                        // Returnable in 1 day" for "1" and " Returnable in 7 days"
                                        // for "7". Returnable without those shows the state name.
                                        // Not returnable shows " NO RETURN " on a red background.
                                        if (package_state_code == 400) {
                                            if (isReturnable) {
                                                if (return_interval != null && !return_interval.isEmpty() && !return_interval.equals("null") && vendor_package_tracking_changed_at != null) {
                                                    if(return_interval.equals("1")){
                                                        return_interval=return_interval+" day";
                                                    }else {
                                                        return_interval = return_interval+" days";
                                                    }
                                                    query.id(R.id.product_order_return).text(" Returnable in " + return_interval);
                                                } else {
                                                    // Underscores in state names become spaces before
                                                    // display, so a code such as "in_transit" shows as
                                                    // "in transit".
                                                    query.id(R.id.product_order_return).text(" " + vendor_order_detailed_state_name.replace('_', ' ') + " ");
                                                }
                                            } else {
                                                query.id(R.id.product_order_return).text(" NO RETURN ");
                                                query.id(R.id.product_order_return_policy).background(R.color.red_background);
                                            }
                                        } else {
                                            query.id(R.id.product_order_return).text(" " + vendor_order_detailed_state_name.replace('_', ' ') + " ");
                                        }
                                    } else {
                                        query.id(R.id.product_order_return).text("Delivery date " + vendor_package_tracking_changed_expected_at);
                                    }
                                    // States 150 and 155 override the text chosen above with the
                                    // state name and hide the tracker views.
                                    if (package_state_code == 150 || package_state_code == 155) {
                                        query.id(R.id.product_order_return).getView().setVisibility(View.VISIBLE);
                                        query.id(R.id.product_order_tracking_layout).getView().setVisibility(View.GONE);
                                        query.id(R.id.product_order_tracking_point).getView().setVisibility(View.GONE);
                                        query.id(R.id.product_order_return).text(vendor_order_detailed_state_name.replace('_', ' '));
                                    } else if (orderDetailedStateCode != null) {
                                        String orderDetailedStateName = vendor_order_detailed_state_name.replace('_', ' ').toLowerCase();
                                        String orderDetailedStateNameFormatted = orderDetailedStateName.substring(0, 1).toUpperCase().concat(orderDetailedStateName.substring(1, orderDetailedStateName.length()));
                                        // Stage labels come from the first four entries of stages;
                                        // a missing entry shows as empty text, since optString on
                                        // an out-of-range index gives "".
                                        query.id(R.id.product_order_approved).text(vendor_order_detailed_state_stages.optString(0));
                                        query.id(R.id.product_order_processing).text(vendor_order_detailed_state_stages.optString(1));
                                        query.id(R.id.product_order_shipping).text(vendor_order_detailed_state_stages.optString(2));
                                        query.id(R.id.product_order_delivery).text(vendor_order_detailed_state_stages.optString(3));
                                        if (orderDetailedStateName != null) {
                                            query.id(R.id.product_status_code_container).getView().setVisibility(View.VISIBLE);
                                            query.id(R.id.product_status_code).text(orderDetailedStateName);
                                        } else {
                                            query.id(R.id.product_status_code_container).getView().setVisibility(View.GONE);
                                        }
                                        // The tracker fills cumulatively. "10" marks only
                                        // approved, "20" adds processing, "30" adds shipping and
                                        // "40" marks all four points. Any other position,
                                        // including an empty one, hides the tracker and shows the
                                        // raw state name, underscores kept, on a green background.
                                        if (orderDetailedStateCode.equals("10")) {
                                            query.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                        } else if (orderDetailedStateCode.equals("20")) {
                                            query.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                            query.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                        } else if (orderDetailedStateCode.equals("30")) {
                                            query.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                            query.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                            query.id(R.id.product_order_shipping_point).background(R.drawable.circle_bg_green);
                                        } else if (orderDetailedStateCode.equals("40")) {
                                            query.id(R.id.product_order_approved_point).background(R.drawable.circle_bg_green);
                                            query.id(R.id.product_order_processing_point).background(R.drawable.circle_bg_green);
                                            query.id(R.id.product_order_shipping_point).background(R.drawable.circle_bg_green);
                                            query.id(R.id.product_order_delivery_point).background(R.drawable.circle_bg_green);
                                        } else if (!orderDetailedStateCode.equals("10") && !orderDetailedStateCode.equals("20") && !orderDetailedStateCode.equals("30") && !orderDetailedStateCode.equals("40")) {
                                            query.id(R.id.product_order_tracking_layout).getView().setVisibility(View.GONE);
                                            query.id(R.id.product_order_tracking_point).getView().setVisibility(View.GONE);
                                            query.id(R.id.product_order_return).text(" " + vendor_order_detailed_state_name + " ");
                                            query.id(R.id.product_order_return_policy).background(R.color.green_background);
                                        }
                                    }
                                    // A new listener is made for each product entry and captures
                                    // that entry's product_info, the vendor order's refund ids,
                                    // the row and its customer order. The row-level views below
                                    // are rebound on every pass, so they end up with the listener
                                    // of the row's last product entry. Each line item's
                                    // cancel/return control keeps the listener of its own last
                                    // entry.
                                    listener = new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Patch patch1 = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                                            if(patch1 != null)
                                            {
                                                patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                        .setClassOfMethod(patch1.getClassForPatch())
                                                        .setMethod(patch1.getMethodForPatch())
                                                        .setTarget(this)
                                                        .setArguments(new Object[] {v})
                                                        .toPatchJoinPoint());
                                            }
                                            else
                                            {
                                                String action = null;
                                                // One listener serves the clickable views of the
                                                // row, and the view id picks the action.
                                                switch (v.getId()) {
                                                    case R.id.product_order_details:
                                                    case R.id.order_no:
                                                        // Toggles the row's line-item container between GONE
                                                        // and VISIBLE; any other visibility is left as it
                                                        // is.
                                                        LinearLayout orderproductdetails = (LinearLayout) rowQuery.id(R.id.product_order_info_details).getView();
                                                        if (orderproductdetails.getVisibility() == View.GONE) {
                                                            orderproductdetails.setVisibility(View.VISIBLE);
                                                        } else if (orderproductdetails.getVisibility() == View.VISIBLE) {
                                                            orderproductdetails.setVisibility(View.GONE);
                                                        }
                                                        break;
                                                    // Shows a one-button dialog with fixed return-policy
                                                    // text.
                                                    case R.id.product_order_return:
                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());

                                                        final View cancelCondtionView = inflater.inflate(R.layout.cancel_condition, null);
                                                        TextView practiceMsg = (TextView) cancelCondtionView.findViewById(R.id.cancel_condition_text_view);
                                                        practiceMsg.setText("Every vendor has different return policy");

                                                        alertDialogBuilder.setView(cancelCondtionView);
                                                        alertDialogBuilder.setTitle("Vendor Return Policy");
                                                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", DialogInterface.class, int.class);
                                                                if(patch != null)
                                                                {
                                                                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                                            .setClassOfMethod(patch.getClassForPatch())
                                                                            .setMethod(patch.getMethodForPatch())
                                                                            .setTarget(this)
                                                                            .setArguments(new Object[] {dialog, id})
                                                                            .toPatchJoinPoint());
                                                                }
                                                                else
                                                                {
                                                                    dialog.cancel();
                                                                }
                                                            }
                                                        });

                                                        final AlertDialog dialog_policy = alertDialogBuilder.create();
                                                        dialog_policy.setOnShowListener(new DialogInterface.OnShowListener() {
                                                            @Override
                                                            public void onShow(DialogInterface dialogInterface) {
                                                                Patch patch2 = EvdezoCrashReporter.getPatch(getClass(), "onShow", DialogInterface.class);
                                                                if(patch2 != null)
                                                                {
                                                                    patch2.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                                            .setClassOfMethod(patch2.getClassForPatch())
                                                                            .setMethod(patch2.getMethodForPatch())
                                                                            .setTarget(this)
                                                                            .setArguments(new Object[] {dialogInterface})
                                                                            .toPatchJoinPoint());
                                                                }
                                                                else
                                                                {
                                                                    dialog_policy.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xff111000);
                                                                    dialog_policy.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xffffffff);
                                                                }
                                                            }
                                                        });
                                                        alertDialogBuilder.show();
                                                        break;
                                                    case R.id.product_vendor_order_cancel_return_exchange:

                                                        // Cancel opens the cancel/return screen directly
                                                        // with the cancel reasons. Return goes through
                                                        // askRanDialog instead, and its break leaves the
                                                        // switch before the screen below is created.
                                                        if (v.getTag().toString().equals("Cancel")) {
                                                            // The field is pointed at the shared static map, not
                                                            // a copy, so reasons added by a later reply are seen
                                                            // by whatever holds it.
                                                            orderStatusMap = cancelReasons;
                                                            action = "Cancel";
                                                        } else if (v.getTag().toString().contains("Return")) {
                                                            orderStatusMap = returnReasons;
                                                            // The tag "Returntrue" makes this true, so
                                                            // askRanDialog asks for a return authorization
                                                            // number; any other Return tag goes straight to the
                                                            // screen through verifyReturnAuthorizaton.
                                                            boolean isReturnVerificationRequired = v.getTag().toString().contains("true");
                                                            action = "Return";
                                                            askRanDialog(customer_order, product_info, action, isReturnVerificationRequired);
                                                            break;
                                                        }

                                                        MyOrderCancelReturnExchangeFragment exchangeFragment = new MyOrderCancelReturnExchangeFragment(customer_order, product_info.optString("permalink"), action, orderStatusMap);
                                                        DisplayUtils.showFragment(getActivity(), exchangeFragment, "myOrderCancel");
                                                        break;
                                                    case R.id.vc_to_bank_button:
                                                        Log.d("Alex","vc_to_bank_button");
                                                        // Payment method id "1" opens the bank-details
                                                        // screen; any other id asks the server for the
                                                        // transfer at once. Both paths log a bankbutton
                                                        // event, with mode "1" and "2" respectively.
                                                        if(refund_payment_method_id.equals("1")){
                                                            MyOrderCancelBankDetailFragment bankDetailFragment=new MyOrderCancelBankDetailFragment(customer_order,refund_vendor_order_id,"vcToBank","2");
                                                            DisplayUtils.showFragment(getActivity(),bankDetailFragment,"myOrderSelbedexCreditBankDetail");
                                                            ArrayMap<String, String> props = new ArrayMap<String, String>();
                                                            props.put("mode", "1");
                                                            CommonAnalyticsUtil.getInstance().trackEvent("bankbutton", props);
                                                        }else{
                                                            OrderAdapter.this.requestVcToBank(refund_vendor_order_id,rowView);
                                                            ArrayMap<String, String> props = new ArrayMap<String, String>();
                                                            props.put("mode", "2");
                                                            CommonAnalyticsUtil.getInstance().trackEvent("bankbutton", props);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    };

                                    LinearLayout orderDetailsLayout = (LinearLayout) rowQuery.id(R.id.myorder_order_no_details).getView(); //For order details

                                    LinearLayout vendorOrderCancelReturn = (LinearLayout) query.id(R.id.product_vendor_order_cancel_return_exchange).getView();
                                    LinearLayout orderLayout = (LinearLayout) rowQuery.id(R.id.product_order_details).getView();
                                    Button orderCancel = (Button) rowQuery.id(R.id.cancel_order_button).getView();
                                    TextView orderNo = (TextView) rowQuery.id(R.id.order_no).getView();

                                    // The row-level views get the same listener, and its switch
                                    // decides by view id what each click does.
                                    vendorOrderCancelReturn.setOnClickListener(listener);
                                    orderCancel.setOnClickListener(listener);
                                    orderDetailsLayout.setOnClickListener(listener);
                                    orderLayout.setOnClickListener(listener);
                                    orderNo.setOnClickListener(listener);
                                }
                            }
                        }
                        //For getting vendor adjustment details
                        JSONArray vendor_adjustments = vendor_order_detail.getJSONArray("vendor_adjustments");
                        // Adjustments go into the adjustment container of the line-item row that
                        // query last pointed at, so each vendor order's adjustments are listed
                        // under the last line item built so far. The container is made visible
                        // only when there is at least one adjustment.
                        LinearLayout adjustmentParent = (LinearLayout) query.id(R.id.product_vendor_adjustment_details).getView();
                        if (vendor_adjustments.length() > 0) {
                            adjustmentParent.setVisibility(View.VISIBLE);
                        }
                        for (int n = 0; n < vendor_adjustments.length(); n++) {
                            View adjustment_row = inflater.inflate(R.layout.product_vendor_adjustment, adjustmentParent, false);
                            adjustmentParent.addView(adjustment_row);
                            AQuery vendor_adjustment_query = new AQuery(adjustment_row);
                            JSONObject vendor_adjustment = vendor_adjustments.getJSONObject(n);
                            vendor_adjustment_query.id(R.id.product_order_adjustment).text(vendor_adjustment.optString("label"));
                            vendor_adjustment_query.id(R.id.product_order_adjustment_charge).text("Rs. " + vendor_adjustment.optString("amount"));
                        }
                    }
                    // The confirmation message appears only when some package had state "20" and
                    // the order does not report auto confirmation. Its text comes from AppConfig,
                    // with the built-in sentence as the fallback.
                    if(acfStateFound&&!acf_available) {
                        rowQuery.id(R.id.order_confirmation_messages).text(AppConfig.getInstance().get("order_confirmation_message", "Our executive will contact you shortly to confirm your order.\n"));
                        rowQuery.id(R.id.order_confirmation_messages).visible();
                    }

                    // In the active view, rows start with their line items expanded; other filters
                    // leave the container in its layout state until the order number or details
                    // are tapped.
                    if (orderFilter.equals("active")) {
                        LinearLayout orderproductdetails = (LinearLayout) rowQuery.id(R.id.product_order_info_details).getView();
                        orderproductdetails.setVisibility(View.VISIBLE);
                    }
                    // The credit-to-bank block is looked up in the last line-item row. It is shown
                    // only when AppConfig's vc_toBank_transfer_enable is "true" (default "false")
                    // and the last vendor order has a non-blank refund_vendor_order_id and
                    // vc_to_bank. The button then gets the last product entry's listener, whose
                    // captured refund ids match these values.
                    LinearLayout vc_bank_transfer = (LinearLayout) query.id(R.id.product_vendor_credit_to_bank).getView();
                    if(AppConfig.getInstance().get("vc_toBank_transfer_enable", "false").equals("true")&&lastRefundVendorOrderId!=null&&!lastRefundVendorOrderId.trim().isEmpty()&&lastVcToBank!=null&&!lastVcToBank.trim().isEmpty()&&order_line_items_length==order_line_items.length()){
                        vc_bank_transfer.setVisibility(View.VISIBLE);
                        AQuery vc_bank_transfer_query=new AQuery(vc_bank_transfer);
                        Button vc_bank_transfer_button = (Button) vc_bank_transfer_query.id(R.id.vc_to_bank_button).getView();
                        // The vc_to_bank value goes into the button label unchanged.
                        vc_bank_transfer_button.setText("Transfer "+lastVcToBank+" acme credit to bank ");
                        vc_bank_transfer_button.setOnClickListener(listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rowView;
            }
        }

        /**
         * Asks the server to move the given vendor order's credit to the bank and reports the
         * outcome in a dialog. v is the order row and serves only as a context source and a
         * liveness check.
         */
        public void requestVcToBank(String vendor_order_id, final View v){
            // Looked up under the key "a", so a patch for this method must be registered under
            // that key.
            Patch patch = EvdezoCrashReporter.getPatch(OrderAdapter.class, "a", String.class, View.class);
            if(patch != null)
            {
                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                        .setClassOfMethod(patch.getClassForPatch())
                        .setMethod(patch.getMethodForPatch())
                        .setTarget(this)
                        .setArguments(new Object[] {vendor_order_id, v})
                        .toPatchJoinPoint());
            }
            else
            {
                Properties props = new Properties();
                props.setProperty("Content-Type", "application/json");
                // Method code 1 with a JSON content type and no body; the vendor order id is
                // placed in the path.
                String url="vendor_orders/"+vendor_order_id+"/vc_to_bank_call.json";
                HttpClientHelper.getInstance().request(1, url, props, null, new CallbackWrapperStack.CallbackWrapper() {
                    @Override
                    public void onSucess(Request request, String data, int responsecode, Properties headers) {
                        Patch patch1 = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, int.class, Properties.class);
                        if(patch1 != null)
                        {
                            patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                    .setClassOfMethod(patch1.getClassForPatch())
                                    .setMethod(patch1.getMethodForPatch())
                                    .setTarget(this)
                                    .setArguments(new Object[] {request, data, responsecode, headers})
                                    .toPatchJoinPoint());
                        }
                        else
                        {
                            // The reply can arrive after the user has left, so nothing is shown
                            // unless the row exists and the activity is not finishing.
                            if (v != null && getActivity() != null && !getActivity().isFinishing()) {
                                try {
                                    JSONObject response= JSONObjectInstrumentation.init(data);
                                    Log.d("Alex","vc_to_bank_call response");
                                    String alertMsg;
                                    // Only a status of "success" counts as initiated; any other or
                                    // missing status gives the failure text.
                                    if(response.optString("status").equals("success")){
                                        alertMsg="Acme credit to bank transfer successfully initiated";
                                    }else{
                                        alertMsg="Acme credit to bank transfer not able to initiate";
                                    }
                                    final Context ctx = v.getContext();
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                                    final View cancelCondtionView = inflater.inflate(R.layout.cancel_condition, null);
                                    AQuery cancelCondtionView_query = new AQuery(cancelCondtionView);
                                    cancelCondtionView_query.id(R.id.cancel_condition_text_view).text(alertMsg);

                                    alertDialogBuilder.setView(cancelCondtionView);
                                    alertDialogBuilder.setTitle("Credit transfer status");
                                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", DialogInterface.class, int.class);
                                            if(patch != null)
                                            {
                                                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                        .setClassOfMethod(patch.getClassForPatch())
                                                        .setMethod(patch.getMethodForPatch())
                                                        .setTarget(this)
                                                        .setArguments(new Object[] {dialog, id})
                                                        .toPatchJoinPoint());
                                            }
                                            else
                                            {
                                                dialog.cancel();
                                            }
                                        }
                                    });
                                    alertDialogBuilder.create();
                                    alertDialogBuilder.show();
                                    // After the result is shown, a fresh instance of this fragment
                                    // replaces the current screen under the tag "myOrder". Being
                                    // new, it starts with ordersLoaded false and no adapter, so
                                    // its onResume can send a new list request.
                                    MyOrdersFragmentSale frag_ord = new MyOrdersFragmentSale();
                                    DisplayUtils.showFragment(getActivity(),frag_ord,"myOrder");

                                }catch (Exception e) {
                                    Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    }

                    // Without a patch, error and failure replies to this request show nothing to
                    // the user.
                    @Override
                    public void onError(Request request, String response, String msg, int resCode) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, int.class);
                        if(patch != null)
                        {
                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                    .setClassOfMethod(patch.getClassForPatch())
                                    .setMethod(patch.getMethodForPatch())
                                    .setTarget(this)
                                    .setArguments(new Object[] {request, response, msg, resCode})
                                    .toPatchJoinPoint());
                        }
                    }

                    @Override
                    public void onFailed(Request request, int reason) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, int.class);
                        if(patch != null)
                        {
                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                    .setClassOfMethod(patch.getClassForPatch())
                                    .setMethod(patch.getMethodForPatch())
                                    .setTarget(this)
                                    .setArguments(new Object[] {request, reason})
                                    .toPatchJoinPoint());
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the return screen for a line item, first checking the return authorization number with
     * the server when verification is required. A rejected or unreadable reply reopens
     * askRanDialog, so the user can retry until the number is accepted or they cancel.
     */
    public void verifyReturnAuthorizaton(final JSONObject customerOrder, final JSONObject orderLineItem, final String action, String returnAuthorizationNumber, final boolean isReturnVerificationRequired) throws InterruptedException {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "verifyReturnAuthorizaton", JSONObject.class, JSONObject.class, String.class, String.class, boolean.class);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[] {customerOrder, orderLineItem, action, returnAuthorizationNumber, isReturnVerificationRequired})
                    .toPatchJoinPoint());
        }
        else
        {
            // Without verification the screen opens at once with orderStatusMap as it stands,
            // which the Return click has just pointed at returnReasons.
            if (!isReturnVerificationRequired) {
                MyOrderCancelReturnExchangeFragment returnCOD = new MyOrderCancelReturnExchangeFragment(customerOrder, orderLineItem.optString("permalink"), action, orderStatusMap);
                DisplayUtils.showFragment(getActivity(), returnCOD, "myOrderCancel");
                return;
            }
            Properties props = new Properties();
            props.setProperty("Content-Type", "application/json");
            Map<String, Object> inputparams = new HashMap<String, Object>();
            String vendorid = null;
            try {
                // The body names the order by the first vendor order's processed order number. If
                // that lookup fails, the error is logged and the value stays null.
                JSONArray vendorOrders = customerOrder.getJSONArray("vendor_orders");
                JSONObject vendorObject = vendorOrders.getJSONObject(0);
                vendorid = vendorObject.getString("current_processed_selbedex_order_number");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            inputparams.put("selbedex_order_number", vendorid);
            inputparams.put("return_authorization", returnAuthorizationNumber);
            final String url = "orders/verify_return.json";
            // The progress dialog belongs to the activity. The success callback always dismisses
            // it, while onFailed and onError dismiss it only while the activity is alive.
            final ProgressDialog progDialog = new ProgressDialog(getActivity());
            progDialog.setTitle("Verifying");
            progDialog.setMessage("Please wait while your return is verified ...");
            progDialog.show();
            // Method code 1 with a JSON content type and a body holding selbedex_order_number and
            // return_authorization.
            HttpClientHelper.getInstance().request(1, url, props, new JSONObject(inputparams).toString(),
                            new CallbackWrapperStack.CallbackWrapper() {
                                @Override
                                public void onSucess(Request request, String result, int responsecode,
                                                     Properties headers) {
                                    Patch patch1 = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, int.class, Properties.class);
                                    if (patch1 != null) {
                                        patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                .setClassOfMethod(patch1.getClassForPatch())
                                                .setMethod(patch1.getMethodForPatch())
                                                .setTarget(this)
                                                .setArguments(new Object[] {request, result, responsecode, headers})
                                                .toPatchJoinPoint());
                                        return;
                                    }
                                    // The fragment may have been detached, or the activity may be
                                    // finishing, by the time the reply arrives; nothing is shown
                                    // in that case, but the dialog is still dismissed.
                                    progDialog.dismiss();
                                    View v1 = getView();
                                    if (v1 != null && getActivity() != null && !getActivity().isFinishing()) {
                                        try {
                                            JSONObject jsonObject = JSONObjectInstrumentation.init(result);
                                            // getString also returns a JSON boolean true as
                                            // "true", so either form passes. A missing success key
                                            // throws JSONException and takes the retry path below.
                                            if (jsonObject.getString("success").equals("true")) {
                                                Toast.makeText(v1.getContext(), "Return Code Verified", Toast.LENGTH_LONG).show();
                                                MyOrderCancelReturnExchangeFragment returnVerifiedCOD = new MyOrderCancelReturnExchangeFragment(customerOrder, orderLineItem.optString("permalink"), action, orderStatusMap);
                                                DisplayUtils.showFragment(getActivity(), returnVerifiedCOD, "myOrderCancel");
                                            } else {
                                                Toast.makeText(v1.getContext(), "Return Code Verification Failed. Error: " + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                                // A rejected number reopens the input dialog for the
                                                // same order and line item.
                                                askRanDialog(customerOrder, orderLineItem, action, isReturnVerificationRequired);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(v1.getContext(), "Network error. Please try after some time.", Toast.LENGTH_LONG).show();
                                            askRanDialog(customerOrder, orderLineItem, action, isReturnVerificationRequired);
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(Request request, int reason) {
                                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, int.class);
                                    if (patch != null) {
                                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                .setClassOfMethod(patch.getClassForPatch())
                                                .setMethod(patch.getMethodForPatch())
                                                .setTarget(this)
                                                .setArguments(new Object[] {request, reason})
                                                .toPatchJoinPoint());
                                    } else if (getActivity() != null && !getActivity().isFinishing()) {
                                        progDialog.dismiss();
                                        Toast.makeText(getActivity(), "Network error. Please try after some time.", Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(Request request, String result, String message,
                                                    int responsecode) {
                                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, int.class);
                                    if (patch != null) {
                                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                                .setClassOfMethod(patch.getClassForPatch())
                                                .setMethod(patch.getMethodForPatch())
                                                .setTarget(this)
                                                .setArguments(new Object[] {request, result, message, responsecode})
                                                .toPatchJoinPoint());
                                    } else if (getActivity() != null && !getActivity().isFinishing()) {
                                        progDialog.dismiss();
                                        Toast.makeText(getActivity(), "Network error. Please try after some time.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
            );
        }
    }

    /**
     * Collects a return authorization number and passes it to verifyReturnAuthorizaton; when none
     * is required, it calls that method at once with an empty number. Each path logs a "ran"
     * analytics event: mode 1 or 2 on entry, and later the button pressed.
     */
    public void askRanDialog(final JSONObject customerOrder, final JSONObject orderLineItem, final String action, boolean isReturnVerificationRequired) {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "askRanDialog", JSONObject.class, JSONObject.class, String.class, boolean.class);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[] {customerOrder, orderLineItem, action, isReturnVerificationRequired})
                    .toPatchJoinPoint());
        }
        else
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Please enter return authorization number (RAN)");
             /*Check if Return Verification is required or not for each product*/
            if (isReturnVerificationRequired) {
                ArrayMap<String, String> props = new ArrayMap<String, String>();
                props.put("mode", "1");
                CommonAnalyticsUtil.getInstance().trackEvent("ran", props);
          /*Set an EditText view to get user input */
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // The field is 48 pixels high, because LayoutParams sizes are in pixels, and it
                // stretches to the dialog's width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48);
                input.setLayoutParams(lp);
                alert.setView(input);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Patch patch1 = EvdezoCrashReporter.getPatch(getClass(), "onClick", DialogInterface.class, int.class);
                        if(patch1 != null)
                        {
                            patch1.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                    .setClassOfMethod(patch1.getClassForPatch())
                                    .setMethod(patch1.getMethodForPatch())
                                    .setTarget(this)
                                    .setArguments(new Object[] {dialog, whichButton})
                                    .toPatchJoinPoint());
                        }
                        else
                        {
                            ArrayMap<String, String> props = new ArrayMap<String, String>();
                            props.put("button", "ok");
                            CommonAnalyticsUtil.getInstance().trackEvent("ran", props);
                            try {
                                // The typed text is sent as entered, even when empty; no local
                                // check is made before the request.
                                String returnAuthorizationNumber = input.getText().toString();
                                // Verification is passed as true here whatever the argument was,
                                // since this branch runs only when it was required.
                                verifyReturnAuthorizaton(customerOrder, orderLineItem, action, returnAuthorizationNumber, true);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", DialogInterface.class, int.class);
                                if(patch != null)
                                {
                                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                            .setClassOfMethod(patch.getClassForPatch())
                                            .setMethod(patch.getMethodForPatch())
                                            .setTarget(this)
                                            .setArguments(new Object[] {dialog, whichButton})
                                            .toPatchJoinPoint());
                                }
                                else
                                {
                                    dialog.cancel();

                                    ArrayMap<String, String> props = new ArrayMap<String, String>();
                                    props.put("button", "cancel");
                                    CommonAnalyticsUtil.getInstance().trackEvent("ran", props);
                                }
                            }
                        });
                alert.show();
            /*Return Verification is not required*/
            } else {
                try {
                    ArrayMap<String, String> props = new ArrayMap<String, String>();
                    props.put("mode", "2");
                    CommonAnalyticsUtil.getInstance().trackEvent("ran", props);
                    // With an empty number and false, verifyReturnAuthorizaton skips the server
                    // and opens the return screen directly.
                    verifyReturnAuthorizaton(customerOrder, orderLineItem, action, "", false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Without a patch this hides the progress bar from onViewCreated and any tab progress, and
     * shows an error.
     */
    @Override
    public void onError(Request request, String response, String message, int responseCode) {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "onError", Request.class, String.class, String.class, int.class);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[] {request, response, message, responseCode})
                    .toPatchJoinPoint());
        }
        else
        {
            showListError();
        }
    }

    /**
     * A transport failure of the list request is handled like an error reply, through
     * showListError.
     */
    @Override
    public void onFailed(Request request, int reason) {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "onFailed", Request.class, int.class);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[] {request, reason})
                    .toPatchJoinPoint());
        }
        else
        {
            showListError();
        }
    }

    /**
     * Shared by onError and onFailed for the order-list request. It does nothing once the view is
     * gone or the activity is finishing, since the reply may arrive after the user has left.
     */
    private void showListError() {
        View v = getView();
        if (v != null && getActivity() != null && !getActivity().isFinishing()) {
            ((ProgressBar) v.findViewById(R.id.progressbar)).setVisibility(View.GONE);
            // hideProgress clears the overlay that a tab click showed; the spinner above covers
            // the first load.
            hideProgress();
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the order-list reply by hiding both progress indicators and then building the list
     * or switching to the empty state. An exception while parsing shows a network-error toast, and
     * views already changed stay changed.
     */
    @Override
    public void onSucess(Request request, String result, int responsecode,
                         Properties headers) {
        Patch patch = EvdezoCrashReporter.getPatch(MyOrdersFragmentSale.class, "onSucess", Request.class, String.class, int.class, Properties.class);
        if(patch != null)
        {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[] {request, result, responsecode, headers})
                    .toPatchJoinPoint());
        }
        else
        {
            View v = getView();

            // The reply may arrive after the view is destroyed or while the activity is closing;
            // it is then dropped.
            if (v != null && getActivity() != null && !getActivity().isFinishing()) {
                ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressbar);
                progress.setVisibility(View.GONE);
                hideProgress();

                try {
                    // When AppConfig's myorderdialoghide is "true", or unset since that is the
                    // default, the raw reply goes to a non-cancelable CheckoutConfirmationFragment
                    // dialog. This happens before the list is parsed, so the dialog appears even
                    // if parsing fails later.
                    if (AppConfig.getInstance().get("myorderdialoghide", "true").equals("true")) {
                        CheckoutConfirmationFragment myorderConfirmation = new CheckoutConfirmationFragment("", result, "myorders", false);
                        DisplayUtils.showDialogFragment(myorderConfirmation, getActivity(), "confirm_checkout");
                        myorderConfirmation.setCancelable(false);
                    }

                    JSONObject object = JSONObjectInstrumentation.init(result);
                    // optJSONArray returns null for a missing or non-array key, so a reply without
                    // allmyorders throws at length() and ends in the catch toast.
                    JSONArray orderlist = object.optJSONArray("allmyorders");
                    JSONArray cancelReasonJSONArray = object.optJSONArray("cancel_reasons");
                    JSONArray returnReasonJSONArray = object.optJSONArray("return_reasons");

                    if (orderlist.length() > 0) {
                        noItems = false;
                        // setupTabs runs before the adapter is set and relies on the noItems value
                        // set just above to search the list for the tabs.
                        setupTabs();
                        for (int i = 0; i < cancelReasonJSONArray.length(); i++) {
                            JSONObject state = cancelReasonJSONArray.getJSONObject(i);

                            // Each reason code becomes a map key by turning underscores into
                            // spaces, lower-casing it and capitalizing the first letter. For
                            // example, "WRONG_SIZE" gives "Wrong size", mapped to that reason's
                            // id. A later reason with the same display text replaces the earlier
                            // id, and an empty code makes substring throw into the catch.
                            String key = state.optString("code").replace('_', ' ').toLowerCase();
                            String key1 = key.substring(0, 1).toUpperCase().concat(key.substring(1, key.length()));

                            String value = state.getString("id");
                            cancelReasons.put(key1, value);
                        }
                        for (int i = 0; i < returnReasonJSONArray.length(); i++) {
                            JSONObject state = returnReasonJSONArray.getJSONObject(i);
                            String key = state.optString("code").replace('_', ' ').toLowerCase();
                            String key1 = key.substring(0, 1).toUpperCase().concat(key.substring(1, key.length()));
                            String value = state.getString("id");
                            returnReasons.put(key1, value);
                        }

                        // The reply array is copied into a plain array for OrderAdapter, keeping
                        // the server's order.
                        JSONObject products[] = new JSONObject[orderlist.length()];

                        for (int j = 0; j < orderlist.length(); j++) {
                            products[j] = orderlist.getJSONObject(j);
                        }
                        // The empty-state header may still be showing from an earlier empty reply,
                        // so it is hidden here.
                        LinearLayout noitem = (LinearLayout) v.findViewById(R.id.myorder_header_no_item);
                        noitem.setVisibility(View.GONE);

                        ListView orderList = (ListView) v.findViewById(R.id.myorder_list);

                        Context context = getActivity().getApplicationContext();

                        // getView inflates rows with the fragment's saved inflater and its own row
                        // layout. Setting an adapter here is also what stops onResume from
                        // reloading later.
                        orderList.setAdapter(new OrderAdapter(context, R.id.myorders_product_item, products));
                        orderList.setVisibility(View.VISIBLE);
                    } else {
                        // An empty list hides the ListView and leaves it without an adapter, so
                        // the next visible onResume requests again; setupTabs then shows the
                        // empty-state header.
                        noItems = true;
                        ((ListView) v.findViewById(R.id.myorder_list)).setVisibility(View.GONE);
                        setupTabs();
                    }
                } catch (Exception json) {
                    json.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
