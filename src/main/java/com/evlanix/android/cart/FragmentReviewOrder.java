/*
 * Shows the order-review step of checkout: the chosen shipping address, a table of subtotal and
 * adjustment rows, the savings and the grand total, and a button that either opens the
 * payment-options screen or places the order directly. The cart and the cash-on-delivery flag come
 * from the fragment arguments or from updateArguments. onViewCreated must run init before
 * renderUI, because renderUI writes into the views that init looks up. When the cart has no
 * shipped address, renderUI opens the add-address screen at once, and the address picked there or
 * in the address list is tracked by index in selected_address. Updated carts from the address and
 * payment screens come back through updateArguments and renderUI and are passed up to the
 * ReviewOrderCallback, while a finished direct checkout is reported to the CartCallback.
 */
package com.evlanix.android.cart;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.h.a_2;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.fragment.SelbedexFragment;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.CustomFontTextView;

import e.ab;

import especial.core.model.Checkout;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the cart under review, the chosen address index and the view references bound in init;
 * every view field is null until init has run.
 */
public class FragmentReviewOrder extends SelbedexFragment {
    private View rootView;
    private TextView tvAddress1, tvAddress2, tvFirstName, tvLastName, tvCity, tvState, tvPincode, tvPhone, tvAltPhone, tvAddressHeader, tvAddNewAddress, tvAdjustmentHeader;
    private TextView tvGrandTotal, tvSave, tvChooseNewsAddress;
    private View viewSave;
    private Button btnproceed;
    /**
     * Index into the cart's shipped-address list, used for display, for the payment screen and for
     * the checkout request; reset to 0 whenever an added address returns a new cart.
     */
    private int selected_address = 0;
    private ShoppingCart shoppingCart = null;
    private View progress;
    /**
     * When true, the button gets the cash-on-delivery label and a click checks out directly
     * instead of opening the payment screen.
     */
    private boolean cod_selected = false;
    /**
     * Static, so shared by every instance of this fragment; onViewCreated sets simpl_checked to
     * true and simpl_enable to false, and the payment screen receives simpl_enable.
     */
    private static boolean simpl_checked = false, simpl_enable = false;
    private TableLayout tableLayout;
    /**
     * Receives each updated cart coming back from the add-address and payment screens; may stay
     * null.
     */
    private ReviewOrderCallback callback = null;
    /**
     * Handed to the payment screen and told of a successful direct checkout; may stay null.
     */
    private CartCallback cartCallback = null;

    public FragmentReviewOrder() {
        Bundle args = getArguments();
        if (args != null) {
            shoppingCart = (ShoppingCart) args.getSerializable("shopping_cart");
            cod_selected = args.getBoolean("cod_selected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the cart stored under "shopping_cart" and the flag under "cod_selected"; a missing
        // flag key reads as false.
        Bundle args = getArguments();
        if (args != null) {
            shoppingCart = (ShoppingCart) args.getSerializable("shopping_cart");
            cod_selected = args.getBoolean("cod_selected");
        }
    }

    /**
     * Only swaps the stored cart and flag, without touching any view; callers run renderUI
     * afterwards so the screen shows the new cart.
     */
    public void updateArguments(ShoppingCart shoppingCart, boolean cod_selected) {
        this.shoppingCart = shoppingCart;
        this.cod_selected = cod_selected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager attaches the view itself.
        rootView = inflater.inflate(R.layout.fragment_review_order, container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init binds the views and listeners that renderUI and the label code below depend on, so
        // this order must stay.
        init();
        renderUI();
        simpl_checked = true;
        simpl_enable = false;
        if (cod_selected) {
            btnproceed.setText(AppConfig.getInstance().get("label_payment_button_from_new_cart_page_2_cod", "PLACE ORDER IN COD"));
        } else {
            // For any other stored payment value the button keeps the text from the layout.
            String paytm_key = SharedPref.getInstance().getPref("payment");
            if (paytm_key.equals("payu_redirect")) {
                btnproceed.setText(AppConfig.getInstance().get("label_payment_button_from_new_cart_page_2", "PROCEED TO PAYMENT"));
            }
        }
    }

    /**
     * Fills the screen from the current cart and does nothing when the cart is null. With at least
     * one shipped address it shows the address at selected_address; with none it opens the
     * add-address screen and hides the address sections.
     */
    private void renderUI() {
        if (shoppingCart != null) {
            if (shoppingCart.getShipped_addresses() != null && shoppingCart.getShipped_addresses().size() > 0) {
                // selected_address must be a valid index into the shipped-address list, or the
                // list lookup in setSelectedAddress fails.
                setSelectedAddress(selected_address);
                if (rootView != null) {
                    rootView.findViewById(R.id.address_header).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.review_order_enable_1).setVisibility(View.VISIBLE);
                }
                tvChooseNewsAddress.setVisibility(View.VISIBLE);
            } else {
                FragmentAddAddress fragment = new FragmentAddAddress();
                // The amount is passed as a string of the grand total times 100; for a total of
                // 250 the product is 25000 before conversion.
                fragment.setArgs(shoppingCart.getOrder_number(), "" + shoppingCart.getGrand_total_amount() * 100, shoppingCart);
                fragment.setCallback(new FragmentAddAddress.AddAddressCallback() {
                    @Override
                    public void updateShoppingCart(ShoppingCart shoppingCart) {
                        FragmentReviewOrder.this.updateArguments(shoppingCart, cod_selected);
                        FragmentReviewOrder.this.selected_address = 0;
                        renderUI();
                        if (FragmentReviewOrder.this.callback != null) {
                            FragmentReviewOrder.this.callback.updateShoppingCart(shoppingCart);
                        }
                    }

                    @Override
                    public void finishReviewOrder() {
                        if (shoppingCart != null && getActivity() != null && (shoppingCart.getShipped_addresses() == null || shoppingCart.getShipped_addresses().size() == 0)) {
                            // Pop the whole back stack before leaving
                            while (getActivity().getSupportFragmentManager().b()) {

                            }

                            getActivity().onBackPressed();
                        }
                    }
                });
                DisplayUtils.showFragment(getActivity(), fragment, "address_add");
                if (rootView != null) {
                    rootView.findViewById(R.id.address_header).setVisibility(View.GONE);
                    rootView.findViewById(R.id.review_order_enable_1).setVisibility(View.GONE);
                }
                tvChooseNewsAddress.setVisibility(View.GONE);
            }

            // Adjustments
            addAdjustments();
            // A zero saving hides the savings row, though its text is still set below.
            if (shoppingCart.getTotal_save() == 0) {
                viewSave.setVisibility(View.GONE);
            } else {
                viewSave.setVisibility(View.VISIBLE);
            }
            tvSave.setText("Rs " + shoppingCart.getTotal_save());

            tvGrandTotal.setText("Rs " + shoppingCart.getGrand_total_amount());
        }
    }


    /**
     * Logs the screen-view event with its traffic and notification sources, then binds every view
     * and sets the three click handlers. It needs rootView, so it must run after onCreateView.
     */
    private void init() {
        Map<String, String> events = new a_2<String, String>();
        events.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
        events.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
        CommonAnalyticsUtil.getInstance().trackEvent("Cart Review Order Screen", events);

        btnproceed = (Button) rootView.findViewById(R.id.btn_placeorder);
        tvAddressHeader = (TextView) rootView.findViewById(R.id.shipping_address_header);
        tvFirstName = (TextView) rootView.findViewById(R.id.first_name);
        tvLastName = (TextView) rootView.findViewById(R.id.last_name);
        tvAddress1 = (TextView) rootView.findViewById(R.id.address_line);
        tvAddress2 = (TextView) rootView.findViewById(R.id.landmark);
        tvCity = (TextView) rootView.findViewById(R.id.address_city);
        tvState = (TextView) rootView.findViewById(R.id.address_state);
        tvPincode = (TextView) rootView.findViewById(R.id.address_pincode);
        tvPhone = (TextView) rootView.findViewById(R.id.address_phone);
        tvAltPhone = (TextView) rootView.findViewById(R.id.address_alternate_phone);
        tvAddNewAddress = (TextView) rootView.findViewById(R.id.add_new_address);
        tvChooseNewsAddress = (TextView) rootView.findViewById(R.id.choose_new_address);
        tvSave = (TextView) rootView.findViewById(R.id.cart_view_summary_save_value);
        tvGrandTotal = (TextView) rootView.findViewById(R.id.cart_view_summary_cart_value_value);
        tvAdjustmentHeader = (TextView) rootView.findViewById(R.id.tv_header_adjustments);

        viewSave = rootView.findViewById(R.id.cart_view_summary_save);
        progress = rootView.findViewById(R.id.progress);
        tableLayout = (TableLayout) rootView.findViewById(R.id.infoTable);


        tvChooseNewsAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentAddressList fragment = new FragmentAddressList();
                // Passes the current index so the list screen knows which address is already
                // chosen.
                fragment.setArgs(shoppingCart.getShipped_addresses(), selected_address);
                fragment.setCallback(new AddressListAdapter.AddressListCallback() {
                    @Override
                    public void selectedAddress(int index) {
                        // The index is stored before the views are updated, so later payment and
                        // checkout use the newly chosen address.
                        selected_address = index;
                        setSelectedAddress(index);
                    }
                });
                DisplayUtils.showFragment(getActivity(), fragment, "address_list");
            }
        });
        // Same flow as the add-address screen opened by renderUI, but reachable when addresses
        // already exist.
        tvAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //new add address page
                FragmentAddAddress fragment = new FragmentAddAddress();
                fragment.setArgs(shoppingCart.getOrder_number(), "" + shoppingCart.getGrand_total_amount() * 100, shoppingCart);
                fragment.setCallback(new FragmentAddAddress.AddAddressCallback() {
                    @Override
                    public void updateShoppingCart(ShoppingCart shoppingCart) {
                        FragmentReviewOrder.this.updateArguments(shoppingCart, cod_selected);
                        selected_address = 0;
                        renderUI();
                        if (callback != null) {
                            callback.updateShoppingCart(shoppingCart);
                        }
                    }

                    @Override
                    public void finishReviewOrder() {
                        // Leaves the review screen only when the current cart still has no shipped
                        // address.
                        if (shoppingCart != null && shoppingCart.getShipped_addresses().size() == 0) {
                            getActivity().onBackPressed();
                        }
                    }
                });
                DisplayUtils.showFragment(getActivity(), fragment, "address_add");
            }
        });
        btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cases: COD chosen leads to direct checkout; no COD and a zero total also leads
                // to direct checkout; no COD and a non-zero total opens the payment screen.
                if (!cod_selected && shoppingCart.getGrand_total_amount() != 0) {
                    FragmentPayment fragmentPayment = new FragmentPayment();
                    // Passes the cart callback on so the payment screen can report the order
                    // result itself.
                    fragmentPayment.setCartCallback(cartCallback);
                    fragmentPayment.setArgs(shoppingCart, selected_address);
                    fragmentPayment.setCallback(new FragmentPayment.FragmentPaymentCallback() {
                        @Override
                        public void updateShoppingCart(ShoppingCart shoppingCart) {
                            if (callback != null) {
                                callback.updateShoppingCart(shoppingCart);
                            }
                        }
                    });
                    // The progress view is shown only while simpl_checked is false.
                    if (!simpl_checked)
                        progress.setVisibility(View.VISIBLE);
                    // The payment screen is shown from a message posted to a Handler rather than
                    // directly, after the progress view is hidden and simpl_enable is handed over.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            while (!simpl_checked) {

                            }
                            progress.setVisibility(View.GONE);
                            fragmentPayment.setEnable_simpl(simpl_enable);
                            DisplayUtils.showFragment(getActivity(), fragmentPayment, "payment_options");
                        }
                    });
                    // This "Place Order Clicked" event is logged right after posting, before the
                    // payment screen appears; the map is cleared after tracking.
                    Map<String, String> map = new a_2<String, String>();
                    map.put("Action", "Place Order Clicked");
                    map.put("screen", "cart_review_order");
                    CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);
                    map.clear();
                } else {
                    // Covers both cash on delivery and a zero grand total, placing the order with
                    // the selected address.
                    proceedCheckOut();
                }

            }
        });
    }

    /**
     * Copies the address at index into the address views; index must be within the shipped-address
     * list.
     */
    private void setSelectedAddress(int index) {
        ShoppingCart.Address address = (ShoppingCart.Address) shoppingCart.getShipped_addresses().get(index);
        tvFirstName.setText(address.getFirstname());
        tvLastName.setText(address.getLastname());
        tvAddress1.setText(address.getAddress1());
        // The landmark line is hidden when empty or null, but its text is still set so the view
        // matches the address.
        if (address.getAddress2() == null || address.getAddress2().length() == 0) {
            tvAddress2.setVisibility(View.GONE);
        } else {
            tvAddress2.setVisibility(View.VISIBLE);
        }
        tvAddress2.setText(address.getAddress2());
        tvCity.setText(address.getCity());
        tvState.setText(address.getState());
        tvPincode.setText(address.getZipcode());
        // Both phone numbers are prefixed with a fixed HTML character entity and rendered through
        // Html.fromHtml; the alternate number is then hidden.
        tvPhone.setText(Html.fromHtml("&#9990; " + address.getPhone()));
        tvAltPhone.setText(Html.fromHtml("&#9990; " + address.getAlternative_phone()));
        tvAltPhone.setVisibility(View.GONE);
        String email = SharedPref.getInstance().getPref("email").toString();
        checkSimpl(email,
                address.getPhone(),
                shoppingCart.getOrder_number(),
                "" + shoppingCart.getGrand_total_amount() * 100);


    }

    /**
     * Rebuilds the summary table: a synthetic "Subtotal" row from the cart total comes first, then
     * each cart adjustment in order, every row with a label cell and a value cell.
     */
    void addAdjustments() {
        // Clearing first keeps a repeated renderUI from stacking duplicate rows.
        tableLayout.removeAllViews();
        // With no cart items the table is left empty, not even a subtotal row.
        if (shoppingCart.getCart_items().size() > 0) {
            ArrayList<ShoppingCart.Adjustment> listadjustment = new ArrayList<>();
            ShoppingCart.Adjustment adjustment = new ShoppingCart.Adjustment();
            adjustment.setLabel("Subtotal");
            adjustment.setValue(shoppingCart.getTotal());
            listadjustment.add(adjustment);
            listadjustment.addAll(shoppingCart.getAdjustments());
            TableRow tableRow = new TableRow(getContext());
            TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(layoutParam);
            for (int i = 0; i < listadjustment.size(); i++) {
                TableRow tableRow1 = new TableRow(getContext());
                tableRow1.setLayoutParams(layoutParam);
                String str1 = listadjustment.get(i).getLabel();
                String str2 = listadjustment.get(i).getValue();
                CustomFontTextView label = new CustomFontTextView(getContext());
                // Width 0 with weight 0.5 gives the label and value cells half the row each.
                label.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                // Only the Subtotal row is upper-cased and drawn at size 14; adjustment rows use
                // size 12.
                label.setText(str1.equals("Subtotal") ? str1.toUpperCase() : str1);
                label.setTextColor(android.support.v4.a.b_2.c(getContext(), R.color.grey_for_text));
                if (str1.equals("Subtotal")) {
                    label.setTextSize(14);
                } else {
                    label.setTextSize(12);
                }
                label.setPadding(0, 4, 0, 4);
                tableRow1.addView(label);

                CustomFontTextView value = new CustomFontTextView(getContext());
                value.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                value.setText(str2);
                // Values are right-aligned so amounts line up at the row's end.
                value.setGravity(Gravity.RIGHT);
                value.setTextColor(android.support.v4.a.b_2.c(getContext(), R.color.grey_for_text));
                if (str1.equals("Subtotal")) {
                    value.setTextSize(14);
                } else {
                    value.setTextSize(12);
                }
                value.setPadding(0, 4, 0, 4);
                tableRow1.addView(value);
                tableLayout.addView(tableRow1);

            }
        }
    }

    /**
     * Places the order without the payment screen: builds a request with the selected shipping
     * address and the stored email, posts it to the cart's checkout URL, then shows success or
     * failure. The progress view stays visible until a callback hides it.
     */
    private void proceedCheckOut() {
        progress.setVisibility(View.VISIBLE);
        new ArrayList<>();
        JSONObject requestObject = new JSONObject();
        JSONObject shipAddress = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            // Uses selected_address, so the order ships to the address currently shown on screen.
            ShoppingCart.Address address = (ShoppingCart.Address) shoppingCart.getShipped_addresses().get(selected_address);
            String email = SharedPref.getInstance().getPref("email").toString();
            user.put("email", email);
            String firstName = address.getFirstname();
            String lastName = address.getLastname();
            shipAddress.put("firstname", firstName);
            shipAddress.put("lastname", lastName);
            // Example: a 13-character value made of a three-character prefix and ten digits keeps
            // only those ten digits; values of ten or fewer characters are sent unchanged.
            String phone = address.getPhone();
            // Keep only the last 10 digits of the phone number
            shipAddress.put("phone", phone.length() > 10 ? phone.substring(phone.length() - 10) : phone);
            shipAddress.put("address1", address.getAddress1());
            shipAddress.put("zipcode", address.getZipcode());
            shipAddress.put("city", address.getCity());
            // state_id is sent empty and country_id as the fixed number 1, not taken from the
            // address.
            shipAddress.put("state_id", "");
            shipAddress.put("country_id", 1);
            requestObject.put("ship_address", shipAddress);
            requestObject.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the cart base, a slash, the order number, "/checkout" and the JSON suffix;
        // for order R1 it reads base + "/R1/checkout" + suffix.
        Uri.Builder builder = Uri.parse(URLs.SHOPPING_CART + "/" + shoppingCart.getOrder_number() + "/checkout" + URLs.JSON_HAND).buildUpon();
        HttpCon.getInstance().post(builder.build(), requestObject, new HttpCon.HttpConCallback<Checkout>() {
            @Override
            public void success(int statusCode, Checkout resp, ab response) {
                // A detached fragment has no activity, so the result is dropped rather than
                // touching views.
                if (getActivity() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                // The response's order-success flag alone decides between the success path and the
                // result screen.
                if (resp.isOrder_success()) {
                    showOrderSuccess(resp);
                } else {

                    showOrderFailed(resp);
                }
            }

            @Override
            public void error(int statusCode) {
                if (getActivity() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
            }

            @Override
            public void failed() {
                if (getActivity() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
            }
        }, Checkout.class);
    }

    /**
     * Opens the transaction result screen with the response and cart, then logs a failed "PAY"
     * event with mode "COD" and a failed payment status.
     */
    private void showOrderFailed(Checkout resp) {
        FragmentTransactionResult fragment = new FragmentTransactionResult();
        fragment.setArgs(resp, shoppingCart);
        DisplayUtils.showFragment(getActivity(), fragment, "transaction_status");
        // Any exception from storing the preference or tracking is swallowed, so logging problems
        // never affect the screen change above.
        try {
            a_2<String, String> map = new a_2<String, String>();
            map.put("Action", "PAY");
            map.put("mode", "COD");
            map.put("Issuccess", "false");
            // The stored payment option is set to "COD" on this path whether the order failed or
            // succeeded.
            SharedPref.getInstance().setPref("PAYMENT_OPTIONS", "COD");
            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);

            a_2<String, String> map_2 = new a_2<String, String>();
            map_2.put("success", "false");
            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", map_2);
        } catch (Exception e) {
        }
    }

    /**
     * Hands the cart and response to the cart callback, then logs a successful "PAY" event with
     * mode "COD" and a successful payment status. With no cart callback set, only the logging
     * happens.
     */
    private void showOrderSuccess(Checkout resp) {
        if (cartCallback != null) {
            cartCallback.orderSuccess(shoppingCart, resp, false);
        }
        try {
            a_2<String, String> map = new a_2<String, String>();
            map.put("Action", "PAY");
            map.put("mode", "COD");
            map.put("Issuccess", "true");
            SharedPref.getInstance().setPref("PAYMENT_OPTIONS", "COD");
            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);

            a_2<String, String> map_2 = new a_2<String, String>();
            map_2.put("success", "true");
            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", map_2);
        } catch (Exception e) {
        }
    }

    public static void checkSimpl(String email, String phone, String orderNumber, String amount) {
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Implemented by the host to receive every cart update from the address and payment screens.
     */
    public interface ReviewOrderCallback {
        void updateShoppingCart(ShoppingCart shoppingCart);
    }

    /**
     * Set before the user acts, since each update is skipped while this is null.
     */
    public void setCallback(ReviewOrderCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be set before the proceed button is clicked; the payment screen receives whatever value
     * is stored at that moment.
     */
    public void setCartCallback(CartCallback callback) {
        this.cartCallback = callback;
    }
}
