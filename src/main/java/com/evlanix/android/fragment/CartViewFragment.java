/*
 * Runs the shopping cart screen: each cart action builds a relative URL from saved preferences
 * (order number, pincode, payment method) and sends it through HttpClientHelper with the one
 * shared CartViewCallbackListener, whose good replies renderData draws into the item list, totals,
 * payment radios, coupon, credit, offer and upsell sections. renderData also saves the order
 * number and ship address to preferences, and coupon, removal and payment calls read that order
 * number back, so a cart reply must be rendered first. Failed requests reach onError, which offers
 * a retry of the same URL. Place Order runs several checks before handing off to HomeActivity.
 */
package com.evlanix.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.j;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.Constants;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.SnackBar;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and focus changes: onClick and onFocusChange dispatch on the view id, so
 * one instance serves the place-order buttons, remove buttons, payment radios, coupon and credit
 * controls, and the quantity fields in every list row. The lint check is suppressed because of the
 * non-default constructors; when Android recreates a fragment it uses the no-argument constructor,
 * so variant and variants are then null.
 */
@SuppressLint("ValidFragment")
public class CartViewFragment extends SelbedexFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Used as the analytics screen name, as the category of the GoogleAPIUtil events sent from
     * this screen, and as the value of getScreenName.
     */
    public static final String SCREEN_NAME = "Cart Page";

    /**
     * Saved in onCreateView and reused to inflate adjustment rows, upsell tiles and dialog bodies,
     * so renderData, showCartUpsell and the duplicate-order and max-quantity dialogs depend on
     * onCreateView having run.
     */
    private LayoutInflater inflater;

    /**
     * Number of entries in cart_items from the last non-empty render; the empty-cart branch leaves
     * it unchanged. Sent as the cart count in the checkout analytics when Place Order proceeds.
     */
    int product_ids;
    private ArrayList<JSONObject> cartItems = new ArrayList<JSONObject>();
    /**
     * Reset to 0 by renderData and then raised in CartAdapter.getView for each row whose
     * delivery_time_message type is not 0, so its value depends on how many times rows are built.
     * Place Order refuses to continue while it is 0, and it is passed to the activity's cart count
     * indicator.
     */
    int cartItemCount;
    /**
     * Reset to 0 by renderData and raised in CartAdapter.getView for each row whose
     * delivery_time_message type is 0; any positive value stops Place Order with the delivery/COD
     * alert.
     */
    int errorCount;
    /**
     * Line item id of the row whose remove button was tapped; held here so the Yes handler of the
     * confirmation dialog can build the remove_line_item URL after the dialog returns.
     */
    String selectedItem;
    /**
     * The single progress dialog slot shared by the requests. Each new request overwrites it;
     * renderData, the failure branch of callback and onError dismiss whichever dialog is stored at
     * that moment.
     */
    ProgressDialog progress;
    /**
     * Pincode present in the single-page address form when it was last filled or last checked;
     * onFocusChange compares against it so that leaving the field without a change sends no new
     * delivery request.
     */
    private String oldPincode = "";
    /**
     * Count of cart items not marked sold_out in the last render; isDuplicateOrder only compares
     * past orders whose item_count equals this number.
     */
    private int cartValueCount = 0;
    /**
     * The last_completed_order array from the latest reply, or null when the reply has none;
     * isDuplicateOrder scans it.
     */
    private JSONArray lastOrder;
    /**
     * cart_items from the latest reply, walked by isDuplicateOrder to read each item's variant id.
     */
    private JSONArray cartItemsData;
    /**
     * Order number of the matching past order found by isDuplicateOrder, shown in the
     * duplicate-order dialog; reset to null at the start of each check.
     */
    private String duplicateOrderNo;
    /**
     * This is true from checkDeliveryStatus until the next reply, callback or onError.
     */
    private boolean fetchingDeliveryInfo;
    /**
     * Selects the single-page layout in onCreateView; when true, onViewCreated fills the address
     * form and watches its pincode field, renderData skips the separate pincode container, and
     * continueToNextStep places the order directly instead of opening the checkout form.
     */
    private boolean singlePageUI = false;
    CheckDeliveryFragment.DeliveryCallback callback = null;
    /**
     * Set once the variant or variants passed to the constructor have been sent to add_to_cart, so
     * later onStart calls, such as on returning to this fragment, load the plain cart instead of
     * adding the same items again.
     */
    private boolean variantAddedOnce;

    /**
     * Variant id to add on the first onStart; null or empty means the plain cart is loaded.
     */
    private String variant;
    /**
     * Variant ids added with one request each on the first onStart when variantArray is true.
     */
    private JSONArray variants;
    /**
     * One listener instance is passed to every request made here, so every reply, whichever action
     * sent it, is handled the same way and rendered through renderData.
     */
    CartViewCallbackListener callbackListener = new CartViewCallbackListener();
    /**
     * Rebuilt by renderData as an underscore before each item's permalink, so items with
     * permalinks a and b give "_a_b".
     */
    String slugs = "";
    String prices = "";

    /**
     * When true, the first onStart adds each entry of variants in turn instead of loading the plain cart.
     */
    private boolean variantArray = false;

    /**
     * Used when no item is to be added: onStart loads the plain cart.
     */
    public CartViewFragment() {
    }

    /**
     * Adds the given variant on the first onStart, then shows the cart the server returns.
     */
    public CartViewFragment(String variant) {
        this.variant = variant;
        variantArray = false;
    }

    /**
     * Adds every entry of variants on the first onStart, each as its own request; each reply
     * re-renders the whole cart when it arrives.
     */
    public CartViewFragment(JSONArray variants) {
        this.variants = variants;
        variantArray = true;
    }

    /**
     * Pan mode keeps the window from resizing when the keyboard opens; touching the single-page
     * pincode field later switches the window to resize mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Keeps the inflater for later row and dialog inflation and picks the layout from
     * singlePageUI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(null, "onCreateView called");
        this.inflater = inflater;
        return inflater.inflate(singlePageUI ? R.layout.cart_view_single_page : R.layout.cart_view_plain, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Wires the cart controls to this fragment, pre-fills the pincode box from preferences and,
     * for the single-page layout, fills the address form and watches its pincode field. It runs
     * before onStart, so the views the first reply renders into already exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a_2 aq = new a_2(getView());

        ((a_2) aq.b(R.id.cart_view_enable_coupon_code)).a(Html.fromHtml("Have a Coupon? &nbsp;<strong><u><font color='#059BCC'>Apply Now<font></u></strong>"));
        ((a_2) aq.b(R.id.cart_view_enable_coupon_code)).a(this);
        ((a_2) aq.b(R.id.cart_view_vcash_text)).a(this);
        ((a_2) aq.b(R.id.cart_view_pincode_submit)).a(this);
        ((a_2) aq.b(R.id.cart_view_coupon_submit)).a(this);
        ((a_2) aq.b(R.id.cart_view_vcash_submit)).a(this);
        ((a_2) aq.b(R.id.cart_view_delete_coupon_code)).a(this);
        ((a_2) aq.b(R.id.cart_view_summary_and_controls_place_order)).a(this);
        ((a_2) aq.b(R.id.cart_view_footer_place_order_single_page)).a(this);

        // The saved pincode fills the box here; onStart writes it again when it builds the first
        // request URL.
        if (SharedPref.getInstance().getPref("pincode") != null) {
            ((EditText) getView().findViewById(R.id.cart_view_pincode)).setText(SharedPref.getInstance().getPref("pincode").toString());
        }

        // The touch listener returns false so the touch still reaches the field and focuses it; it
        // only switches the window to resize mode first.
        if (singlePageUI) {
            populateDeliveryAddressForm();
            getView().findViewById(R.id.cart_form_pincode).setOnFocusChangeListener(this);
            getView().findViewById(R.id.cart_form_pincode).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    return false;
                }
            });
        }
    }

    /**
     * Fills the single-page address form from preferences: the state spinner from config, then
     * name, phone, address, pincode, city and state from the saved ship_address JSON, then email
     * and the saved pincode. It ends by recording the pincode now in the field as oldPincode.
     */
    private void populateDeliveryAddressForm() {
        a_2 aq = new a_2(getView());
        // state_names and state_ids are parallel "##"-separated lists from config, so a state id's
        // position in state_ids is used as the spinner position of its name; both lists must have
        // the same order and length.
        String[] stateNames = AppConfig.getInstance().get("state_names").split("##");
        Log.d("null", "stateNames: " + AppConfig.getInstance().get("state_names"));
        String[] stateIds = AppConfig.getInstance().get("state_ids").split("##");
        j activity = getActivity();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, stateNames);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_layout);
        ((a_2) aq.b(R.id.cart_form_state)).a(spinnerArrayAdapter);
        if (SharedPref.getInstance().getPref("ship_address") != null) {
            try {
                JSONObject shipAddress = new JSONObject(SharedPref.getInstance().getPref("ship_address").toString());
                if (shipAddress.has("address")) {
                    JSONObject address = shipAddress.getJSONObject("address");
                    // lastname uses getString, so a missing lastname throws JSONException and the
                    // remaining ship_address fields are left unfilled; the email and pincode steps
                    // after the catch still run.
                    String firstName = address.optString("firstname"), lastName = address.getString("lastname");
                    // Fields holding JSON null come back from optString as the text "null", which
                    // is why each value is compared against that string before it is written.
                    if (firstName != null && !firstName.equals("null"))
                        ((a_2) aq.b(R.id.cart_form_name)).a((CharSequence) (firstName + " " + lastName));
                    String phone = address.optString("phone");
                    if (phone != null && !phone.equals("null"))
                        ((a_2) aq.b(R.id.cart_form_phone)).a((CharSequence) phone);
                    String address1 = address.optString("address1");
                    if (address1 != null && !address1.equals("null"))
                        ((a_2) aq.b(R.id.cart_form_address)).a((CharSequence) address1);
                    String zipcode = address.optString("zipcode");
                    if (zipcode != null && !zipcode.equals("null"))
                        ((a_2) aq.b(R.id.cart_form_pincode)).a((CharSequence) zipcode);
                    String cityVal = address.optString("city");
                    if (cityVal != null && !cityVal.equals("null"))
                        ((a_2) aq.b(R.id.cart_form_city)).a((CharSequence) cityVal);
                    String stateId = address.optString("state_id");
                    if (stateId != null && !stateId.equals("null")) {
                        // indexOf gives -1 when the saved state id is not listed in state_ids.
                        Log.d("null", "Index: " + Arrays.asList(stateIds).indexOf(stateId));
                        ((a_2) aq.b(R.id.cart_form_state)).h(Arrays.asList(stateIds).indexOf(stateId));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (SharedPref.getInstance().getPref("email") != null) {
            ((a_2) aq.b(R.id.cart_form_email)).a((CharSequence) SharedPref.getInstance().getPref("email").toString());
        }
        // Runs after the ship address, so a saved pincode preference wins over the address's
        // zipcode in the form.
        if (SharedPref.getInstance().getPref("pincode") != null) {
            ((a_2) aq.b(R.id.cart_form_pincode)).a((CharSequence) SharedPref.getInstance().getPref("pincode").toString());
        }
        // Read back from the field, so this is whatever ended up there after both fills, or the
        // field's earlier text if neither applied.
        oldPincode = aq.b(R.id.cart_form_pincode).l().toString();
    }

    /**
     * Marks the cart as open on HomeActivity and sends the first cart request. With a single
     * variant or none it builds one URL; with a variant array it adds each variant on the first
     * start and loads the plain cart on later starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).setCartOpen(true);
        initializeCart();

        // Single-variant and plain-cart path; the variant is added only on the first start, after
        // which variantAddedOnce keeps the URL at shopping_cart.json.
        if (!variantArray) {
            String url = "shopping_cart.json";
            if (variant != null && variant.length() > 0 && !variantAddedOnce && !variantArray) {
                url = "shopping_cart/" + variant + "/add_to_cart.json";
                variantAddedOnce = true;
            }
            Object pincode;
            // The saved pincode is both appended as zip and copied into the pincode box.
            if ((pincode = SharedPref.getInstance().getPref("pincode")) != null) {
                url += "?zip=" + pincode.toString();
                ((EditText) getView().findViewById(R.id.cart_view_pincode)).setText(SharedPref.getInstance().getPref("pincode").toString());
            }
            // When no payment method has been chosen yet, the config default is saved as p_m, so
            // later calls send the same value.
            String payMeth = SharedPref.getInstance().getPrefString("p_m");
            if (payMeth == null) {
                payMeth = AppConfig.getInstance().get("default_payment_app_cart", "payu_redirect");
                SharedPref.getInstance().setPref("p_m", payMeth);
            }

            // The separator depends on whether zip was added: with variant "42" and pincode
            // "123456" the URL becomes
            // shopping_cart/42/add_to_cart.json?zip=123456&payment_method=<p_m>; with no pincode
            // it is shopping_cart/42/add_to_cart.json?payment_method=<p_m>.
            url += (url.contains("?") ? "&" : "?") + "payment_method=" + payMeth.toString();
            HttpClientHelper.getInstance().request(0, url, null, null, callbackListener);
        } else if (variantAddedOnce) {
            manyVariants(null);
        } else {
            variantAddedOnce = true;
            // One add_to_cart request per entry, sent one after another without waiting for
            // replies; each reply is rendered when it arrives. An entry that cannot be read is
            // logged and skipped, and the loop goes on with the next one.
            for (int i = 0; i < variants.length(); i++) {
                try {
                    manyVariants(variants.get(i).toString());
                } catch (JSONException e) {
                    Log.d("Error in adding mulitple products", "purple looks");
                }
            }
        }
    }

    /**
     * Builds the same URL as the single-variant path in onStart for one variant, or for the plain
     * cart when variant is null or empty, and sends it. Unlike onStart, when it falls back to the
     * default payment method it also saves that value as all_payment_methods.
     */
    private void manyVariants(String variant) {
        String url = "shopping_cart.json";
        if (variant != null && variant.length() > 0) {
            url = "shopping_cart/" + variant + "/add_to_cart.json";
        }
        Object pincode;
        if ((pincode = SharedPref.getInstance().getPref("pincode")) != null) {
            url += "?zip=" + pincode.toString();
            ((EditText) getView().findViewById(R.id.cart_view_pincode)).setText(SharedPref.getInstance().getPref("pincode").toString());
        }
        String payMeth = SharedPref.getInstance().getPrefString("p_m");
        if (payMeth == null) {
            payMeth = AppConfig.getInstance().get("default_payment_app_cart", "payu_redirect");
            SharedPref.getInstance().setPref("p_m", payMeth);
            SharedPref.getInstance().setPref("all_payment_methods", payMeth);
        }

        url += (url.contains("?") ? "&" : "?") + "payment_method=" + payMeth.toString();
        HttpClientHelper.getInstance().request(0, url, null, null, callbackListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    protected String getSeoTitle() {
        return super.getSeoTitle();
    }

    private void initializeCart() {
    }

    /**
     * Removes the applied coupon from the order saved by renderData; the reply re-renders the
     * cart. The zip is added only when a pincode is saved.
     */
    public void deleteCoupon() {
        progress = ProgressDialog.show(getActivity(), "", "Removing Coupon", true, true);
        String url = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/remove_coupon.json";
        Object pincode;
        if ((pincode = SharedPref.getInstance().getPrefString("pincode")) != null) {
            url += "?zip=" + pincode;
        }
        HttpClientHelper.getInstance().request(1, url, null, null, callbackListener);
    }

    /**
     * Switches the order's payment method on the server and re-renders from the reply. The new
     * method is saved as all_payment_methods before the request and as p_m right after it is
     * handed to HttpClientHelper.
     */
    private void changePaymentMethod(String pmString) {
        SharedPref.getInstance().setPref("all_payment_methods", pmString);
        progress = ProgressDialog.show(getActivity(), "", "Changing payment method..", true, true);
        // The URL already carries a query string, so the zip is joined with an ampersand, giving
        // shopping_cart/<order>/change_payment_method.json?payment_method=<method>&zip=<pincode>.
        String url = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/change_payment_method.json?payment_method=" + pmString;
        Object pincode;
        if ((pincode = SharedPref.getInstance().getPrefString("pincode")) != null) {
            url += "&zip=" + pincode;
        }
        HttpClientHelper.getInstance().request(1, url, null, null, callbackListener);
        SharedPref.getInstance().setPref("p_m", pmString);
    }

    /**
     * The view's tag is used as the line item id of the row to remove. Nothing is sent until the
     * user confirms; No closes the dialog with no request.
     */
    private void removeCartItem(View view) {
        String line_item_id = view.getTag().toString();
        selectedItem = line_item_id;
        // Not cancelable, so back or an outside tap does not close it; only Yes or No does.
        new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure to remove the item from the cart?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This progress dialog replaces the stored one and is dismissed when the
                        // reply renders or fails.
                        progress = ProgressDialog.show(getActivity(), "", "Removing item from cart..", true, true);

                        String url = "shopping_cart/" + selectedItem + "/remove_line_item.json?order=" +
                                SharedPref.getInstance().getPrefString("order") + "&zip=" +
                                SharedPref.getInstance().getPrefString("pincode");
                        HttpClientHelper.getInstance().request(1, url, null, null, callbackListener);
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    /**
     * Draws one cart reply onto the screen. Counters and the slug string are reset first; the
     * non-empty branch fills the list, heading, totals, adjustments, payment radios, coupon,
     * credit, offer and upsell sections and saves order data to preferences, while the empty
     * branch clears the list. Both branches end with the analytics event, list height sizing and
     * the cart count update.
     */
    private void renderData(JSONObject jsonObject) {
        Log.d(null, "jsonObject : " + jsonObject.toString());
        List<String> blockedAnalyticsSDKs = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        a_2 aq = new a_2(getView());
        // A missing required key, such as total, grand_total, adjustments, order_number or an
        // item's title or permalink, throws JSONException: the rest of the render, the analytics
        // event, the list sizing and the count update are then skipped, and the error is logged
        // and reported.
        try {
            slugs = "";
            prices = "";
            errorCount = 0;
            cartItemCount = 0;
            JSONArray cartItemsJsonArray = jsonObject.getJSONArray("cart_items");
            // Kept for isDuplicateOrder, which runs later on Place Order and needs the variant ids
            // and last completed orders of the cart on screen.
            cartItemsData = jsonObject.optJSONArray("cart_items");
            lastOrder = jsonObject.optJSONArray("last_completed_order");
            ((a_2) aq.b(R.id.cart_view_loading)).d();
            // Dismisses whatever progress dialog the latest request stored.
            if (progress != null)
                progress.dismiss();
            ListView lv = (ListView) getView().findViewById(R.id.cart_view_cart_items);
            int salableItemCount = 0;
            Map<String, String> data = new HashMap<String, String>();
            if (cartItemsJsonArray.length() > 0) {
                ((a_2) aq.b(R.id.cart_view_empty_cart)).d();
                ((a_2) aq.b(R.id.cart_view_empty_cart_continue)).a(false);
                ((a_2) aq.b(R.id.cart_view_empty_cart_continue)).d();
                ((a_2) aq.b(R.id.cart_view_summary_and_controls)).f();
                ((a_2) aq.b(R.id.place_order_button_container)).f();
                ((a_2) aq.b(R.id.cart_view_summary_and_controls_separator)).f();
                if (!singlePageUI) {
                    ((a_2) aq.b(R.id.cart_view_pincode_container)).f();
                }
                product_ids = cartItemsJsonArray.length();
                JSONObject cartItems[] = new JSONObject[cartItemsJsonArray.length()];
                for (int x = 0; x < cartItemsJsonArray.length(); x++) {
                    JSONObject cartItem = cartItemsJsonArray.getJSONObject(x);
                    cartItems[x] = cartItem;
                    slugs += "_" + cartItem.getString("permalink");
                    // An item counts as salable unless its sold_out value is the text "true"; with
                    // three items of which one is sold out the heading reads "Cart (2 items)", and
                    // with one salable item it reads "Cart (1 item)".
                    if (!cartItem.has("sold_out") || !cartItem.getString("sold_out").equals("true"))
                        salableItemCount++;
                    // Analytics keys are numbered from 1: cart_item_1, cart_item_2 and so on, each
                    // holding the item's title.
                    data.put("cart_item_" + (x + 1), cartItem.getString("title"));
                }
                data.put("no_of_item_in_cart", cartItemsJsonArray.length() + "");
                // The adapter builds each row, and its getView also raises cartItemCount and
                // errorCount, which is why those counters are reset at the top of this method.
                lv.setAdapter(new CartAdapter(getView().getContext(), R.layout.cart_item, cartItems));
                ((a_2) aq.b(R.id.cart_view_heading)).a((CharSequence) ("Cart (" + salableItemCount + (salableItemCount > 1 ? " items)" : " item)")));
                cartValueCount = salableItemCount;
                ((a_2) aq.b(R.id.cart_view_summary_total_value)).a(
                        (CharSequence) jsonObject.getString("total"));
                ((a_2) aq.b(R.id.cart_view_summary_grand_total_value)).a(
                        (CharSequence) jsonObject.getString("grand_total")
                );
                ((a_2) aq.b(R.id.cart_view_footer_grand_total_value)).a(
                        (CharSequence) jsonObject.getString("grand_total")
                );
                SharedPref.getInstance().setPref("order_amount", jsonObject.getString("grand_total"));
                JSONArray cartAdjustments = jsonObject.getJSONArray("adjustments");
                ViewGroup adjustmentsList = ((ViewGroup) ((a_2) aq.b(R.id.cart_view_adjustments)).b());
                adjustmentsList.removeAllViews();
                // Each adjustment becomes a label and value row; with none, one row from the same
                // layout is still added with its texts left as inflated.
                if (cartAdjustments.length() > 0) {
                    for (int y = 0; y < cartAdjustments.length(); y++) {
                        JSONObject cartAdjustment = cartAdjustments.getJSONObject(y);
                        View cartAdjustmentItem = inflater.inflate(R.layout.partial_cart_view_adjustments, adjustmentsList, false);
                        a_2 aq_2 = new a_2(cartAdjustmentItem);
                        ((a_2) aq_2.b(R.id.cart_view_adjustment_label)).a((CharSequence) cartAdjustment.getString("label"));
                        ((a_2) aq_2.b(R.id.cart_view_adjustment_value)).a((CharSequence) cartAdjustment.getString("value"));
                        adjustmentsList.addView(cartAdjustmentItem);
                    }
                } else {
                    adjustmentsList.addView(inflater.inflate(R.layout.partial_cart_view_adjustments, adjustmentsList, false));
                }
                // The radio buttons are fixed children of the payment_methods group in the layout;
                // the server's payment_methods list relabels and reveals them, and children the
                // list does not reach keep their layout state.
                RadioGroup pmContainer = (RadioGroup) aq.b(R.id.payment_methods).b();
                JSONArray paymentMethods = jsonObject.optJSONArray("payment_methods");
                // Selection comes from the saved p_m, or the config default when none is saved,
                // and the radio whose key matches it is checked.
                String selectedPM = SharedPref.getInstance().getPrefString("p_m");
                if (selectedPM == null) {
                    selectedPM = AppConfig.getInstance().get("default_payment_app_cart", "payu_redirect");
                }
                if (paymentMethods != null && paymentMethods.length() > 0) {
                    pmContainer.setVisibility(View.VISIBLE);
                    ((a_2) aq.b(R.id.payment_methods_heading)).f();
                    // Offset where method filling starts: 1 when COD is disabled by config, 0
                    // otherwise. It becomes 1 even when child 0 is not a RadioButton and nothing
                    // was frozen.
                    int ifCodDisabled = 0;
                    // COD is frozen only when the first child is a RadioButton; that child is
                    // hidden, disabled, relabelled and greyed before any method is assigned, and
                    // the fill loop starts after it.
                    if (AppConfig.getInstance().get("disable_radio_cod", "false").equals("true")) {
                        if (!(pmContainer.getChildAt(0) instanceof RadioButton)) {
                        } else {
                            RadioButton tobeFreeze = ((RadioButton) pmContainer.getChildAt(0));
                            tobeFreeze.setVisibility(View.GONE);
                            tobeFreeze.setEnabled(false);
                            tobeFreeze.setText("Cash on Delivery");
                            tobeFreeze.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
                            tobeFreeze.setTextColor(Color.GRAY);
                            // With the default alert_cod_count of 4 and a stored spp_cart starting
                            // at 0, showSimpleDialog raises spp_cart by one each time, so the
                            // dialog appears on the first four renders with COD disabled and not
                            // after; the snackbar has no such count.
                            int showCodInfoIteration = Integer.parseInt(AppConfig.getInstance().get("alert_cod_count", "4"));
                            String msgCod = AppConfig.getInstance().get("disable_cod_app_msg", "COD not Available");
                            if (AppConfig.getInstance().get("enable_dialog_cart", "true").equals("true")) // Manage dialog count and display alert dialog accrodingly
                                if (SharedPref.getInstance().getPrefInt("spp_cart") < showCodInfoIteration)
                                    showSimpleDialog(msgCod);
                            if (AppConfig.getInstance().get("enable_snackbar_cart", "true").equals("true")) // Manage dialog count and display snackbar accrodingly
                                showSnackbar(pmContainer, msgCod, tobeFreeze);
                        }
                        ifCodDisabled = 1;
                    }
                    int coPrePayView = ifCodDisabled;
                    // The prepaid child to freeze is the one right after any COD slot: child 1
                    // when COD is disabled, child 0 otherwise; coPrePayView then steps past it.
                    if (AppConfig.getInstance().get("disable_radio_prepaid", "false").equals("true")) {
                        if (!(pmContainer.getChildAt(coPrePayView) instanceof RadioButton)) { // Run only if child is radio button
                        } else {
                            RadioButton tobeFreeze = ((RadioButton) pmContainer.getChildAt(coPrePayView));
                            tobeFreeze.setVisibility(View.GONE);
                            tobeFreeze.setClickable(false);
                            tobeFreeze.setText("Online payment");
                            tobeFreeze.setTextColor(Color.BLACK);
                            tobeFreeze.setBackgroundColor(getActivity().getResources().getColor(R.color.grey));
                            String msgPP = AppConfig.getInstance().get("disable_prepaid_app_msg", "Prepaid not Available");
                            showSnackbar(pmContainer, msgPP, tobeFreeze);
                        }
                        coPrePayView++;
                    }
                    // Two indices move together here. f counts entries in payment_methods;
                    // coPrePayView counts RadioGroup children. It starts past any COD or prepaid
                    // child frozen above, and it also steps over children that are not
                    // RadioButtons without using up a payment method. For example, with COD
                    // disabled and children [COD, radio, divider, radio], the first method fills
                    // child 1 and the second fills child 3. The loop stops at getChildCount() - 1,
                    // when the methods run out, or when the children run out, whichever comes first.
                    for (int f = 0; f < pmContainer.getChildCount() - 1 && f < paymentMethods.length() && coPrePayView < pmContainer.getChildCount(); ) {
                        if (pmContainer.getChildAt(coPrePayView) instanceof RadioButton) { // Run only if child is radio button
                            // Each filled radio uses up one payment_methods entry; the
                            // payment_method object inside it supplies the key and the label.
                            JSONObject pmObj = paymentMethods.getJSONObject(f).getJSONObject("payment_method");
                            RadioButton pmRadioButton = ((RadioButton) pmContainer.getChildAt(coPrePayView));
                            pmRadioButton.setVisibility(View.VISIBLE);
                            String pmKey = pmObj.optString("name");
                            String pmName = pmObj.optString("label");
                            // This one key is labelled "Online payment" whatever label the server
                            // sent.
                            if (pmKey.equals("payu_redirect")) pmName = "Online payment";
                            pmRadioButton.setText(pmName);
                            // The key is stored as the radio's tag; onClick sends that tag to
                            // changePaymentMethod.
                            pmRadioButton.setTag(pmKey);
                            // The group's check and the button's setChecked follow the same
                            // comparison, so a button whose key does not match the saved method is
                            // also unchecked.
                            if (selectedPM.equals(pmObj.optString("name"))) {
                                pmContainer.check(pmRadioButton.getId());
                            }
                            pmRadioButton.setChecked(selectedPM.equals(pmObj.optString("name")));
                            pmRadioButton.setOnClickListener(this);
                            f++;
                        }
                        coPrePayView++;
                    }
                }
                // The message text comes from config, not from the reply; links in it are routed
                // through UrlUtil to HomeActivity.
                String onlineMsg = AppConfig.getInstance().get("online_payment_msg", "");
                if (!StringUtils.isEmpty(onlineMsg)) {
                    UrlUtil.setHtmlWithLinks((TextView) aq.b(R.id.online_payment_msg).b(), onlineMsg, (HomeActivity) getActivity());
                    ((a_2) aq.b(R.id.online_payment_msg)).f();
                } else {
                    ((a_2) aq.b(R.id.online_payment_msg)).d();
                }
                ((a_2) aq.b(R.id.cart_view_enable_coupon_code)).f();
                // A coupon error from the server puts its HTML message on screen and reopens the
                // coupon form so the code can be corrected.
                String couponResult = jsonObject.optString("coupon_result");
                if (couponResult != null && couponResult.equalsIgnoreCase("error")) {
                    ((a_2) aq.b(R.id.cart_view_coupon_message).f()).a(Html.fromHtml(jsonObject.optString("coupon_message")));
                    showCouponForm(true);
                } else {
                    ((a_2) aq.b(R.id.cart_view_coupon_message)).d();
                }
                // code_applied is compared case-insensitively, so "TRUE" and "true" both count as
                // applied; a missing key counts as not applied.
                String codeApplied = jsonObject.optString("code_applied");
                if (codeApplied != null && codeApplied.equalsIgnoreCase("true")) {
                    ((a_2) aq.b(R.id.cart_view_coupon_status)).f();
                    ((a_2) aq.b(R.id.cart_view_enable_coupon_code)).d();
                    ((a_2) aq.b(R.id.cart_view_coupon_form)).d();
                } else {
                    ((a_2) aq.b(R.id.cart_view_coupon_status)).d();
                }
                // Credit fields are set from vcash_data first, then the offer banner or message.
                showHideVcashFields(aq, jsonObject);
                showCartOfferMessage(aq, jsonObject);

                // The order number saved here is what deleteCoupon, changePaymentMethod,
                // removeCartItem and cartViewApplyCoupon put into their URLs, so those calls need
                // at least one rendered non-empty cart.
                SharedPref.getInstance().setPref("order", jsonObject.getString("order_number"));

                // The ship address is saved whole for populateDeliveryAddressForm; its zipcode
                // becomes the pincode preference and fills the box only when no pincode is saved
                // yet, so a pincode the user checked is not overwritten here.
                if (jsonObject.has("ship_address")) {
                    JSONObject shipAddress = jsonObject.optJSONObject("ship_address");
                    SharedPref.getInstance().setPref("ship_address", shipAddress);
                    if (SharedPref.getInstance().getPref("pincode") == null && shipAddress.has("address")) {
                        String zipcode = shipAddress.getJSONObject("address").optString("zipcode");
                        if (zipcode != null && !zipcode.equals("null")) {
                            SharedPref.getInstance().setPref("pincode", zipcode);
                            ((a_2) aq.b(R.id.cart_view_pincode)).a((CharSequence) zipcode);
                        }
                    }
                }

                // The upsell strip is built only when the key is present and non-empty.
                if (jsonObject.has("cart_page_upsell") && !StringUtils.isEmpty(jsonObject.optString("cart_page_upsell"))) {
                    showCartUpsell(jsonObject);
                }
            } else {
                ((a_2) aq.b(R.id.place_order_button_container)).d();
                ((a_2) aq.b(R.id.cart_view_heading)).a((CharSequence) ("Cart"));
                ((a_2) aq.b(R.id.cart_view_empty_cart)).f();
                ((a_2) aq.b(R.id.cart_view_empty_cart_continue)).f();
                ((a_2) aq.b(R.id.cart_view_empty_cart_continue)).a(true);
                ((a_2) aq.b(R.id.cart_view_summary_and_controls)).d();
                ((a_2) aq.b(R.id.cart_view_summary_and_controls_separator)).d();
                ((a_2) aq.b(R.id.payment_methods)).e();
                // An adapter with no items clears rows left from an earlier render; with zero rows
                // the height sizing below falls to its 150 dp floor unless the padding is larger.
                lv.setAdapter(new CartAdapter(getView().getContext(), R.layout.cart_item, new JSONObject[0]));
                // An empty cart is tracked as its own event, in addition to the generic event
                // below.
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Empty Cart", null);
                data.put("cart_item", "no item in cart");
            }

            if(!blockedAnalyticsSDKs.contains("vizury")) {
            }
            // Both branches send one analytics event carrying the item keys or the empty-cart
            // marker, plus the traffic and notification sources.
            data.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
            data.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
            CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME, data);
            // setListViewHeightBasedOnChildren calls getView for every row, so the count passed to
            // the activity below includes each row's delivery status.
            setListViewHeightBasedOnChildren(lv);
            ((HomeActivity) getActivity()).updateCartItemCountIndicator(cartItemCount);
        } catch (JSONException e) {
            // Failures are logged as caught exceptions and tracked as an event with the exception
            // message; views already updated before the failing key keep their new values.
            GoogleAPIUtil.getInstance().logCaughtException(e);
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the cart_page_upsell strip: a header that collapses and expands the item row, and one
     * tile per result that has at least one size. A tile's checkbox adds that size to the cart and
     * its image opens the product page.
     */
    private void showCartUpsell(JSONObject jsonObject) {
        try {
            a_2 aq_2 = new a_2(getView().findViewById(R.id.cart_upsell));
            final ViewGroup upSellItemsParentView = (ViewGroup) getView().findViewById(R.id.cart_upsell_items);
            JSONObject cartUpsellJSON = jsonObject.getJSONObject("cart_page_upsell");
            JSONArray upSellItems = cartUpsellJSON.getJSONArray("results");
            // The header and its toggle are set up only when there are results; with none the
            // strip keeps its layout state and the loop below adds nothing.
            if (upSellItems.length() > 0) {
                aq_2.f();
                // Clearing first keeps tiles from an earlier reply from piling up.
                upSellItemsParentView.removeAllViews();
                ImageUtil.loadImage((ImageViewFresco) aq_2.b(R.id.cart_upsell_header_button).b(), R.drawable.up_arrow_white);
                // The summary header is hidden while an upsell strip is built.
                getView().findViewById(R.id.cart_view_summary_header).setVisibility(View.GONE);
                ((a_2) aq_2.b(R.id.cart_upsell_header)).a((CharSequence) cartUpsellJSON.optString("heading"));
                ((a_2) aq_2.b(R.id.cart_upsell_header_container).f()).a(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The header's tag holds the state, "1" meaning expanded. A tap flips it:
                        // from "1" the items fade to alpha 0 over 300 ms and the tag becomes "0";
                        // from any other value they fade in and the tag becomes "1".
                        boolean expanded = "1".equals(view.getTag().toString());
                        boolean newState = !expanded;
                        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Upsell " + (newState ? "Explanded" : "Collapsed"), "");
                        upSellItemsParentView.setVisibility(newState ? View.VISIBLE : View.GONE);
                        final boolean newVisibleState = newState;
                        // Visibility is set before the fade starts and set again when it ends, so
                        // the row finishes in the state the tap chose.
                        upSellItemsParentView.animate().alpha(newState ? 1 : 0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                upSellItemsParentView.setVisibility(newVisibleState ? View.VISIBLE : View.GONE);
                            }
                        });
                        ImageUtil.loadImage((ImageViewFresco) ((a_2) aq_2.b(R.id.cart_upsell_header_button)).b(), newState ? R.drawable.up_arrow_white : R.drawable.down_arrow_white);
                        view.setTag(expanded ? "0" : "1");
                    }
                });
            }
            // Only the first size's id is used; products with no sizes get no tile.
            for (int i = 0; i < upSellItems.length(); i++) {
                JSONObject itemJSON = upSellItems.getJSONObject(i);
                JSONArray variants = itemJSON.optJSONArray("sizes");
                String stockedVariantId = null;
                if (variants != null && variants.length() > 0)
                    stockedVariantId = variants.getJSONObject(0).optString("id");
                if (stockedVariantId != null) {
                    View inflatedView = inflater.inflate(R.layout.partial_cart_view_upsell_item, upSellItemsParentView, false);
                    a_2 aq_3 = new a_2(inflatedView);
                    ((a_2) aq_3.b(R.id.upsell_item_title)).a((CharSequence) itemJSON.optString("title"));
                    ((a_2) aq_3.b(R.id.upsell_item_price)).a((CharSequence) itemJSON.optString("price"));
                    // The image URL is switched from its "-product." form to the "-small." form;
                    // URLs without that part are used as they are.
                    String upsellImage = itemJSON.optString("image").replace("-product.", "-small.");
                    Log.d("cart_upsell", upsellImage);
                    ImageUtil.loadImage((ImageViewFresco) aq_3.b(R.id.upsell_item_image).b(), upsellImage);
                    ((a_2) aq_3.b(R.id.upsell_item_checkbox)).a((Object) stockedVariantId);
                    ((a_2) aq_3.b(R.id.upsell_item_checkbox)).a(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag read here is passed to addItemToCart as the variant id, and
                            // the reply re-renders the cart, rebuilding this strip.
                            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Upsell Item Added To Cart", view.getTag().toString());
                            addItemToCart(view.getTag().toString());
                        }
                    });
                    ((a_2) aq_3.b(R.id.upsell_item_image)).a((Object) itemJSON.optString("slug"));
                    ((a_2) aq_3.b(R.id.upsell_item_image)).a(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Upsell Item Click", view.getTag().toString());
                            // Sets the feed and PDP sources to CART, then opens the product page
                            // by the slug read from the tag.
                            CommonAnalyticsUtil.getInstance().setFeedSource("CART");
                            CommonAnalyticsUtil.getInstance().setSourceofPDP("CART");
                            ((HomeActivity) getActivity()).showProductDetailsPage(view.getTag().toString(), false);

                        }
                    });
                    // A positive discount shows the original price struck through; zero or a
                    // missing discount takes the other branch.
                    if (itemJSON.optInt("discount") > 0) {
                        ((a_2) aq_3.b(R.id.upsell_item_original_price)).a((CharSequence) itemJSON.optString("original_price"));
                        TextView itemOriginalPrice = (TextView) aq_3.b(R.id.upsell_item_original_price).j();
                        itemOriginalPrice.setPaintFlags(itemOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        ((a_2) aq_3.b(R.id.upsell_item_original_price)).d();
                    }
                    // Each tile is a third of the window width with integer division, e.g. 360 px
                    // for a 1080 px window.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inflatedView.getLayoutParams();
                    params.width = DisplayUtils.windowWidth / 3;
                    inflatedView.setLayoutParams(params);
                    upSellItemsParentView.addView(inflatedView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the store-credit area: when vcash_data is present its show_vcash_form flag picks the
     * container state and the available amount is written into the Apply Now text.
     * showVcashForm(false) runs on every render and showVcashForm(true) only on a credit error, so
     * the form state follows the last reply, with vcash_message shown in a fixed color.
     */
    private void showHideVcashFields(a_2 aq, JSONObject jsonObject) {
        JSONObject vcashData = jsonObject.optJSONObject("vcash_data");
        if (vcashData != null) {
            int approvedCredits = vcashData.optInt("approved_vcash");
            boolean showVCashForm = vcashData.optBoolean("show_vcash_form");
            int vcashAlreadyAppliedInOrder = vcashData.optInt("vcash_already_applied_in_order");
            int availableCredits = vcashData.optInt("available_vcash");
            if (showVCashForm) {
                ((a_2) aq.b(R.id.cart_view_vcash_container)).f();
                ((a_2) aq.b(R.id.cart_view_vcash_text)).a(Html.fromHtml("Available Credits: Rs " + availableCredits + "&nbsp;<strong><u><font color='#059BCC'>Apply Now<font></u></strong>"));
            } else {
                ((a_2) aq.b(R.id.cart_view_vcash_container)).d();
            }
        }
        String vcashResult = jsonObject.optString("vcash_result");
        showVcashForm(false);
        ((a_2) aq.b(R.id.cart_view_vcash_result_message)).d();
        if (vcashResult != null && vcashResult.equalsIgnoreCase("error")) {
            ((a_2) aq.b(R.id.cart_view_vcash_result_message).f()).a(Html.fromHtml(jsonObject.optString("vcash_message")));
            ((a_2) aq.b(R.id.cart_view_vcash_result_message)).c(-6750208);
            showVcashForm(true);
        }
    }

    /**
     * Picks between two offer displays by config: when enable_cart_banner is "true" the banner
     * image from config is loaded, with a built-in default URL, and the reply's offer message is
     * ignored; otherwise a non-empty cart_offer_message is set as HTML and its links are routed
     * through UrlUtil.
     */
    private void showCartOfferMessage(a_2 aq, JSONObject jsonObject) {
        if (AppConfig.getInstance().get("enable_cart_banner", "false").equals("true")) {
            ImageView cartBanner = aq.b(R.id.cart_banner).i();
            String bannerUrl = AppConfig.getInstance().get("cart_offer_banner", "http://images1.shop.example/campaigns/white.jpg");
            ((a_2) aq.b(R.id.cart_banner)).a(bannerUrl);
            cartBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((a_2) aq.b(R.id.cart_banner)).f();
        } else {
            String offerMessage = jsonObject.optString("cart_offer_message");
            if (!StringUtils.isEmpty(offerMessage)) {
                ((a_2) aq.b(R.id.cart_offer_message)).f();
                ((a_2) aq.b(R.id.cart_offer_message)).a(Html.fromHtml(offerMessage));
                UrlUtil.setHtmlWithLinks((TextView) aq.b(R.id.cart_offer_message).j(), offerMessage, (HomeActivity) getActivity());
            } else {
                ((a_2) aq.b(R.id.cart_offer_message)).d();
            }
        }
    }

    /**** Sets the height of the ListView to fit all of its items. ****/
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // Each row is measured at the list's current width with unbounded height; the list height
        // is the larger of the summed heights and the row count times the average of the first two
        // rows, plus 100 px when there are at least two rows, plus padding and dividers, and never
        // below 150 dp.
        Log.d("Height", "setListViewHeightBasedOnChildren start");
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int listPadding = listView.getPaddingTop() + listView.getPaddingBottom();
        // getMeasuredWidth is 0 before the list has been measured once, in which case rows are
        // measured at width 0.
        int desiredWidth = listView.getMeasuredWidth();
        int totalHeight = 0;
        int firstTwoItemAverageHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Only ViewGroup rows get wrap_content layout params before measuring.
            if (listItem instanceof ViewGroup)
                listItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            listItem.measure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            Log.d("Height", i + " : " +listItem.getMeasuredHeight());
            totalHeight += listItem.getMeasuredHeight();
            // Running mean of the first two heights with integer division: heights 200 then 301
            // give 200, then 200 + (301 - 200) / 2 = 250.
            if (i < 2) {
                int delta = listItem.getMeasuredHeight() - firstTwoItemAverageHeight;
                firstTwoItemAverageHeight = firstTwoItemAverageHeight + delta / (i + 1); // calculate average
            }
        }
        Log.d("firstTwoItemAverageHeight", "" + firstTwoItemAverageHeight);

        // With three rows measuring 200, 300 and 100 px the sum is 600 and 3 × 250 = 750, so 750
        // is used, and the extra 100 px below makes it 850. With one row of 200 px the result is
        // just 200.
        int totalItemHeight = Math.max(totalHeight, listAdapter.getCount() * firstTwoItemAverageHeight);
        if (listAdapter.getCount() > 1)
            totalItemHeight += 100;

        Log.d("totalItemHeight", "" + totalItemHeight);

        LayoutParams cartItemParams = listView.getLayoutParams();
        // Dividers are counted between rows: with 3 rows and 2 px dividers, 4 px are added. The
        // result is compared with 150 dp in pixels so a short or empty cart still gets that
        // minimum height.
        cartItemParams.height = Math.max(totalItemHeight + listPadding + (listView.getDividerHeight() * (listAdapter.getCount() - 1)), DisplayUtils.dpToPixel(150, getActivity().getApplicationContext()));
        listView.setLayoutParams(cartItemParams);
        listView.requestLayout();
        Log.d("Height", "setListViewHeightBasedOnChildren end : " + cartItemParams.height);
    }

    /**
     * Looks for a past order like the current cart: among last_completed_order entries whose
     * item_count equals cartValueCount, the first whose items text contains every current variant
     * id sets duplicateOrderNo and returns true. For example, a cart with salable count 2 and
     * variants 11 and 22 matches an entry with item_count "2" whose items include 11 and 22. A
     * JSON error ends the scan and returns the last result.
     */
    public boolean isDuplicateOrder() {
        boolean same = false;
        duplicateOrderNo = null;
        try {
            if (lastOrder == null || lastOrder.equals("{}"))
                return false;
            if (lastOrder.equals("null"))
                return false;
            // An entry whose count differs is skipped and same keeps its earlier value, which is
            // false here since a true result returns at once.
            for (int i = 0; i < lastOrder.length(); i++) {
                int itemCount = Integer.parseInt(lastOrder.optJSONObject(i).getString("item_count"));
                if (cartValueCount == itemCount) {
                    JSONArray variantIdsLastOrder = lastOrder.optJSONObject(i).optJSONArray("items");
                    duplicateOrderNo = lastOrder.optJSONObject(i).optString("number");
                    for (int j = 0; j < cartItemsData.length(); j++) {
                        String currentVariantId = cartItemsData.optJSONObject(j).optString("variant");
                        // One variant not found in the entry clears the match and the order number
                        // and stops comparing this entry; the next entry is then tried.
                        if (variantIdsLastOrder.toString().contains(currentVariantId)) {
                            same = true;
                        } else {
                            same = false;
                            duplicateOrderNo = null;
                            break;
                        }
                    }
                }
                if (same)
                    return same;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return same;
    }

    /**
     * Handles the pincode submit: blank text gets a short toast, text whose trimmed length is not
     * 6, such as "12345", gets a longer one, and otherwise the keyboard is closed, a progress
     * dialog shown and the delivery request sent. Each outcome is tracked as an event with the
     * text entered.
     */
    public void cartViewCheckDeliveryStatus(View view) {
        a_2 aq = new a_2(getView());
        String pincode = aq.b(R.id.cart_view_pincode).l().toString();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Check Delivery Clicked", pincode);
        if (pincode == null || pincode.trim().length() == 0) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please enter pincode.", Toast.LENGTH_SHORT);
            toast.show();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Check Delivery Empty Pincode", pincode);
        } else if (pincode != null && pincode.trim().length() != 6) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Looks like a wrong code! Please fill in your 6 digit area Pincode", Toast.LENGTH_LONG);
            toast.show();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Check Delivery Invalid Pincode", pincode);
        } else {
            // The keyboard is hidden using the pincode box's window token before the dialog
            // appears.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(aq.b(R.id.cart_view_pincode).b().getWindowToken(), 0);
            progress = ProgressDialog.show(getActivity(), "", "Fetching delivery information", true, true);
            checkDeliveryStatus(pincode);
        }
    }

    /**
     * Reloads the plain cart for the given pincode and raises fetchingDeliveryInfo until the reply
     * or error arrives. The pincode is saved right after the request is handed off, so later calls
     * that read the pincode preference use the new one.
     */
    private void checkDeliveryStatus(String pincode) {
        String url = "shopping_cart.json?zip=" + pincode;
        fetchingDeliveryInfo = true;
        HttpClientHelper.getInstance().request(0, url, null, null, callbackListener);
        SharedPref.getInstance().setPref("pincode", pincode);
    }

    /**
     * Adds one upsell variant to the cart and re-renders the whole cart from the reply.
     */
    private void addItemToCart(String variantId) {
        String orderId = SharedPref.getInstance().getPrefString("order");
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        // Like the other calls, the zip is appended only when one is saved.
        String url = "shopping_cart/" + variantId + "/add_to_cart.json";
        if (pincode != null)
            url += "?zip=" + pincode;
        progress = ProgressDialog.show(getActivity(), "", "Adding item to bag", true, true);
        HttpClientHelper.getInstance().request(0, url, null, null, callbackListener);
    }

    /**
     * Applies a coupon to the saved order. The code is URI-encoded, so "SAVE 10" becomes
     * SAVE%2010, and because the URL already has a query string the zip is joined with an
     * ampersand. The request passes a JSON Content-Type header.
     */
    public void cartViewApplyCoupon(View view) {
        a_2 aq = new a_2(getView());
        String couponCode = aq.b(R.id.cart_view_coupon_code).l().toString();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Apply Coupon Clicked", couponCode);

        if (couponCode == null || couponCode.trim().length() == 0) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please enter coupon code.", Toast.LENGTH_SHORT);
            toast.show();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Empty Couopn", couponCode);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(aq.b(R.id.cart_view_coupon_code).b().getWindowToken(), 0);
            progress = ProgressDialog.show(getActivity(), "", "Applying Coupon", true, true);
            String url = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") +
                    "/apply_coupon_code.json?coupon_code=" + Uri.encode(couponCode);
            Object pincode;
            if ((pincode = SharedPref.getInstance().getPrefString("pincode")) != null) {
                url += "&zip=" + pincode;
            }
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, url, headers, null, callbackListener);
        }
    }

    /**
     * Applies store credit: a blank amount gets a toast, otherwise the amount is put into the
     * pay_from_vcash URL as typed and sent through postRequest with the same listener; the reply's
     * vcash_result then decides in renderData whether the form reopens with an error.
     */
    public void cartViewApplyVcash(View view) {
        a_2 aq = new a_2(getView());
        String vcashInputAmount = aq.b(R.id.cart_view_vcash_input).l().toString();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Apply Vcash Clicked", vcashInputAmount);
        if (vcashInputAmount == null || vcashInputAmount.trim().length() == 0) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please enter the amount.", Toast.LENGTH_SHORT);
            toast.show();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Empty Vcash", vcashInputAmount);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(aq.b(R.id.cart_view_vcash_input).b().getWindowToken(), 0);
            progress = ProgressDialog.show(getActivity(), "", "Applying ShopMate Credits", true, true);
            String url = "shopping_cart/pay_from_vcash.json?vcash_amount=" + vcashInputAmount;
            Object pincode;
            if ((pincode = SharedPref.getInstance().getPrefString("pincode")) != null) {
                url += "&zip=" + pincode;
            }
            HttpClientHelper.getInstance().postRequest(url, null, callbackListener);
        }
    }

    /**
     * Reverses the setCartOpen(true) from onStart; getActivity is still set here because
     * super.onDetach runs afterwards.
     */
    @Override
    public void onDetach() {
        Log.d(null, "CartView - Detach called");
        ((HomeActivity) getActivity()).setCartOpen(false);
        super.onDetach();
    }

    /**
     * One click handler for the screen, chosen by view id: coupon, pincode and credit submits,
     * remove buttons and product links in rows, the place-order buttons, the three payment radios,
     * the coupon and credit toggles, and taps on a row's first section while a quantity is being
     * edited.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onClick(View view) {
        Map<String, String> map = new HashMap<String, String>();
        switch (view.getId()) {
            case R.id.cart_view_delete_coupon_code:
                deleteCoupon();
                break;
            case R.id.cart_view_pincode_submit:
                cartViewCheckDeliveryStatus(view);
                break;
            case R.id.cart_view_coupon_submit:
                cartViewApplyCoupon(view);
                break;
            case R.id.cart_view_vcash_submit:
                cartViewApplyVcash(view);
                break;
            case R.id.cart_item_remove:
                ((HomeActivity) getActivity()).showClickIndication(view);
                removeCartItem(view);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Remove Cart Item", view.getTag().toString());
                break;
            // Place Order runs its checks in order: any row with a type-0 delivery message, then
            // an empty or zero quantity in any attached row, then an empty cart, then a pending
            // delivery lookup; only past all four does the duplicate check run.
            case R.id.cart_view_footer_place_order_single_page:
            case R.id.cart_view_summary_and_controls_place_order:
                if (errorCount > 0) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Sorry, Delivery or COD is not available for some items in your order. Please remove them to proceed.");
                    builder1.setPositiveButton("Ok", null).show();
                    return;
                }

                ListView listView = (ListView) getView().findViewById(R.id.cart_view_cart_items);

                // getChildAt covers only rows attached to the list and gives null for others,
                // which are skipped.
                if (listView.getCount() > 0) {
                    for (int i = 0; i < listView.getCount(); i++) {
                        View listItemView = listView.getChildAt(i);
                        if (listItemView != null) {
                            EditText quantityValueEditText = (EditText) listItemView.findViewById(R.id.cart_item_quantity_value);
                            // A quantity field that is empty or reads "0" after trimming stops the
                            // order with an alert.
                            if (quantityValueEditText.length() < 1 || quantityValueEditText.getText().toString().trim().equals("0")) {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                builder1.setMessage("Item Quantity is invalid");
                                builder1.setPositiveButton("Ok", null).show();
                                return;
                            }
                        }
                    }
                }
                if (cartItemCount == 0) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Cart is empty.", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                } else if (!fetchingDeliveryInfo) {
                    // When a similar past order exists, YES continues and NO only closes the
                    // dialog; otherwise the next step runs at once.
                    if (isDuplicateOrder()) {
                        final View newView = view;
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        View alertView = inflater.inflate(R.layout.cancel_condition, null);
                        a_2 aq = new a_2(alertView);
                        ((a_2) aq.b(R.id.cancel_condition_text_view)).a((CharSequence) ("You have previously placed a similar order with order no. "
                                + duplicateOrderNo + ". Would you still like to continue placing this order?"));
                        builder.setView(alertView);
                        builder.setTitle("Duplicate Order!");
                        builder.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                continueToNextStep(newView);
                            }
                        });
                        builder.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        continueToNextStep(view);
                    }
                    // These checkout analytics run right after the dialog is shown or the step is
                    // taken, without waiting for an answer to the duplicate dialog.
                    CommonAnalyticsUtil.getInstance().initiateCheckout(product_ids + "");
                    map.put("payment_method", (String) SharedPref.getInstance().getPrefString("p_m"));
                    map.put("cart_count", product_ids + "");
                    map.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                    map.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                    CommonAnalyticsUtil.getInstance().trackEvent("Place Order - Cart", map);
                } else {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Fetching delivery availability. Please wait.", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                break;
            // The tapped radio is checked in the group first, then its tag, the method key set in
            // renderData, is sent to the server and tracked.
            case R.id.payment_method1:
            case R.id.payment_method2:
            case R.id.payment_method3:
                ((RadioGroup) getView().findViewById(R.id.payment_methods)).check(view.getId());
                changePaymentMethod(view.getTag().toString());
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Change Payment Method", view.getTag().toString());
                map.put("payment_method", (String) view.getTag());
                CommonAnalyticsUtil.getInstance().trackEvent("Change Payment Method", map);
                break;
            case R.id.cart_view_enable_coupon_code:
                ((HomeActivity) getActivity()).showClickIndication(view);
                // The argument is true exactly when the form is GONE, so each tap flips the form's
                // state.
                showCouponForm(getView().findViewById(R.id.cart_view_coupon_form).getVisibility() == View.GONE);
                break;
            case R.id.cart_view_vcash_text:
                ((HomeActivity) getActivity()).showClickIndication(view);
                showVcashForm(getView().findViewById(R.id.cart_view_vcash_form).getVisibility() == View.GONE);
                break;
            case R.id.cart_item_image:
            case R.id.cart_item_product_title:
                ((HomeActivity) getActivity()).showClickIndication(view);
                ((HomeActivity) getActivity()).showProductDetailsPage(view.getTag().toString(), false, true, "cart item title");
                break;
            // Taps on a row's first section while a quantity field has focus: an empty or "0"
            // entry is reset to the quantity in this section's tag JSON, then focus is cleared,
            // which calls onFocusChange with false and so sends any valid change.
            case R.id.cart_item_section1:
                if (view.getId() != R.id.cart_item_quantity_value) {
                    if(getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getId() == R.id.cart_item_quantity_value) {
                        EditText quantityValueEditText = (EditText) view.findViewById(R.id.cart_item_quantity_value);
                        if (quantityValueEditText.length() < 1 || quantityValueEditText.getText().toString().trim().equals("0")) {
                            a_2 tempAQ = new a_2(view);
                            String item_quantity = ((JSONObject) view.getTag()).optString("cart_item_quantity").trim();
                            ((a_2) tempAQ.b(R.id.cart_item_quantity_value)).a((CharSequence) item_quantity);
                        }
                        getActivity().getCurrentFocus().clearFocus();
                    }
                }
                break;
        }
    }

    /**
     * Sends a new quantity for one row. The row's tag JSON is updated first, so a later focus
     * change compares against the new quantity; nothing is sent when the quantity equals the
     * stored one or is 0. For example, stored 2 and quantity 3 give
     * shopping_cart/<variant>/add_to_cart.json?quantity=3&zip=<pincode>.
     */
    private void changeCartItemQuantity(View view, int quantity, String variantId) {
        JSONObject json = (JSONObject) view.getTag();
        // The stored quantity in the tag may be a number or text; optString gives its text either
        // way before parsing.
        int itemQuantity = Integer.parseInt(json.optString("cart_item_quantity").trim());

        if (itemQuantity != quantity && quantity != 0) {
            try {
                json.put("variant", json.optString("variant"));
                json.put("cart_item_quantity", quantity);
                json.put("max_item_quantity", json.optString("max_item_quantity").trim());
                view.setTag(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String pincode = SharedPref.getInstance().getPrefString("pincode");
            String url = "shopping_cart/" + variantId + "/add_to_cart.json";
            url += "?quantity=" + quantity;
            url += "&zip=" + pincode;
            progress = ProgressDialog.show(getActivity(), "", "Adding item to bag", true, true);
            HttpClientHelper.getInstance().request(0, url, null, null, callbackListener);
            Map<String, String> map = new HashMap<String, String>();
            map.put("variant_" + variantId, "" + quantity);
            CommonAnalyticsUtil.getInstance().trackEvent("Quantity button", map);
        }
    }

    /**
     * Hands off to HomeActivity: the single-page layout places the order directly from the clicked
     * view, the other opens the checkout form for this fragment's view.
     */
    private void continueToNextStep(View view) {
        if (singlePageUI) {
            ((HomeActivity) getActivity()).placeOrder(view, true);
        } else {
            ((HomeActivity) getActivity()).showCheckoutForm(getView());
        }
    }

    private void showCouponForm(boolean show) {
        a_2 aq = new a_2(getView());
        if (show) {
            ((a_2) aq.b(R.id.cart_view_coupon_form)).f();
        } else {
            ((a_2) aq.b(R.id.cart_view_coupon_form)).d();
        }
    }

    private void showVcashForm(boolean show) {
        a_2 aq = new a_2(getView());
        if (show) {
            ((a_2) aq.b(R.id.cart_view_vcash_form)).f();
        } else {
            ((a_2) aq.b(R.id.cart_view_vcash_form)).d();
        }
    }

    /**
     * Builds cart rows from the reply's item objects. Each call inflates a fresh row instead of
     * reusing convertView, and each call also adds to the fragment's cartItemCount or errorCount
     * according to the row's delivery message.
     */
    class CartAdapter extends ArrayAdapter<JSONObject> {
        int layoutResourceId;
        Context mContext;
        JSONObject data[] = null;

        public CartAdapter(Context mContext, int layoutResourceId, JSONObject[] data) {
            super(mContext, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }

        /**
         * Fills one row: title and image linked by permalink, unit price and line total, quantity
         * with its tag JSON, size and seller, coupon and price lines, delivery message, extra
         * messages, and the remove button carrying the line item id.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Log.d("getView", "" + position);
            JSONObject obj = getItem(position);
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cart_item, parent, false);
            a_2 aq = new a_2(v);
            try {
                ((a_2) aq.b(R.id.cart_item_product_title).a((CharSequence) obj.getString("title")).a((Object) obj.optString("permalink"))).a(CartViewFragment.this);
                // quantity and price are parsed as integers and the unit price is price divided by
                // quantity with integer division, so price "1000" and quantity 3 show "Rs. 333 x "
                // next to " = Rs. 1000".
                int item_quantity = Integer.parseInt(obj.optString("quantity").trim());
                String quantity = "Rs. " + Integer.parseInt(obj.optString("price")) / item_quantity + "".trim().concat(" x ");
                String total = " = Rs. " + obj.optString("price").trim();
                ((a_2) aq.b(R.id.cart_item_price_value)).a((CharSequence) quantity);
                // A blank max_item_quantity falls back to 5.
                int itemMaxQuantity = !obj.optString("max_item_quantity").trim().isEmpty() ? Integer.parseInt(obj.optString("max_item_quantity").trim()) : 5;

                try {
                    // Holds the keys that onFocusChange and changeCartItemQuantity read from a
                    // quantity field's tag: variant, cart_item_quantity, max_item_quantity and
                    // seller, so these names must match those readers.
                    JSONObject json = new JSONObject();
                    json.put("variant", obj.optString("variant"));
                    json.put("cart_item_quantity", item_quantity);
                    json.put("max_item_quantity", itemMaxQuantity);
                    json.put("seller", obj.optString("seller").trim());
                    ((a_2) aq.b(R.id.cart_item_quantity_value).a((CharSequence) String.valueOf(item_quantity))).a(json);
                    // Quantity editing is off unless config enable_edit_cart_quantity is "true";
                    // only then is the field made clickable and focusable with this fragment as
                    // its focus listener, and the row's first section wired to this fragment too.
                    if (AppConfig.getInstance().get("enable_edit_cart_quantity", "false").equals("true")) {
                        aq.b(R.id.cart_item_quantity_value).b().setClickable(true);
                        aq.b(R.id.cart_item_quantity_value).b().setFocusable(true);
                        aq.b(R.id.cart_item_quantity_value).b().setFocusableInTouchMode(true);
                        aq.b(R.id.cart_item_quantity_value).b().setOnFocusChangeListener(CartViewFragment.this);
                        ((a_2) aq.b(R.id.cart_item_section1).a(json)).a(CartViewFragment.this);
                    }
                    ((a_2) aq.b(R.id.cart_item_total_price)).a((CharSequence) total);
                    // The no-return note appears only when return_exchange_policy is exactly "No
                    // Return".
                    if (obj.optString("return_exchange_policy").equals("No Return")) {
                        aq.b(R.id.cart_item_return_text).b().setVisibility(View.VISIBLE);
                        ((a_2) aq.b(R.id.cart_item_return_text)).a((CharSequence) "No Return");
                    } else {
                        aq.b(R.id.cart_item_return_text).b().setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placeholders are replaced by the item's size and seller before the HTML is
                // parsed.
                String additionalDetailsText = "Size: <strong>{size}</strong> &nbsp;&nbsp;&nbsp;&nbsp; Seller: <strong>{seller}</strong>";
                additionalDetailsText = additionalDetailsText.replace("{size}", obj.optString("size")).replace("{seller}", obj.optString("seller"));
                ((a_2) aq.b(R.id.cart_item_product_seller)).a(Html.fromHtml(additionalDetailsText));

                String priceLine;
                // The coupon price line is shown only when it is non-blank, not the text "null",
                // and config ShowCouponPrice is "true", which is its default.
                if ((priceLine = obj.optString("coupon_price_line")) != null && priceLine.trim().length() > 0
                        && !priceLine.equalsIgnoreCase("null") && AppConfig.getInstance().get("ShowCouponPrice", "true").equals("true")) {
                    ((a_2) aq.b(R.id.cart_item_coupon_price).a((CharSequence) ("(" + priceLine + ")"))).f();
                }
                ((a_2) aq.b(R.id.cart_item_product_price)).a((CharSequence) (obj.optString("price_line")));
                JSONObject deliveryObj = obj.optJSONObject("delivery_time_message");
                if (deliveryObj != null) {
                    int messageType = deliveryObj.optInt("type");
                    // Type 0 marks an undeliverable item: the message takes the type-0 color and
                    // the row adds to errorCount, while any other type counts the row in
                    // cartItemCount. Rows without delivery_time_message count toward neither.
                    if (messageType == 0) {
                        ((a_2) aq.b(R.id.cart_item_delivery_info)).c(Constants.MESSAGE_TYPE_COLOR[messageType]);
                    }
                    ((a_2) aq.b(R.id.cart_item_delivery_info)).a(Html.fromHtml(deliveryObj.optString("message")));
                    if (messageType == 0) {
                        errorCount++;
                    } else {
                        cartItemCount = cartItemCount + 1;
                    }
                }

                ((a_2) aq.b(R.id.cart_item_image).a(obj.optString("image")).a((Object) obj.optString("permalink"))).a(CartViewFragment.this);
                // Extra messages go to views tagged cart_item_message_1, cart_item_message_2 and
                // so on in the row layout; a message with no tagged view is dropped, and each
                // message's type picks its color from Constants.MESSAGE_TYPE_COLOR.
                JSONArray cartItemMessages = obj.optJSONArray("messages");
                if (cartItemMessages != null) {
                    for (int z = 0; z < cartItemMessages.length(); z++) {
                        JSONObject messageObj = cartItemMessages.optJSONObject(z);
                        int pos = z + 1;
                        int messageType = messageObj.optInt("type");
                        String message = messageObj.optString("message");
                        TextView cartItemMessage = (TextView) v.findViewWithTag("cart_item_message_" + pos);
                        if (cartItemMessage != null) {
                            cartItemMessage.setTextColor(Constants.MESSAGE_TYPE_COLOR[messageType]);
                            UrlUtil.setHtmlWithLinks(cartItemMessage, message, (HomeActivity) getActivity());
                            cartItemMessage.setVisibility(View.VISIBLE);
                        }
                    }
                }
                ((a_2) aq.b(R.id.cart_item_remove).a((Object) obj.optString("line_item_id"))).a(CartViewFragment.this);
                // Posting to the parent delays the hit-rect read until after layout, when the
                // button has real bounds; the delegate then widens its touch area by 4 px above
                // and below.
                final View closeButton = aq.b(R.id.cart_item_remove).b();
                final View closeButtonParent = (View) closeButton.getParent();
                // Enlarge the remove button's touch area
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        Rect rect = new Rect();
                        closeButton.getHitRect(rect);
                        rect.top -= 4;
                        rect.bottom += 4;
                        closeButtonParent.setTouchDelegate(new TouchDelegate(rect, closeButton));
                    }
                });

                // Measures with unspecified size for the height log line.
                v.measure(0, 0);
                Log.d("getView - Height", "" + v.getMeasuredHeight());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Acts when a field loses focus, which is when the second argument is false: the single-page
     * pincode field sends a delivery lookup if its text changed and is non-blank, and a row's
     * quantity field sends a new quantity or, above the allowed maximum, asks the user first.
     */
    @Override
    public void onFocusChange(final View view, boolean hasChanged) {
        if (view.getId() == R.id.cart_form_pincode && !hasChanged) {
            String newPincode = ((EditText) view).getText().toString();
            // For example, with oldPincode "123456", leaving the field with "654321" sends one
            // lookup and stores it as oldPincode, while leaving it unchanged or blank sends
            // nothing.
            if (!newPincode.equals(oldPincode) && newPincode != null && newPincode.trim().length() > 0) {
                Log.d("New pincode", newPincode);
                checkDeliveryStatus(newPincode);
                oldPincode = newPincode;
                // showLoading runs after the request is sent; callback and onError both call
                // hideLoading.
                showLoading();
            }
        }

        // This branch reads the tag on focus gain too, but only a loss of focus acts on it.
        if (view.getId() == R.id.cart_item_quantity_value) {
            EditText itemQuantityView = (EditText) (new a_2(view)).b(R.id.cart_item_quantity_value).b();
            JSONObject obj = (JSONObject) view.getTag();
            final String variantId = obj.optString("variant");
            int itemQuantity = Integer.parseInt(obj.optString("cart_item_quantity").trim());
            final int itemMaxQuantity = Integer.parseInt(obj.optString("max_item_quantity").trim());
            if (!hasChanged) {
                String seller = obj.optString("seller");

                // An empty field counts as 0. With max 5 and stored 2: typing 3 sends quantity 3,
                // typing 0 reaches changeCartItemQuantity, which ignores 0, typing 2 sends
                // nothing, and typing 8 opens the max-quantity alert.
                int quantity = (!itemQuantityView.getText().toString().trim().isEmpty() ? Integer.parseInt(itemQuantityView.getText().toString()) : 0);
                if (itemMaxQuantity >= quantity && itemQuantity != quantity) {
                    changeCartItemQuantity(view, quantity, variantId);
                }
                else if(itemMaxQuantity < quantity) {
                    final EditText finalItemQuantityView = itemQuantityView;
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    View alertView = inflater.inflate(R.layout.cancel_condition, null);
                    a_2 aq = new a_2(alertView);
                    ((a_2) aq.b(R.id.cancel_condition_text_view)).a((CharSequence) ("Max. quantity allowed per item by " + seller + " is " + itemMaxQuantity + "     "));
                    builder.setView(alertView);
                    builder.setTitle("Alert");
                    builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // OK sends the maximum as the new quantity and writes it into the
                            // field; the dialog has no negative button, and closing it another way
                            // leaves the typed value in place.
                            changeCartItemQuantity(view, itemMaxQuantity, variantId);
                            finalItemQuantityView.setText(String.valueOf(itemMaxQuantity));
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }


    /**
     * Used as a pair with hideLoading around single-page pincode lookups; the two make the same
     * two calls on the same views in opposite ways.
     */
    private void showLoading() {
        a_2 aq = new a_2(getView());
        ((a_2) aq.b(R.id.loading_indicator)).f();
        ((a_2) aq.b(R.id.cart_view_footer_grand_total_value)).d();
    }

    private void hideLoading() {
        a_2 aq = new a_2(getView());
        ((a_2) aq.b(R.id.loading_indicator)).d();
        ((a_2) aq.b(R.id.cart_view_footer_grand_total_value)).f();
    }

    /**
     * Both paths close the loading indicator. onError and a failed reply dismiss the progress dialog
     * directly; the success path relies on renderData doing it.
     */
    class CartViewCallbackListener implements CallbackWrapperStack.CallbackWrapper {

        @Override
        public void callback(String url, String data, c_2 status, Properties extra) {
            try {
                // Any parse or render failure is logged and reported. fetchingDeliveryInfo is still
                // cleared afterwards.
                JSONObject jSONObject = new JSONObject(data);
                // A reply without a cart_items array throws here before renderData is reached, so
                // it takes the failure branch with its toast.
                jSONObject.getJSONArray("cart_items");
                renderData(jSONObject);
            } catch (Exception e) {
                e.printStackTrace();
                // The activity check keeps the toast from running for replies that arrive after
                // the fragment has been detached.
                if (progress != null)
                    progress.dismiss();
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "Looks like something went wrong", Toast.LENGTH_SHORT).show();
            }
            // This is cleared here, after renderData, whether or not parsing
            // succeeded, and in onError. While it is true, Place Order shows a wait toast instead of continuing.
            fetchingDeliveryInfo = false;
            hideLoading();
        }

        /**
         * Handles a failed request: clears the loading state, hides the cart loading view if the
         * view still exists, dismisses the stored dialog, and shows a snackbar chosen by the
         * status code.
         */
        @Override
        public void onError(String url, String errorStr, c_2 status) {
            hideLoading();
            fetchingDeliveryInfo = false;
            if (getView() != null) {
                ((LinearLayout) getView().findViewById(R.id.cart_view_loading)).setVisibility(View.GONE);
            }
            if (progress != null) {
                progress.dismiss();
            }
            String errorMsg, btnText;
            boolean hasActionButton = true;
            int code = status.g();
            // A negative code gets the internet-connection message with Retry; 503 gets a message
            // with no action button; 553 gets "Retry now"; every other code gets the generic
            // message with Retry.
            if (code < 0) {
                errorMsg = "Please check your internet connection ";
                btnText = "Retry";
            } else {
                switch (code) {
                    case 503:
                        hasActionButton = false;
                        errorMsg = "Something went wrong." + "We are working on it";
                        btnText = null;
                        break;
                    case 553:
                        errorMsg = "Heavy traffic!" + " we'll clear the queue for you";
                        btnText = "Retry now";
                        break;
                    default:
                        errorMsg = "Looks like something went wrong";
                        btnText = "Retry";
                        break;
                }
            }
            ((HomeActivity) getActivity()).showSnackBar(errorMsg, btnText, new SnackBarButtonListener() {
                @Override
                public void onActionButtonClick() {
                    // The retry can run long after the error, so a missing view ends it without a
                    // request.
                    if (getView() == null)
                        return;
                    ((LinearLayout) getView().findViewById(R.id.cart_view_loading)).setVisibility(View.VISIBLE);
                    // Retry re-sends the failed URL with the method of the call that made it: GET
                    // for the cart and add-to-cart calls, POST for the others.
                    HttpClientHelper.getInstance().request(url.contains("shopping_cart.json") || url.contains("/add_to_cart.json") ? 0 : 1, url, null, null, callbackListener);
                }
            }, hasActionButton);
        }
    }


    /**
     * Shows the COD message and raises the spp_cart preference by one; renderData compares that
     * count with alert_cod_count to limit how often this appears.
     */
    public void showSimpleDialog(String msg) { // Show cod not available simple dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(true);
            }
        });
        builder.create().show();
        int sppCart = SharedPref.getInstance().getPrefInt("spp_cart");
        SharedPref.getInstance().setPrefInt("spp_cart", sppCart + 1);
    }

    /**
     * Builds a snackbar for the message anchored on the radio button, styles it with text size 10
     * and the grey background, and places what snackbar.a() returns inside the
     * place_holder_snaackbar frame under v. The radio is hidden while the frame shows; after 10000
     * ms the radio is made visible again and the frame hidden.
     */
    void showSnackbar(View v, String msg, final RadioButton rb) { // Show snackbar to show msg
        Snackbar snackbar = Snackbar.a(rb, msg, Snackbar.LENGTH_LONG);
        SnackBar.setMessageTextSize(snackbar, getActivity(), 10);
        SnackBar.setSnackbarBackgroundColor(snackbar, getActivity().getResources().getColor(R.color.grey));
        snackbar.a().setPadding(20, 0, 0, 0);
        // The frame is looked up under v, which renderData passes as the payment_methods group.
        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.place_holder_snaackbar);
        frameLayout.addView(snackbar.a());
        frameLayout.setVisibility(View.VISIBLE);
        rb.setVisibility(View.GONE);
        final Handler handler = new Handler();
        // A Handler made without a looper posts to the thread that created it, here the UI thread,
        // so the delayed visibility changes run there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rb != null && v != null)
                    rb.setVisibility(View.VISIBLE);
                if (frameLayout != null)
                    frameLayout.setVisibility(View.GONE);
            }
        }, 10000);
    }

    public void setDeliveryCallBack(CheckDeliveryFragment.DeliveryCallback callback) {
        this.callback = callback;
    }
}
