/*
 * Lets a user pick line items from one order to cancel or return, keeps a running total on screen,
 * and then either hands the choice to a follow-up screen or sends a return request itself.
 * onCreateView inflates the layout and keeps the inflater, and onViewCreated then calls
 * setOrderCancelReturnExchangeData. That method walks the vendor orders, packages and line items
 * in the order JSON, adds one tappable row per eligible item and preselects rows that match
 * permalink. Row taps update selectedItems, the seller lock (sellerSelectionCount,
 * selectedSellerId) and the static totalPrice, so that items from only one seller are selected at
 * a time. The submit button checks the selection and then routes by action: Cancel goes to a
 * bank-details screen or a confirmation dialog, and Return goes to a return/exchange screen or
 * posts orders/return_order.json.
 */
package com.selbedex.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class MyOrderCancelReturnExchangeFragment extends SelbedexFragment {
  /**
   * Line item id to "1" (selected) or "0" (deselected). Entries are removed only when the screen
   * is set up again, so counts must test for "1" rather than use size().
   */
  final HashMap<String, String> selectedItems = new HashMap<>();
  /**
   * Seller id to a copy of that seller's return_refund_options. Only the presence of a seller id
   * is read later: on Return, a selected seller found here is sent to
   * MyOrderReturnExchangeFragment, and any other seller gets a direct return request.
   */
  final HashMap<String, HashMap> sellerReturnOptions = new HashMap<>();
  /**
   * Line item id to its quantity string, filled for every line item in the order, whether or not a
   * row is shown for it. The submit handler reads it to decide whether to show the one-quantity
   * notice.
   */
  final HashMap<String, String> itemQuantities = new HashMap<>();
  /**
   * Reset to null at the start of each setup and then overwritten for each vendor order, so after
   * setup it holds the last vendor order's value. Being static, it is shared by every instance of
   * this fragment.
   */
  private static JSONObject returnRefundOptions = null;
  /**
   * Reset at setup, then overwritten per vendor order, so it ends up holding the last vendor
   * order's cancel options. Setup uses it to decide whether the payment-method section appears for
   * Cancel, and the submit handler uses it to decide whether a refund radio must be checked.
   */
  private static JSONObject cancelRefundOptions;
  /**
   * Displayed total. It starts at the order total and has each selected item's price subtracted.
   * Deselecting adds the price back, e.g. 2000 with a 500 item selected shows 1500, and
   * deselecting it shows 2000 again.
   */
  private static int totalPrice;
  /**
   * Set during submit to the id of the vendor order that holds a selected item; when several are
   * selected, the last one scanned wins.
   */
  private static String vendorOrderId;
  private JSONObject order;
  private LayoutInflater inflater;
  private boolean submitting;
  /**
   * Issue label to reason id (as a string). It is static but assigned through the constructor, so
   * the latest instance's map is the one every instance sees. It fills the spinner and is looked
   * up again to build the return request.
   */
  static HashMap<String, String> issueReasons;
  /**
   * A product permalink whose rows start selected, or the order number, which preselects every
   * eligible row of the first seller met.
   */
  private String permalink = "";
  /**
   * Compared only with "Cancel" and "Return"; it picks which availability flag makes a row
   * eligible and which submit branch runs.
   */
  private String action = "";
  /**
   * 0 means no seller is locked yet; the first selection sets it to 1 and fixes selectedSellerId
   * until the selection becomes empty again.
   */
  private int sellerSelectionCount = 0;
  private String selectedSellerId = null;

  /**
   * Leaves order null, so onViewCreated leaves the screen through onBackPressed instead of
   * building it.
   */
  public MyOrderCancelReturnExchangeFragment() {
  }

  /**
   * Keeps the order JSON and screen options for onViewCreated; nothing is drawn until the view
   * exists.
   */
  public MyOrderCancelReturnExchangeFragment(JSONObject order, String permalink, String action, HashMap issueReasons) {
    this.order = order;
    this.permalink = permalink;
    this.action = action;
    this.issueReasons = issueReasons;
  }

  /**
   * Only inflates the layout. The inflater is kept because rows and dialogs are inflated later,
   * outside this callback.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_myorder_product_return_list, container, false);
    this.inflater = inflater;
    return view;
  }

    /**
     * Fills the screen from order. It runs once per created view, resets the shared static and
     * selection state first, builds one row per eligible line item, and attaches the submit
     * handler. Any exception from parsing or missing JSON keys lands in the outer catch, which
     * only logs it. The screen is then left partly built, and the submit listener may not be
     * attached.
     */
    public void setOrderCancelReturnExchangeData() {

        View view = getView();

        try {
            AQuery aQuery = new AQuery(view);
            String orderNumber = this.order.optString("number");
            String paymentMethodId = this.order.optString("payment_method_id");
            // The total must be a plain integer string; anything else throws, and the outer catch
            // ends setup here.
            totalPrice = Integer.parseInt(this.order.optString("total"));
            // The total is shown only while the order list is on its "active" tab; otherwise it is
            // hidden, though totalPrice is still tracked.
            if (MyOrdersFragment.listType.equals("active")){
                aQuery.id(R.id.product_order_total_price).text("Rs. "+totalPrice);
            }else{
                aQuery.id(R.id.product_order_total_price).gone();
            }
            // These are static, so values from an earlier screen would leak in without this reset.
            returnRefundOptions = null;
            cancelRefundOptions = null;
            String orderDate = this.order.optString("completed_at");

            // parse reads only the leading year-month-day part and ignores trailing text, so a
            // full timestamp still parses; the result is shown as month name, day and year.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat afterFormat = new SimpleDateFormat("MMMM d, yyyy");
            Date date = format.parse(orderDate);
            aQuery.id(R.id.order_date_text).text("" + afterFormat.format(date));

            aQuery.id(R.id.order_no).text(orderNumber);

            // Clears the selection so that a repeated setup starts with no seller locked and no
            // items selected.
            sellerSelectionCount = 0;
            selectedSellerId = null;
            selectedItems.clear();
            // Cancel refund option label to value, across all vendor orders. The submit handler
            // looks up the checked radio's text here to get the payment mode.
            final HashMap<String,String> cancelRefundMap  = new HashMap<String,String>();
            // Sellers whose name header has already been shown, so each seller's name appears only
            // above its first row.
            List<String> sellerIds = new ArrayList<String>();
            final RadioGroup cancelPaymentModeRadioGroup =  (RadioGroup) aQuery.id(R.id.return_exchange_payment_mode).getView();

            // Slot 0 holds the placeholder and the reason labels follow in HashMap order, e.g. 3
            // reasons give 4 entries. Validation treats position 0 as no issue chosen.
            final String[] issueSpinnerArray = new String[issueReasons.size()+1];
            int count = 0;
            issueSpinnerArray[count]="Select Issue";
            for (String key : issueReasons.keySet()) {
                count++;
                issueSpinnerArray[count] = key;
            }


            // Vendor order to package to line item, the same nesting that the submit handler scans
            // again.
            JSONArray vendorOrderObjs = this.order.getJSONArray("vendor_orders");
            for (int k = 0; k < vendorOrderObjs.length(); k++) {

                JSONObject vendorOrderObj = vendorOrderObjs.getJSONObject(k);
                String sellerId = vendorOrderObj.optString("seller_id");

                JSONArray vendorPackagesObjs = vendorOrderObj.getJSONArray("vendor_packages");

       /*การเลือก refund mode*/
                returnRefundOptions = vendorOrderObj.optJSONObject("get_refund_data").optJSONObject("return_refund_options");
                // Missing return options leave the seller out of sellerReturnOptions, which later
                // sends a Return straight to the server instead of the return/exchange screen.
                if (returnRefundOptions != null) {

                    HashMap<String, String> returnRefundMap = new HashMap<String, String>();

                    Iterator<String> iter = returnRefundOptions.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = returnRefundOptions.getString(key);
                        returnRefundMap.put(key, value);
                    }
            /*add item in hash map*/
                    sellerReturnOptions.put(vendorOrderObj.optString("seller_id"), returnRefundMap);

                }
                // Each cancel option becomes a map entry, and the first two keys label the first
                // two radio children. A later vendor order overwrites both the labels and any
                // same-named entries.
                cancelRefundOptions = vendorOrderObj.optJSONObject("get_refund_data").optJSONObject("cancel_refund_options");
                if (cancelRefundOptions != null) {

                    Iterator<String> iter = cancelRefundOptions.keys();
                    int i = 0;
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = cancelRefundOptions.getString(key);
                        cancelRefundMap.put(key, value);
                        if (i <= 1) {
                            RadioButton radioButton = (RadioButton) cancelPaymentModeRadioGroup.getChildAt(i);
                            radioButton.setText(key);
                        }
                        i++;
                    }
                }


                for (int i = 0; i < vendorPackagesObjs.length(); i++) {

                    JSONObject vendorPackageObj = vendorPackagesObjs.getJSONObject(i);
                    JSONArray itemtObjs = vendorPackageObj.getJSONArray("vendor_order_line_items");
                    // "100" is the fallback when the package state is absent, empty or the literal
                    // text "null".
                    String state = "100";
                    if (!vendorPackageObj.optString("state").equals("null") && !vendorPackageObj.optString("state").isEmpty()) {
                        state = vendorPackageObj.optString("state");
                    }
                    Log.d("Vendor Package State", state);

                    int stateId = Integer.parseInt(state);

                    // Rows for all vendor orders go into this one container, in order and package
                    // order.
                    LinearLayout linearLayout = (LinearLayout) aQuery.id(R.id.product_order_info_details).getView();

                    for (int h = 0; h < itemtObjs.length(); h++) {

                        JSONObject itemObj = itemtObjs.getJSONObject(h);

                        // Flags from the server decide eligibility; the quantity below is recorded
                        // even for rows that are not shown.
                        JSONObject order_progress = itemObj.optJSONObject("get_progress_state");
                        boolean returnItem = order_progress.optBoolean("return_availability");
                        boolean cancelItem = order_progress.optBoolean("cancellation_availability");

                        this.itemQuantities.put(itemObj.optString("id"), itemObj.optString("quantity"));

                        // && binds tighter than ||, so a row appears when it can be cancelled
                        // under Cancel or returned under Return.
                        if (cancelItem && action.equals("Cancel") || returnItem && action.equals("Return")) {

                            View v = inflater.inflate(R.layout.return_product_list_item, null, false);
                            linearLayout.addView(v);
                            AQuery aQuery2 = new AQuery(v);

                            // Final so the row's click listener can record this id in
                            // selectedItems.
                            final String line_item_id = itemObj.optString("id");
                            JSONArray recommedationObjs = itemObj.getJSONArray("get_product_recommendation_data");
                            aQuery2.id(R.id.vendor_name_details).gone();

                            // Every recommendation entry writes into the same row, so with several
                            // entries the last one's data stays visible and its click listener
                            // replaces the earlier ones.
                            for (int j = 0; j < recommedationObjs.length(); j++) {
                                JSONObject recommedationObj = recommedationObjs.getJSONObject(j);
                                JSONObject productRecommendationObj = recommedationObj.getJSONObject("product");
                                aQuery2.id(R.id.product_vendor_order_cancel_return_exchange).visible();
                                // The header check spans the whole order, not just this package,
                                // so a seller's second package shows no name.
                                if (!sellerIds.contains(productRecommendationObj.optString("seller_id"))) {
                                    aQuery2.id(R.id.vendor_name_details).visible();
                                    sellerIds.add(productRecommendationObj.optString("seller_id"));
                                    aQuery2.id(R.id.vendor_name).text("" + productRecommendationObj.optString("seller_name"));
                                }
                                // The permalink is stored as the image tag, and the click handler
                                // reads it back to open the product page. That handler casts the
                                // host to HomeActivity.
                                ImageUtil.loadImage(aQuery2.id(R.id.product_order_image), productRecommendationObj.optString("small_image_url"));
                                aQuery2.id(R.id.product_order_image).tag(productRecommendationObj.optString("permalink"));
                                aQuery2.id(R.id.product_order_image).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        HomeActivity homeActivity = (HomeActivity) getActivity();
                                        homeActivity.showProductDetailsPage(view.getTag().toString(), false, true);
                                    }
                                });
                                // Underscores become spaces and the brand is lowercased with the
                                // first letter capitalised, e.g. "LEVIS_STRAUSS" becomes "Levis
                                // strauss". An empty brand_str stays empty.
                                String orderbrandName = productRecommendationObj.optString("brand_str").replace('_', ' ').toLowerCase();
                                String orderbrandname = orderbrandName.isEmpty() ? orderbrandName : orderbrandName.substring(0, 1).toUpperCase() + orderbrandName.substring(1, orderbrandName.length());
                                aQuery2.id(R.id.product_brand_name).text("" + orderbrandname);
                                aQuery2.id(R.id.product_order_title).text("" + productRecommendationObj.optString("name"));
                                aQuery2.id(R.id.product_size).text(" " + itemObj.optString("size_str"));
                                aQuery2.id(R.id.product_order_subtotal_price).text("Rs. " + itemObj.optString("price"));

                                // Preselection by product: the first match locks its seller, and
                                // only matches from that seller are checked. Each checked row is
                                // marked, tagged "1", recorded and subtracted from the total.
                                if (productRecommendationObj.optString("permalink").equals(permalink)) {
                                    if (sellerSelectionCount == 0) {
                                        selectedSellerId = "" + productRecommendationObj.optString("seller_id");
                                        sellerSelectionCount = sellerSelectionCount + 1;
                                    }
                                    if (selectedSellerId.equals("" + productRecommendationObj.optString("seller_id"))) {
                                        aQuery2.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
                                        aQuery2.id(R.id.vendor_product_order_details).getView().setTag("1");
                                        selectedItems.put(line_item_id, "1");
                                        int lineItemPrice = Integer.parseInt(itemObj.optString("price"));
                                        totalPrice = totalPrice - lineItemPrice;
                                        aQuery.id(R.id.product_order_total_price).text("Rs. " + totalPrice);
                                    }
                                } else {
                                    // When the permalink passed in is the order number, every
                                    // eligible row starts selected, limited to whichever seller is
                                    // met first.
                                    if (orderNumber.equals(permalink)) {
                                        if (cancelItem && action.equals("Cancel") || returnItem && action.equals("Return")) {

                                            if (sellerSelectionCount == 0) {
                                                selectedSellerId = "" + productRecommendationObj.optString("seller_id");
                                                sellerSelectionCount = sellerSelectionCount + 1;
                                            }

                                            if (selectedSellerId.equals("" + productRecommendationObj.optString("seller_id"))) {

                                                aQuery2.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
                                                aQuery2.id(R.id.vendor_product_order_details).getView().setTag("1");
                                                selectedItems.put(line_item_id, "1");
                                                int lineItemPrice = Integer.parseInt(itemObj.optString("price"));
                                                totalPrice = totalPrice - lineItemPrice;
                                                aQuery.id(R.id.product_order_total_price).text("Rs. " + totalPrice);
                                            }
                                        }
                                    }
                                }

                                // Toggles the row. The tag on the row view holds its state, and
                                // the listener is attached to that same view, so v.getTag() reads
                                // "1" when the row is selected.
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Deselect: grey tick, tag and map set to "0", price added
                                        // back. The seller lock stays until a later tap finds
                                        // nothing selected.
                                        if (v.getTag().equals("1")) {
                                            aQuery2.id(R.id.product_order_cancel_image).image(R.drawable.grey_tick);
                                            aQuery2.id(R.id.vendor_product_order_details).getView().setTag("0");
                                            selectedItems.put(line_item_id, "0");
                                            int lineItemPrice = Integer.parseInt(itemObj.optString("price"));
                                            totalPrice = totalPrice + lineItemPrice;
                                            aQuery.id(R.id.product_order_total_price).text("Rs. " + totalPrice);
                                        } else {
                                            if (cancelItem && action.equals("Cancel") || returnItem && action.equals("Return")) {

                                                // Counts live selections. Entries set to "0" stay in
                                                // the map, so counting "1" values is the only way to
                                                // tell whether anything is selected.
                                                int count = 0;
                                                for (String key : selectedItems.keySet()) {
                                                    if (selectedItems.get(key).equals("1")) {
                                                        count++;
                                                    }
                                                }
                                                // With nothing selected the lock is released, so
                                                // tapping another seller's item now locks that
                                                // seller, e.g. deselecting seller A's last item and
                                                // then tapping seller B's item selects it.
                                                if (count ==0){
                                                    sellerSelectionCount =0;
                                                }
                                                if (sellerSelectionCount == 0) {
                                                    selectedSellerId = "" + productRecommendationObj.optString("seller_id");
                                                    sellerSelectionCount = sellerSelectionCount + 1;
                                                }
                                                // Same seller as the lock: select the row, tag it
                                                // "1" and subtract its price.
                                                if (selectedSellerId.equals("" + productRecommendationObj.optString("seller_id"))) {
                                                    aQuery2.id(R.id.product_order_cancel_image).image(R.drawable.checkmark);
                                                    aQuery2.id(R.id.vendor_product_order_details).getView().setTag("1");
                                                    selectedItems.put(line_item_id, "1");
                                                    int lineItemPrice = Integer.parseInt(itemObj.optString("price"));
                                                    totalPrice = totalPrice - lineItemPrice;
                                                    aQuery.id(R.id.product_order_total_price).text("Rs. " + totalPrice);
                                                } else {

                                                    // Different seller while another seller's items are
                                                    // selected: the tap only shows this notice, and
                                                    // nothing is selected.
                                                    final AlertDialog.Builder inputAlert = new AlertDialog.Builder(v.getContext());


                                                    View layout = inflater.inflate(R.layout.cancel_condition, null);
                                                    AQuery dialogueAQ = new AQuery(layout);

                                                    String dialogContent=   "Please select 1 item at a time. We process cancelation for each seller separately.";

                                                    dialogueAQ.id(R.id.cancel_condition_text_view).text(dialogContent);

                                                    inputAlert.setView(layout);
                                                    inputAlert.setTitle("Product selection for cancellation");
                                                    inputAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.cancel();

                                                        }

                                                    }).create();
                                                    inputAlert.show();



                                                }

                                            }

                                        }
                                    }
                                };
                                (((LinearLayout) aQuery2.id(R.id.vendor_product_order_details).getView())).setOnClickListener(listener);


                            }

                        }
                    }
                }


            }


            // The button's tag picks the submit branch: "Cancel" for cancellation, "Next" for
            // return. Any other action leaves it untagged, so neither branch runs.
            final Button btnTag = (Button) aQuery.id(R.id.cancel_return_exchange_order).getView();
            if (action.equals("Cancel")) {
                btnTag.setTag("Cancel");
            }

            // For Cancel, the refund choice appears only when the last vendor order had cancel
            // options, matching the rule in validateSelection.
            if (cancelRefundOptions != null && action.equals("Cancel")) {
                aQuery.id(R.id.order_cancel_payment_method).visible();
            }
            // Return mode hides the refund radios and exchange, and pre-checks a hidden return
            // radio. The radio-group check in validation therefore passes, and the mode resolves
            // to "Return".
            if (action.equals("Return")) {
                aQuery.id(R.id.order_cancel_payment_method).visible();
                aQuery.id(R.id.payment_mode_text).gone();
                aQuery.id(R.id.myorder_selbedex_credits).gone();
                aQuery.id(R.id.myorder_payment).gone();
                aQuery.id(R.id.myorder_return).invisible();
                aQuery.id(R.id.myorder_return).checked(true);
                aQuery.id(R.id.myorder_exchange).gone();
                aQuery.id(R.id.cancel_return_exchange_order).text("Return");
                btnTag.setTag("Next");
            }

            // The platform dropdown layout is used for the closed spinner and the app layout for
            // the open list; position 0 is the placeholder.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, issueSpinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_layout);
            final Spinner sItems = (Spinner) aQuery.id(R.id.select_issue).getView();
            sItems.setAdapter(spinnerArrayAdapter);

            // Double-submit guard. Setup clears it here, each cancel route and each network
            // failure clear it again, and a submit that opens another screen or succeeds leaves it
            // set.
            submitting = false;
            btnTag.setOnClickListener(new View.OnClickListener() {

                // Requires at least one item tagged "1". When cancel options exist or the action
                // is Return, a checked radio and a non-placeholder issue are also needed;
                // otherwise only the issue is needed. Each missing piece shows its own toast and
                // returns false.
                private boolean validateSelection() {

                    int count = 0;
                    for (String key : selectedItems.keySet()) {

                        if (selectedItems.get(key).equals("1")) {
                            count++;
                            Log.d("Uni"+key, selectedItems.get(key));
                        }
                    }
                    Log.d("UniCount",""+count);
                    if (count > 0) {

                        // In Return mode the hidden return radio is already checked, so only the
                        // issue spinner can fail here.
                        if (cancelRefundOptions != null || action.equals("Return")) {

                            RadioGroup selectedPaymentMode = (RadioGroup) aQuery.id(R.id.return_exchange_payment_mode).getView();
                            int selectedId = selectedPaymentMode.getCheckedRadioButtonId();
                            if (selectedId != -1) {

                                if (sItems.getSelectedItemPosition() != 0) {
                                    return true;
                                } else {
                                    if (action.equals("Return")) {

                                        Toast.makeText(getActivity().getApplicationContext(), "Please select the return issue", Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(getActivity().getApplicationContext(), "Please select the cancellation issue", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                if (action.equals("Return")) {

                                    Toast.makeText(getActivity().getApplicationContext(), "Please select the return mode", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please select the payment mode", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (sItems.getSelectedItemPosition() != 0) {
                            return true;
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Please select the cancellation issue", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(getActivity().getApplicationContext(), "Please select the product ", Toast.LENGTH_LONG).show();
                    }

                 return false;
                }

                @Override
                public void onClick(View v) {

                    // The guard is set before any work so that a second tap during routing or the
                    // network call is ignored.
                    if (!submitting && validateSelection()) {
                        submitting = true;
                        // The issue label maps to the trimmed free-text comment. This one-entry
                        // map goes to the next screens and is read back further down to build the
                        // return request.
                        final String comment = aQuery.id(R.id.comment_issue).getText().toString().trim();
                        final String issue = (String) sItems.getSelectedItem();

                        final HashMap<String, String> issues = new HashMap<String, String>();

                        issues.put(issue, comment);

                        String paymentMode = null;
                        String returnExchangeMode = null;

                        // Scans the order for selected items to set vendorOrderId and to find a
                        // selected item whose recorded quantity is exactly "1". break leaves only
                        // the innermost loop, so the scan still visits every later item.
                        boolean ifQuantity = false;

                        try {
                            JSONArray vendorOrderObjs = order.getJSONArray("vendor_orders");

                            for (int k = 0; k < vendorOrderObjs.length(); k++) {
                                JSONObject vendorOrderObj = vendorOrderObjs.getJSONObject(k);
                                JSONArray vendorPackageObjs = vendorOrderObj.getJSONArray("vendor_packages");
                                for (int i = 0; i < vendorPackageObjs.length(); i++) {
                                    JSONObject vendorPackageObj = vendorPackageObjs.getJSONObject(i);
                                    JSONArray lineItemObjs = vendorPackageObj.getJSONArray("vendor_order_line_items");

                                    for (int j = 0; j < lineItemObjs.length(); j++) {
                                        JSONObject lineItemObj = lineItemObjs.getJSONObject(j);
                                        String line_item_id = lineItemObj.optString("id");

                                        for (String key : selectedItems.keySet()) {

                                            if (key.equals(line_item_id)) {

                                                if (selectedItems.get(key).equals("1")) {
                                                    vendorOrderId = vendorOrderObj.optString("id");
                                                    if (itemQuantities.containsKey(line_item_id)) {
                                                        if (itemQuantities.get(line_item_id).equals("1")) {
                                                            ifQuantity = true;
                                                            break;
                                                        }
                                                    }
                                                }

                                            }

                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // The notice does not stop the flow; the routing below runs right after
                        // show(), so it appears alongside the next screen.
                        if (ifQuantity == true) {

                            final AlertDialog.Builder inputAlert = new AlertDialog.Builder(v.getContext());
                            View layout = inflater.inflate(R.layout.cancel_condition, null);
                            AQuery dialogueAQ = new AQuery(layout);

                            String dialogContent = "At a time only one quantity of item will be processed.";

                            dialogueAQ.id(R.id.cancel_condition_text_view).text(dialogContent);

                            inputAlert.setView(layout);
                            inputAlert.setTitle("Item quantity cancel/return conditions");


                            inputAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                }
                            }).create();
                            inputAlert.show();

                        }

                        // The reference comparison matches because setTag received the same string
                        // literal, and Java interns literals.
                        if (v.getTag() == "Cancel" && !action.equals("Return")) {

                            // The payment mode comes from the checked radio's label, looked up in
                            // cancelRefundMap; it is left null when there are no cancel options or
                            // when neither radio is checked.
                            if (cancelRefundOptions != null) {


                                RadioGroup cancelPaymentMode = (RadioGroup) aQuery.id(R.id.return_exchange_payment_mode).getView();
                                aQuery.id(R.id.myorder_selbedex_credits).visible();
                                aQuery.id(R.id.myorder_payment).visible();
                                RadioButton vooonik_credits = (RadioButton) aQuery.id(R.id.myorder_selbedex_credits).getView();
                                RadioButton bank_payment = (RadioButton) aQuery.id(R.id.myorder_payment).getView();
                                if (cancelRefundMap != null) {

                                    if (vooonik_credits.isChecked()) {
                                        for (String key : cancelRefundMap.keySet()) {
                                            if (key.equals(vooonik_credits.getText())) {
                                                paymentMode = cancelRefundMap.get(key);
                                            }
                                        }
                                    } else if (bank_payment.isChecked()) {
                                        for (String key : cancelRefundMap.keySet()) {
                                            if (key.equals(bank_payment.getText())) {
                                                paymentMode = cancelRefundMap.get(key);
                                            }
                                        }
                                    }
                                }
                            }
                            // No option found means mode "0", which goes to the confirmation
                            // dialog.
                            if (paymentMode == null) {
                                paymentMode = "0";
                            }

                            // Mode "2" asks for bank details first; any other mode goes straight
                            // to confirmation. Both receive the live selectedItems map, "0"
                            // entries included.
                            if (paymentMode.equals("2")) {
                                submitting = false;
                                MyOrderCancelBankDetailFragment addCancelBankDetailsFragment = new MyOrderCancelBankDetailFragment(order, selectedItems, issues, paymentMode, "Cancel");
                                DisplayUtils.showFragment(getActivity(), addCancelBankDetailsFragment, "myOrderCancelBankDetail");
                            } else {
                                submitting = false;
                                CancelOrderConfirmationDialogFragment cancelOrderConfirmationDialogFragment = new CancelOrderConfirmationDialogFragment(order, selectedItems, issues, paymentMode, null);
                                DisplayUtils.showDialogFragment(cancelOrderConfirmationDialogFragment, getActivity(), "myOrderCancelConfirmation");
                            }
                        } else if (v.getTag() == "Next" && action.equals("Return")) {

                            RadioGroup returnAndExchangeMode = (RadioGroup) aQuery.id(R.id.return_exchange_payment_mode).getView();
                            // This local RadioButton shadows the field action, so inside this
                            // block action no longer refers to the action string.
                            RadioButton action = (RadioButton) aQuery.id(R.id.myorder_return).getView();
                            RadioButton action2 = (RadioButton) aQuery.id(R.id.myorder_exchange).getView();


                            // The chosen mode is tracked for analytics and also written to the
                            // button text; if neither radio is checked, returnExchangeMode stays
                            // null.
                            if (action.isChecked()) {

                                returnExchangeMode = "Return";
                                aQuery.id(R.id.cancel_return_exchange_order).text("Return");
                                Map<String, String> params = new ArrayMap<String, String>();
                                params.put("mode", returnExchangeMode);
                                CommonAnalyticsUtil.getInstance()
                                                        .trackEvent(
                                                                "CancelandReturn",
                                                                params);
                            } else if (action2.isChecked()) {
                                returnExchangeMode = "Exchange";
                                aQuery.id(R.id.cancel_return_exchange_order).text("Exchange");
                                Map<String, String> params = new ArrayMap<String, String>();
                                params.put("mode", returnExchangeMode);
                                CommonAnalyticsUtil.getInstance()
                                        .trackEvent(
                                                "CancelandReturn",
                                                params);
                            }

                            if (sItems.getSelectedItemPosition() == 0) {
                                Toast.makeText(getActivity().getApplicationContext(), "Please select the cancellation issue", Toast.LENGTH_LONG).show();
                            }

                            // Sellers with return refund options continue to the return/exchange
                            // screen with the locked seller id; others get the return request
                            // built and sent here.
                            boolean matchSeller = false;
                            for (String sellerId : sellerReturnOptions.keySet()) {
                                if (sellerId.equals(selectedSellerId)) {
                                    matchSeller = true;
                                    break;
                                }
                            }

                            if (matchSeller == true) {

                                MyOrderReturnExchangeFragment returnExchangeFragment = new MyOrderReturnExchangeFragment(order, selectedItems, issues, returnExchangeMode, selectedSellerId);
                                DisplayUtils.showFragment(getActivity(), returnExchangeFragment, "myOrderReturnExchange");

                            } else {
                                try {

                                    // Collects selected line item ids as integers, e.g. ids "12"
                                    // and "15" become [12,15]. vendorOrderId ends up as the vendor
                                    // order of the last one found.
                                    JSONArray vendorOrderObjs = order.getJSONArray("vendor_orders");
                                    JSONArray line_item_ids = new JSONArray();
                                    for (int k = 0; k < vendorOrderObjs.length(); k++) {
                                        JSONObject vendorOrderObj = vendorOrderObjs.getJSONObject(k);
                                        JSONArray vendorPackageObjs = vendorOrderObj.getJSONArray("vendor_packages");
                                        for (int i = 0; i < vendorPackageObjs.length(); i++) {
                                            JSONObject vendorPackageObj = vendorPackageObjs.getJSONObject(i);
                                            JSONArray lineItemObjs = vendorPackageObj.getJSONArray("vendor_order_line_items");

                                            for (int j = 0; j < lineItemObjs.length(); j++) {
                                                JSONObject lineItemObj = lineItemObjs.getJSONObject(j);
                                                String line_item_id = lineItemObj.optString("id");

                                                for (String key : selectedItems.keySet()) {

                                                    if (key.equals(line_item_id)) {

                                                        if (selectedItems.get(key).equals("1")) {
                                                            vendorOrderId = vendorOrderObj.optString("id");
                                                            line_item_ids.put(Integer.parseInt(line_item_id));
                                                        }

                                                    }

                                                }

                                            }
                                        }
                                    }


                                    // issues holds exactly one entry, so this loop sets comments
                                    // to the issue label and stateDescription to the typed
                                    // comment.
                                    String comments = null;
                                    String stateDescription = null;
                                    Iterator it = issues.keySet().iterator();
                                    while (it.hasNext()) {
                                        final String key = (String) it.next();
                                        String value = issues.get(key);
                                        comments = key;
                                        stateDescription = value;
                                    }
                                    // Converts the label back to its reason id; reasonId stays 0
                                    // if the label is not in issueReasons.
                                    int reasonId = 0;
                                    for (String key : issueReasons.keySet()) {
                                        if (comments.equals(key)) {
                                            String value = issueReasons.get(key);
                                            reasonId = Integer.parseInt(value);
                                            break;
                                        }
                                    }

                                    // refund_through is "0" for Return and left out for Exchange.
                                    // Its value is the id, e.g.
                                    // {"order_no":…,"refund_through":"0","reason":3,"state_description":"torn","line_items":[12],"vendor_order_id":…}.
                                    final JSONObject data = new JSONObject();

                                    data.put("order_no", orderNumber);
                                    if (!returnExchangeMode.equals("Exchange")) {
                                        data.put("refund_through", "0");
                                    }
                                    data.put("reason", reasonId);
                                    data.put("state_description", stateDescription);
                                    data.put("line_items", line_item_ids);
                                    data.put("vendor_order_id", vendorOrderId);
                                    Log.d("Final data", "" +data);
                                    final Properties headerMap = new Properties();
                                    headerMap.setProperty("Content-Type", "application/json");

                                    // The body is the JSON text with a JSON content type; the
                                    // callbacks run later, after this handler has returned.
                                    HttpClientHelper.getInstance().request(1, "orders/" + "return_order.json", headerMap, data.toString(), new CallbackWrapperStack.CallbackWrapper() {
                                        // Both failure callbacks clear the guard so that the user
                                        // can retry.
                                        @Override
                                        public void onFailed(Request request, int errorCode) {
                                            submitting = false;
                                            Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onError(Request request, String errorMessage, String errorDecription, int errorCode) {
                                            submitting = false;
                                            Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onSucess(Request request, String response, int statusCode, Properties httpResponseHeaders) {

                                            // The reply can arrive after the user has left;
                                            // touching views or starting fragments then would act
                                            // on a detached fragment.
                                            if (getView() != null && getActivity() != null && !getActivity().isFinishing()) {
                                                try {

                                                    JSONObject jsonObject = new JSONObject(response);
                                                    String status = jsonObject.getString("status");
                                                    String dialogMessage;

                                                    // Only a status of exactly "success" counts; any
                                                    // other value shows the failure text, and either way
                                                    // the screen moves to the order list.
                                                    if (status.equals("success")) {
                                                        dialogMessage = "Return successfully initiated";
                                                    } else {
                                                        dialogMessage = "Return not able to initiate";
                                                    }

                                                    final AlertDialog.Builder inputAlert = new AlertDialog.Builder(v.getContext());
                                                    View layout = inflater.inflate(R.layout.cancel_condition, null);
                                                    AQuery dialogueAQ = new AQuery(layout);

                                                    String dialogContent = dialogMessage;

                                                    dialogueAQ.id(R.id.cancel_condition_text_view).text(dialogContent);

                                                    inputAlert.setView(layout);
                                                    inputAlert.setTitle("Order return status");
                                                    inputAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.cancel();
                                                        }
                                                    }).create();
                                                    inputAlert.show();
                                                    // The order list is shown right after the dialog, so
                                                    // the result dialog sits over the new screen.
                                                    MyOrdersFragment ordersFragment = new MyOrdersFragment();
                                                    DisplayUtils.showFragment(getActivity(), ordersFragment, "myOrder");


                                                } catch (Exception e) {
                                                    Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                        }
                                    });

                                    // Mirrors the request for analytics, without the reason id;
                                    // line_items is sent as its JSON text, e.g. "[12,15]".
                                    Map<String, String> params4 = new HashMap<String, String>();

                                    params4.put("order_no", orderNumber);
                                    if (!returnExchangeMode.equals("Exchange")) {
                                        params4.put("refund_through", "0");
                                    }
                                    params4.put("state_description", stateDescription);
                                    params4.put("line_items", "" + line_item_ids);
                                    params4.put("vendor_order_id", vendorOrderId);

                                    CommonAnalyticsUtil.getInstance()
                                            .trackEvent(
                                                    "My Order Return",
                                                    params4);


                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                            }


                        }
                    }
                }


            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Setup runs here rather than in onCreateView because it reads getView(), which is set only
     * after onCreateView returns. With no order, as after the no-argument constructor, the screen
     * is left at once.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(this.order != null){
            this.setOrderCancelReturnExchangeData();
        }
        else{
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
