/*
 * Shows the result screen after a checkout: a success, failure, OTP-confirmation or payment-retry
 * state, built from the Checkout and ShoppingCart passed in through setArgs. onViewCreated runs
 * init, which sends the order tracking events and looks up the views, and then renderUI, which
 * picks the screen state and sends the screen's analytics. On a success that needs no OTP,
 * renderUI then asks for the NPS feedback and the rating prompt. An OTP dialog hands a new
 * Checkout back into renderUI, which redraws the same views. The Google API client is built in
 * init and used through onStart/onStop, with is_connected kept in step by the connection callbacks
 * and read by getLocation.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.a.b_2;
import android.support.v4.app.n;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.a.j;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.RatingPopupActivity;
import com.evlanix.android.VviralActivity;
import com.evlanix.android.analytics.ProductAnalyticsHelper;
import com.evlanix.android.fragment.NPSRatingFragment;
import com.evlanix.android.fragment.SelbedexFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.nps.NpsActivity;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.VtapUtil;
import com.evlanix.android.view.ImageViewFresco;

import e.ab;

import especial.core.analytics.AppsFlyerTracker;
import especial.core.analytics.BranchTracker;
import especial.core.model.Checkout;
import especial.core.model.ProductList;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTransactionResult extends SelbedexFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    
    private View order_status_container;
    private RecyclerView recyclerView;
    private View progress;
    private TextView tv_order_status_heading;
    private TextView tv_order_status_message;
    private TextView tv_order_number_title;
    private TextView tv_order_number;
    private TextView tv_order_info;
    private TextView tv_continue_shopping;
    private TextView tv_refer;
    /**
     * Holds the OTP dialog once it is shown, so a later renderUI call, such as the one made from
     * the dialog's own callback, does not open a second one.
     */
    DailogFragmentOTP checkoutConfirmationFragment;

    /**
     * One listener instance serves both the referral text and the referral button.
     */
    private ReferralClickListener referralClickListener;

    /**
     * Request code for the RatingPopupActivity launched by askForRatingIfSuitable.
     */
    private final int ASK_RATING = 10005;
    
    private Checkout checkout = null;
    private ShoppingCart shoppingCart = null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only by the three connection callbacks below and read only by getLocation.
     */
    private boolean is_connected = false;

    /**
     * Must be called before the view is created, because init and renderUI read both fields.
     * checkout must be non-null here, since the cart is attached to it at once; that attached cart
     * is what later code reads as getOrder_data().
     */
    public void setArgs(Checkout checkout, ShoppingCart shoppingCart){
        this.checkout = checkout;
        this.shoppingCart = shoppingCart;
        this.checkout.setOrder_data(shoppingCart);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        renderUI();
    }


    /**
     * Runs on every view creation. If the view is created again, the success tracking and the
     * dortarix_succeed post are sent again.
     */
    private void init(){

        referralClickListener = new ReferralClickListener();

        // Order tracking runs only for a successful checkout. A failed or missing checkout skips
        // straight to the view lookups.
        if(checkout != null && checkout.isOrder_success()){

            // Any exception in either loop, such as a null item or adjustment list, is caught and
            // logged with a fixed message. The rest of init still runs.
            try {
                for (ShoppingCart.CartItem item : shoppingCart.getCart_items()) {
                    j svi = new j().b("Adjustments")
                            .a(item.getProduct_id()).a(item.getPrice());
                    com.a.a.a_2.a().a(svi);
                }
                for (ShoppingCart.Adjustment adjustment : shoppingCart.getAdjustments()) {
                    j svi = new j().b("Adjustments")
                            .a(adjustment.getLabel()).a(adjustment.getValue_amount());
                    com.a.a.a_2.a().a(svi);
                }
            }
            catch (Exception e){
                Log.e("Caught", "Attempt to invoke interface method 'java.util.Iterator java.util.List.iterator()' on a null object reference");
            }


            // Parameters for the CHARGED event: payment_method, Traffic_Source,
            // Notification_Source, and option only when a stored payment option exists.
            android.support.v4.h.a_2<String, String> params = new android.support.v4.h.a_2<String, String>();
            params.put("payment_method", checkout.getOrder_data().getPayment_method());
            String prefPaymentOptions =  SharedPref.getInstance().getPrefString("PAYMENT_OPTIONS");
            String Traffic_Source = CommonAnalyticsUtil.getInstance().getFeedSource();
            String notification = CommonAnalyticsUtil.getInstance().getNotification();

            params.put("Traffic_Source",Traffic_Source);
            params.put("Notification_Source",notification);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event_action", "OrderSuccess");

                // The stored PAYMENT_OPTIONS value goes into both the CHARGED parameters and the
                // per-item ThankYouPage payload. When it is empty, both leave it out.
                if (prefPaymentOptions != null && !TextUtils.isEmpty(prefPaymentOptions)) {
                    params.put("option", prefPaymentOptions);
                    jsonObject.put("payment_option", prefPaymentOptions);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonAnalyticsUtil.getInstance().trackEvent("CHARGED", params);

            // Sends one ThankYouPage event per ordered item, each made by merging that item's data
            // with the OrderSuccess payload. An order of three items sends three events.
            if (checkout.getOrder_data() != null) {
                for (ShoppingCart.CartItem item : checkout.getOrder_data().getCart_items()) {
                    JSONObject cartJsonObject = CommonAnalyticsUtil.getInstance().eventObjectData(checkout.getOrder_data(), item);
                    JSONObject mergedJsonObject = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{cartJsonObject, jsonObject});
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("ThankYouPage", mergedJsonObject);

                }
            }

            // Product ids are taken in cart order; two items P1, P2 give {"P1","P2"}. This reads
            // shoppingCart directly, so it must be non-null on success.
            String ids[] = new String[shoppingCart.getCart_items().size()];
            for (int i=0;i<shoppingCart.getCart_items().size();i++){
                ids[i] = shoppingCart.getCart_items().get(i).getProduct_id();
            }

            ProductAnalyticsHelper.getInstance().logProductSourceEvent(ids);


            // Posts an empty JSON body to SHOPPING_CART/<order number>/dortarix_succeed.json. All
            // three callbacks ignore the result, so the screen never waits on this call.
            Uri uri = Uri.parse(URLs.SHOPPING_CART+"/"+checkout.getOrder_data().getOrder_number()+"/dortarix_succeed.json");
            // The request is typed to Checkout, but the parsed object is never used.
            HttpCon.getInstance().post(uri, new JSONObject(), new HttpCon.HttpConCallback<Checkout>() {
                @Override
                public void success(int statusCode, Checkout object, ab originalResponse) {

                }

                @Override
                public void error(int code) {

                }

                @Override
                public void failed() {

                }
            }, Checkout.class);

            // The call passes the order cart and context, but the method body below is empty.
            registerConversion(checkout.getOrder_data(), getContext());
        }

        // The views are looked up only after tracking. getView() is non-null because init runs
        // from onViewCreated.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);
        order_status_container = getView().findViewById(R.id.ll_order_status_container);
        tv_order_status_heading = (TextView) getView().findViewById(R.id.tv_order_status_heading);
        tv_order_status_message = (TextView) getView().findViewById(R.id.tv_order_status_message);
        tv_order_number_title = (TextView) getView().findViewById(R.id.tv_order_number_title);
        tv_order_number = (TextView) getView().findViewById(R.id.tv_order_number);
        tv_order_info = (TextView) getView().findViewById(R.id.tv_order_info);
        tv_continue_shopping = (TextView) getView().findViewById(R.id.tv_continue_shopping_button);
        tv_refer = (TextView) getView().findViewById(R.id.tv_refer);


        // When the config has no value for the key, the text given here is shown.
        String referText = AppConfig.getInstance().get("refer_text_thankyou_page",
                "Refer your friends and earn upto Rs.10,000/-");

        tv_refer.setText(referText);
        tv_refer.setOnClickListener(referralClickListener);
        getView().findViewById(R.id.tv_refer_button).setOnClickListener(referralClickListener);

        // The client is built only once per fragment instance, so a recreated view keeps the
        // existing client and its callbacks.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .a((GoogleApiClient.ConnectionCallbacks) this)
                    .a((GoogleApiClient.OnConnectionFailedListener) this)
                    .a(LocationServices.a)
                    .b();
        }

        ImageViewFresco bannerImage = (ImageViewFresco)getView().findViewById(R.id.thanks_banner);
        // The banner shows only when the flag is exactly "true" and the URL is non-empty. In every
        // other case it is hidden, so no space is left for it.
        if( AppConfig.getInstance().get("enable_thanks_banner_image","false").equals("true") &&
                !AppConfig.getInstance().get("thanks_banner_image_url").isEmpty()){
            ImageUtil.loadImage(bannerImage, AppConfig.getInstance().get("thanks_banner_image_url"), 1.0F);
            bannerImage.setVisibility(View.VISIBLE);
        }
        else{
            bannerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the screen from the current checkout and may be called again after OTP confirmation.
     * Each call sends another ThankYouPageView event and runs the success or failure tracking
     * again.
     */
    private void renderUI(){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_action", "ThankYouPageView");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("ThankYouPage", jsonObject);

        if(checkout != null) {

            // Failure state: red background, no order info or referral link, and default text that
            // the server heading or message may later replace.
            if (!checkout.isOrder_success()) {
                order_status_container.setBackgroundColor(b_2.c(getContext(), R.color.red_background));
                tv_order_info.setVisibility(View.GONE);
                tv_order_status_heading.setText("TRANSACTION FAILED");
                tv_order_status_message.setText("Please try again later");
                tv_refer.setVisibility(View.GONE);

                // Failure payload merged into one ThankYouPage event per ordered item, as on
                // success.
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("event_action", "OrderFailed");
                    jsonObject1.put("message", "TRANSACTION FAILED - Please try again later");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (checkout.getOrder_data() != null) {
                    for (ShoppingCart.CartItem item : checkout.getOrder_data().getCart_items()) {
                        JSONObject cartJsonObject = CommonAnalyticsUtil.getInstance().eventObjectData(checkout.getOrder_data(), item);
                        JSONObject mergedJsonObject = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{cartJsonObject, jsonObject1});
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("ThankYouPage", mergedJsonObject);
                    }
                }

                // The button's tag, not its text, decides what a click does. RETRY opens the retry
                // page and CONTINUE goes back. The server's retry message replaces the default
                // message.
                if (checkout.isEnable_prepaid_retry()) {
                    tv_continue_shopping.setText("RETRY PAYMENT");
                    tv_continue_shopping.setTag("RETRY");
                    tv_order_status_message.setText(checkout.getPrepaid_retry_message());
                } else {
                    tv_continue_shopping.setTag("CONTINUE");
                }

            } else {

                // Success state: green background. The email is read from shared preferences with
                // toString(), so that preference must exist.
                order_status_container.setBackgroundColor(b_2.c(getContext(), R.color.green_background));
                String email = SharedPref.getInstance().getPref("email").toString();
                tv_order_info.setText("You'll receive an email confirmation \nshortly at " + email);

                tv_order_status_heading.setText("ORDER SUCCESS");
                // This message is shown only when the server sends no message of its own.
                tv_order_status_message.setText("Your Order " + checkout.getOrder_data().getOrder_number() + " has been placed successfully");

               // Purchase tracking here runs on every renderUI call with a successful checkout,
               // including the redraw after OTP confirmation.
               AppsFlyerTracker.getInstance().trackPurchase(shoppingCart);
                BranchTracker.getInstance().purchase(shoppingCart);

                ((HomeActivity) getActivity()).updateCartItemApi();
                // Success payload merged into one ThankYouPage event per ordered item, carrying
                // the same confirmation text shown on screen.
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("event_action", "OrderSuccess");
                    jsonObject1.put("message", "You'll receive an email confirmation \nshortly at " + email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (checkout.getOrder_data() != null) {
                    for (ShoppingCart.CartItem item : checkout.getOrder_data().getCart_items()) {
                        JSONObject cartJsonObject = CommonAnalyticsUtil.getInstance().eventObjectData(checkout.getOrder_data(), item);
                        JSONObject mergedJsonObject = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{cartJsonObject, jsonObject1});
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("ThankYouPage", mergedJsonObject);
                    }
                }
            }

            // Both branches read the order number from order_data, so a checkout reaching this
            // point needs non-null order data.
            tv_order_number.setText("" + checkout.getOrder_data().getOrder_number());
            // A heading or message from the server overrides the default text set above. The
            // message is parsed as HTML, so markup in it is rendered.
            if (!StringUtils.isEmpty( checkout.getHeading())) {
                tv_order_status_heading.setText("" + checkout.getHeading());
            }
            if (!StringUtils.isEmpty(checkout.getMessage())) {
                tv_order_status_message.setText(Html.fromHtml("" + checkout.getMessage()));
            }
            // Keep the retry action when a payment retry was offered
            if (!"RETRY".equals(tv_continue_shopping.getTag())) {
                tv_continue_shopping.setTag("CONTINUE");
            }
            
            // The tag is read at click time. A later renderUI that changes the tag therefore
            // changes the action without a new listener.
            tv_continue_shopping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() != null) {
                        if ("CONTINUE".equals(v.getTag())){
                            getActivity().onBackPressed();

                        }
                        else{
                            // Uses the current checkout field, which an OTP confirmation may have
                            // replaced.
                            openPaymentRetryPage(checkout.getRevise_payment_link());

                        }
                    }
                }
            });

            // An OTP-pending success overrides the green state with orange and the OTP heading and
            // message. It also skips the NPS and rating prompts until a confirmed checkout redraws
            // the screen.
            if(checkout.isOrder_success() && checkout.isOtp_confirmation_needed()) {
                order_status_container.setBackgroundColor(b_2.c(getContext(), R.color.orange_background));
                tv_order_status_heading.setText("" + checkout.getOtp_heading());
                tv_order_status_message.setText(Html.fromHtml("" + checkout.getOtp_message()));
                //Show OTP dialog
                if(checkoutConfirmationFragment == null) {
                    // The callback swaps in the confirmed checkout and redraws. Because the dialog
                    // field is already set, a checkout that still needs OTP shows the orange state
                    // without a new dialog.
                    checkoutConfirmationFragment = new DailogFragmentOTP(checkout);
                    checkoutConfirmationFragment.setCallback(new DailogFragmentOTP.OtpConfirmCallback() {
                        @Override
                        public void confirmOrder(Checkout check) {
                            checkout = check;
                            renderUI();
                        }
                    });
                    DisplayUtils.showDialogFragment(checkoutConfirmationFragment, getActivity(), "_OTP_");
                    // Made non-cancelable so the user cannot dismiss the dialog without
                    // confirming.
                    checkoutConfirmationFragment.setCancelable(false);
                }

            }
            else if(checkout.isOrder_success()) {
                ((HomeActivity) getActivity()).updateCartItemApi();
                // Runs only for a success without pending OTP: NPS feedback first, then the rating
                // prompt with clickable stars, then the e-commerce data.
                askForNPSRating(checkout);
                askForRatingIfSuitable(true);
                GoogleAPIUtil.getInstance().sendEcommerceData(checkout.getOrder_data());
            }
        }
    }

    public void registerConversion(ShoppingCart params, Context context) {
    }


    /**
     * The prompt is skipped only when both rscg and gplus_given are stored. The threshold is 12 ×
     * 60 × 60 × 1000 = 43,200,000 ms. For example, a prompt stored at time T is repeated only
     * after T + 43,200,000 ms. The new timestamp is saved right after launching.
     */
    public void askForRatingIfSuitable(boolean starsClickable) {
        String rscg = SharedPref.getInstance().getPrefString("rscg");
        String gplusGiven = SharedPref.getInstance().getPrefString("gplus_given");
        if (rscg == null || gplusGiven == null) {
            String rplst = SharedPref.getInstance().getPrefString("rplst");
            //Ask again only if 12 hours have passed since the last prompt
            if (rplst == null || System.currentTimeMillis() - Long.valueOf(rplst.toString()) > 4.32E07) {
                Intent i = new Intent(getContext(), RatingPopupActivity.class);
                i.putExtra("starsClickable", starsClickable);
                startActivityForResult(i, ASK_RATING);
                SharedPref.getInstance().setPref("rplst", System.currentTimeMillis());
            }
        }
    }
    
    private void renderCarousel(List<ProductList.Product> products){
    }





    /**
     * Does nothing unless enable_order_feedback_rating is "true", which is the default. It reads
     * the first cart item without a check, so the order must have at least one item.
     */
    public void askForNPSRating(Checkout checkout){
        if(AppConfig.getInstance().get("enable_order_feedback_rating", "true").equals("true")) {
            ShoppingCart ratingData = checkout.getOrder_data();
            String userType;

            // Buyer type comes from the nested order data's new-user flag. It picks both the label
            // sent and the config flag checked below.
            if (ratingData.getOrder_data().isNew_user_check_for_nps()) {
                userType = "New Buyer";
            } else {
                userType = "Repeat Buyer";
            }

            final String orderType = "order_placed";
            final String orderno = ratingData.getOrder_data().getOrder_number();
            final String productId = checkout.getOrder_data().getCart_items().get(0).getProduct_id();
            String phoneNo = "";
            String userName = "";
            String sellers = "";
            String products = "";
            String categories = "";
            String city = "";

            // Customer details come only from the first shipped address. The name joins first and
            // last names with no space, so "Ann" and "Lee" give "AnnLee". With no address, all
            // three values stay "".
            if (ratingData.getShipped_addresses() != null && ratingData.getShipped_addresses().size()>0) {
                phoneNo = ratingData.getShipped_addresses().get(0).getPhone();
                userName = ratingData.getShipped_addresses().get(0).getFirstname() + ratingData.getShipped_addresses().get(0).getLastname();
                city = ratingData.getShipped_addresses().get(0).getCity();
            }

            // With several items the values are joined with commas in cart order, so items A, B
            // give "A,B". A single item gives just its value.
            if (ratingData.getCart_items() != null) {
                for (int i = 0; i < ratingData.getCart_items().size(); i++) {
                    if (ratingData.getCart_items().size() > 1) {
                        sellers += (i > 0 ? "," : "") + ratingData.getCart_items().get(i).getSeller();
                        products += (i > 0 ? "," : "") + ratingData.getCart_items().get(i).getTitle();
                        categories += (i > 0 ? "," : "") + ratingData.getCart_items().get(i).getCategory();
                    } else {
                        sellers = ratingData.getCart_items().get(i).getSeller();
                        products = ratingData.getCart_items().get(i).getTitle();
                        categories = ratingData.getCart_items().get(i).getCategory();
                    }
                }
            }

            final NPSRatingFragment npsFeedback = new NPSRatingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("com.selbedex.android.util.OrderType", orderType);
            bundle.putString("com.selbedex.android.util.Orderno", orderno);
            bundle.putString("customerPhoneNo", phoneNo);
            bundle.putString("customerName", userName);
            bundle.putString("sellerName", sellers);
            bundle.putString("productName", products);
            bundle.putString("productCategory", categories);
            bundle.putString("productId", productId);
            bundle.putString("buyerCity", city);
            bundle.putString("userState", String.valueOf(userType));

            // A per-buyer-type flag, defaulting to "true", must also allow the prompt. When it
            // does not, the bundle is built but nothing is shown.
            if ((userType.equals("New Buyer") && AppConfig.getInstance().get("enable_order_feedback_rating_for_new_user", "true").equals("true")) ||
                    (userType.equals("Repeat Buyer") && AppConfig.getInstance().get("enable_order_feedback_rating_for_old_user", "true").equals("true"))) {
                // With disable_new_nps set to "true", the fragment dialog shows after 4000 ms.
                // Otherwise NpsActivity starts after 3000 ms.
                if (AppConfig.getInstance().get("disable_new_nps", "false").equalsIgnoreCase("true")) {
                    npsFeedback.setArguments(bundle);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task may run after the user has left, so it only shows
                            // the dialog while the activity exists and is not finishing.
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                n fm = getActivity().getSupportFragmentManager();
                                npsFeedback.show(fm, "rating_popup");
                            }
                        }
                    }, 4000);

                }
                else {
                    final Bundle finalBundle = bundle;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may be gone once the delay ends. In that case the
                            // launch is dropped.
                            if (getActivity() == null) return;
                            Intent intent = new Intent(getContext(), NpsActivity.class);
                            intent.putExtras(finalBundle);
                            // The source extra depends only on whether the server root URL
                            // contains "evlanix".
                            if (HttpClientHelper.getServerRootUrl().contains("evlanix")) {
                                intent.putExtra("source", "MRVPOS");
                            } else {
                                intent.putExtra("source", "VNKPOS");
                            }
                            getActivity().startActivity(intent);
                        }
                    }, 3000);

                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is non-null here because init, run from onViewCreated, builds it before
        // onStart.
        mGoogleApiClient.e();
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.g();
        }
        super.onStop();
    }

    /**
     * Returns null when the client is not connected or when no location is available.
     */
    private Location getLocation() {
        // Only when the client is connected
        if (is_connected) {
            Location currentLocation = LocationServices.b.a(mGoogleApiClient);
            if(currentLocation!=null){
                return currentLocation;
            }
        }
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connection state is a plain flag. Suspension and failure both clear it, and getLocation
        // reads it.
        is_connected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        is_connected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        is_connected = false;
    }

    /**
     * Opens the referral screen with request code 100, then sends the referral click to both
     * analytics helpers.
     */
    public class ReferralClickListener implements View.OnClickListener {
        public ReferralClickListener(){
        }

        public void onClick(View view) {
            startActivityForResult(new Intent(getContext(), VviralActivity.class), 100);
            GoogleAPIUtil.getInstance().trackEvent("Check out", "Refer & Earn", null);
            VtapUtil.sendHomeMenuEvents("VviralClick", "Vviral", "Check out");
        }

    }

    /**
     * Uses the one-argument newInstance, so the retry page reads its retry argument as false.
     */
    public void openPaymentRetryPage(String url){
        ReactPaymentRetryFragment mPaymentRetryFragment = ReactPaymentRetryFragment.newInstance(url);
        DisplayUtils.showFragment(getActivity(), mPaymentRetryFragment, "paymentRetry");
    }

}
