/*
 * Loads the shopping cart from the server, renders its items, price adjustments, savings, coupon
 * state and upsell products, and lets the user change payment method, pincode, coupon, credits,
 * item size or quantity and tailoring before placing the order. Each cart request is built from
 * the SharedPref keys "order", "pincode" and "payment" and sent through HttpClientHelper with the
 * one shared CartRequestCallback, whose success path hands the parsed JSON to renderData.
 * renderData resets and refills the per-render counters and arrays that the place-order checks in
 * onClick and isDuplicateOrder read later. The first request leaves from onViewCreated through
 * setupPaymentOptions, after onCreateView has stored the inflater that renderData relies on.
 */
package com.selbedex.android.cart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.madstreetden.controllers.MSDutils;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.SizeQuantityEditActivity;
import com.selbedex.android.fragment.AddressFormFragment;
import com.selbedex.android.fragment.ReviewOrderFragment;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.listener.RenderDataListener;
import com.selbedex.android.listener.SnackBarButtonListener;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.pdp.SizeSelectionFragmentNew;
import com.selbedex.android.tutorial.Tutorial;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.SnackBar;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.TypefaceHelper;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click, focus, checked-change and RenderDataListener target, so every
 * wired control lands in the single onClick switch keyed by view id. That switch also has cases
 * for item-row ids such as cart_item_image and cart_item_remove_layout, which this class does not
 * wire itself; the fragment is handed to CartItemAdapter2 when the list is built.
 */
@EvdezoInclude
public class CartViewFg extends SelbedexFragment implements View.OnClickListener,
        View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, RenderDataListener {

    /**
     * Used as the tracked screen name in onResume and as the event name for the per-render
     * analytics event at the end of renderData.
     */
    public static final String SCREEN_NAME = "Cart Page";
    /**
     * Static, so it outlives the fragment. onSucess overwrites it only when a response body
     * arrives; a null body re-renders whatever cart was parsed last.
     */
    public static JSONObject cartJson;
    /**
     * Single slot shared by every action that shows a progress dialog. Each new action overwrites
     * it, and renderData or onError dismisses only the dialog stored here at that moment.
     */
    ProgressDialog progressDialog2;
    ListView cartItemsList;
    private LayoutInflater inflater;
    /**
     * Kept in a field because the confirmation dialog's Yes handler runs later and reads the line
     * item id from here instead of from the view.
     */
    String pendingLineItemId;
    /**
     * Running signed sum of all adjustment values. It is reset to 0 only when non_cod_adjustments
     * is non-empty, and the COD adjustment loop then adds onto the same total.
     */
    private int adjustmentsTotal;
    /**
     * renderData adds this to the discount and credit totals when it decides whether the savings
     * row shows and what amount it prints.
     */
    protected int totalSave;
    private int codAdjustmentsTotal;
    /**
     * Same array as the response's cart_items; isDuplicateOrder walks it to compare each item's
     * variant with past orders.
     */
    private JSONArray cartItems;
    private JSONArray shippedAddresses;
    private TextView placeholderTextView;
    /**
     * Orders completed earlier, used for the duplicate-order check.
     */
    private JSONArray lastCompletedOrder;
    /**
     * renderData resets this to 0 on every render, and place-order stops with a "Cart is empty."
     * toast while it is 0.
     */
    protected int cartItemCount;
    /**
     * Sum of the magnitudes of negative adjustments whose label lacks the credit text, reset to 0
     * on each render.
     */
    private int discountTotal;
    /**
     * Sum of the magnitudes of negative adjustments whose label contains "Selbedex Credit", reset
     * to 0 on each render and passed to ReviewOrderFragment.
     */
    private int selbedexCreditTotal;
    /**
     * Replaced only when a response carries a non-empty shipped_addresses list, so an empty list
     * in a later response keeps the earlier addresses. A non-empty value sends place-order to the
     * review screen, otherwise to the address form.
     */
    private JSONArray savedAddresses;

    /**
     * Both flags are passed unchanged to ReviewOrderFragment or AddressFormFragment when the order
     * is placed.
     */
    protected boolean codAvailability;
    protected boolean prepaidAvailability;

    /**
     * Raw grand_total string from the last render, handed to ReviewOrderFragment.
     */
    protected String grandTotal;

    /**
     * Both error counters are reset to 0 per render and only block place-order when the
     * cartview_uglyfix3 config reads "true"; errorCount is checked first.
     */
    protected int errorCount;
    protected int payErrorCount;
    /**
     * currentOrderNo is read from order_number on each render; duplicateOrderNo is filled by
     * isDuplicateOrder and printed in the duplicate-order dialog.
     */
    protected String currentOrderNo;
    protected String duplicateOrderNo;
    private boolean isCheckingDelivery;

    /**
     * Line item ids from serviceable_line_items; removeCart checks membership here to also drop
     * tailoring for the item being removed.
     */
    protected JSONArray serviceAbleLineItems;
    protected JSONArray serviceAblePincodes;
    /**
     * Shared by every cart request except the tailoring calls, so each successful response
     * re-renders the whole cart.
     */
    CartRequestCallback responseCallback = new CartRequestCallback();

    /**
     * Makes sure initialProductId's add_to_cart URL is requested only once; later calls to
     * setupPaymentOptions fetch the plain cart.
     */
    private boolean initialProductAdded;
    private boolean hasMultipleProducts;
    private JSONArray initialProducts;
    private String initialProductId;
    private JSONArray tagShippedAddresses;
    /**
     * Both strings are rebuilt per render by appending "_" plus each item's value; two items with
     * permalinks "a" and "b" give "_a_b".
     */
    String permalinks = "";
    String priceSummary = "";
    private ArrayList<JSONObject> cartItemObjects = new ArrayList<>();

    /**
     * Renders the given cart JSON into the current view; when the view is already gone the call is
     * ignored.
     */
    @Override
    public void onDataRender(JSONObject json) {
        View view = getView();
        if (view != null)
            renderData(json, view);
    }

    /**
     * Default form fetches the existing cart without adding anything.
     */
    public CartViewFg() {
        this.hasMultipleProducts = false;
    }

    /**
     * Each entry of products is later turned into its own add_to_cart request in
     * setupPaymentOptions.
     */
    public CartViewFg(JSONArray products) {
        this.initialProducts = products;
        this.hasMultipleProducts = true;
    }

    /**
     * The product id is added with one add_to_cart request the first time setupPaymentOptions
     * runs.
     */
    public CartViewFg(String productId) {
        this.initialProductId = productId;
        this.hasMultipleProducts = false;
    }

    /**
     * Last pincode sent from the focus handler, so leaving the field again with the same value
     * does not trigger another fetch.
     */
    private String lastPincode = "";
    /**
     * Both availability flags are reset to true at the start of each render.
     */
    protected boolean codOrderAvailablity = true;
    protected boolean prepaidOrderAvailablity = true;

    /**
     * Static pair filled by setReloadOnChange and consumed once by the next onResume of any
     * instance.
     */
    private static boolean reloadOnChange = false;
    private static JSONObject reloadJson = null;

    /**
     * Stores the flag and JSON only when json is non-null; a null json leaves both static fields
     * as they were, even if flag is false.
     */
    public static void setReloadOnChange(boolean flag, JSONObject json) {
        Log.d("JSON", "setreloadOnChange-before" + reloadOnChange);
        if (json != null) {
            Log.d("JSON", "Inside reloadJson != null");
            reloadOnChange = flag;
            reloadJson = json;
        }
        Log.d("JSON", "setreloadOnChange-after" + reloadOnChange);
    }

    /**
     * The inflater is kept because renderData, renderUpsell and the duplicate-order dialog inflate
     * rows and footers with it later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        placeholderTextView = new TextView(getContext());
        View rootView = inflater.inflate(R.layout.cart_view_plain_fg, container, false);

        // Written as "true" every time the view is created, whatever value it held before.
        SharedPref.getInstance().setPref("show_cart_item_quantity_guide", "true");

        return rootView;
    }

    /**
     * Sets up the payment radios from config, wires click targets, shows the saved pincode, starts
     * the first cart request and only then attaches the radio listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery query = new AQuery(view);

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.radio_group);
        // COD is disabled when disable_radio_cod reads "true", which is also the default when the
        // key is absent. The prepaid branch runs only when COD is not disabled, and hides prepaid
        // when disable_radio_prepaid reads "false"; its default "true" leaves prepaid shown.
        if (AppConfig.getInstance().get("disable_radio_cod", "true").equals("true")) {
            RadioButton radioButtonCod = (RadioButton) view.findViewById(R.id.cod_radio);
            radioButtonCod.setClickable(false);
            radioButtonCod.setBackgroundColor(this.getActivity().getResources().getColor(R.color.grey));
            String codMsg = AppConfig.getInstance().get("cod_message", "COD IS NOT AVAILABLE");
            // alert_cod_count must parse as an integer, otherwise parseInt throws and view setup
            // stops here.
            int maxCount = Integer.parseInt(AppConfig.getInstance().get("alert_cod_count", "4"));
            boolean dialogSwitch = AppConfig.getInstance().get("enable_alert_dialog_cod", "true").equals("true");

            if (dialogSwitch) {
                // The counter under this key is raised by showSimpleDialog each time the dialog
                // shows. With the default limit of 4 the dialog appears on the first four cart
                // views and then stops.
                if (SharedPref.getInstance().getPrefInt("mon-reg-asasabold.otfasnaana") < maxCount) {
                    showSimpleDialog(view, codMsg);
                }

            }
            boolean snackBarSwitch = AppConfig.getInstance().get("enable_snackbar_cod", "true").equals("true");
            // Independent of the dialog switch, so with both defaults the user gets both the
            // dialog and the snackbar.
            if (snackBarSwitch)
                showCodSnackBar(view, codMsg);
        } else if (AppConfig.getInstance().get("disable_radio_prepaid", "true").equals("false")) {
            RadioButton radioButtonPP = (RadioButton) view.findViewById(R.id.prepaid_radio);
            radioButtonPP.setClickable(false);
            radioButtonPP.setText("ONLINE PAYMENT N/A");
            radioButtonPP.setVisibility(View.GONE);
        }


        ( (AQuery) query.id(R.id.cart_view_vcash_text) ).clicked(this);
        ( (AQuery) query.id(R.id.cart_view_pincode_submit) ).clicked(this);
        ( (AQuery) query.id(R.id.cart_view_coupon_submit) ).clicked(this);
        ( (AQuery) query.id(R.id.cart_view_vcash_submit) ).clicked(this);
        ( (AQuery) query.id(R.id.cart_view_summary_and_controls_place_order) ).clicked(this);
        ( (AQuery) query.id(R.id.cart_view_footer_place_order_single_page) ).clicked(this);
        ( (AQuery) query.id(R.id.edit_pincode) ).clicked(this);
        ( (AQuery) query.id(R.id.enter_pincode) ).clicked(this);

        // Kept in a field; renderData looks the list up again from the view it renders into.
        cartItemsList = (ListView) view.findViewById(R.id.cart_view_cart_items);

        ( (AQuery) query.id(R.id.cart_view_summary_and_controls_continue_shopping) ).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayMap<String, String> eventTracking = new ArrayMap<String, String>();
                eventTracking.put("Payment Mode",SharedPref.getInstance().getPref("payment") + "");
                CommonAnalyticsUtil.getInstance().trackEvent("Cart Page Continue Shopping",eventTracking);
                // Continue shopping just pops back, leaving the cart unchanged.
                getActivity().onBackPressed();
            }
        });
        
        // getView() already returns the inflated root here, which startAppIndexing needs for its
        // lookups.
        startAppIndexing();
        // Runs before the listener below is attached, so the default radio it checks does not fire
        // changePaymentMethod and send an extra request.
        setupPaymentOptions(view);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {

                // Any checked id other than cod_radio is treated as "payu_redirect".
                changePaymentMethod(checkedId == R.id.cod_radio ? "cod" : "payu_redirect");
                HashMap<String, String> props = new HashMap<String, String>();
                props.put("CHANGEPAYMENT", checkedId == R.id.cod_radio ? "cod" : "payu_redirect");
                CommonAnalyticsUtil.getInstance().trackEvent("CART_FIRSTPAGE", props);
            }
        });

    }

    /**
     * Shows the saved pincode in place of the "enter pincode" control.
     */
    private void startAppIndexing() {

        AQuery query = new AQuery(getView());

        // A missing or empty pincode leaves the "enter pincode" control visible.
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        if (  pincode != null   && !pincode.equals("") ) {

            ( (AQuery) query.id(R.id.enter_pincode) ).gone();
            ( (AQuery) query.id(R.id.cart_view_pincode_display) ).visible();
            ( (AQuery) query.id(R.id.edit_pincode) ).visible();

            TextView tv = (TextView) getView().findViewById(R.id.cart_view_pincode_display);
            tv.setText("Pin: " + pincode);
            TypefaceHelper.getInstance().setTypeface(tv, "mon-reg.otf");
        }
    }

    /**
     * Asks for a pincode in a dialog and reloads the cart for it.
     */
    private void stopAppIndexing() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        TextView myMsg = new TextView(getActivity());
        myMsg.setText("Please enter a PINCODE");
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setPadding(0, 30, 0, 30);
        myMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        TypefaceHelper.getInstance().setTypeface(myMsg, "mon-reg.otf");
        alertDialogBuilder.setCustomTitle(myMsg);

        final EditText pincode = new EditText(getActivity());
        pincode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Together with the number input type this caps entry at six digits; the OK handler then
        // accepts only exactly six.
        pincode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Height is 48 raw pixels, not density-independent units.
        pincode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 48));
        
        alertDialogBuilder.setView(pincode);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String pincodeText = pincode.getText().toString();
                // A shorter entry such as "5600" only shows "Invalid Pincode" and keeps the old
                // pincode.
                if (  pincodeText != null   &&   pincodeText.length() == 6  ){
                    SharedPref.getInstance().setPref("pincode", pincodeText);
                    progressDialog2 = ProgressDialog.show(getActivity(), "", "Fetching delivery information", true, true);
                    // The pincode preference is saved before the fetch and before
                    // startAppIndexing, which reads it to swap in the "Pin:" display.
                    fetchDeliveryForPincode(pincodeText);
                    startAppIndexing();
                } else {
                    Toast.makeText(getActivity(), "Invalid Pincode", Toast.LENGTH_SHORT).show();
                }
            }

        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });

        alertDialogBuilder.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds one cart URL for a product variant and sends it. For variant "123", pincode "560001"
     * and payment "cod" the URL is
     * "shopping_cart/123/add_to_cart.json?zip=560001&payment_method=cod"; without a variant the
     * base is "shopping_cart.json".
     */
    private void fetchCartForProduct(String productVariant) {
        String shoppingCartUrl = "shopping_cart.json";
        if (productVariant != null && productVariant.length() > 0) {
            shoppingCartUrl = "shopping_cart/" + productVariant + "/add_to_cart.json";
        }
        Object pincode = SharedPref.getInstance().getPref("pincode");

        // When a pincode is stored, it is also written into the visible pincode field so the user
        // sees which pincode the cart was fetched for.
        if (pincode != null) {
            shoppingCartUrl += "?zip=" + pincode.toString();
            ( (EditText) getView().findViewById(R.id.cart_view_pincode) ).setText(SharedPref.getInstance().getPref("pincode").toString());
        }

        Object payment = SharedPref.getInstance().getPrefString("payment");

        // Picks "&" when a zip was already added and "?" otherwise, so payment_method is always a
        // valid query parameter.
        if (shoppingCartUrl.contains("?")) {
            shoppingCartUrl += "&";
        } else {
            shoppingCartUrl += "?";
        }

        // The multi-product path reaches here without writing a default first; an unset
        // "payment" preference is sent empty, which leaves the cart's method unchanged.
        shoppingCartUrl += "payment_method=" + (payment != null ? payment : "");
        HttpClientHelper.getInstance().request(0, shoppingCartUrl, null, null, responseCallback);
    }


    protected String getSeoTitle() {
        return super.getSeoTitle();
    }

    /**
     * Leaves early when the view or activity is gone. A pending reload is consumed once: the flag
     * is cleared before rendering, so a second resume does not render the same JSON again.
     */
    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view == null || getActivity() == null || getActivity().isFinishing())
            return;
        if (reloadOnChange == true && reloadJson != null) {
            Log.d("CartReload", "CartView-OnResume-true");
            reloadOnChange = false;
            renderData(reloadJson, view);
        }
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    /**
     * A single-product or plain cart sends one request whose payment method comes from config or
     * the saved preference; a list of products sends one request per product.
     */
    private void setupPaymentOptions(View view) {

        RadioButton radioButtonCod = (RadioButton) view.findViewById(R.id.cod_radio);
        RadioButton radioButtonPrepaid = (RadioButton) view.findViewById(R.id.prepaid_radio);

        if (!hasMultipleProducts) {

            String shoppingCartUrl = "shopping_cart.json";
            // Only the first call adds initialProductId; initialProductAdded stops a repeat add
            // when the view is rebuilt.
            if (initialProductId != null && initialProductId.length() > 0 && !initialProductAdded & !hasMultipleProducts) {
                shoppingCartUrl = "shopping_cart/" + initialProductId + "/add_to_cart.json";
                initialProductAdded = true;
            }
            Object pincode = SharedPref.getInstance().getPref("pincode");

            if (pincode != null) {
                shoppingCartUrl += "?zip=" + pincode.toString();
            }

            boolean paymentMethod = AppConfig.getInstance().get("payment_persistant", "true").equals("true");
            Object payment = SharedPref.getInstance().getPrefString("payment");

            // The saved payment method is restored only when "payment_persistant" is not "true".
            if (paymentMethod || payment == null) {

                // With prepaid_as_default at its default "true", "payu_redirect" is saved and the
                // prepaid radio checked; otherwise "cod" is saved and the COD radio checked. Each
                // choice is reported as a DEFAULT_PAYMENT event.
                boolean prepaidDefault = AppConfig.getInstance().get("prepaid_as_default", "true").equals("true");

                if (prepaidDefault) {
                    SharedPref.getInstance().setPref("payment", "payu_redirect");
                    radioButtonPrepaid.setChecked(true);
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("DEFAULT_PAYMENT", "payu_redirect");
                    CommonAnalyticsUtil.getInstance().trackEvent("CART_FIRSTPAGE", props);
                } else {
                    SharedPref.getInstance().setPref("payment", "cod");
                    radioButtonCod.setChecked(true);
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("DEFAULT_PAYMENT", "cod");
                    CommonAnalyticsUtil.getInstance().trackEvent("CART_FIRSTPAGE", props);
                }
            } else {
                // A saved value other than these two leaves both radios unchecked, and place-order
                // then asks the user to choose one option.
                if (payment.equals("payu_redirect")) {
                    radioButtonPrepaid.setChecked(true);
                } else if (payment.equals("cod")) {
                    radioButtonCod.setChecked(true);
                }
            }

            // Read again after the defaults above so the URL carries the method just chosen,
            // giving for example "shopping_cart.json?zip=560001&payment_method=payu_redirect", or
            // "shopping_cart.json?payment_method=cod" with no pincode.
            Object paymentMethod1 = SharedPref.getInstance().getPrefString("payment");

            if (shoppingCartUrl.contains("?")) {
                shoppingCartUrl += "&";
            } else {
                shoppingCartUrl += "?";
            }

            shoppingCartUrl += "payment_method=" + paymentMethod1;
            HttpClientHelper.getInstance().request(0, shoppingCartUrl, null, null, responseCallback);

        } else {
            // Radios are not set on this path, and each product's response re-renders the whole
            // cart in turn. A JSONException on one entry is logged and the loop moves on.
            for (int i = 0; i < initialProducts.length(); i++) {
                try {
                    fetchCartForProduct(initialProducts.get(i).toString());
                } catch (JSONException e) {
                    Log.d("TAG", "Error in adding mulitple products purple looks");
                }
            }
        }
    }

    /**
     * The coupon is removed for the order number saved by the last render; the response comes back
     * through the shared callback and re-renders the cart.
     */
    public void deleteCoupon() {
        progressDialog2 = ProgressDialog.show(getActivity(), "", "Removing Coupon", true, true);
        String doDeleteUrl = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/remove_coupon.json";
        Object pin = SharedPref.getInstance().getPrefString("pincode");

        if (pin != null) {
            doDeleteUrl += "?zip=" + pin;
        }

        HttpClientHelper.getInstance().request(1, doDeleteUrl, null, null, responseCallback);
    }

    /**
     * Sends the change for the current order, with the pincode when one is saved, then stores the
     * method so later requests carry it. The response re-renders totals, which can differ between
     * methods.
     */
    private void changePaymentMethod(String method) {
        progressDialog2 = ProgressDialog.show(getActivity(), "", "Changing payment method..", true, true);
        String changePaymentMethodUrl = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/change_payment_method.json?payment_method=" + method;
        Object pin = SharedPref.getInstance().getPrefString("pincode");

        if (pin != null) {
            changePaymentMethodUrl += "&zip=" + pin;
        }

        HttpClientHelper.getInstance().request(1, changePaymentMethodUrl, null, null, responseCallback);
        SharedPref.getInstance().setPref("payment", method);
    }


    /**
     * Removes one line item. When the id is listed in serviceAbleLineItems, a tailoring removal
     * request is sent first. serviceAbleLineItems must already be filled by renderData.
     */
    public void removeCart(String lineItemId) {

        String cartDeleteUrl = "shopping_cart/" + lineItemId + "/remove_line_item.json?order=" + SharedPref.getInstance().getPrefString("order") + "&zip=" + SharedPref.getInstance().getPrefString("pincode");
        boolean lineItemContain = false;
        for (int i = 0; i < serviceAbleLineItems.length(); i++) {
            String pin = null;
            try {
                // Each entry is turned into a string before comparing, so a numeric id 42 matches
                // the string "42".
                pin = "" + serviceAbleLineItems.get(i);
                Log.d("CartViewNewFragment", "checkPin " + i + serviceAbleLineItems.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pin.equals(lineItemId)) {
                lineItemContain = true;
                Log.d("Dana", "lineItemContain " + lineItemContain);
                break;
            } else {
                lineItemContain = false;
            }
        }
        if (lineItemContain) {
            removeTailoringServices(lineItemId, null);
        }
        HttpClientHelper.getInstance().request(1, cartDeleteUrl, null, null, responseCallback);
    }


    /**
     * The view's tag must already hold the line item id as text; onClick swaps the item JSON for
     * that id before calling here.
     */
    protected void removeCartItem(View view) {

        pendingLineItemId = view.getTag().toString();

        // enable_dialog_for_remove_cart defaults to "false", so without config the item is removed
        // straight away.
        boolean dialogOnRemove = AppConfig.getInstance().get("enable_dialog_for_remove_cart", "false").equals("true");

        if (dialogOnRemove) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Are you sure to remove the item from the cart?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            progressDialog2 = ProgressDialog.show(getActivity(), "", "Removing item from cart..", true, true);
                            removeCart(pendingLineItemId);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            progressDialog2 = ProgressDialog.show(getActivity(), "", "Removing item from cart..", true, true);
            removeCart(pendingLineItemId);
        }

    }
    
    /**
     * Resets the per-render counters, keeps the arrays later checks use, then draws either the
     * full cart or the empty state, and finally updates the cart badge. A missing cart_items or
     * non_cod_adjustments, or an item without permalink or price, throws JSONException and stops
     * the render, which is logged and reported.
     */
    public void renderData(JSONObject response, View view) {
        if (view == null) {
            view = this.getView();
            if (view == null)
                return;
        }
        Log.d("CartReload", "CartView-renderData");
        Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        AQuery query = new AQuery(view);

        try {
            permalinks = "";
            priceSummary = "";
            errorCount = 0;
            cartItemCount = 0;
            discountTotal = 0;
            payErrorCount = 0;
            codOrderAvailablity = true;
            prepaidOrderAvailablity = true;
            selbedexCreditTotal = 0;
            // cart_items is required here; the other arrays below are optional and become null
            // when absent.
            JSONArray cartItemsJSONArray = response.getJSONArray("cart_items");
            cartItems = response.optJSONArray("cart_items");
            lastCompletedOrder = response.optJSONArray("last_completed_order");
            shippedAddresses = response.optJSONArray("shipped_addresses");
            serviceAblePincodes = response.optJSONArray("serviceable_pincodes");
            currentOrderNo = response.optString("order_number");
            serviceAbleLineItems = response.optJSONArray("serviceable_line_items");

            if (shippedAddresses != null && shippedAddresses.length() > 0) {
                savedAddresses = shippedAddresses;
            }

            ((AQuery) query.id(R.id.cart_view_loading)).gone();

            // Closes whichever progress dialog the last action stored, since any cart response
            // ends that action.
            if (progressDialog2 != null) {

                progressDialog2.dismiss();
            }

            ( (AQuery) query.id(R.id.cart_view_summary_and_controls_place_order) ).tag(response);
            ( (AQuery) query.id(R.id.cart_view_footer_place_order_single_page) ).tag(response);

            ListView cartItemsView = (ListView) view.findViewById(R.id.cart_view_cart_items);
            Map<String, String> eventTracking = new ArrayMap<>();
            if (cartItemsJSONArray.length() > 0) {

                JSONArray product_Add_to_cart = new JSONArray();
                cartItemsView.setVisibility(View.VISIBLE);
                JSONObject[] cartItemsArray = new JSONObject[cartItemsJSONArray.length()];
                int counter = 0;

                for (int i = 0; i < cartItemsJSONArray.length(); i++) {

                    JSONObject cartItem = cartItemsJSONArray.getJSONObject(i);
                    cartItemsArray[i] = cartItem;

                    JSONObject product_Add_to_cart_Object = new JSONObject();
                    // optInt yields 0 for missing or non-numeric fields, so the analytics entry is
                    // still built.
                    product_Add_to_cart_Object.put("af_content_id", cartItem.optInt("product_id"));
                    product_Add_to_cart_Object.put("af_price", cartItem.optInt("price"));
                    product_Add_to_cart_Object.put("af_quantity", cartItem.optInt("quantity"));
                    product_Add_to_cart.put(product_Add_to_cart_Object);

                    permalinks += "_" + cartItem.getString("permalink");
                    priceSummary += "_" + MSDutils.getPrice(cartItem.getString("price"));

                    // Counts items not flagged sold_out "true"; with three items and one sold out
                    // the count is 2. This becomes inStockItemCount for the duplicate check.
                    if (!(cartItem.has("sold_out") && cartItem.getString("sold_out").equals("true"))) {
                        counter++;
                    }
                }

                eventTracking.put("no_of_item_in_cart", cartItemsJSONArray.length() + "");
                // A footer is inflated on every render but attached only when the list has none
                // yet, so repeated renders do not stack footers.
                LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.partial_cart_view_summary_and_controls_fg, null);
                if (cartItemsView.getFooterViewsCount() == 0) {
                    cartItemsView.addFooterView(footerView);
                }
                footerView.setVisibility(View.GONE);

                // The adapter receives this fragment along with the items.
                cartItemsView.setAdapter(new CartItemAdapter2(view.getContext(), R.layout.cart_item, cartItemsArray, this));
                footerView.setVisibility(View.VISIBLE);
                ( (AQuery) query.id(R.id.cart_header) ).visible();

                ( (AQuery) query.id(R.id.cart_view_enable_coupon_code) ).text(Html.fromHtml("<strong><u><font color='#059BCC'>Apply Coupon<font></u></strong>"));
                ( (AQuery) query.id(R.id.cart_view_enable_coupon_code) ).clicked(this);
                ( (AQuery) query.id(R.id.cart_view_delete_coupon_code) ).clicked(this);

                TypefaceHelper.getInstance().setTypeface(footerView, "mon-reg.otf");
                RelativeLayout cartMenuLayout = (RelativeLayout) view.findViewById(R.id.cart_header);
                TypefaceHelper.getInstance().setTypeface(cartMenuLayout, "mon-reg.otf");

                inStockItemCount = counter;
                grandTotal = response.optString("grand_total");
                String totalPriceTemp = response.optString("total");
                // Takes the second whitespace-separated token of "total" and drops commas; "Rs.
                // 1,299" splits into "Rs." and "1,299" and yields 1299. The string needs at least
                // two tokens and a whole number, otherwise an exception ends the render.
                int totalPrice = Integer.parseInt(totalPriceTemp.split("\\s++")[1].replaceAll(",", "").trim());
                ( (AQuery) query.id(R.id.cart_view_summary_total_value) ).text(totalPrice + "");

                JSONArray adjustments = response.getJSONArray("non_cod_adjustments");

                // Cleared first so re-rendering does not duplicate adjustment rows.
                ViewGroup layout = (ViewGroup) query.id(R.id.cart_view_adjustments).getView();
                layout.removeAllViews();

                // adjustmentsTotal is reset only here, so with an empty list it keeps whatever the
                // previous render left.
                if (adjustments.length() > 0) {
                    adjustmentsTotal = 0;
                    for (int i = 0; i < adjustments.length(); i++) {

                        JSONObject adjustment = adjustments.optJSONObject(i);
                        View adjustmentView = inflater.inflate(R.layout.partial_cart_view_adjustments_new, layout, false);
                        AQuery adjustmentQuery = new AQuery(adjustmentView);

                        ( (AQuery) adjustmentQuery.id(R.id.cart_view_adjustment_label) ).text(adjustment.getString("label"));
                        String value = adjustment.optString("value_amount");

                        // Negative amounts split into two totals by label. Labels holding the
                        // credit text go to selbedexCreditTotal, other negatives go to
                        // discountTotal, and positives count only in adjustmentsTotal. For example
                        // "-50" with a credit label adds 50 to selbedexCreditTotal and -50 to
                        // adjustmentsTotal. value_amount must parse as a whole number once
                        // trimmed.
                        if (Integer.parseInt(value.trim()) < 0 && adjustment.getString("label").contains("Selbedex Credit")) {
                            selbedexCreditTotal += ( (Integer.parseInt(value.trim())) * (-1) );
                        } else if (Integer.parseInt(value.trim()) < 0) {
                            discountTotal += ( (Integer.parseInt(value.trim())) * (-1) );
                        }
                        adjustmentsTotal += Integer.parseInt(value.trim());

                        ( (AQuery) adjustmentQuery.id(R.id.cart_view_adjustment_value) ).text(value);

                        TextView t1 = (TextView) adjustmentView.findViewById(R.id.cart_view_adjustment_value);

                        TextView t2 = (TextView) adjustmentView.findViewById(R.id.cart_view_adjustment_label);

                        TypefaceHelper.getInstance().setTypeface(t1, "mon-reg.otf");
                        TypefaceHelper.getInstance().setTypeface(t2, "mon-reg.otf");

                        layout.addView(adjustmentView);
                    }
                } else {

                    // With no adjustments one unfilled adjustment row is still added to the
                    // layout.
                    View adjustmentView = inflater.inflate(R.layout.partial_cart_view_adjustments_new, layout, false);
                    layout.addView(adjustmentView);
                }

                // COD adjustments are optional and are appended to the same layout and totals with
                // the same sign rules, but read with optString so a missing label gives "".
                JSONArray codAdjustments = response.optJSONArray("cod_adjustments");

                if (codAdjustments != null && codAdjustments.length() > 0) {
                    codAdjustmentsTotal = 0;
                    for (int i = 0; i < codAdjustments.length(); i++) {

                        JSONObject codAdjustment = codAdjustments.optJSONObject(i);
                        View adjustmentView = inflater.inflate(R.layout.partial_cart_view_adjustments_new, layout, false);
                        AQuery adjustmentQuery = new AQuery(adjustmentView);

                        ( (AQuery) adjustmentQuery.id(R.id.cart_view_adjustment_label) ).text(codAdjustment.optString("label"));
                        String value = codAdjustment.optString("value_amount");

                        if (Integer.parseInt(value.trim()) < 0 && ( codAdjustment.optString("label") ).contains("Selbedex Credit")) {
                            selbedexCreditTotal += ( (Integer.parseInt(value.trim())) * (-1) );
                        } else if (Integer.parseInt(value.trim()) < 0) {
                            discountTotal += ( (Integer.parseInt(value.trim())) * (-1) );
                        }
                        adjustmentsTotal += Integer.parseInt(value.trim());

                        ( (AQuery) adjustmentQuery.id(R.id.cart_view_adjustment_value) ).text(value);

                        TextView t1 = (TextView) adjustmentView.findViewById(R.id.cart_view_adjustment_value);
                        TextView t2 = (TextView) adjustmentView.findViewById(R.id.cart_view_adjustment_label);

                        TypefaceHelper.getInstance().setTypeface(t1, "mon-reg.otf");
                        TypefaceHelper.getInstance().setTypeface(t2, "mon-reg.otf");
                        layout.addView(adjustmentView);
                    }
                }

                // A missing grand_total_amount gives 0 here, which is then saved as order_amount.
                int cartTotal = response.optInt("grand_total_amount");

                ( (AQuery) query.id(R.id.cart_view_summary_cart_value_value) ).text("Rs. " + DisplayUtils.getFormattedCount(cartTotal));

                // The savings row shows when any partial sum is positive. Its amount adds only the
                // positive parts: totalSave 0, discount 100 and credit 50 print "Rs. 150";
                // discount 100 alone prints "Rs. 100".
                if (totalSave > 0 || totalSave + discountTotal > 0 || totalSave + discountTotal + selbedexCreditTotal > 0) {
                    ( (AQuery) query.id(R.id.cart_view_summary_save) ).visible();
                    if (discountTotal > 0 && selbedexCreditTotal > 0) {
                        ( (AQuery) query.id(R.id.cart_view_summary_save_value) ).text("Rs. " + DisplayUtils.getFormattedCount(totalSave + discountTotal + selbedexCreditTotal));
                    } else if (discountTotal > 0) {
                        ( (AQuery) query.id(R.id.cart_view_summary_save_value) ).text("Rs. " + DisplayUtils.getFormattedCount(totalSave + discountTotal));
                    } else if (selbedexCreditTotal > 0) {
                        ( (AQuery) query.id(R.id.cart_view_summary_save_value) ).text("Rs. " + DisplayUtils.getFormattedCount(totalSave + selbedexCreditTotal));
                    } else {
                        ((AQuery) query.id(R.id.cart_view_summary_save_value)).text("Rs. " + DisplayUtils.getFormattedCount(totalSave));
                    }
                } else
                    ( (AQuery) query.id(R.id.cart_view_summary_save) ).gone();

                // order_totalSave includes the discount but not the credit; with discount 100 and
                // credit 50 it stores 100.
                SharedPref.getInstance().setPref("order_totalSave", Integer.valueOf(totalSave + discountTotal));
                SharedPref.getInstance().setPref("order_amount", Integer.valueOf(cartTotal));

                ( (AQuery) query.id(R.id.cart_view_enable_coupon_code) ).visible();
                // coupon_result "error", in any case, shows the coupon_message as HTML and reopens
                // the coupon form so the user can retry.
                String message = response.optString("coupon_result");
                if (message != null && message.equalsIgnoreCase("error")) {
                    ((AQuery) query.id(R.id.cart_view_coupon_message).visible()).text(Html.fromHtml(response.optString("coupon_message")));
                    setCouponFormVisible(true);
                } else {
                    ( (AQuery) query.id(R.id.cart_view_coupon_message) ).gone();
                }
                // code_applied "true" swaps the apply link and form for the applied status and
                // reports the coupon message.
                String couponApplied = response.optString("code_applied");
                if (couponApplied != null && couponApplied.equalsIgnoreCase("true")) {
                    ((AQuery) query.id(R.id.cart_view_coupon_status)).visible();
                    ( (AQuery) query.id(R.id.cart_view_enable_coupon_code) ).gone();
                    ( (AQuery) query.id(R.id.cart_view_coupon_form) ).gone();

                    ArrayMap<String, String> eventTrackingCoupon = new ArrayMap<>();
                    eventTrackingCoupon.put("Coupon Apply Status", response.optString("coupon_message"));
                    CommonAnalyticsUtil.getInstance().trackEvent("Coupon Code Apply Button", eventTrackingCoupon);

                } else {
                    ( (AQuery) query.id(R.id.cart_view_coupon_status) ).gone();
                }

                renderCartOffer(query, response);

                // The order number saved here is what coupon, payment-method and remove-item URLs
                // use next.
                SharedPref.getInstance().setPref("order", response.optString("order_number"));

                if (response.has("ship_address")) {
                    JSONObject shipAddress = response.getJSONObject("ship_address");
                    SharedPref.getInstance().setPref("ship_address", shipAddress);
                }

                // Upsell renders only when the key is present and not empty.
                if (response.has("cart_page_upsell") && !StringUtils.isEmpty(response.optString("cart_page_upsell")))
                    renderUpsell(response);

                // The tutorial activity is started on each render while cart_tutorial_shown reads
                // false.
                if (!SharedPref.getInstance().getPrefBool("cart_tutorial_shown")) {
                    Intent tutorialIntent = new Intent(getActivity(), Tutorial.class);
                    tutorialIntent.putExtra("tutorial_name", "cart_tutorial_shown");
                    startActivity(tutorialIntent);


                }

                // The add-to-cart event with every item is sent on each non-empty render, not only
                // after an item is added.
                Map<String, Object> addToCartValues = new ArrayMap<>();
                addToCartValues.put("product", product_Add_to_cart);
                addToCartValues.put("af_currency", response.optString("total_currency"));
                AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "af_add_to_cart", addToCartValues);

            } else {
                
                ((AQuery) query.id(R.id.cart_header)).gone();

                ( (AQuery) query.id(R.id.cart_view_heading) ).text("CART");
                ( (AQuery) query.id(R.id.cart_view_empty_cart) ).visible();
                ( (AQuery) query.id(R.id.cart_view_empty_cart_continue) ).visible();
                ( (AQuery) query.id(R.id.cart_view_empty_cart_continue) ).enabled(true);
                ( (AQuery) query.id(R.id.cart_view_summary_and_controls) ).gone();
                ( (AQuery) query.id(R.id.cart_view_summary_and_controls_separator) ).gone();
                ( (AQuery) query.id(R.id.cart_view_total_and_place) ).gone();
                // Empty state: the summary and totals are hidden, and an adapter with no rows
                // replaces the old one so stale items disappear.
                Log.d("Robin","before second call");
                cartItemsView.setAdapter(new CartItemAdapter2(view.getContext(), R.layout.cart_item, new JSONObject[]{}, this));
                cartItemsView.setVisibility(View.INVISIBLE);
                Log.d("Robin","after second call");
                GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Empty Cart", null);
                
                eventTracking.put("cart_item", "no item in cart");
            }
            CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME, eventTracking);
            // The badge count uses all cart_items, including sold-out ones.
            if (cartItemsJSONArray != null) {
                ( (HomeActivity) getActivity() ).updateCartItemCountIndicator(cartItemsJSONArray.length());
            }

        } catch (JSONException e) {
            // Any JSONException leaves the screen partly updated; it is logged and sent as an
            // exception event.
            GoogleAPIUtil.getInstance().logCaughtException(e);
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Exception", e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Shows up to one tile per upsell result that has at least one size, using the first size's id
     * as the variant added on tap. The header toggles the list open and closed. cart_page_upsell
     * must be an object with a results array, otherwise JSONException ends rendering of the
     * upsell.
     */
    private void renderUpsell(final JSONObject response) {
        try {
            AQuery query = new AQuery(getView().findViewById(R.id.cart_upsell));
            final ViewGroup itemLayout = (ViewGroup) getView().findViewById(R.id.cart_upsell_items);
            JSONObject upsellJson = response.getJSONObject("cart_page_upsell");
            JSONArray upsellItems = upsellJson.getJSONArray("results");

            int size = upsellItems.length();
            if (size > 0) {
                query.visible();
                itemLayout.removeAllViews();
                ImageUtil.loadImage(query.id(R.id.cart_upsell_header_button), R.drawable.up_arrow_white);
                // The regular summary header is hidden while upsell products are shown.
                getView().findViewById(R.id.cart_view_summary_header).setVisibility(View.GONE);
                ( (AQuery) query.id(R.id.cart_upsell_header) ).text(upsellJson.optString("heading"));
                ( (AQuery) query.id(R.id.cart_upsell_header_container).visible() ).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Tag "1" means the upsell list is currently collapsed.
                        boolean open = !"1".equals(view.getTag().toString());
                        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell " + (open ? "Explanded" : "Collapsed"), "");
                        itemLayout.setVisibility(open ? View.VISIBLE : View.GONE);
                        // Visibility is set before the fade so a fade-in is seen, and again at the
                        // end so a fade-out finishes hidden.
                        itemLayout.animate().alpha(open ? 1 : 0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                itemLayout.setVisibility(open ? View.VISIBLE : View.GONE);
                            }
                        });
                        ImageUtil.loadImage(( (AQuery) query.id(R.id.cart_upsell_header_button) ), open ? R.drawable.up_arrow_white : R.drawable.down_arrow_white);
                        view.setTag(open ? "1" : "0");
                    }
                });
            }
            for (int i = 0; i < size; i++) {
                JSONObject item = upsellItems.getJSONObject(i);
                JSONArray sizes = item.optJSONArray("sizes");
                String productVariant = null;

                // An item with an empty sizes array gets no variant and is skipped below, so no
                // tile is added for it.
                if (sizes.length() > 0)
                    productVariant = sizes.getJSONObject(0).optString("id");

                if (productVariant != null) {
                    View newLayout = inflater.inflate(R.layout.partial_cart_view_upsell_item, itemLayout, false);
                    AQuery q = new AQuery(newLayout);
                    ( (AQuery) q.id(R.id.upsell_item_title) ).text(item.optString("title"));
                    ( (AQuery) q.id(R.id.upsell_item_price) ).text(item.optString("price"));

                    // The image URL is switched to its small rendition: "x-product.jpg" becomes
                    // "x-small.jpg".
                    ImageUtil.loadImage(q.id(R.id.upsell_item_image), item.optString("image").replace("-product.", "-small."));

                    ( (AQuery) q.id(R.id.upsell_item_checkbox) ).tag(productVariant);
                    ( (AQuery) q.id(R.id.upsell_item_checkbox) ).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell Item Added To Cart", view.getTag().toString());
                            // The checkbox's tag is the first size's id, which becomes the variant
                            // in the add_to_cart URL.
                            addItemToCart(view.getTag().toString());
                        }
                    });
                    ( (AQuery) q.id(R.id.upsell_item_image) ).tag(item.optString("slug"));
                    ( (AQuery) q.id(R.id.upsell_item_image) ).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell Item Click", view.getTag().toString());
                            ( (HomeActivity) getActivity() ).showProductDetailsPage(view.getTag().toString(), false);
                        }
                    });

                    // A positive discount shows the original price struck through; otherwise that
                    // field is hidden.
                    if (item.optInt("discount") > 0) {
                        ( (AQuery) q.id(R.id.upsell_item_original_price) ).text(item.optString("original_price"));
                        TextView tv = q.id(R.id.upsell_item_original_price).getTextView();
                        tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        ( (AQuery) q.id(R.id.upsell_item_original_price) ).gone();
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) newLayout.getLayoutParams();
                    // Each upsell tile takes one third of the window width.
                    params.width = DisplayUtils.windowWidth / 3;
                    newLayout.setLayoutParams(params);
                    itemLayout.addView(newLayout);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows cart_offer_message as HTML with tappable links, or hides the field when the message is
     * empty.
     */
    private void renderCartOffer(AQuery query, JSONObject response) {
        String cartOffer = response.optString("cart_offer_message");
        if (!StringUtils.isEmpty(cartOffer)) {
            ( (AQuery) query.id(R.id.cart_offer_message) ).visible();
            UrlUtil.setHtmlWithLinks(query.id(R.id.cart_offer_message).getTextView(), cartOffer, ( (HomeActivity) getActivity() ));
        } else {
            ( (AQuery) query.id(R.id.cart_offer_message) ).gone();
        }
    }


    /**
     * Checks whether the cart holds the same items as a previously completed order.
     */
    public boolean isDuplicateOrder() {

        // Cleared first so an old order number cannot appear in a new dialog.
        duplicateOrderNo = null;
        boolean duplicate = false;

        if (lastCompletedOrder != null && !(lastCompletedOrder.equals("{}")) && !(lastCompletedOrder.equals("null"))) {

            try {
                for (int i = 0; i < lastCompletedOrder.length(); i++) {

                    // A past order is a candidate only when its item_count equals
                    // inStockItemCount; item_count must parse as an integer.
                    int itemCount = Integer.parseInt(lastCompletedOrder.optJSONObject(i).getString("item_count"));
                    if (inStockItemCount == itemCount) {

                        JSONArray items = lastCompletedOrder.optJSONObject(i).optJSONArray("items");
                        duplicateOrderNo = lastCompletedOrder.optJSONObject(i).optString("number");
                        // The candidate matches when the JSON text of its items contains every
                        // cart item's variant; the first such order ends the search and its number
                        // stays in duplicateOrderNo. Any variant not found clears the number and
                        // moves on to the next order.
                        for (int j = 0; j < cartItems.length(); j++) {
                            String variant = cartItems.optJSONObject(j).optString("variant");
                            duplicate = true;
                            if (!( !(items instanceof JSONArray) ? items.toString() : JSONArrayInstrumentation.toString((JSONArray) items) ).contains(variant)) {
                                duplicateOrderNo = null;
                                duplicate = false;
                                break;
                            }
                        }
                    }
                    if (duplicate)
                        return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Set by renderData to the number of items not marked sold out.
     */
    private int inStockItemCount = 0;

    /**
     * Validates the typed pincode before fetching: blank input and any length other than six after
     * trimming each show a toast and send a tracking event. "56001" is rejected; a six-digit value
     * hides the keyboard, shows a progress dialog and starts the fetch.
     */
    public void cartViewCheckDeliveryStatus(View view) {

        if (getView() == null) return;
        AQuery query = new AQuery(getView());
        String pincode = query.id(R.id.cart_view_pincode).getText().toString();
        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Clicked", pincode);
        if (  pincode == null || pincode.trim().length() == 0  ) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter pincode.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Empty Pincode", pincode);
        } else if (pincode != null && pincode.trim().length() != 6) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter valid pincode.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Invalid Pincode", pincode);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(query.id(R.id.cart_view_pincode).getView().getWindowToken(), 0);

            progressDialog2 = ProgressDialog.show(getActivity(), "", "Fetching delivery information", true, true);
            fetchDeliveryForPincode(pincode);
            HashMap<String,String> eventsTracking = new HashMap<>();
            eventsTracking.put("Pincode",pincode);
            CommonAnalyticsUtil.getInstance().trackEvent("Cart Page Pincode Check Button",eventsTracking);
        }

    }


    private void fetchDeliveryForPincode(String code) {

        String cartFetchUrl = "shopping_cart.json?zip=" + code;
        // Stays true until a cart response or an error arrives, and place-order refuses to go on
        // while it is set. onSucess and onError clear it.
        isCheckingDelivery = true;
        HttpClientHelper.getInstance().request(0, cartFetchUrl, null, null, responseCallback);
        // Saved after the request is queued, so every later URL carries this pincode.
        SharedPref.getInstance().setPref("pincode", code);
    }

    /**
     * Adds the given variant to the cart with the saved pincode as zip, and re-renders from the
     * response.
     */
    private void addItemToCart(String code) {
        Object orderNumber = SharedPref.getInstance().getPrefString("order");
        Object inPincode = SharedPref.getInstance().getPrefString("pincode");
        String url = "shopping_cart/" + code + "/add_to_cart.json";
        url = url + "?zip=" + inPincode;
        progressDialog2 = ProgressDialog.show(getActivity(), "", "Adding item to cart", true, true);
        HttpClientHelper.getInstance().request(0, url, null, null, responseCallback);
    }

    /**
     * Blank codes show a toast. Otherwise the code is applied to the order saved by the last
     * render, with the pincode when one is saved, and the reply re-renders the cart. The code goes
     * into the URL as typed, without encoding.
     */
    public void cartViewApplyCoupon(View view) {

        AQuery query = new AQuery(getView());
        String couponCode = query.id(R.id.cart_view_coupon_code).getText().toString();
        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Apply Coupon Clicked", couponCode);
        if (couponCode == null || couponCode.trim().length() == 0) {

            Toast.makeText(getActivity().getApplicationContext(), "Please enter coupon code.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Empty Couopn", couponCode);

        } else {

            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(query.id(R.id.cart_view_coupon_code).getView().getWindowToken(), 0);

            progressDialog2 = ProgressDialog.show(getActivity(), "", "Applying Coupon", true, true);
            String applyCouponUrl = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/apply_coupon_code.json?coupon_code=" + couponCode;
            Object pin = SharedPref.getInstance().getPrefString("pincode");
            if (pin != null)
                applyCouponUrl += "&zip=" + pin;

            Properties p = new Properties();
            p.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, applyCouponUrl, p, null, responseCallback);
        }
    }

    /**
     * Credit is applied by amount through postRequest; the URL has no order number, only the
     * amount and the pincode when saved.
     */
    public void cartViewApplyVcash(View view) {

        AQuery query = new AQuery(getView());
        String vcashAmount = query.id(R.id.cart_view_vcash_input).getText().toString();
        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Apply Vcash Clicked", vcashAmount);
        if (vcashAmount == null || vcashAmount.trim().length() == 0) {

            Toast.makeText(getActivity().getApplicationContext(), "Please enter the amount.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Empty Vcash", vcashAmount);

        } else {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(query.id(R.id.cart_view_vcash_input).getView().getWindowToken(), 0);

            progressDialog2 = ProgressDialog.show(getActivity(), "", "Applying Examplemart Credits", true, true);
            String applyVcashUrl = "shopping_cart/pay_from_vcash.json?vcash_amount=" + vcashAmount;
            Object pin = SharedPref.getInstance().getPrefString("pincode");
            if (pin != null)
                applyVcashUrl += "&zip=" + pin;

            HttpClientHelper.getInstance().postRequest(applyVcashUrl, null, responseCallback);

        }
    }

    @Override
    public void onDetach() {
        Log.d("TAG", "CartView - Detach called");
        ( (HomeActivity) getActivity() ).setCartOpen(false);
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideSnackBar();
        }

       // The activity is told the cart is closed and any snackbar is hidden before the fragment
       // detaches.
       super.onDetach();
    }


    @Override
    public void onClick(View view) {
        Map<String, String> eventTracking = new ArrayMap<String, String>();
        switch (view.getId()) {
            case R.id.cart_view_enable_coupon_code:

                ((HomeActivity) getActivity()).showClickIndication(view);

                // Opens the coupon form when it is hidden and hides it when it is shown.
                setCouponFormVisible(( getView().findViewById(R.id.cart_view_coupon_form).getVisibility() == View.GONE ));
                break;

            case R.id.cart_view_pincode_submit:
                cartViewCheckDeliveryStatus(view);
                break;

            case R.id.cart_item_image:
            case R.id.cart_item_product_title:

                ((HomeActivity) getActivity()).showClickIndication(view);
                ( (HomeActivity) getActivity() ).showProductDetailsPage(view.getTag().toString(), false, true);
                eventTracking.put("Source", "Cart Item Click");
                CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", eventTracking);
                eventTracking.clear();
                break;

            case R.id.cart_item_size_control:

                Log.d("Sam", "cart_item_size_control-clicked");
                openSizeQuantityEditor(view, false);
                break;

            // The tag holds the item's JSON as text. A size selection dialog is opened as a child
            // fragment with this fragment as its listener; any failure is printed and nothing
            // opens.
            case R.id.edit_size_quantity:

                if (view.getTag() != null) {
                    try {
                        JSONObject tag = JSONObjectInstrumentation.init(view.getTag().toString());
                        SizeSelectionFragmentNew sizeSelectionFragment = new SizeSelectionFragmentNew(true, tag, this);
                        sizeSelectionFragment.setFullWidth(true);

                        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        ft.addToBackStack(null);

                        sizeSelectionFragment.show(ft, "product_info_dialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.cart_item_quantity_control:
                Log.d("Sam", "cart_item_quantity_control-clicked");
                openSizeQuantityEditor(view, true);
                break;

            case R.id.cart_view_coupon_submit:
                cartViewApplyCoupon(view);
                break;

            case R.id.cart_view_vcash_submit:
                cartViewApplyVcash(view);
                break;

            // Both place-order buttons run the same checks in order: a payment radio must be
            // chosen, the config-gated error counts, an empty cart, a pending delivery check and a
            // possible duplicate order, before moving on to review or address entry.
            case R.id.cart_view_summary_and_controls_place_order:

            case R.id.cart_view_footer_place_order_single_page:

                RadioGroup rg = (RadioGroup) getView().findViewById(R.id.radio_group);

                if (rg.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity(), "Please choose one option", Toast.LENGTH_SHORT).show();
                    break;
                } else {

                    eventTracking.put("Revenue", SharedPref.getInstance().getPrefString("order_amount"));
                    eventTracking.put("Payment Mode", SharedPref.getInstance().getPref("payment") + "");
                    CommonAnalyticsUtil.getInstance().trackEvent("CART_FIRSTPAGE", eventTracking);
                    CommonAnalyticsUtil.getInstance().trackEvent("Place my Order", eventTracking);
                    eventTracking.clear();

                    // These minimum-value and payment-mode checks run only when cartview_uglyfix3
                    // is "true"; the default "false" skips them.
                    if (AppConfig.getInstance().get("cartview_uglyfix3", "false").equals("true")) {
                        if (errorCount > 0) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setMessage("Sorry,minimum cart value has not been reached for this order. Please add more items to your cart to proceed.");
                            alert.setPositiveButton("Ok",null).show();

                            break;
                        } else if (payErrorCount > 0) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            // With no pincode saved, the payment error is shown as a request to
                            // check delivery first.
                            if (SharedPref.getInstance().getPref("pincode") == null)
                                alert.setMessage("Please enter pincode to check delivery time before proceeding.");
                            else
                                alert.setMessage("Sorry, COD/other modes of payment are not available for this order. Please remove some cart items to proceed.");
                            alert.setPositiveButton("Ok",null).show();
                            break;
                        }
                    }
                    if (cartItemCount == 0) {

                        Toast.makeText(getActivity().getApplicationContext(), "Cart is empty.", Toast.LENGTH_LONG).show();
                        break;
                    } else if (isCheckingDelivery) {
                        Toast.makeText(getActivity().getApplicationContext(), "Fetching delivery availability. Please wait.", Toast.LENGTH_LONG).show();
                        break;
                    } else if (isDuplicateOrder()) {

                        final Context context = view.getContext();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        LayoutInflater orderCancelInflater = inflater;
                        View cancelConditionLayout = orderCancelInflater.inflate(R.layout.cancel_condition, null);

                        AQuery cancelConditionQuery = new AQuery(cancelConditionLayout);
                        ( (AQuery) cancelConditionQuery.id(R.id.cancel_condition_text_view) ).text("You have previously placed a similar order with order no. " + duplicateOrderNo + ". Would you still like to continue placing this order?");
                        builder.setView(cancelConditionLayout);
                        builder.setTitle("Alert");
                        final HashMap<String, String> orderDetails = new HashMap<>();
                        orderDetails.put("order_no", duplicateOrderNo);
                        // The tag was set to the last cart response by renderData and is forwarded
                        // as the order data.
                        final JSONObject orderTag = (JSONObject) view.getTag();

                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                orderDetails.put("clicked", "yes");

                                // Yes continues the same way as a normal order: saved addresses
                                // lead to review, none to the address form.
                                if (savedAddresses != null && savedAddresses.length() > 0) {
                                    ReviewOrderFragment orderReviewFragment = new ReviewOrderFragment(CartViewFg.this, orderTag, savedAddresses, codAvailability, prepaidAvailability, grandTotal, selbedexCreditTotal);
                                    DisplayUtils.showFragment(getActivity(), orderReviewFragment, "review order");
                                } else {
                                    AddressFormFragment addressForm = new AddressFormFragment((boolean) true, codAvailability, prepaidAvailability);
                                    DisplayUtils.showFragment(getActivity(), addressForm, "first address entry");
                                }
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                orderDetails.put("clicked", "no");
                            }
                        });
                        builder.create();
                        builder.show();
                        break;
                    }
                    // Any exception here is caught with no message, leaving the user on the cart.
                    try {

                        JSONObject tagShipped = (JSONObject) view.getTag();
                        tagShippedAddresses = tagShipped.optJSONArray("shipped_addresses");
                        if (savedAddresses != null && savedAddresses.length() > 0) {
                            ReviewOrderFragment orderReviewFragment = new ReviewOrderFragment(CartViewFg.this, tagShipped, savedAddresses, codAvailability, prepaidAvailability, grandTotal, selbedexCreditTotal);
                            DisplayUtils.showFragment(getActivity(), orderReviewFragment, "review order");
                        } else {

                            AddressFormFragment addressForm = new AddressFormFragment((boolean) true, codAvailability, prepaidAvailability);
                            DisplayUtils.showFragment(getActivity(), addressForm, "first address entry");
                        }

                    } catch (Exception e) {
                    }
                }

                break;

            // Editing and first entry of the pincode both open the same pincode dialog.
            case R.id.edit_pincode:
                stopAppIndexing();
                break;

            case R.id.enter_pincode:
                stopAppIndexing();
                break;

            case R.id.cart_view_vcash_text:
                ((HomeActivity) getActivity()).showClickIndication(view);
                setVcashFormVisible(( getView().findViewById(R.id.cart_view_vcash_form).getVisibility() == View.GONE ));
                break;

            case R.id.cart_view_delete_coupon_code:
                deleteCoupon();
                break;

            // The tag starts as the item JSON. It is replaced by the line item id text because
            // removeCartItem reads the id from the tag, while product_id and category are still
            // read from the saved JSON for tracking.
            case R.id.cart_item_remove_layout:

                if (view.getTag() != null) {

                    try {
                        JSONObject removeCartItem = (JSONObject) view.getTag();
                        view.setTag(removeCartItem.optString("line_item_id"));
                        Log.d("CODPAY", "cart_item_remove_layout_clicked");
                        removeCartItem(view);
                        eventTracking.put("Product ID", removeCartItem.optString("product_id"));
                        eventTracking.put("Product Category", removeCartItem.optString("category"));
                        CommonAnalyticsUtil.getInstance().trackEvent("Cart Page Remove Item", eventTracking);
                        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Remove Cart Item", view.getTag().toString());

                    } catch (Exception e) {
                    }
                }
                break;

            // Each of these buttons carries its method name as its tag; the group is checked by id
            // and the method change is sent to the server.
            case R.id.payment_method1:
            case R.id.payment_method2:
            case R.id.payment_method3:
                try {
                    RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.payment_methods);
                    radioGroup.check(view.getId());
                    changePaymentMethod(view.getTag().toString());
                    GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Change Payment Method", view.getTag().toString());
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the size and quantity editor with the item JSON, which field to open on, and the
     * current pincode, payment method and order number. The pincode is added only when one is
     * saved.
     */
    private void openSizeQuantityEditor(View view, boolean opensOnQuantity) {


        JSONObject sizeQuantityJSONObject = (JSONObject) view.getTag();
        Object pin = SharedPref.getInstance().getPref("pincode");
        Object payment = SharedPref.getInstance().getPrefString("payment");
        Object currentOrder = SharedPref.getInstance().getPrefString("order");

        Intent sizeQuantityIntent = new Intent(getActivity(),SizeQuantityEditActivity.class);

        Bundle sizeQuantityBundle = new Bundle();
        sizeQuantityBundle.putString("sizeQuantityJson", !(sizeQuantityJSONObject instanceof JSONObject) ? sizeQuantityJSONObject.toString() : JSONObjectInstrumentation.toString((JSONObject) sizeQuantityJSONObject));
        sizeQuantityBundle.putBoolean("quantityOpened",opensOnQuantity);
        if (pin != null)
            Log.d("PinCode","CartView -openSizeQuantityFragment: "+pin.toString());

        if(pin!=null)
        sizeQuantityBundle.putString("currentPinCode",pin.toString());
        sizeQuantityBundle.putString("payment_method",(String)payment);
        sizeQuantityBundle.putString("current_order",(String)currentOrder);
        sizeQuantityIntent.putExtras(sizeQuantityBundle);
        
        
        startActivity(sizeQuantityIntent);
        
    }

    /**
     * Showing the form registers the submit click handler again.
     */
    private void setCouponFormVisible(boolean flag) {

        AQuery query = new AQuery(getView());
        if (flag) {
            ( (AQuery) query.id(R.id.cart_view_coupon_form) ).visible();
            ( (AQuery) query.id(R.id.cart_view_coupon_submit) ).clicked(this);
        } else {
            ( (AQuery) query.id(R.id.cart_view_coupon_form) ).gone();

        }
    }

    private void setVcashFormVisible(boolean flag) {

        AQuery query = new AQuery(getView());
        if (flag) {
            ( (AQuery) query.id(R.id.cart_view_vcash_form) ).visible();
        } else {
            ( (AQuery) query.id(R.id.cart_view_vcash_form) ).gone();

        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Runs only when cart_form_pincode loses focus, and fetches only for a non-blank value
     * different from the last one sent; no length check is made here.
     */
    @Override
    public void onFocusChange(View view, boolean isFocused) {

        if (view.getId() == R.id.cart_form_pincode && isFocused == false) {

            String pincode = ( (EditText) view ).getText().toString();
            if (( !pincode.equals(lastPincode) ) && ( pincode != null && pincode.trim().length() > 0 )) {

                Log.d("New pincode", pincode);
                fetchDeliveryForPincode(pincode);
                lastPincode = pincode;
                showLoadingIndicator();
            }
        }

    }

    /**
     * While the indicator shows, the footer grand total is hidden; hideLoadingIndicator reverses
     * both.
     */
    private void showLoadingIndicator() {
        AQuery query = new AQuery(getView());
        ( (AQuery) query.id(R.id.loading_indicator) ).visible();
        ( (AQuery) query.id(R.id.cart_view_footer_grand_total_value) ).gone();
    }

    private void hideLoadingIndicator() {
        AQuery query = new AQuery(getView());
        ( (AQuery) query.id(R.id.loading_indicator) ).gone();
        ( (AQuery) query.id(R.id.cart_view_footer_grand_total_value) ).visible();
    }

    /**
     * The switch's tag carries the item JSON with line_item_id. Checking it adds tailoring and
     * unchecking removes it; a missing tag or id leaves lineItemId null in the URL.
     */
    @Override
    public void onCheckedChanged(CompoundButton weamPreferenceDetailsSwitchGroup, boolean isChecked) {
        JSONObject jsonObject = (JSONObject) weamPreferenceDetailsSwitchGroup.getTag();
        Log.d("Dana", "onCheckedChanged" + jsonObject);
        String lineItemId = null;
        if (jsonObject != null) {
            try {
                lineItemId = jsonObject.getString("line_item_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (isChecked) {
            addTailoringServices(lineItemId, jsonObject);

        } else {
            removeTailoringServices(lineItemId, jsonObject);
        }
    }

    public void addTailoringServices(String lineItemId, JSONObject jsonaddTailoringServices) {
        progressDialog2 = ProgressDialog.show(getActivity(), "", "Adding Tailoring Services", true, true);
        Properties applyCouponProperties = new Properties();
        applyCouponProperties.setProperty("Content-Type", "application/json");
        String applyCouponUrl = "shopping_cart/" + lineItemId + "/push_to_stitching.json";
        // The dialog is closed right after the request is queued, not when it completes. With a
        // null callback the cart is not re-rendered from this response.
        HttpClientHelper.getInstance().request(1, applyCouponUrl, applyCouponProperties, !(jsonaddTailoringServices instanceof JSONObject) ? jsonaddTailoringServices.toString() : JSONObjectInstrumentation.toString((JSONObject) jsonaddTailoringServices), null);
        progressDialog2.dismiss();
    }

    /**
     * Like the add call, the dialog closes as soon as the request is queued, and the null callback
     * means no re-render follows.
     */
    public void removeTailoringServices(String lineItemId, JSONObject jsonaRemoveTailoringServices) {
        ProgressDialog removingDialog = ProgressDialog.show(getActivity(), "", "Removing Tailoring Services", true, true);
        Log.d("Dana", "lineItemId" + lineItemId);
        Properties applyCouponProperties = new Properties();
        applyCouponProperties.setProperty("Content-Type", "application/json");
        String applyCouponUrl = "shopping_cart/" + lineItemId + "/remove_from_stitching.json";
        Log.d("Dana", "applyCouponUrl" + applyCouponUrl);
        HttpClientHelper.getInstance().request(1, applyCouponUrl, applyCouponProperties, null, null);
        removingDialog.dismiss();
    }


    /**
     * Shared handler for cart requests: success parses and re-renders, error shows a snackbar with
     * a retry, and both clear isCheckingDelivery.
     */
    @EvdezoInclude
    class CartRequestCallback implements CallbackWrapperStack.CallbackWrapper {

        @Override
        public void onSucess(Request request, String response, int statusCode, Properties p) {
            View view = getView();

            if (view == null || getActivity() == null || getActivity().isFinishing())
                return;

            ((HomeActivity) getActivity()).hideSnackBar();
            try {

                // With a null body the previous cartJson is rendered again.
                if (response != null)
                    cartJson = JSONObjectInstrumentation.init(response);

                renderData(cartJson, view);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared after rendering, so place-order stays blocked until the new data is on
            // screen.
            CartViewFg.this.isCheckingDelivery = false;
            hideLoadingIndicator();
        }

        @Override
        public void onError(Request request, String body, String message, int statusCode) {
            View view = getView();
            CartViewFg.this.isCheckingDelivery = false;

            if (view == null || getActivity() == null || getActivity().isFinishing())
                return;

            hideLoadingIndicator();

            Log.wtf("CartViewNewFragment", "Url" + request.url() + ", Message :" + message + "Ajax status" + statusCode);
            // The loading panel and the stored progress dialog are both closed, so no spinner
            // stays on screen after a failure.
            if (view != null)
                ( (LinearLayout) view.findViewById(R.id.cart_view_loading) ).setVisibility(View.GONE);

            if (progressDialog2 != null)
                progressDialog2.dismiss();

            String snackText, actionText;
            // Negative codes get the connection message with "Retry"; 503 gets a message with no
            // action; 553 offers "Retry now"; all others get a general message with "Retry".
            if (statusCode < 0) {
                snackText = "Check your internet connection ";
                actionText = "Retry";
            } else {
                switch (statusCode) {
                    case 503:
                        snackText = "Something went wrong.We are working on it";
                        actionText = null;
                        break;
                    case 553:
                        snackText = "Heavy traffic! we'll clear the queue for you";
                        actionText = "Retry now";
                        break;
                    default:
                        snackText = "Looks like something went wrong";
                        actionText = "Retry";
                        break;
                }
            }
            ((HomeActivity) getActivity()).showSnackBar(snackText,
                    actionText, new SnackBarButtonListener() {
                        @Override
                        public void onActionButtonClick() {
                            // The retry re-sends the failed URL with request kind 0, no headers
                            // and no body, whatever the original call used, and reuses this
                            // callback.
                            HttpClientHelper.getInstance().request(0, request.url().toString(), null, null, CartRequestCallback.this);

                        }
                    });
        }


        @Override
        public void onFailed(Request request, int pos) {

        }
    }

    /**
     * Shows the COD message and then raises the counter that onViewCreated compares with
     * alert_cod_count, so each call counts as one showing.
     */
    public void showSimpleDialog(View view, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("OK!!!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(true);
            }
        });

        builder.create().show();

        int freq = SharedPref.getInstance().getPrefInt("mon-reg-asasabold.otfasnaana");
        SharedPref.getInstance().setPrefInt("mon-reg-asasabold.otfasnaana", ( freq + 1 ));
    }


    /**
     * Hides the COD radio and places the snackbar's view inside the placeholder frame instead of
     * showing it normally. After 10000 ms, which is 10 seconds, the radio returns and the frame
     * hides.
     */
    void showCodSnackBar(View view, String message) {
        final RadioButton rb = (RadioButton) view.findViewById(R.id.cod_radio);
        rb.setVisibility(View.GONE);
        final Snackbar snackbar = Snackbar.make(view.findViewById(R.id.prepaid_radio), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.snack_bar_background));
        SnackBar.setMessageTextSize(snackbar, getActivity(), 10);
        sbView.setPadding(20, 0, 0, 0);

        final FrameLayout frame_layout = (FrameLayout) view.findViewById(R.id.place_holder_snaackbar);
        frame_layout.addView(sbView);
        frame_layout.setVisibility(View.VISIBLE);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rb != null && view != null)
                    rb.setVisibility(View.VISIBLE);
                if (frame_layout != null) frame_layout.setVisibility(View.GONE);
            }
        }, 10000);

    }


}
