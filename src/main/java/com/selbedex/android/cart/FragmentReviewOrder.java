/*
 * Shows the order review step of checkout: the chosen shipping address, a price breakdown table
 * and the total, then sends the place-order button either to a direct cash-on-delivery checkout
 * call or to the payment options screen. The host passes the cart and COD flag through fragment
 * arguments or updateArguments; onCreateView inflates the layout, then onViewCreated binds views
 * and fills the address and totals through setupAddressSection. Address changes come back from the
 * add-address and address-list screens through callbacks that redraw this screen and forward the
 * new cart to ReviewOrderCallback. Two static flags, shared by every instance, hold the Simpl
 * approval result that the payment screen receives.
 */
package com.selbedex.android.cart;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.simpl.android.sdk.Simpl;
import com.simpl.android.sdk.SimplUser;
import com.simpl.android.sdk.SimplUserApprovalListenerV2;
import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;

import especial.core.model.Checkout;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class FragmentReviewOrder extends SelbedexFragment {
    private View rootView;
    private TableLayout infoTable;
    private TextView firstNameText;
    private TextView lastNameText;
    private TextView addressLineText;
    private TextView landmarkText;
    private TextView cityText;
    private TextView stateText;
    private TextView pincodeText;
    private TextView phoneText;
    private TextView alternatePhoneText;
    private TextView shippingAddressHeader;
    private TextView adjustmentsHeader;
    private TextView saveValueText;
    private View saveSummaryView;
    private TextView grandTotalText;
    private TextView chooseAddressView;
    private TextView addNewAddressView;
    private Button placeOrderButton;
    private View progressView;

    /**
     * Position in the cart's shipped address list that is displayed and used for the order; the
     * address list screen sets it, and it goes back to 0 whenever a new address is added.
     */
    private int addressIndex = 0;
    private ShoppingCart shoppingCart = null;
    /**
     * When true, the place-order button skips the payment screen and posts the checkout straight
     * away.
     */
    private boolean codSelected = false;

    /**
     * Static, so shared by all instances: simplChecked becomes true once a Simpl answer or error
     * arrives, or when onViewCreated sets it; simplEnabled is true only after an approved answer
     * and is what the payment screen is given.
     */
    private static boolean simplChecked = false;
    private static boolean simplEnabled = false;
    private ReviewOrderCallback reviewOrderCallback = null;
    private CartCallback cartCallback = null;

    /**
     * Lets the host receive the cart returned by the add-address or payment screens so it can keep
     * its own copy current.
     */
    public interface ReviewOrderCallback{
        public void updateShoppingCart(ShoppingCart shoppingCart);
    }

    /**
     * Reads the same argument keys as onCreate; onCreate repeats the read so arguments attached
     * after construction are still picked up.
     */
    public FragmentReviewOrder(){
        Bundle args = getArguments();
        if(args != null){
            shoppingCart = (ShoppingCart) args.getSerializable("shopping_cart");
            codSelected = args.getBoolean("cod_selected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            shoppingCart = (ShoppingCart) args.getSerializable("shopping_cart");
            codSelected = args.getBoolean("cod_selected");
        }
    }

    /**
     * Replaces the cart and COD flag without touching any view; callers rerun setupAddressSection
     * to redraw.
     */
    public void updateArguments(ShoppingCart shoppingCart, boolean codSelected) {
        this.shoppingCart = shoppingCart;
        this.codSelected  = codSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_review_order, container, false);
        return rootView;
    }

    /**
     * Views must be bound before setupAddressSection, because it writes into the text views and
     * hides or shows sections.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupAddressSection();
        // Set after setupAddressSection, which may already have started a Simpl check through
        // showShippingAddress; from here later checkSimpl calls return at once, and the payment
        // screen gets simplEnabled false unless a pending Simpl answer arrives and overwrites both
        // flags.
        simplChecked = true;
        simplEnabled = false;
        // Labels come from remote config with a default; if COD is not chosen and the stored
        // payment preference is not payu_redirect, the label from the layout stays.
        if(codSelected){
            placeOrderButton.setText(AppConfig.getInstance().get("label_payment_button_from_new_cart_page_2_cod","PLACE ORDER IN COD"));
        }else if("payu_redirect".equals(SharedPref.getInstance().getPref("payment"))){
            placeOrderButton.setText(AppConfig.getInstance().get("label_payment_button_from_new_cart_page_2","PROCEED TO PAYMENT"));
        }
    }

    /**
     * Fills the address block, the breakdown table and the totals from the current cart; it is
     * rerun whenever a new cart arrives from the add-address screen, and with a null cart it does
     * nothing.
     */
    private void setupAddressSection() {
        if(shoppingCart == null) return;
        // With at least one saved address the address at addressIndex is shown along with the
        // option to choose another.
        if((shoppingCart.getShipped_addresses() != null) && (shoppingCart.getShipped_addresses().size() > 0)){
            showShippingAddress(addressIndex);
            if(rootView != null) {
                rootView.findViewById(R.id.address_header).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.review_order_enable_1).setVisibility(View.VISIBLE);
            }
            chooseAddressView.setVisibility(View.VISIBLE);
        }else{
            // With no address the add-address screen opens at once and the address block is hidden
            // until an address comes back.
            FragmentAddAddress addAddressFragment = new FragmentAddAddress();
            // Amount is the grand total times 100 as a string, the same value passed to checkSimpl
            // as amount in paise.
            addAddressFragment.setArgs(shoppingCart.getOrder_number(),""+shoppingCart.getGrand_total_amount() * 100,shoppingCart);
            addAddressFragment.setCallback(new FragmentAddAddress.AddAddressCallback() {
                @Override
                public void updateShoppingCart(ShoppingCart shoppingCart) {
                    // Adopting the new cart and rerunning setup means the now non-empty address
                    // list takes the first branch and displays address 0.
                    FragmentReviewOrder.this.updateArguments(shoppingCart,codSelected);
                    addressIndex = 0;
                    setupAddressSection();
                    if (reviewOrderCallback != null) {
                        reviewOrderCallback.updateShoppingCart(shoppingCart);
                    }
                }
                @Override
                public void finishReviewOrder() {
                    // Only leaves the review screen if the user finished adding without any
                    // address being saved, since the order cannot be reviewed without one.
                    if (FragmentReviewOrder.this.shoppingCart != null && getActivity() != null) {
                        if (FragmentReviewOrder.this.shoppingCart.getShipped_addresses() == null || FragmentReviewOrder.this.shoppingCart.getShipped_addresses().size() == 0) {
                            // Runs queued fragment transactions first so the back press acts on
                            // the current back stack, including the add-address screen just shown.
                            getActivity().getSupportFragmentManager().executePendingTransactions();
                            getActivity().onBackPressed();
                        }
                    }
                }
            });
            DisplayUtils.showFragment(getActivity(),addAddressFragment,"address_add");
            if(rootView != null) {
                rootView.findViewById(R.id.address_header).setVisibility(View.GONE);
                rootView.findViewById(R.id.review_order_enable_1).setVisibility(View.GONE);
            }
            chooseAddressView.setVisibility(View.GONE);
        }
        // Rebuilds the price breakdown table; done on every setup so a cart returned by the
        // add-address screen replaces the old rows.
        startAppIndexing();

        // Hides the savings line when nothing is saved, but its text is still set below.
        if(shoppingCart.getTotal_save() == 0){
            saveSummaryView.setVisibility(View.GONE);
        }else{
            saveSummaryView.setVisibility(View.VISIBLE);
        }
        saveValueText.setText("Rs "+shoppingCart.getTotal_save());
        grandTotalText.setText("Rs "+shoppingCart.getGrand_total_amount());
    }

    /**
     * Needs rootView from onCreateView; besides looking up views it logs the screen event and
     * wires the choose-address, add-address and place-order click handlers.
     */
    private void bindViews() {
        CommonAnalyticsUtil.getInstance().trackEvent("Cart Review Order Screen");
        placeOrderButton = (Button) rootView.findViewById(R.id.btn_placeorder);
        shippingAddressHeader = (TextView) rootView.findViewById(R.id.shipping_address_header);

        firstNameText = (TextView) rootView.findViewById(R.id.first_name);
        lastNameText = (TextView) rootView.findViewById(R.id.last_name);
        addressLineText = (TextView) rootView.findViewById(R.id.address_line);
        landmarkText = (TextView) rootView.findViewById(R.id.landmark);
        cityText = (TextView) rootView.findViewById(R.id.address_city);
        stateText = (TextView) rootView.findViewById(R.id.address_state);
        pincodeText = (TextView) rootView.findViewById(R.id.address_pincode);
        phoneText = (TextView) rootView.findViewById(R.id.address_phone);
        alternatePhoneText = (TextView) rootView.findViewById(R.id.address_alternate_phone);
        addNewAddressView = (TextView) rootView.findViewById(R.id.add_new_address);
        chooseAddressView = (TextView) rootView.findViewById(R.id.choose_new_address);
        saveValueText = (TextView)rootView.findViewById(R.id.cart_view_summary_save_value);
        grandTotalText = (TextView) rootView.findViewById(R.id.cart_view_summary_cart_value_value);
        adjustmentsHeader = (TextView) rootView.findViewById(R.id.tv_header_adjustments);
        saveSummaryView = rootView.findViewById(R.id.cart_view_summary_save);
        progressView = rootView.findViewById(R.id.progress);
        infoTable = (TableLayout)rootView.findViewById(R.id.infoTable);

        chooseAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the address list with the current index marked; the chosen index is stored
                // and the address redrawn, which calls checkSimpl again and returns early once a
                // check has completed.
                FragmentAddressList addressListFragment = new FragmentAddressList();
                addressListFragment.setArgs(shoppingCart.getShipped_addresses(),addressIndex);
                addressListFragment.setCallback(new AddressListAdapter.AddressListCallback() {
                    @Override
                    public void selectedAddress(int addressIndex) {
                        FragmentReviewOrder.this.addressIndex = addressIndex;
                        showShippingAddress(addressIndex);
                    }
                });
                DisplayUtils.showFragment(getActivity(),addressListFragment,"address_list");
            }
        });

        addNewAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the automatic add-address screen in setupAddressSection: the
                // returned cart is adopted, index reset to 0 and the screen redrawn.
                FragmentAddAddress addAddressFragment = new FragmentAddAddress();
                addAddressFragment.setArgs(shoppingCart.getOrder_number(),""+shoppingCart.getGrand_total_amount() * 100,shoppingCart);
                addAddressFragment.setCallback(new FragmentAddAddress.AddAddressCallback() {
                    @Override
                    public void updateShoppingCart(ShoppingCart shoppingCart) {
                        FragmentReviewOrder.this.updateArguments(shoppingCart,codSelected);
                        addressIndex = 0;
                        setupAddressSection();
                        if (reviewOrderCallback != null) {
                            reviewOrderCallback.updateShoppingCart(shoppingCart);
                        }
                    }
                    @Override
                    public void finishReviewOrder() {
                        // Leaves the review screen only when the cart still has no addresses after
                        // the add-address screen finishes.
                        if(FragmentReviewOrder.this.shoppingCart != null){
                            if(FragmentReviewOrder.this.shoppingCart.getShipped_addresses().size() == 0){
                                getActivity().onBackPressed();
                            }
                        }
                    }
                });
                DisplayUtils.showFragment(getActivity(),addAddressFragment,"address_add");
            }
        });

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // COD orders and carts with a zero grand total go straight to the checkout call
                // and never reach the payment screen.
                if(codSelected || (FragmentReviewOrder.this.shoppingCart.getGrand_total_amount() == 0)){
                    submitCodOrder();
                    return;
                }
                // Payment screen gets the cart, the selected address index and the cart callback;
                // carts it returns are passed on to the host.
                final FragmentPayment paymentFragment = new FragmentPayment();
                paymentFragment.setCartCallback(cartCallback);
                paymentFragment.setArgs(FragmentReviewOrder.this.shoppingCart,addressIndex);
                paymentFragment.setCallback(new FragmentPayment.FragmentPaymentCallback() {
                    @Override
                    public void updateShoppingCart(ShoppingCart shoppingCart) {
                        if (reviewOrderCallback != null) {
                            reviewOrderCallback.updateShoppingCart(shoppingCart);
                        }
                    }
                });
                // Shows the progress view only while no Simpl answer has been recorded.
                if(!simplChecked){
                    progressView.setVisibility(View.VISIBLE);
                }
                // The posted task hides the progress view, gives the payment screen the current
                // simplEnabled value and shows it once simplChecked is true.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        while (!simplChecked){
                            //wait till simpl returns
                        }
                        progressView.setVisibility(View.GONE);
                        paymentFragment.setEnable_simpl(simplEnabled);
                        DisplayUtils.showFragment(getActivity(),paymentFragment,"payment_options");
                    }
                });
                // Place-order analytics event; the map is cleared after tracking.
                Map<String, String> eventattributes = new ArrayMap<>();
                eventattributes.put("Action", "Place Order Clicked");
                eventattributes.put("screen", "cart_review_order");
                CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", eventattributes);
                eventattributes.clear();
            }
        });
    }

    /**
     * addressIndex must be a valid position in the shipped address list; the fields of that
     * address are copied into the text views and the Simpl check is started for its phone.
     */
    private void showShippingAddress(int addressIndex) {
        final ShoppingCart.Address shippingAddress = shoppingCart.getShipped_addresses().get(addressIndex);
        firstNameText.setText(shippingAddress.getFirstname());
        lastNameText.setText(shippingAddress.getLastname());
        addressLineText.setText(shippingAddress.getAddress1());
        // Landmark comes from address2 and is hidden when that is null or empty.
        if(shippingAddress.getAddress2() == null || shippingAddress.getAddress2().length() == 0){
            landmarkText.setVisibility(View.GONE);
        }else{
            landmarkText.setVisibility(View.VISIBLE);
        }
        landmarkText.setText(shippingAddress.getAddress2());
        cityText.setText(shippingAddress.getCity());
        stateText.setText(shippingAddress.getState());
        pincodeText.setText(shippingAddress.getZipcode());
        // Phone numbers get an HTML character entity prefix, which fromHtml turns into a glyph
        // before the number.
        phoneText.setText(Html.fromHtml("&#9990; " + shippingAddress.getPhone()));
        alternatePhoneText.setText(Html.fromHtml("&#9990; " + shippingAddress.getAlternative_phone()));
        // Alternate phone text is filled but always kept hidden.
        alternatePhoneText.setVisibility(View.GONE);
        // Simpl check uses the stored email (empty string when missing), the displayed phone, the
        // order number and grand total times 100.
        checkSimpl(SharedPref.getInstance().getPref("email", "").toString(),shippingAddress.getPhone(),shoppingCart.getOrder_number(),""+shoppingCart.getGrand_total_amount() * 100);
    }


    /**
     * Rebuilds the breakdown table: a Subtotal row from the cart total, then one row per cart
     * adjustment, each a label cell and a value cell; with no cart items the table is left empty.
     */
    void startAppIndexing(){
        infoTable.removeAllViews();
        if(shoppingCart.getCart_items().size() > 0){
            TableRow.LayoutParams tableRowParams = null;
            // Subtotal is put first as a synthetic adjustment so all rows are drawn by the same
            // loop.
            List<ShoppingCart.Adjustment> adjustments = new ArrayList<>();
            ShoppingCart.Adjustment subTotalAdjustment = new ShoppingCart.Adjustment();
            subTotalAdjustment.setLabel("Subtotal");
            subTotalAdjustment.setValue(shoppingCart.getTotal());
            adjustments.add(subTotalAdjustment);
            adjustments.addAll(shoppingCart.getAdjustments());

            TableRow row = new TableRow(getContext());
            tableRowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);

            row.setLayoutParams(tableRowParams);

            for (int i = 0; i < adjustments.size(); i++) {
                row = new TableRow(getContext());

                row.setLayoutParams(tableRowParams);

                String key = adjustments.get(i).getLabel();
                String val = adjustments.get(i).getValue();
                // Label
                TextView tv = new TextView(getContext());

                // Width 0 with weight 0.5 on both cells splits each row into equal halves, the
                // value cell right-aligned.
                TableRow.LayoutParams lp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,0.5f);

                tv.setLayoutParams(lp);
                // Subtotal row stands out: its label is upper-cased to SUBTOTAL and both cells use
                // size 14 instead of 12.
                if (key.equals("Subtotal")) {
                    tv.setText(key.toUpperCase());
                } else {
                    tv.setText(key);
                }
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_for_text));
                if (key.equals("Subtotal")) {
                    tv.setTextSize(14);
                } else {
                    tv.setTextSize(12);
                }
                TypefaceHelper.getInstance().setTypeface(tv,"mon-reg.otf");
                tv.setPadding(0,4,0,4);
                row.addView(tv);
                // Value
                tv = new TextView(getContext());

                lp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,0.5f);

                tv.setLayoutParams(lp);
                tv.setText(val);
                tv.setGravity(Gravity.RIGHT);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_for_text));
                if (key.equals("Subtotal")) {
                    tv.setTextSize(14);
                } else {
                    tv.setTextSize(12);
                }
                TypefaceHelper.getInstance().setTypeface(tv,"mon-reg-bold.otf");
                tv.setPadding(0,4,0,4);
                row.addView(tv);
                infoTable.addView(row);
            }
        }
    }

    /**
     * Posts the selected address and the user email to the order's checkout endpoint and then
     * shows the success or failure result; the progress view covers the wait.
     */
    private void submitCodOrder() {
        progressView.setVisibility(View.VISIBLE);
        new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        JSONObject shipaddress = new JSONObject();
        JSONObject user = new JSONObject();

        try{
            ShoppingCart.Address address = shoppingCart.getShipped_addresses().get(addressIndex);
            user.put("email",SharedPref.getInstance().getPref("email").toString());
            String firstname = address.getFirstname();
            String lastname  = address.getLastname();

            shipaddress.put("firstname",firstname);
            shipaddress.put("lastname",lastname);

            String phone = address.getPhone();
            // Only the last 10 characters are sent; for example a 12-character phone 911234567890
            // becomes 1234567890, and a phone of 10 or fewer characters goes unchanged.
            shipaddress.put("phone", (phone.length() > 10)?phone.substring(phone.length() - 10):phone);

            shipaddress.put("address1",address.getAddress1());
            shipaddress.put("zipcode",address.getZipcode());
            shipaddress.put("city",address.getCity());
            shipaddress.put("state_id","");
            shipaddress.put("country_id",1);
            jsonObject.put("ship_address",shipaddress);
            jsonObject.put("user",user);

        }catch (JSONException exception){
            exception.printStackTrace();
        }

        // Endpoint is the shopping cart URL followed by the order number and /checkout.json.
        Uri.Builder requestUriBuilder = Uri.parse(URLs.SHOPPING_CART + "/" + shoppingCart.getOrder_number() + "/checkout.json").buildUpon();
        HttpCon.getInstance().post(requestUriBuilder.build(), jsonObject, new HttpCon.HttpConCallback<Checkout>() {
            @Override
            public void success(int responeCode, Checkout data, Request request) {
                // Each callback returns early when the fragment is no longer attached, so no view
                // is touched after the screen has gone.
                if (getActivity() == null) return;
                progressView.setVisibility(View.GONE);
                // Order result is decided by the checkout's order_success flag; error and failed
                // responses only hide the progress view.
                if(data.isOrder_success()){
                    showCodSuccess(data);
                }else{
                    showCodFailure(data);
                }
            }

            @Override
            public void error(int responseCode) {
                if (getActivity() == null) return;
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void failed() {
                if (getActivity() == null) return;
                progressView.setVisibility(View.GONE);
            }
        }, Checkout.class);
    }

    /**
     * Shows the transaction result screen with the failed checkout and cart, then records the COD
     * payment failure; any exception while tracking is ignored.
     */
    private void showCodFailure(Checkout checkout) {
        FragmentTransactionResult fragmentTransactionResult = new FragmentTransactionResult();
        fragmentTransactionResult.setArgs(checkout, shoppingCart);
        DisplayUtils.showFragment(getActivity(), fragmentTransactionResult, "transaction_status");
        try {
            Map eventattributes = new ArrayMap<>();
            eventattributes.put("Action", "PAY");
            eventattributes.put("mode", "COD");
            eventattributes.put("Issuccess", "false");
            // Stores COD as the last used payment option, the same as on success.
            SharedPref.getInstance().setPrefString("PAYMENT_OPTIONS", "COD");
            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", eventattributes);
            eventattributes = new ArrayMap<>();
            eventattributes.put("success","false");
            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",eventattributes);
        }catch (Exception e){

        }
    }

    /**
     * Hands the successful order to the cart callback when one is set, then records the COD
     * payment success with the same events as the failure path.
     */
    private void showCodSuccess(Checkout checkout) {
        if(cartCallback != null){
            cartCallback.orderSuccess(shoppingCart, checkout, false);
        }
        try {
            Map eventattributes = new ArrayMap<>();
            eventattributes.put("Action", "PAY");
            eventattributes.put("mode", "COD");
            eventattributes.put("Issuccess", "true");
            SharedPref.getInstance().setPrefString("PAYMENT_OPTIONS", "COD");
            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", eventattributes);
            eventattributes = new ArrayMap<>();
            eventattributes.put("success","true");
            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",eventattributes);
        }catch (Exception e){

        }
    }

    /**
     * Asks Simpl whether this user is approved for the order and amount; it does nothing once
     * simplChecked is true, and any answer or error sets simplChecked, with simplEnabled true only
     * when approved.
     */
    public static void checkSimpl(String email, String phone,String orderNo,String amountPayInPaise) {
        if(simplChecked) return;
        Simpl.getInstance().runInSandboxMode();
        SimplUser simplUser = new SimplUser(email, phone);
        Simpl.getInstance().isUserApproved(simplUser)
                .addParam("order_id",orderNo)
                .addParam("transaction_amount_in_paise",amountPayInPaise)
                .addParam("member_since","2016-01-08")
                .execute(new SimplUserApprovalListenerV2() {
                    @Override
                    public void onSuccess(boolean isApproved, String message, boolean isMerchantEnabled) {
                        // Merchant enabled flag and message are not used; only isApproved decides
                        // simplEnabled.
                        if (isApproved) {
                            simplChecked = true;
                            simplEnabled = true;
                        } else {
                            simplChecked = true;
                            simplEnabled = false;
                        }
                    }
                    @Override
                    public void onError(Throwable error) {
                        // Errors count as checked and not enabled, so the payment screen proceeds
                        // without Simpl.
                        simplChecked = true;
                        simplEnabled = false;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receives carts returned from the add-address and payment screens.
     */
    public void setCallback(ReviewOrderCallback reviewOrderCallback) {
        this.reviewOrderCallback = reviewOrderCallback;
    }

    /**
     * Passed on to the payment screen and told about successful COD orders.
     */
    public void setCartCallback(CartCallback cartCallback) {
        this.cartCallback = cartCallback;
    }
}
