/*
 * Shows the cart screen and sends every cart change to the server, then redraws from each reply.
 * onStart loads the cart or adds products to it. The button, radio and focus handlers build cart
 * URLs that carry the stored pincode as zip, and they send them through HttpClientHelper with one
 * shared CartRequestCallback. That callback's success path parses the reply and calls renderCart.
 * renderCart fills the summary, payment choices, coupon, credits, offer and upsell sections and
 * the CartItemAdapter rows, and it stores the order number, grand total and shipping address in
 * SharedPref, where the later requests and checkout read them. Placing an order first runs
 * availability, quantity, pincode and duplicate-order checks, then hands off to HomeActivity.
 */
package com.selbedex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.madstreetden.controllers.MSDevents;
import com.madstreetden.controllers.MSDtrackUtils;
import com.madstreetden.controllers.MSDutils;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.listener.SnackBarButtonListener;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.Constants;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.MSDEventUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.ThrottlingUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the click and focus listener for its own buttons, the payment radio buttons
 * and the views inside each cart row. onClick and onFocusChange dispatch on the view id.
 */
@EvdezoInclude
public class CartViewFragment extends SelbedexFragment implements View.OnClickListener, View.OnFocusChangeListener {


    /**
     * Used for screen tracking in onResume, as the event category for the empty-cart event, and as
     * the value returned by getScreenName.
     */
    public static final String SCREEN_NAME = "Cart Page";
    private ArrayList<JSONObject> pendingItems = new ArrayList<JSONObject>();
    /**
     * Holds the pincode the address form showed when last checked. onFocusChange compares against
     * it, so the pincode is re-checked only when its text has changed.
     */
    private String lastPincode = "";
    private LayoutInflater layoutInflater;
    /**
     * Holds the count of cart rows not marked sold_out, taken from the latest renderCart.
     * isDuplicateOrder compares it to each past order's item_count.
     */
    private int totalItemCount = 0;
    /**
     * Comes from the "last_completed_order" key of the latest cart reply, and may be null when the
     * reply lacks it. Only isDuplicateOrder reads it.
     */
    private JSONArray lastCompletedOrders;
    private JSONArray cartItems;
    /**
     * Set by isDuplicateOrder to the number of the matching past order, which the duplicate-order
     * dialog then shows.
     */
    private String duplicateOrderNumber;
    /**
     * True from the moment a pincode check request is sent until the callback's onSucess or
     * onFailed resets it. While it is true, place order shows a wait toast instead of proceeding.
     */
    private boolean pincodeChecking;
    /**
     * Slug of one product to add on the first onStart, coming from the single-slug constructor.
     */
    private String productSlug;
    private JSONArray productsList;
    /**
     * Guards the one-time add. Once set, later onStart calls only load the cart and never add the
     * product again.
     */
    private boolean addedFromLink;
    /**
     * Chooses the onStart branch: false loads the cart or adds one slug, true adds each slug in
     * productsList.
     */
    private boolean multipleProducts;
    /**
     * Counts rows whose delivery message type is 0. renderCart resets it, and
     * CartItemAdapter.getView raises it as rows are built. Any value above zero blocks place
     * order.
     */
    int unavailableItemCount;
    /**
     * Counts rows whose delivery message has a type other than 0. It is reset and filled like
     * unavailableItemCount, shown on the cart badge, and zero blocks place order.
     */
    int availableItemCount;
    /**
     * Holds the line item the remove dialog is acting on. removeCartItem sets it before the dialog
     * opens, and the dialog's Yes button reads it.
     */
    String lineItemId;

    /**
     * Without a slug or product list, onStart only loads the current cart.
     */
    public CartViewFragment() {
        multipleProducts = false;
    }

    /**
     * The slug is added to the cart on the first onStart through the add_to_cart URL.
     */
    public CartViewFragment(String productSlug) {
        this.productSlug = productSlug;
        multipleProducts = false;
    }

    /**
     * Adds each product slug in the array on the first onStart; later starts reload the cart.
     */
    public CartViewFragment(JSONArray products) {
        productsList = products;
        multipleProducts = true;
    }


    /**
     * Chooses the single-page layout. It also decides whether the address form, state dropdown,
     * pincode focus listener and payment heading are used, and which checkout path
     * proceedToCheckout takes.
     */
    private boolean singlePageMode = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("TAG", "onCreateView called :" + singlePageMode);
        // Kept so renderCart, renderUpsell and the dialogs can inflate partial layouts after
        // onCreateView returns.
        layoutInflater = inflater;
        final View view = inflater.inflate(singlePageMode ? R.layout.cart_view_single_page : R.layout.cart_view_plain, container, false);
        // Turns the quantity hint back on each time the view is created. The first cart row shows
        // the hint until updateItemQuantity sets the flag to "false".
        SharedPref.getInstance().setPref("show_cart_item_quantity_guide", "true");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AQuery aq = new AQuery(getView());

        // The coupon entry link shows HTML text. Clicking it toggles the coupon form through
        // onClick.
        aq.id(R.id.cart_view_enable_coupon_code).text(Html.fromHtml("Have a Coupon? &nbsp;<strong><u><font color='#059BCC'>Apply Now<font></u></strong>"));
        aq.id(R.id.cart_view_enable_coupon_code).clicked(this);
        aq.id(R.id.cart_view_vcash_text).clicked(this);
        aq.id(R.id.cart_view_pincode_submit).clicked(this);
        aq.id(R.id.cart_view_coupon_submit).clicked(this);
        aq.id(R.id.cart_view_vcash_submit).clicked(this);
        aq.id(R.id.cart_view_delete_coupon_code).clicked(this);

        aq.id(R.id.cart_view_summary_and_controls_place_order).clicked(this);
        aq.id(R.id.cart_view_footer_place_order_single_page).clicked(this);

        // In single-page mode the address form is prefilled. Its pincode field gets a focus
        // listener so that leaving the field re-checks delivery.
        if (singlePageMode) {
            startAppIndexing();

            getView().findViewById(R.id.cart_form_pincode).setOnFocusChangeListener(this);
        }
    }

    /**
     * Fills the single-page address form. It loads the state dropdown from app config, copies
     * fields from the stored ship_address JSON, then applies the stored email and pincode.
     */
    private void startAppIndexing() {
        AQuery aq = new AQuery(getView());

        // Dropdown for state
        String[] stateNames = AppConfig.getInstance().get("state_names").split("##");
        Log.d("null", "stateNames: " + AppConfig.getInstance().get("state_names"));
        // state_names and state_ids are parallel "##"-separated lists, so the dropdown position of
        // a name is also the index of its id.
        final String[] stateIds = AppConfig.getInstance().get("state_ids").split("##");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, stateNames);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_layout);

        aq.id(R.id.cart_form_state).adapter(adapter);

        // shipping address
        if (SharedPref.getInstance().getPref("ship_address") != null) {
            try {
                JSONObject shipAddress = null;
                // The stored ship_address is the JSON object that renderCart saved from an earlier
                // cart reply, read back through its text.
                shipAddress = new JSONObject(SharedPref.getInstance().getPref("ship_address").toString());

                if (shipAddress.has("address")) {
                    JSONObject address = shipAddress.getJSONObject("address");
                    String userFirstName = address.optString("firstname");
                    String userLastName = address.getString("lastname");
                    // optString returns the text "null" for a JSON null, so both that text and
                    // null are skipped to keep the word out of the form.
                    if (userFirstName != null && (!userFirstName.equals("null"))) {
                        aq.id(R.id.cart_form_name).text(userFirstName + " " + userLastName);
                    }
                    String phone = address.optString("phone");
                    if (phone != null && (!phone.equals("null"))) {
                        aq.id(R.id.cart_form_phone).text(phone);
                    }
                    String addr1 = address.optString("address1");
                    if (addr1 != null && (!addr1.equals("null"))) {
                        aq.id(R.id.cart_form_address).text(addr1);
                    }

                    String zipcode = address.optString("zipcode");
                    if (zipcode != null && (!zipcode.equals("null"))) {
                        aq.id(R.id.cart_form_pincode).text(zipcode);
                    }
                    String city = address.optString("city");
                    if (city != null && (!city.equals("null"))) {
                        aq.id(R.id.cart_form_city).text(city);
                    }
                    String state_id = address.optString("state_id");
                    if (state_id != null && (!state_id.equals("null"))) {

                        Log.d("null", "Index: " + Arrays.asList(stateIds).indexOf(state_id));
                        // Selects the dropdown row whose index in stateIds matches the address's
                        // state_id. An id not in the list gives index -1.
                        aq.id(R.id.cart_form_state).setSelection(Arrays.asList(stateIds).indexOf(state_id));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (SharedPref.getInstance().getPref("email") != null) {
            aq.id(R.id.cart_form_email).text(SharedPref.getInstance().getPref("email").toString());
        }

        // A stored pincode is applied after the address zipcode, so it wins when both exist.
        if (SharedPref.getInstance().getPref("pincode") != null) {
            aq.id(R.id.cart_form_pincode).text(SharedPref.getInstance().getPref("pincode").toString());
        }
        // Records the prefilled pincode, so losing focus without editing it does not start a new
        // delivery check.
        lastPincode = aq.id(R.id.cart_form_pincode).getText().toString();

    }


    @Override
    public void onStart() {
        super.onStart();

        ((HomeActivity) getActivity()).setCartOpen(true);

        stopAppIndexing();

        // There are three paths. A single slug or the plain cart uses one request built here. For
        // a product list, the first start adds each slug and later starts reload the cart through
        // addLineItemToCart(null).
        if (!multipleProducts) {
            String url = "shopping_cart.json";
            // The add URL is used only on the first start with a non-empty slug. addedFromLink
            // then switches later starts to the plain cart URL.
            if (productSlug != null && productSlug.length() > 0 & !addedFromLink & !multipleProducts) {
                url = "shopping_cart/" + productSlug + "/add_to_cart.json";
                addedFromLink = true;
            }

            // The stored pincode goes to the server as zip, and it is copied into the pincode
            // field so the delivery check shows it.
            Object pincode = SharedPref.getInstance().getPref("pincode");
            if (pincode != null) {
                url = url + "?zip=" + pincode.toString();
                ((EditText) getView().findViewById(R.id.cart_view_pincode)).setText(SharedPref.getInstance().getPref("pincode").toString());

            }
            // The stored payment method is read before the block below may overwrite it. The
            // existing comment further down relies on that order.
            String paymentMethod = SharedPref.getInstance().getPrefString("payment");
            // With payment_persistant at its default "true", the stored payment is reset on every
            // start. prepaid_as_default picks payu_redirect over cod.
            if (AppConfig.getInstance().get("payment_persistant", "true").equals("true") || paymentMethod == null) {
                if (AppConfig.getInstance().get("prepaid_as_default", "true").equals("true")) {
                    SharedPref.getInstance().setPref("payment", "payu_redirect");
                } else {
                    SharedPref.getInstance().setPref("payment", "cod");
                }
            }

            // payment_method is joined with "&" when zip has already opened the query string, and
            // with "?" otherwise. For example "shopping_cart.json?zip=560001&payment_method=cod".
            String paymentMethodKey = "?";
            if (url.contains("?")) {
                paymentMethodKey = "&";
            }
            // The payment method read before the reset, or the stored default when none was read,
            // is sent only when disable_url_hotfix is "false". Otherwise payu_redirect is sent.
            if (AppConfig.getInstance().get("disable_url_hotfix", "true").equalsIgnoreCase("false")) {
                url = url + paymentMethodKey + "payment_method=" + (paymentMethod != null ? paymentMethod : SharedPref.getInstance().getPrefString("payment"));
            } else {
                url = url + paymentMethodKey + "payment_method=" + "payu_redirect";
            }

            // The reply reaches CartRequestCallback.onSucess, which parses it and calls
            // renderCart.
            HttpClientHelper.getInstance().request(0, url, null, null, callback);
        } else if (addedFromLink) {
            // Later starts of a list-built fragment reload the plain cart, because a null slug
            // keeps the shopping_cart.json URL.
            addLineItemToCart(null);
        } else {
            // Set before the loop so a restart never adds the same list twice.
            addedFromLink = true;
            for (int i = 0; i < productsList.length(); i++) {
                try {
                    // Each slug is a separate request. Every reply is rendered as it arrives, so
                    // the cart redraws once per product.
                    addLineItemToCart(productsList.get(i).toString());
                } catch (JSONException e) {
                    Log.d("TAG", "Error in adding mulitple products purple looks");
                }
            }
        }
    }

    /**
     * Builds an add_to_cart URL for the slug, or the plain cart URL when the slug is null or
     * empty, and appends zip from the stored pincode. It sends the request with the shared
     * callback, whose success path redraws the cart.
     */
    private void addLineItemToCart(String slug) {
        String url = "shopping_cart.json";
        if (slug != null && slug.length() > 0) {
            url = "shopping_cart/" + slug + "/add_to_cart.json";
        }

        Object pincode = SharedPref.getInstance().getPref("pincode");
        if (pincode != null) {
            url = url + "?zip=" + pincode.toString();
            ((EditText) getView().findViewById(R.id.cart_view_pincode)).setText(SharedPref.getInstance().getPref("pincode").toString());

        }
        // A missing stored payment method is replaced by cod before the config-driven reset below.
        // Unlike onStart, this URL carries no payment_method parameter.
        String paymentMethod = SharedPref.getInstance().getPrefString("payment");
        if (paymentMethod == null) {
            paymentMethod = "cod";
            SharedPref.getInstance().setPref("payment", "cod");
        }

        String paymentMethodKey = "?";
        if (url.contains("?")) {
            paymentMethodKey = "&";
        }


        if (AppConfig.getInstance().get("payment_persistant", "true").equals("true") || paymentMethod == null) {
            if (AppConfig.getInstance().get("prepaid_as_default", "true").equals("true")) {
                SharedPref.getInstance().setPref("payment", "payu_redirect");
            } else {
                SharedPref.getInstance().setPref("payment", "cod");
            }
        }

        // Sent with request type 0, the same type onStart uses to load or add.
        HttpClientHelper.getInstance().request(0, url, null, null, callback);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen tracking runs on every resume, not only on the first show.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    protected String getSeoTitle() {
        return super.getSeoTitle();
    }

    private void stopAppIndexing() {

    }

    @Override
    public void onDetach() {
        Log.d(null, "CartView - Detach called");
        ((HomeActivity) getActivity()).setCartOpen(false);

        // Hides any retry snackbar that CartRequestCallback.onError left on the activity.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideSnackBar();
        }
        super.onDetach();

    }

    /**
     * A single callback instance serves every cart request in this class, so every successful
     * reply redraws the whole cart through renderCart.
     */
    CartRequestCallback callback = new CartRequestCallback();

    /**
     * Built by renderCart as "_"-prefixed lists of permalinks and prices. proceedToCheckout sends
     * both with the place-order event.
     */
    String productIds = "";
    String productPrices = "";

    /**
     * Redraws the whole screen from one cart reply. It resets the counters and the id and price
     * lists, hides the loaders and the progress dialog, then fills either the filled-cart or the
     * empty-cart state. It also stores values in SharedPref that later requests read. A
     * JSONException at any step is logged and tracked, and stops the rest of the rendering.
     */
    private void renderCart(Object jsonObject, View view) {
        Log.d(null, "jsonObject : " + jsonObject.toString());

        List<String> blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));

        AQuery aq = new AQuery(view);

        try {
            // These are reset on every reply. Without the reset the ids, prices and counts would
            // keep growing across renders.
            productIds = "";
            productPrices = "";
            unavailableItemCount = 0;
            availableItemCount = 0;
            // getJSONArray throws when cart_items is missing, which sends control to the catch
            // block before any view changes.
            JSONArray cart_items = ((JSONObject) jsonObject).getJSONArray("cart_items");
            cartItems = ((JSONObject) jsonObject).optJSONArray("cart_items");
            lastCompletedOrders = ((JSONObject) jsonObject).optJSONArray("last_completed_order");
            aq.id(R.id.cart_view_loading).gone();
            aq.id(R.id.loading_indicator).gone();
            aq.id(R.id.cart_view_footer_grand_total_value).visible();
            // Every reply closes the shared progress dialog opened by whichever action sent the
            // request.
            if (progressDialog3 != null) {
                progressDialog3.dismiss();
            }
            int cartItemCount = 0;
            ListView cartItemsList = (ListView) view.findViewById(R.id.cart_view_cart_items);
            final Map<String, String> cartDetailsMap = new HashMap<>();

            // A non-empty cart shows the summary and controls. An empty cart shows the empty state
            // in the else branch.
            if (cart_items.length() > 0) {

                aq.id(R.id.cart_view_empty_cart).gone();
                aq.id(R.id.cart_view_empty_cart_continue).enabled(false);
                aq.id(R.id.cart_view_empty_cart_continue).gone();
                aq.id(R.id.cart_view_summary_and_controls).visible();
                aq.id(R.id.cart_view_summary_and_controls_separator).visible();
                if (!singlePageMode) {
                    // The separate pincode box is shown only in the two-page layout. Single-page
                    // mode checks the pincode through the address form.
                    aq.id(R.id.cart_view_pincode_container).visible();
                }

                JSONObject[] items = new JSONObject[cart_items.length()];
                for (int i = 0; i < cart_items.length(); i++) {
                    JSONObject cartItem = cart_items.getJSONObject(i);
                    items[i] = cartItem;
                    // For example, permalinks "shirt" and "cap" give productIds "_shirt_cap".
                    // productPrices grows the same way, one "_" and one price per item.
                    productIds = productIds + "_" + cartItem.getString("permalink");
                    productPrices = productPrices + "_" + MSDutils.getPrice(cartItem.getString("price"));
                    // Rows with sold_out "true" are still listed, but they do not count toward the
                    // heading or totalItemCount.
                    if (!(cartItem.has("sold_out") && cartItem.getString("sold_out").equals("true"))) {
                        cartItemCount++;
                    }
                }
                cartDetailsMap.put("no_of_item_in_cart", "" + cart_items.length());
                CartItemAdapter adapter = new CartItemAdapter(view.getContext(), R.layout.cart_item, items);
                cartItemsList.setAdapter(adapter);

                // The heading uses singular and plural by count: 1 gives "Cart (1 item)", 3 gives
                // "Cart (3 items)", and 0 gives "Cart (0 item)".
                aq.id(R.id.cart_view_heading).text("Cart (" + cartItemCount + (cartItemCount > 1 ? " items)" : " item)"));
                totalItemCount = cartItemCount;
                aq.id(R.id.cart_view_summary_total_value).text(((JSONObject) jsonObject).getString("total"));
                aq.id(R.id.cart_view_summary_grand_total_value).text(((JSONObject) jsonObject).getString("grand_total"));
                aq.id(R.id.cart_view_footer_grand_total_value).text(((JSONObject) jsonObject).getString("grand_total"));

                // The grand total is stored as order_amount, which the place-order event later
                // sends as Revenue.
                SharedPref.getInstance().setPref("order_amount", ((JSONObject) jsonObject).getString("grand_total"));

                JSONArray adjustments = ((JSONObject) jsonObject).getJSONArray("adjustments");
                ViewGroup adjustmentsGroup = (ViewGroup) aq.id(R.id.cart_view_adjustments).getView();
                // Old rows are removed first, because this runs on every reply and would otherwise
                // stack duplicates.
                adjustmentsGroup.removeAllViews();
                if (adjustments.length() > 0) {
                    for (int i = 0; i < adjustments.length(); i++) {
                        JSONObject adjustment = adjustments.getJSONObject(i);
                        View partialView = layoutInflater.inflate(R.layout.partial_cart_view_adjustments, adjustmentsGroup, false);
                        AQuery ap = new AQuery(partialView);
                        ap.id(R.id.cart_view_adjustment_label).text(adjustment.getString("label"));
                        ap.id(R.id.cart_view_adjustment_value).text(adjustment.getString("value"));
                        adjustmentsGroup.addView(partialView);
                    }
                } else {
                    // With no adjustments, one blank adjustment row is still added from the
                    // layout.
                    adjustmentsGroup.addView(layoutInflater.inflate(R.layout.partial_cart_view_adjustments, adjustmentsGroup, false));
                }


                RadioGroup paymentMethodsContainer = (RadioGroup) aq.id(R.id.payment_methods).getView();

                // The stored payment method, or cod when none is stored, decides which radio
                // button starts checked.
                JSONArray paymentMethods = ((JSONObject) jsonObject).optJSONArray("payment_methods");
                String paymentMethod = SharedPref.getInstance().getPrefString("payment");
                if (paymentMethod == null) {
                    paymentMethod = "cod";
                }
                if (paymentMethods != null && paymentMethods.length() > 0) {
                    paymentMethodsContainer.setVisibility(View.VISIBLE);

                    if (singlePageMode) {
                        aq.id(R.id.payment_methods_heading).visible();
                    }

                    // The layout holds a fixed set of radio buttons, so methods past the number of
                    // children are not shown. Each shown button keeps the method name as its tag,
                    // which onClick sends to changePaymentMethod.
                    for (int i = 0; i < paymentMethods.length() && i < paymentMethodsContainer.getChildCount(); i++) {
                        JSONObject method = paymentMethods.getJSONObject(i).getJSONObject("payment_method");
                        RadioButton button = (RadioButton) paymentMethodsContainer.getChildAt(i);
                        button.setVisibility(View.VISIBLE);
                        String label = method.optString("name");
                        String text = method.optString("label");
                        // payu_redirect is relabeled "Online payment". Every other method shows
                        // the label the server sent.
                        if (label.equals("payu_redirect")) {
                            text = "Online payment";
                        }
                        button.setText(text);
                        button.setTag(label);
                        // check() sets the group's selection, and setChecked also clears buttons
                        // that no longer match after a method change.
                        if (paymentMethod.equals(method.optString("name"))) {
                            paymentMethodsContainer.check(button.getId());
                        }

                        button.setChecked(paymentMethod.equals(method.optString("name")));
                        button.setOnClickListener(this);
                    }
                }


                aq.id(R.id.cart_view_enable_coupon_code).visible();

                // A coupon_result of "error" shows the server's message and keeps the coupon form
                // open so the code can be retyped.
                String couponMessage = ((JSONObject) jsonObject).optString("coupon_result");
                if (couponMessage != null && couponMessage.equalsIgnoreCase("error")) {
                    aq.id(R.id.cart_view_coupon_message).visible().text(Html.fromHtml(((JSONObject) jsonObject).optString("coupon_message")));
                    toggleCouponForm(true);

                    final Map<String, String> couponCodeMap = new HashMap<>();
                    couponCodeMap.put("coupon_message", ((JSONObject) jsonObject).optString("coupon_message"));
                    couponCodeMap.put("coupon_code", ((JSONObject) jsonObject).optString("code_applied"));

                } else {
                    aq.id(R.id.cart_view_coupon_message).gone();

                }


                // A code_applied of "true" shows the applied-coupon status and hides both the
                // entry link and the form.
                String couponClaimed = ((JSONObject) jsonObject).optString("code_applied");
                if (couponClaimed != null && couponClaimed.equalsIgnoreCase("true")) {
                    final Map<String, String> couponAppliedSuccessfullyMap = new HashMap<>();
                    CommonAnalyticsUtil.getInstance().trackEvent("Coupon Code Applied Successfully",couponAppliedSuccessfullyMap);
                    aq.id(R.id.cart_view_coupon_status).visible();
                    aq.id(R.id.cart_view_enable_coupon_code).gone();
                    aq.id(R.id.cart_view_coupon_form).gone();
                } else {
                    aq.id(R.id.cart_view_coupon_status).gone();
                }

                renderVcash(aq, ((JSONObject) jsonObject));


                renderOfferMessage(aq, ((JSONObject) jsonObject));


                // The order number stored here is the path segment that the coupon, payment method
                // and remove-item URLs read back.
                SharedPref.getInstance().setPref("order", ((JSONObject) jsonObject).getString("order_number"));

                if (((JSONObject) jsonObject).has("ship_address")) {
                    JSONObject shipAddress = ((JSONObject) jsonObject).getJSONObject("ship_address");
                    SharedPref.getInstance().setPref("ship_address", shipAddress);
                    // The shipping address zipcode is taken as the pincode only when none is
                    // stored yet, so a pincode the user entered is kept.
                    if (SharedPref.getInstance().getPref("pincode") == null && shipAddress.has("address")) {
                        String pincode = shipAddress.getJSONObject("address").optString("zipcode");
                        if (pincode != null && (!pincode.equals("null"))) {
                            SharedPref.getInstance().setPref("pincode", pincode);
                            aq.id(R.id.cart_view_pincode).text(pincode);
                        }
                    }

                }

                // optString gives the object's JSON text, so this only checks that a non-empty
                // cart_page_upsell value exists before renderUpsell parses it.
                if (((JSONObject) jsonObject).has("cart_page_upsell") && !StringUtils.isEmpty(((JSONObject) jsonObject).optString("cart_page_upsell"))) {
                    renderUpsell((JSONObject) jsonObject);
                }
            } else {
                // The empty state turns on the continue button, hides the summary and place order,
                // and sets an empty adapter so old rows disappear.
                aq.id(R.id.cart_view_heading).text("CART");
                aq.id(R.id.cart_view_empty_cart).visible();
                aq.id(R.id.cart_view_empty_cart_continue).visible();
                aq.id(R.id.cart_view_empty_cart_continue).enabled(true);
                aq.id(R.id.cart_view_summary_and_controls).gone();
                aq.id(R.id.cart_view_summary_and_controls_separator).gone();
                aq.id(R.id.cart_view_summary_and_controls_place_order).gone();
                CartItemAdapter adapter = new CartItemAdapter(view.getContext(), R.layout.cart_item, new JSONObject[0]);
                cartItemsList.setAdapter(adapter);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Empty Cart", null);
                cartDetailsMap.put("cart_item","no item in cart");
            }

            // setListViewHeight builds every row through the adapter's getView, which is where the
            // two availability counts are filled. That is why it runs before the badge update that
            // reads availableItemCount.
            setListViewHeight(cartItemsList);
            ((HomeActivity) getActivity()).updateCartItemCountIndicator(availableItemCount);
        } catch (JSONException e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Exception", e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Fills the upsell strip from cart_page_upsell.results. The collapsible header is set up only
     * when results is non-empty. A card is built only for a product that lists at least one size.
     * Tapping a card's checkbox adds that first size to the cart, and tapping its image opens the
     * product page.
     */
    private void renderUpsell(JSONObject jsonObject) {
        try {
            final AQuery upsell = new AQuery(getView().findViewById(R.id.cart_upsell));
            final ViewGroup upsellItemsContainer = (ViewGroup) getView().findViewById(R.id.cart_upsell_items);
            JSONObject list = jsonObject.getJSONObject("cart_page_upsell");

            JSONArray products = list.getJSONArray("results");
            if (products.length() > 0) {
                upsell.visible();
                // Old cards are removed because each cart reply rebuilds the strip.
                upsellItemsContainer.removeAllViews();

                ImageUtil.loadImage(upsell.id(R.id.cart_upsell_header_button), R.drawable.up_arrow_white);

                // Hide the summary header while upsell items are shown
                getView().findViewById(R.id.cart_view_summary_header).setVisibility(View.GONE);


                upsell.id(R.id.cart_upsell_header).text(list.optString("heading"));

                // Clicking the header flips the items between shown and hidden. The header's tag
                // records the current state for the next click.
                upsell.id(R.id.cart_upsell_header_container).visible().clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String hasState = v.getTag().toString();
                        // Tag "1" means the items are currently shown, so a click hides them
                        final boolean shown = !"1".equals(hasState);
                        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell " + (shown ? "Explanded" : "Collapsed"), "");
                        // Visibility is set before the fade and again when it ends. Showing
                        // therefore makes the container visible at once so the alpha can rise, and
                        // hiding ends in GONE.
                        upsellItemsContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
                        upsellItemsContainer.animate().alpha(shown ? 1 : 0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                upsellItemsContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
                            }
                        });

                        ImageUtil.loadImage(upsell.id(R.id.cart_upsell_header_button), shown ? R.drawable.up_arrow_white : R.drawable.down_arrow_white);
                        // The tag is stored as "1" when shown and "0" when hidden, which the check
                        // at the top of this handler reads back.
                        v.setTag(shown ? "1" : "0");
                    }
                });
            }


            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                JSONArray sizes = product.optJSONArray("sizes");
                String size = null;

                // The first size's id becomes the variant to add. Products with no sizes get no
                // card.
                if (sizes != null && sizes.length() > 0) {
                    size = sizes.getJSONObject(0).optString("id");
                }
                if (size != null) {
                    View upsellCard = layoutInflater.inflate(R.layout.partial_cart_view_upsell_item, upsellItemsContainer, false);
                    AQuery u = new AQuery(upsellCard);
                    u.id(R.id.upsell_item_title).text(product.optString("title"));
                    u.id(R.id.upsell_item_price).text(product.optString("price"));
                    // The image URL swaps "-product." for "-small.", so for example
                    // "tee-product.jpg" loads as "tee-small.jpg".
                    String imageURL = product.optString("image").replace("-product.", "-small.");
                    Log.d("cart_upsell", imageURL);
                    ImageUtil.loadImage(u.id(R.id.upsell_item_image), imageURL);
                    // The checkbox tag carries the size id that addCartItem sends in the
                    // add_to_cart URL.
                    u.id(R.id.upsell_item_checkbox).tag(size);
                    u.id(R.id.upsell_item_checkbox).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell Item Added To Cart", v.getTag().toString());
                            addCartItem(v.getTag().toString());
                        }
                    });
                    u.id(R.id.upsell_item_image).tag(product.optString("slug"));
                    u.id(R.id.upsell_item_image).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Upsell Item Click", v.getTag().toString());
                            ((HomeActivity) getActivity()).showProductDetailsPage(v.getTag().toString(), false);
                        }
                    });

                    // The struck-through original price is shown only when discount is above zero,
                    // and hidden otherwise.
                    if (product.optInt("discount") > 0) {
                        u.id(R.id.upsell_item_original_price).text(product.optString("original_price"));
                        TextView priceView = u.id(R.id.upsell_item_original_price).getTextView();
                        priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        u.id(R.id.upsell_item_original_price).gone();
                    }


                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upsellCard.getLayoutParams();
                    // Each card takes a third of the window width, so about three cards fit side
                    // by side.
                    layoutParams.width = DisplayUtils.windowWidth / 3;

                    upsellCard.setLayoutParams(layoutParams);
                    upsellItemsContainer.addView(upsellCard);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the credits link when vcash_data says the form may be shown, with the available amount
     * in the link text. It then hides the credits form and result, and opens both with the
     * server's message when vcash_result is "error".
     */
    private void renderVcash(AQuery aq, JSONObject jsonObject) {
        JSONObject vcashData = jsonObject.optJSONObject("vcash_data");
        if (vcashData != null) {
            int approvedVcash = vcashData.optInt("approved_vcash");
            boolean showVcashForm = vcashData.optBoolean("show_vcash_form");
            int vcashAppliedInOrder = vcashData.optInt("vcash_already_applied_in_order");
            int totalVcashAvailable = vcashData.optInt("available_vcash");

            // A reply without vcash_data leaves the credits container as the previous render set
            // it.
            if (showVcashForm) {
                aq.id(R.id.cart_view_vcash_container).visible();
                aq.id(R.id.cart_view_vcash_text).text(Html.fromHtml("Available Credits: Rs " + totalVcashAvailable + "&nbsp;<strong><u><font color='#059BCC'>Apply Now<font></u></strong>"));
            } else {
                aq.id(R.id.cart_view_vcash_container).gone();
            }
        }
        String vcashMessage = jsonObject.optString("vcash_result");
        // The form is closed on every render, so it reopens only after an error or a click on the
        // credits link.
        toggleVcashForm(false);
        aq.id(R.id.cart_view_vcash_result_message).gone();
        if (vcashMessage != null && vcashMessage.equalsIgnoreCase("error")) {
            aq.id(R.id.cart_view_vcash_result_message).visible();
            // Error messages are drawn in dark red through an ARGB int with full alpha.
            aq.id(R.id.cart_view_vcash_result_message).text(Html.fromHtml(jsonObject.optString("vcash_message"))).textColor(0xff990000);
            toggleVcashForm(true);

            final Map<String, String> vacshMessageMap = new HashMap<>();
            vacshMessageMap.put("vacsh_message", jsonObject.optString("vcash_message"));
        }
    }

    /**
     * Shows the cart offer message as HTML with links routed through the activity, or hides the
     * view when the message is empty.
     */
    private void renderOfferMessage(AQuery aq, JSONObject jsonObject) {
        String offerMessage = jsonObject.optString("cart_offer_message");
        if (!StringUtils.isEmpty(offerMessage)) {
            aq.id(R.id.cart_offer_message).visible();
            UrlUtil.setHtmlWithLinks(aq.id(R.id.cart_offer_message).getTextView(), offerMessage, (HomeActivity) getActivity());
        } else {
            aq.id(R.id.cart_offer_message).gone();
        }
    }

    /**
     * Method for Setting the Height of the ListView dynamically.
     */
    private void setListViewHeight(ListView listView) {
        Log.d("Height", "setListViewHeightBasedOnChildren start");

        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left as it is.
        if (listAdapter == null) {
            return;
        }

        ViewGroup.LayoutParams params;
        // The sum starts from the list's own top and bottom padding.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        int totalItemHeight = 0;
        int firstTwoItemAverageHeight = 0;
        View listItem;
        for (int i = 0; i < listAdapter.getCount(); i++) {

            // Each row comes from the adapter with no recycled view, so every call builds a fresh
            // row. In CartItemAdapter this also raises the availability counts.
            listItem = listAdapter.getView(i, null, listView);

            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // measure(0, 0) asks for the row's natural size with no limit, which is what
            // getMeasuredHeight returns.
            listItem.measure(0, 0);
            Log.d("Height", i + " : " + listItem.getMeasuredHeight());

            totalItemHeight += listItem.getMeasuredHeight();
            if (i < 2) {
                // A running average over the first two rows. For heights 200 and 300, the first
                // step gives 0 + 200/1 = 200 and the second gives 200 + (300 − 200)/2 = 250.
                firstTwoItemAverageHeight += (listItem.getMeasuredHeight() - firstTwoItemAverageHeight) / (i + 1);
            }
        }
        Log.d("TAG", "firstTwoItemAverageHeight :" + firstTwoItemAverageHeight);

        // The result is at least row count × average of the first two. Rows 200, 300 and 100 sum
        // to 600, but 3 × 250 = 750 wins, and with more than one row 100 px is added, giving 850.
        totalItemHeight = Math.max(totalItemHeight, listAdapter.getCount() * firstTwoItemAverageHeight);
        if (listAdapter.getCount() > 1) {
            totalItemHeight = totalItemHeight + 100;
        }

        Log.d("totalItemHeight", "" + totalItemHeight);

        totalHeight += totalItemHeight;
        params = listView.getLayoutParams();
        // Adds the dividers between rows and keeps a floor of 150 dp. The list then takes the full
        // height of its rows instead of scrolling inside itself.
        params.height = Math.max(totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)), DisplayUtils.dpToPixel(150, getActivity().getApplicationContext()));

        listView.setLayoutParams(params);
        listView.requestLayout();

        Log.d("Height", "setListViewHeightBasedOnChildren end : " + params.height);
    }


    /**
     * Looks for a past order with the same item count as totalItemCount in which every cart item's
     * variant appears in the text of the order's items array. On the first match it returns true
     * and leaves duplicateOrderNumber set to that order's number. Otherwise it returns false with
     * the number cleared.
     */
    public boolean isDuplicateOrder() {

        // Cleared first so a stale number from an earlier check is never shown.
        duplicateOrderNumber = null;
        try {
            if (lastCompletedOrders != null && !lastCompletedOrders.equals("{}")) {
                if (!lastCompletedOrders.equals("null")) {
                    for (int i = 0; i < lastCompletedOrders.length(); i++) {
                        // item_count arrives as a string and is parsed before comparing. A past
                        // order with a different count is skipped.
                        int itemCount = Integer.parseInt(lastCompletedOrders.optJSONObject(i).getString("item_count"));
                        if (totalItemCount == itemCount) {
                            JSONArray items = lastCompletedOrders.optJSONObject(i).optJSONArray("items");
                            // Set early for the candidate order and cleared again as soon as a
                            // cart variant is not found.
                            duplicateOrderNumber = lastCompletedOrders.optJSONObject(i).optString("number");

                            boolean allItemsFound = false;
                            // The match is a text search for each variant in the JSON text of the
                            // order's items array. With an empty cart the flag stays false, so
                            // there is no match.
                            for (int j = 0; j < cartItems.length(); j++) {
                                String itemVariant = cartItems.optJSONObject(j).optString("variant");
                                allItemsFound = true;
                                if (!items.toString().contains(itemVariant)) {

                                    duplicateOrderNumber = null;
                                    allItemsFound = false;
                                    break;
                                }
                            }
                            if (allItemsFound) {
                                return true;
                            }
                        }

                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the pincode box and requires exactly six characters after trimming. For example
     * "56001" gets the invalid-pincode toast, and an empty box gets the enter-pincode toast. A
     * valid pincode hides the keyboard, opens the progress dialog and starts the delivery check.
     */
    public void cartViewCheckDeliveryStatus(View view) {
        AQuery aq = new AQuery(getView());
        String pincode = aq.id(R.id.cart_view_pincode).getText().toString();

        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Clicked", pincode);

        if (pincode != null && pincode.trim().length() != 0) {
            if (pincode != null && pincode.trim().length() != 6) {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter valid pincode.", Toast.LENGTH_SHORT).show();
                GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Invalid Pincode", pincode);
            } else {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(aq.id(R.id.cart_view_pincode).getView().getWindowToken(), 0);

                // renderCart or the error callbacks close this dialog when the reply comes back.
                progressDialog3 = ProgressDialog.show(getActivity(), "",
                        "Fetching delivery information", true, true);

                checkPincodeDelivery(pincode);
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter pincode.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Check Delivery Empty Pincode", pincode);
        }

    }

    /**
     * Asks for the cart with the new zip and records that a check is pending. The pincode is
     * stored right away, so every later cart URL carries it as zip.
     */
    private void checkPincodeDelivery(final String pincode) {
        HashMap<String,String> pincodeMapper = new HashMap<>();
        pincodeMapper.put("Pincode",pincode);
        CommonAnalyticsUtil.getInstance().trackEvent("Pincode Check Button Cart",pincodeMapper);
        String url = "shopping_cart.json?zip=" + pincode;

        // Stays true until the shared callback's onSucess or onFailed, which blocks place order in
        // the meantime.
        pincodeChecking = true;
        HttpClientHelper.getInstance().request(0, url, null, null, callback);
        SharedPref.getInstance().setPref("pincode", pincode);

    }

    /**
     * Adds one variant, such as an upsell size id, through add_to_cart with the stored zip. The
     * progress dialog stays up until the reply is rendered.
     */
    private void addCartItem(String variant) {
        String orderNumber = SharedPref.getInstance().getPrefString("order");
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        String url = "shopping_cart/" + variant + "/add_to_cart.json";

        if (pincode != null) {
            url = url + "?zip=" + pincode;
        }

        progressDialog3 = ProgressDialog.show(getActivity(), "",
                "Adding item to cart", true, true);

        HttpClientHelper.getInstance().request(0, url, null, null, callback);
    }

    /**
     * One shared reference for whichever progress dialog is open. Each action replaces it, and
     * renderCart and the error callbacks close the current one.
     */
    ProgressDialog progressDialog3;

    /**
     * Sends the typed coupon code for the stored order with the stored zip. An empty code only
     * shows a toast.
     */
    public void cartViewApplyCoupon(View view) {
        AQuery aq = new AQuery(getView());
        String couponCode = aq.id(R.id.cart_view_coupon_code).getText().toString();

        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Apply Coupon Clicked", couponCode);


        if (couponCode != null && couponCode.trim().length() != 0) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(aq.id(R.id.cart_view_coupon_code).getView().getWindowToken(), 0);

            progressDialog3 = ProgressDialog.show(getActivity(), "",
                    "Applying Coupon", true, true);


            // The code is URI-encoded so spaces or symbols survive in the query. For example "SAVE
            // 10" is sent as "SAVE%2010".
            String url = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/apply_coupon_code.json?coupon_code=" + Uri.encode(couponCode);
            String pincode = SharedPref.getInstance().getPrefString("pincode");
            if (pincode != null) {
                url += "&zip=" + pincode;
            }

            // This request goes out as request type 1 with a JSON content type header. The reply
            // is a full cart that renderCart redraws.
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");

            HttpClientHelper httpClient = HttpClientHelper.getInstance();
            httpClient.request(1, url, headers, null, callback);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter coupon code.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Empty Couopn", couponCode);
        }

    }

    /**
     * Sends the typed credit amount to pay_from_vcash with the stored zip through postRequest. An
     * empty field only shows a toast. The cart reply shows the new total or the credits error.
     */
    public void cartViewApplyVcash(View view) {
        AQuery aq = new AQuery(getView());
        String vcashAmount = aq.id(R.id.cart_view_vcash_input).getText().toString();

        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Apply Vcash Clicked", vcashAmount);

        if (vcashAmount != null && vcashAmount.trim().length() != 0) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(aq.id(R.id.cart_view_vcash_input).getView().getWindowToken(), 0);

            progressDialog3 = ProgressDialog.show(getActivity(), "",
                    "Applying Selbedex Credits", true, true);

            String url = "shopping_cart/pay_from_vcash.json?vcash_amount=" + vcashAmount;

            String pincode = SharedPref.getInstance().getPrefString("pincode");
            if (pincode != null) {
                url += "&zip=" + pincode;
            }

            HttpClientHelper.getInstance().postRequest(url, null, callback);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the amount.", Toast.LENGTH_SHORT).show();
            GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Empty Vcash", vcashAmount);

        }

    }

    /**
     * Removes the applied coupon from the stored order. The reply redraws the cart without it.
     */
    public void deleteCoupon() {


        progressDialog3 = ProgressDialog.show(getActivity(), "",
                "Removing Coupon", true, true);


        String url = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/remove_coupon.json";
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        if (pincode != null) {
            // zip is joined with "?" here because remove_coupon.json has no query yet.
            url += "?zip=" + pincode;
        }


        HttpClientHelper.getInstance().request(1, url, null, null, callback);

    }

    /**
     * Asks the server to switch the stored order's payment method. The new name is stored once the
     * request has been sent, without waiting for the reply, so the next render checks that radio
     * button.
     */
    private void changePaymentMethod(String paymentMethod) {
        progressDialog3 = ProgressDialog.show(getActivity(), "",
                "Changing payment method..", true, true);


        String url = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/change_payment_method.json?payment_method=" + paymentMethod;
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        if (pincode != null) {
            url += "&zip=" + pincode;
        }
        HttpClientHelper.getInstance().request(1, url, null, null, callback);

        SharedPref.getInstance().setPref("payment", paymentMethod);

    }


    /**
     * The remove button's tag holds the whole cart item JSON, set in CartItemAdapter. Its text is
     * parsed for line_item_id, and a confirmation dialog is shown. Yes sends remove_line_item for
     * the stored order and zip, and the cart reply redraws the rows.
     */
    private void removeCartItem(final View view) {
        try {
            final JSONObject clickedTagJSONObject = new JSONObject(view.getTag().toString());
            // Kept in a field for the dialog's Yes handler to use after this method returns.
            lineItemId = clickedTagJSONObject.optString("line_item_id");

            new AlertDialog.Builder(getActivity())
                    .setMessage("Are you sure to remove the item from the cart?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            progressDialog3 = ProgressDialog.show(getActivity(), "",
                                    "Removing item from cart..", true, true);

                            String orderNumber = SharedPref.getInstance().getPrefString("order");
                            String pincode = SharedPref.getInstance().getPrefString("pincode");

                            // zip is always appended here, even when no pincode is stored.
                            String url = "shopping_cart/" + lineItemId + "/remove_line_item.json?order=" + orderNumber + "&zip=" + pincode;

                            HttpClientHelper.getInstance().request(1, url, null, null, callback);

                            final Map<String, String> cartRemoveItemsMap = new HashMap<>();
                            try {
                                cartRemoveItemsMap.put("Product ID", clickedTagJSONObject.getString("product_id"));
                                cartRemoveItemsMap.put("Product Category",clickedTagJSONObject.getString("category"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CommonAnalyticsUtil.getInstance().trackEvent("Cart Remove Item Button",cartRemoveItemsMap);

                        }
                    })
                    .setNegativeButton("No", null)
                    .show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Each case matches a view this fragment registered itself on, either in
            // onViewCreated, in renderCart for the payment buttons, or in CartItemAdapter for the
            // row views.
            case R.id.cart_view_pincode_submit:
                cartViewCheckDeliveryStatus(view);
                break;
            case R.id.cart_view_enable_coupon_code:
                ((HomeActivity) getActivity()).showClickIndication(view);
                // Opens the coupon form when it is gone and closes it otherwise. The credits case
                // below toggles its form the same way.
                toggleCouponForm(getView().findViewById(R.id.cart_view_coupon_form).getVisibility() == View.GONE);
                break;

            case R.id.cart_view_coupon_submit:
                cartViewApplyCoupon(view);
                break;

            case R.id.cart_view_delete_coupon_code:
                deleteCoupon();
                break;
            case R.id.cart_view_vcash_text:
                ((HomeActivity) getActivity()).showClickIndication(view);
                toggleVcashForm(getView().findViewById(R.id.cart_view_vcash_form).getVisibility() == View.GONE);
                break;
            case R.id.cart_view_vcash_submit:
                cartViewApplyVcash(view);
                break;


            // Both place order buttons run the same checks, in this order: unavailable items,
            // empty or zero quantities in laid-out rows, no available items, pending pincode
            // check, and duplicate order.
            case R.id.cart_view_summary_and_controls_place_order:
            case R.id.cart_view_footer_place_order_single_page:

                final Map<String, String> cartPlaceOrderButtonMap = new HashMap<>();
                cartPlaceOrderButtonMap.put("cart_page_products", "");
                cartPlaceOrderButtonMap.put("Revenue", SharedPref.getInstance().getPrefString("order_amount"));
                CommonAnalyticsUtil.getInstance().trackEvent("Place my Order", cartPlaceOrderButtonMap);

                // Any row with a type-0 delivery message stops checkout until that row is removed.
                if (unavailableItemCount > 0) {
                    FragmentActivity activity = getActivity();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setMessage("Sorry, Delivery or COD is not available for some items in your order. Please remove them to proceed.");
                    alertDialog.setPositiveButton("Ok", null).show();
                    break;
                } else {

                    ListView listView = (ListView) getView().findViewById(R.id.cart_view_cart_items);
                    if (listView.getCount() > 0) {
                        for (int pos = 0; pos < listView.getCount(); pos++) {
                            // getChildAt returns only rows that are laid out, so a null row is
                            // skipped. An empty field or "0" in a laid-out row stops checkout.
                            View listItem = listView.getChildAt(pos);
                            if (listItem != null) {
                                EditText cartItemQuantityValue = (EditText) listItem.findViewById(R.id.cart_item_quantity_value);
                                if (cartItemQuantityValue != null) {
                                    if (cartItemQuantityValue.length() < 1 || cartItemQuantityValue.getText().toString().trim().equals("0")) {
                                        FragmentActivity activity = getActivity();
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                        alertDialog.setMessage("Item Quantity is invalid");
                                        alertDialog.setPositiveButton("Ok", null).show();
                                        return;
                                    }
                                }

                            }
                        }
                    }
                    // This counts rows with a delivery message of a type other than 0, not all
                    // rows, so rows without any delivery message do not count.
                    if (availableItemCount == 0) {
                        Toast.makeText(getActivity().getApplicationContext(), "Cart is empty.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Waits for the pincode reply so checkout uses the availability that matches
                    // the new pincode.
                    if (pincodeChecking) {
                        Toast.makeText(getActivity().getApplicationContext(), "Fetching delivery availability. Please wait.", Toast.LENGTH_LONG).show();
                        break;
                    }


                    // A probable repeat order asks first. YES goes on to checkout and NO just
                    // closes the dialog. The clicked value is recorded in a local map only.
                    if (isDuplicateOrder()) {
                        Context context = view.getContext();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        View alertView = layoutInflater.inflate(R.layout.cancel_condition, null);
                        AQuery aQuery = new AQuery(alertView);
                        aQuery.id(R.id.cancel_condition_text_view).text("You have previously placed a similar order with order no. " + duplicateOrderNumber + ". Would you still like to continue placing this order?");
                        alertDialog.setView(alertView);
                        alertDialog.setTitle("Alert");

                        final Map<String, String> duplicateOrderMap = new HashMap<>();
                        duplicateOrderMap.put("order_no", duplicateOrderNumber);

                        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                duplicateOrderMap.put("clicked", "yes");
                                proceedToCheckout(view);
                            }
                        });

                        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                duplicateOrderMap.put("clicked", "no");
                            }
                        });
                        alertDialog.create();
                        alertDialog.show();

                    } else {
                        proceedToCheckout(view);
                    }

                }

                break;
            // Tapping a row while a quantity field has focus ends the edit. An empty or "0" value
            // is put back to the quantity in the tag, and clearing focus then runs onFocusChange
            // to send any real change.
            case R.id.cart_item_section1:
                if (view.getId() != R.id.cart_item_quantity_value && getActivity().getCurrentFocus() != null
                        && getActivity().getCurrentFocus().getId() == R.id.cart_item_quantity_value) {
                    EditText quantityValue = (EditText) view.findViewById(R.id.cart_item_quantity_value);
                    if (quantityValue.length() < 1 || quantityValue.getText().toString().trim().equals("0")) {
                        AQuery aq = new AQuery(view);
                        // This tag is the itemTag object that CartItemAdapter also put on the
                        // quantity field, so it holds the current cart_item_quantity.
                        JSONObject tag = (JSONObject) view.getTag();
                        String oldQuantity = tag.optString("cart_item_quantity").trim();

                        aq.id(R.id.cart_item_quantity_value).text(oldQuantity);
                    }
                    getActivity().getCurrentFocus().clearFocus();
                    break;

                }
                break;
            // The image and title carry the product permalink as their tag, which opens that
            // product's page.
            case R.id.cart_item_image:
            case R.id.cart_item_product_title:
                final Map<String, String> clicksToPDPMap = new HashMap<>();
                clicksToPDPMap.put("Source", "Cart Item Click");
                CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", clicksToPDPMap);
                ((HomeActivity) getActivity()).showClickIndication(view);
                ((HomeActivity) getActivity()).showProductDetailsPage(view.getTag().toString(), false, true);
                break;
            // The tag is parsed here only to read line_item_id for the tracking event.
            // removeCartItem parses it again for the request.
            case R.id.cart_item_remove:
                JSONObject removeTag = new JSONObject();
                try {
                    removeTag = new JSONObject(view.getTag().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((HomeActivity) getActivity()).showClickIndication(view);
                removeCartItem(view);

                GoogleAPIUtil.getInstance().trackEvent("Cart Page","Remove Cart Item",removeTag.optString("line_item_id"));
                break;
            // The radio button's tag is the method name that renderCart set. It is checked at once
            // and then sent to the server.
            case R.id.payment_method1:
            case R.id.payment_method2:
            case R.id.payment_method3:
                ((RadioGroup) getView().findViewById(R.id.payment_methods)).check(view.getId());
                changePaymentMethod(view.getTag().toString());
                GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Change Payment Method", view.getTag().toString());
        }
    }

    /**
     * Sends a new quantity for one variant and mirrors it in the view's tag. A zero quantity or an
     * unchanged one sends nothing. The cart reply redraws the row.
     */
    private void updateItemQuantity(View view, int newQuantity, String variant) {
        // Any quantity update turns off the first-row hint until onCreateView turns it back on.
        SharedPref.getInstance().setPref("show_cart_item_quantity_guide", "false");
        JSONObject tag = (JSONObject) view.getTag();
        int oldQuantity = Integer.parseInt(tag.optString("cart_item_quantity").trim());

        // A zero never reaches the server, so an emptied field does not remove the item.
        if (oldQuantity != newQuantity && newQuantity != 0) {
            try {
                tag.put("variant", tag.optString("variant"));
                // The same tag object sits on the row section and the quantity field, so this one
                // update shows in both. The next focus change then compares against the new value.
                tag.put("cart_item_quantity", newQuantity);
                tag.put("max_item_quantity", tag.optString("max_item_quantity").trim());
                view.setTag(tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String pincode = SharedPref.getInstance().getPrefString("pincode");
            // The add_to_cart endpoint takes the absolute new quantity. For example, going from 2
            // to 4 sends quantity=4, not 2.
            String url = "shopping_cart/" + variant + "/add_to_cart.json" + "?quantity=" + newQuantity;
            url = url + "&zip=" + pincode;

            progressDialog3 = ProgressDialog.show(getActivity(), "",
                    "Adding item to cart", true, true);

            HttpClientHelper.getInstance().request(0, url, null, null, callback);

            final Map<String, String> cartChangeQuantityMap = new HashMap<>();
            cartChangeQuantityMap.put("New Quantity", newQuantity+"");
            try {
                cartChangeQuantityMap.put("Product ID", tag.getString("product_id"));
                cartChangeQuantityMap.put("Product Category",tag.getString("category"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonAnalyticsUtil.getInstance().trackEvent("Quantity button",cartChangeQuantityMap);
        }
    }

    private void proceedToCheckout(View view) {

        // Single-page mode places the order directly from the form. Otherwise the activity opens
        // the checkout form. Both send the same place-order event with a different page type.
        if (singlePageMode) {
            ((HomeActivity) getActivity()).placeOrder(view, true);
            MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTplaceOrder, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()), MSDevents.KEY_SourceProductID, productIds, MSDevents.KEY_ProductPrice, productPrices, MSDevents.KEY_PageType, "SinglePageUI");
        } else {
            ((HomeActivity) getActivity()).showCheckoutForm(getView());
            MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTplaceOrder, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()), MSDevents.KEY_SourceProductID, productIds, MSDevents.KEY_ProductPrice, productPrices, MSDevents.KEY_PageType, "TwoPageUI");
        }
    }

    /**
     * Only switches the coupon form between visible and gone. The caller decides which.
     */
    private void toggleCouponForm(boolean show) {
        AQuery aq = new AQuery(getView());

        if (show) {
            aq.id(R.id.cart_view_coupon_form).visible();
        } else {
            aq.id(R.id.cart_view_coupon_form).gone();
        }
    }

    private void toggleVcashForm(boolean show) {
        AQuery aq = new AQuery(getView());

        if (show) {
            aq.id(R.id.cart_view_vcash_form).visible();
        } else {
            aq.id(R.id.cart_view_vcash_form).gone();
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Builds one cart row per item JSON. It sets the title, unit and total price, seller, coupon
     * line, delivery message and extra messages. When enabled in config it also wires quantity
     * editing, and it tags clickable views with the data that onClick and onFocusChange read back.
     */
    @EvdezoInclude
    class CartItemAdapter extends ArrayAdapter<JSONObject> {

        Context context;
        int layoutResId;
        JSONObject[] items = null;

        /**
         * The items array is also passed to ArrayAdapter, and getItem reads from that copy.
         */
        public CartItemAdapter(Context context, int layoutResourceId, JSONObject[] data) {
            super(context, layoutResourceId, data);
            this.layoutResId = layoutResourceId;
            this.context = context;
            items = data;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Log.d("getView", "" + position);
            final JSONObject item = getItem(position);
            // Each call inflates a new row and ignores convertView.
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cart_item, parent, false);

            final AQuery aq = new AQuery(itemView);

            try {


                // The title is tagged with the permalink, which onClick uses to open the product
                // page.
                aq.id(R.id.cart_item_product_title).text(item.getString("title")).tag(item.optString("permalink")).clicked(CartViewFragment.this);
                aq.id(R.id.cart_item_remove).background(R.drawable.transparent);
                aq.id(R.id.cart_item_remove).image(R.drawable.close_icon_grey);


                // Set item total price
                int itemQuantity = Integer.parseInt(item.optString("quantity").trim());
                // price holds the line total, so the unit price is found by integer division. For
                // example price "1200" and quantity "3" give "Rs. 400 x " here and " = Rs. 1200"
                // below.
                String itemPrice = "Rs. " + ((Integer.parseInt(item.optString("price"))) / itemQuantity) + "".trim() + " x ";
                String totalPrice = " = Rs. " + item.optString("price").trim();
                aq.id(R.id.cart_item_price_value).text(itemPrice);

                // A maximum of 5 is used when the item has no max_item_quantity.
                int itemMaxQuantity = 5;
                if (!item.optString("max_item_quantity").trim().isEmpty()) {
                    itemMaxQuantity = Integer.parseInt(item.optString("max_item_quantity").trim());
                }

                try {
                    // A single tag object is placed on both the quantity field and the row
                    // section. updateItemQuantity updates it in place, so both views see the
                    // change.
                    JSONObject itemTag = new JSONObject();
                    itemTag.put("variant", item.optString("variant"));
                    itemTag.put("cart_item_quantity", itemQuantity);
                    itemTag.put("max_item_quantity", itemMaxQuantity);
                    itemTag.put("seller", item.optString("seller").trim());
                    itemTag.put("product_id", item.optString("product_id"));
                    itemTag.put("category", item.optString("category"));

                    aq.id(R.id.cart_item_quantity_value).text(String.valueOf(itemQuantity)).tag(itemTag);

                    // Quantity edits are off unless enable_edit_cart_quantity is "true". When off,
                    // the field only shows the number, and the row section gets no tag or
                    // listener.
                    if (AppConfig.getInstance().get("enable_edit_cart_quantity", "false").equals("true")) {
                        aq.id(R.id.cart_item_quantity_value).getView().setClickable(true);
                        aq.id(R.id.cart_item_quantity_value).getView().setFocusable(true);
                        aq.id(R.id.cart_item_quantity_value).getView().setFocusableInTouchMode(true);
                        aq.id(R.id.cart_item_quantity_value).getView().setOnFocusChangeListener(CartViewFragment.this);
                        aq.id(R.id.cart_item_section1).tag(itemTag).clicked(CartViewFragment.this);

                        // Only the first row shows the quantity hint, and it hides itself after
                        // 4000 ms.
                        if (position == 0 && SharedPref.getInstance().getPref("show_cart_item_quantity_guide").equals("true")) {
                            //If the user hasn't dismissed the quantity change guide, show it.
                            aq.id(R.id.user_guide_quantity).visible();

                            TextView userGuideQuantity = (TextView) aq.id(R.id.user_guide_quantity).getView();
                            userGuideQuantity.bringToFront();


                            userGuideQuantity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    aq.id(R.id.user_guide_quantity).invisible();
                                }
                            }, 4000);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                aq.id(R.id.cart_item_total_price).text(totalPrice);


                // The "No Return" note appears only when the item's policy matches that text
                // exactly.
                if (item.optString("return_exchange_policy").equals("No Return")) {
                    itemView.findViewById(R.id.cart_item_return_text).setVisibility(View.VISIBLE);
                    aq.id(R.id.cart_item_return_text).text("No Return");
                } else {
                    itemView.findViewById(R.id.cart_item_return_text).setVisibility(View.GONE);
                }

                // Size and seller are put into an HTML template and shown in bold.
                String size = "Size: <strong>{size}</strong> &nbsp;&nbsp;&nbsp;&nbsp; Seller: <strong>{seller}</strong>".replace("{size}", item.optString("size")).replace("{seller}", item.optString("seller"));
                aq.id(R.id.cart_item_product_seller).text(Html.fromHtml(size));

                String couponPriceInfo = item.optString("coupon_price_line");
                // The coupon line is shown only when it is non-blank, is not the text "null", and
                // ShowCouponPrice is not turned off.
                if (couponPriceInfo != null && couponPriceInfo.trim().length() > 0 && (!couponPriceInfo.equalsIgnoreCase("null")) && AppConfig.getInstance().get("ShowCouponPrice", "true").equals("true")) {
                    aq.id(R.id.cart_item_coupon_price).text("(" + couponPriceInfo + ")").visible();
                }
                aq.id(R.id.cart_item_product_price).text(item.optString("price_line"));

                // A type of 0 colors the message with the first color in
                // Constants.MESSAGE_TYPE_COLOR and counts the row as unavailable. Any other type
                // counts it as available. A row without this message counts in neither.
                JSONObject deliveryTimeMessage = item.optJSONObject("delivery_time_message");

                if (deliveryTimeMessage != null) {
                    int messageType = deliveryTimeMessage.optInt("type");
                    if (messageType == 0) {
                        aq.id(R.id.cart_item_delivery_info).textColor(Constants.MESSAGE_TYPE_COLOR[messageType]);
                    }
                    aq.id(R.id.cart_item_delivery_info).text(Html.fromHtml(deliveryTimeMessage.optString("message")));
                    if (messageType == 0) {
                        unavailableItemCount++;
                    } else {
                        availableItemCount++;
                    }
                }

                ImageUtil.loadImage(aq.id(R.id.cart_item_image), item.optString("image"));
                aq.id(R.id.cart_item_image).tag(item.optString("permalink")).clicked(CartViewFragment.this);

                JSONArray messages = item.optJSONArray("messages");


                if (messages != null) {
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.optJSONObject(i);
                        int messageType = message.optInt("type");
                        String text = message.optString("message");
                        // Messages fill views tagged cart_item_message_1, cart_item_message_2 and
                        // so on, in order. A message with no matching view is dropped.
                        TextView messageView = (TextView) itemView.findViewWithTag("cart_item_message_" + (i + 1));
                        if (messageView != null) {
                            messageView.setTextColor(Constants.MESSAGE_TYPE_COLOR[messageType]);
                            UrlUtil.setHtmlWithLinks(messageView, text, (HomeActivity) getActivity());

                            messageView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                JSONObject removeTag = new JSONObject();
                // The remove button carries the whole item JSON, which removeCartItem reads for
                // line_item_id.
                aq.id(R.id.cart_item_remove).tag(item).clicked(CartViewFragment.this);

                final View delete = aq.id(R.id.cart_item_remove).getView();
                final View parent1 = (View) delete.getParent();
                // Posted so the hit rectangle is read after layout, when the button has its real
                // bounds.
                parent.post(new Runnable() {
                    public void run() {
                        final Rect rect = new Rect();
                        delete.getHitRect(rect);
                        // The delegate widens the remove button's touch area by 4 px above and
                        // below, inside its parent.
                        rect.top -= 4;    // increase top hit area
                        rect.bottom += 4; // increase bottom hit area
                        parent1.setTouchDelegate(new TouchDelegate(rect, delete));
                    }
                });

                itemView.measure(0, 0);
                Log.d("getView - Height", "" + itemView.getMeasuredHeight());


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return itemView;
        }


    }

    /**
     * Handles two kinds of focus loss. For the single-page pincode field, a changed non-empty
     * pincode starts a delivery check and shows the loader. For a row's quantity field, a change
     * up to the maximum is sent, and a value above the maximum opens a dialog that sets the
     * maximum.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (view.getId() == R.id.cart_form_pincode) {
            if (!b) {
                String pincode = ((EditText) view).getText().toString();
                // Leaving the field with the same pincode as last time sends no request.
                if (!pincode.equals(lastPincode)) {

                    if (pincode != null && pincode.trim().length() > 0) {
                        Log.d("New pincode", pincode);
                        checkPincodeDelivery(pincode);
                        // lastPincode is updated only once a request is sent, so clearing the
                        // field and leaving it keeps the old value for comparison.
                        lastPincode = pincode;
                        showLoadingState();
                    }

                }
            }
        }

        // Quantity edits: update the cart, or warn when the maximum quantity is exceeded

        if (view.getId() == R.id.cart_item_quantity_value) {
            // The view here is the quantity field itself. Its tag is the row's itemTag with
            // variant, quantity, maximum and seller.
            final View item = view;
            AQuery aq = new AQuery(item);
            final EditText quantityValue = (EditText) aq.id(R.id.cart_item_quantity_value).getView();
            final JSONObject tag = (JSONObject) item.getTag();
            final String itemVariant = tag.optString("variant");
            int oldQuantity = Integer.parseInt(tag.optString("cart_item_quantity").trim());
            final int maxQuantity = Integer.parseInt(tag.optString("max_item_quantity").trim());

            if (!b) {
                String seller = tag.optString("seller");
                int newQuantity = 0;
                // An empty field is read as 0, which updateItemQuantity ignores. The server keeps
                // the old quantity in that case.
                if (!quantityValue.getText().toString().trim().isEmpty()) {
                    newQuantity = Integer.parseInt(quantityValue.getText().toString());
                }
                // With a maximum of 5 and an old quantity of 2, entering 4 sends an update,
                // entering 2 does nothing, and entering 7 opens the limit dialog.
                if (maxQuantity >= newQuantity && oldQuantity != newQuantity) {
                    updateItemQuantity(item, newQuantity, itemVariant);
                } else if (maxQuantity < newQuantity) {
                    /** For ensuring that quantity does not exceed maximum limit */
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(item.getContext());
                    View inflater = layoutInflater.inflate(R.layout.cancel_condition, null);
                    AQuery aQuery = new AQuery(inflater);
                    aQuery.id(R.id.cancel_condition_text_view).text("Max. quantity allowed per item by " + seller + " is " + maxQuantity + "     ");
                    alertDialog.setView(inflater);
                    alertDialog.setTitle("Alert");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // OK sends the maximum quantity and writes it back into the field, so
                            // the field and the cart agree.
                            updateItemQuantity(item, maxQuantity, itemVariant);
                            quantityValue.setText(String.valueOf(maxQuantity));
                            dialog.cancel();
                        }
                    });
                    alertDialog.create();
                    alertDialog.show();

                }
            }

        }

    }

    /**
     * Shows the loader in place of the grand total while a pincode check from the address form is
     * in progress. renderCart hides it again.
     */
    private void showLoadingState() {
        AQuery aq = new AQuery(getView());

        aq.id(R.id.loading_indicator).visible();
        aq.id(R.id.cart_view_footer_grand_total_value).gone();

    }

    /**
     * Shared reply handler for every cart request. Each method first returns early if the view or
     * activity is gone or finishing, so late replies do not touch a dead screen.
     */
    @EvdezoInclude
    class CartRequestCallback implements CallbackWrapperStack.CallbackWrapper {


        @Override
        public void onSucess(Request request, String responseString, int code, Properties headers) {
            final View view = getView();
            // Guard against replies that come back after the fragment has left the screen.
            if (view == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            try {
                JSONObject cart = new JSONObject(responseString);
                // A reply without a cart_items array is treated as a failure here: the dialog is
                // dismissed and a toast is shown instead of rendering.
                cart.getJSONArray("cart_items");
                renderCart(cart, view);
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog3 != null) {
                    progressDialog3.dismiss();
                }
                Toast.makeText(getActivity().getApplicationContext(), "Looks like something went wrong", Toast.LENGTH_SHORT).show();
            }

            // Any successful reply ends a pending pincode check, even one that failed to parse.
            pincodeChecking = false;
        }

        @Override
        public void onError(Request request, String response, String statusMessage, int statusCode) {
            if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // The URL and method are kept so the snackbar's Retry can send the same request again.
            final String retryUrl = request.url().toString();
            final String retryMethod = request.method();

            if (progressDialog3 != null) {
                progressDialog3.dismiss();
            }

            String errorMessage = ThrottlingUtils.getErrorMessage(statusCode);
            String actionLabel = "Retry";
            ((HomeActivity) getActivity()).showSnackBar(errorMessage, actionLabel, new SnackBarButtonListener() {
                @Override
                public void onActionButtonClick() {
                    // Retry maps POST to type 1 and everything else to type 0. It resends the same
                    // URL without the headers of the first request.
                    HttpClientHelper.getInstance().request("POST".equals(retryMethod) ? 1 : 0, retryUrl, null, null, CartRequestCallback.this);
                }
            });
        }

        @Override
        public void onFailed(Request request, int statusCode) {
            if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (progressDialog3 != null) {
                progressDialog3.dismiss();
            }
            // Clears the pending pincode check after a failure, so place order is no longer
            // blocked by it.
            pincodeChecking = false;


        }
    }


}
