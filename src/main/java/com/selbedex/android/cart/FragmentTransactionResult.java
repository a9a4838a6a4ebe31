/*
 * Shows the outcome of a checkout as a failed, successful or OTP-pending order, and for successful
 * orders reports the purchase to analytics, notifies the server and prompts for feedback and an
 * app rating. The caller supplies the order through setArgs before the view exists, or the system
 * restores it from the saved state. onViewCreated first runs startAppIndexing to report the order,
 * bind the views and build the Google API client, and then stopAppIndexing to render the result.
 * The OTP dialog's callback replaces the checkout and renders again. The client connects in
 * onStart and disconnects in onStop.
 */
package com.selbedex.android.cart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selbedex.android.R;
import com.selbedex.android.RatingPopupActivity;
import com.selbedex.android.fragment.RatingFragment;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;

import especial.core.analytics.AppsFlyerTracker;
import especial.core.model.Checkout;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.StringUtils;
import especial.core.util.URLs;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import okhttp3.Request;

import org.json.JSONObject;

@EvdezoInclude
public class FragmentTransactionResult extends SelbedexFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Kept so that only one OTP dialog is created per fragment instance; a second render while OTP
     * is still needed reuses it rather than showing another.
     */
    DailogFragmentOTP otpDialog;
    private View orderStatusContainer;
    private TextView orderStatusHeading, orderStatusMessage, orderNumberTitle, orderNumber, orderInfo, continueShoppingButton;
    private RecyclerView recyclerView;
    private GoogleApiClient googleApiClient2;
    private Checkout checkout = null;
    private ShoppingCart shoppingCart = null;
    /**
     * Request code passed to startActivityForResult when the rating popup is launched.
     */
    final private int ratingRequestCode = 10005;
    /**
     * Set by the connection callbacks below to mirror the Google API client's state.
     */
    private boolean googleConnected = false;

    public FragmentTransactionResult() {
        super();
    }

    /**
     * Also stores the cart inside the checkout, so the serialized checkout carries the cart and
     * restoration can rebuild both from it. The checkout must not be null.
     */
    public void setArgs(Checkout checkout, ShoppingCart shoppingCart) {
        this.checkout = checkout;
        this.shoppingCart = shoppingCart;
        this.checkout.setOrder_data(shoppingCart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_transaction_result, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startAppIndexing();
        // Rebuilt by the system, the screen takes back its order from the saved state. That comes
        // after startAppIndexing, so the order is reported only once.
        if (checkout == null && savedInstanceState != null) {
            Checkout saved = (Checkout) savedInstanceState.getSerializable("checkout");
            setArgs(saved, saved.getOrder_data());
        }
        stopAppIndexing();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The checkout already holds the cart through setArgs, so saving it alone is enough to
        // restore both fields.
        outState.putSerializable("checkout", checkout);
    }

    // Reports a successful order to analytics, binds the views and builds the Google API client
    private void startAppIndexing() {

        // Only successful orders are reported. The shoppingCart field must be set here because its
        // adjustments are iterated.
        if (checkout != null && checkout.isOrder_success()) {
            GoogleAPIUtil.getInstance().sendEcommerceData(checkout.getOrder_data());
            for (ShoppingCart.Adjustment adjustment : shoppingCart.getAdjustments()) {
                // Each adjustment is logged as its own revenue entry, using its label as the
                // product id and its amount as the price.
                Revenue revenue = new Revenue().setRevenueType("Adjustments").setProductId(adjustment.getLabel()).setPrice(adjustment.getValue_amount());
                Amplitude.getInstance().logRevenueV2(revenue);
            }

            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("payment_method", checkout.getOrder_data().getPayment_method());
            params.put("order_id", checkout.getOrder_data().getOrder_number());
            String pp = SharedPref.getInstance().getPrefString("PAYMENT_OPTIONS");
            // The payment option is added only when a non-empty value was stored, so the CHARGED
            // event may have two or three parameters.
            if (pp != null && !TextUtils.isEmpty(pp)) {
                params.put("option", pp);
            }
            CommonAnalyticsUtil.getInstance().trackEvent("CHARGED", params);

            // Builds SHOPPING_CART + "/" + order number + "/dortarix_succeed.json"; order "R123"
            // gives ".../R123/dortarix_succeed.json".
            Uri url = Uri.parse(URLs.SHOPPING_CART + "/" + checkout.getOrder_data().getOrder_number() + "/dortarix_succeed.json");


            // Posts an empty JSON body, and every callback is empty, so the outcome of this
            // request does not affect the screen.
            HttpCon.getInstance().post(url, new JSONObject(), new HttpCon.HttpConCallback<Checkout>() {
                @Override
                public void success(int responseCode, Checkout object, Request request) {

                }

                @Override
                public void error(int errorCode) {

                }

                @Override
                public void failed() {

                }
            }, Checkout.class);
        }

        // The views are bound here, and stopAppIndexing writes to them, so this method must run
        // first.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);
        orderStatusContainer = getView().findViewById(R.id.ll_order_status_container);
        orderStatusHeading = (TextView) getView().findViewById(R.id.tv_order_status_heading);
        orderStatusMessage = (TextView) getView().findViewById(R.id.tv_order_status_message);
        orderNumberTitle = (TextView) getView().findViewById(R.id.tv_order_number_title);
        orderNumber = (TextView) getView().findViewById(R.id.tv_order_number);
        orderInfo = (TextView) getView().findViewById(R.id.tv_order_info);
        continueShoppingButton = (TextView) getView().findViewById(R.id.tv_continue_shopping_button);
        // The client is built once per fragment instance. onStart calls connect on it without a
        // null check, which relies on onViewCreated running before onStart.
        if (googleApiClient2 == null) {
            googleApiClient2 = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

    }

    private void stopAppIndexing() {
        // Dereferences checkout without a null check, so setArgs must have been called before the
        // view is created, or the order restored from the saved state.
        if (!checkout.isOrder_success()) {
            orderStatusContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_background));
            orderInfo.setVisibility(View.GONE);
            orderStatusHeading.setText("TRANSACTION FAILED");
            orderStatusMessage.setText("Please try again later");
        } else {

            // Defaults for a successful order. They can be replaced below by the server's heading
            // and message, and then by the OTP texts.
            orderStatusContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green_background));
            String email = SharedPref.getInstance().getPref("email").toString();
            orderInfo.setText("You'll receive an email confirmation \nshortly at " + email);
            orderStatusHeading.setText("ORDER SUCCESS");
            orderStatusMessage.setText("Your Order " + checkout.getOrder_data().getOrder_number() + " has been place successfully");
            AppsFlyerTracker.getInstance().trackPurchase(shoppingCart);
        }
        // Concatenating with an empty string turns the order number into text, so a null number
        // shows as "null".
        orderNumber.setText(checkout.getOrder_data().getOrder_number() + "");
        // A non-empty heading or message from the checkout replaces the default text, and the
        // message is rendered as HTML.
        if (!StringUtils.isEmpty(checkout.getHeading())) {
            orderStatusHeading.setText(checkout.getHeading() + "");
        }
        if (!StringUtils.isEmpty(checkout.getMessage())) {
            orderStatusMessage.setText(Html.fromHtml(checkout.getMessage() + ""));
        }
        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the screen through the host activity's back handling.
                getActivity().onBackPressed();


            }
        });
        // This runs after the generic texts are set, so a pending OTP replaces them with the
        // orange background and OTP texts. No rating prompt is shown until a confirmation arrives
        // through the callback and the checkout no longer needs OTP.
        if (checkout.isOrder_success() && checkout.isOtp_confirmation_needed()) {
            orderStatusContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange_background));
            orderStatusHeading.setText(checkout.getOtp_heading() + "");
            orderStatusMessage.setText(Html.fromHtml(checkout.getOtp_message() + ""));

            if (otpDialog == null) {
                otpDialog = new DailogFragmentOTP(checkout);
                otpDialog.setCallback(new DailogFragmentOTP.OtpConfirmCallback() {
                    @Override
                    public void confirmOrder(Checkout checkout) {
                        // The confirmed checkout from the dialog replaces the current one and the
                        // whole screen is rendered again. A checkout that still needs OTP keeps
                        // the existing dialog.
                        FragmentTransactionResult.this.checkout = checkout;
                        stopAppIndexing();
                    }
                });

                DisplayUtils.showDialogFragment(otpDialog, getActivity(), "_OTP_");

                otpDialog.setCancelable(false);

            }
        } else {
            // Both prompts run only for a successful order that needs no OTP: the NPS sheet first,
            // then the rating popup.
            if (checkout.isOrder_success()) {
                askForNPSRating(checkout);
                askForRatingIfSuitable(true);
            }
        }

    }


    public void askForRatingIfSuitable(boolean starsClickable) {
        String gplusGiven = SharedPref.getInstance().getPrefString("rscg");
        String rating = SharedPref.getInstance().getPrefString("gplus_given");
        // The prompt is skipped only when both stored values exist. If either is missing, the time
        // check below decides.
        if (gplusGiven != null && rating != null) {
            return;
        }
        String lastAskedTime = SharedPref.getInstance().getPrefString("rplst");
        // Ask at most once every 12 hours
        if (lastAskedTime != null && System.currentTimeMillis() - Long.valueOf(lastAskedTime.toString()) <= 24 * 60 * 60 * 500) {
            return;
        }
        Intent intent = new Intent(getContext(), RatingPopupActivity.class);
        intent.putExtra("starsClickable", starsClickable);
        startActivityForResult(intent, ratingRequestCode);
        // The time is recorded right after launching, so it counts whatever the user does in the
        // popup.
        SharedPref.getInstance().setPref("rplst", Long.valueOf(System.currentTimeMillis()));
    }

    public void askForNPSRating(Checkout checkout) {
        // The whole NPS prompt is gated by a config flag, with "true" passed as the default.
        if (AppConfig.getInstance().get("enable_order_feedback_rating", "true").equals("true")) {
            ShoppingCart shoppingCart = checkout.getOrder_data();
            String customerPhoneNo, customerName, productName, productCategory, sellerName, buyerCity;
            String userState;
            // The nested order data decides new versus repeat buyer and also supplies the order
            // number.
            if (shoppingCart.getOrder_data().isNew_user_check_for_nps()) {
                userState = "New Buyer";
            } else {
                userState = "Repeat Buyer";
            }
            final String orderNo = shoppingCart.getOrder_data().getOrder_number();
            // The product id comes from the first cart item of the checkout's order data, so that
            // list must hold at least one item.
            String productId = checkout.getOrder_data().getCart_items().get(0).getProduct_id();
            if (shoppingCart.getShipped_addresses() != null && shoppingCart.getShipped_addresses().size() > 0) {
                customerPhoneNo = shoppingCart.getShipped_addresses().get(0).getPhone();
                // First and last names are joined directly, so "Ann" and "Lee" give "AnnLee". When
                // there is no shipped address, the phone, name and city are all empty strings.
                customerName = shoppingCart.getShipped_addresses().get(0).getFirstname() + shoppingCart.getShipped_addresses().get(0).getLastname();
                buyerCity = shoppingCart.getShipped_addresses().get(0).getCity();
            } else {
                customerPhoneNo = "";
                customerName = "";
                buyerCity = "";
            }
            if (shoppingCart.getCart_items() != null) {
                sellerName = "";
                productName = "";
                productCategory = "";
                for (int i = 0; i < shoppingCart.getCart_items().size(); i++) {
                    ShoppingCart.CartItem cartItem = shoppingCart.getCart_items().get(i);
                    if (shoppingCart.getCart_items().size() > 1) {
                        // With more than one item the values are joined with commas in cart
                        // order: items A then B give "A,B". A single item gives just "A".
                        sellerName += (i > 0 ? "," : "") + cartItem.getSeller();
                        productName += (i > 0 ? "," : "") + cartItem.getTitle();
                        productCategory += (i > 0 ? "," : "") + cartItem.getCategory();
                    } else {
                        sellerName = cartItem.getSeller();
                        productName = cartItem.getTitle();
                        productCategory = cartItem.getCategory();
                    }
                }
            } else {
                sellerName = "";
                productName = "";
                productCategory = "";
            }
            final RatingFragment fragment = new RatingFragment();
            Bundle args = new Bundle();
            args.putString("com.selbedex.android.util.Orderno", orderNo);
            args.putString("com.selbedex.android.util.OrderType", "order_placed");
            args.putString("customerPhoneNo", customerPhoneNo);
            args.putString("customerName", customerName);
            args.putString("sellerName", sellerName);
            args.putString("productName", productName);
            args.putString("productCategory", productCategory);
            args.putString("productId", productId);
            args.putString("buyerCity", buyerCity);
            args.putString("userState", String.valueOf(userState));
            // The sheet is shown only if the flag for this buyer type is "true". Otherwise the
            // bundle is built but never attached.
            if ((userState.equals("New Buyer") && AppConfig.getInstance().get("enable_order_feedback_rating_for_new_user", "true").equals("true"))
                    || (userState.equals("Repeat Buyer") && AppConfig.getInstance().get("enable_order_feedback_rating_for_old_user", "true").equals("true"))) {
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), "rating");
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects each time the fragment becomes visible and pairs with the disconnect in onStop.
        googleApiClient2.connect();


    }

    @Override
    public void onStop() {
        // Null-checked, unlike the connect call in onStart.
        if (googleApiClient2 != null) {
            googleApiClient2.disconnect();
        }
        super.onStop();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        googleConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        googleConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection is treated like a suspended one and leaves the flag false.
        googleConnected = false;
    }
}
