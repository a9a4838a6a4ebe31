/*
 * Shows the result page after checkout from a JSON order response, and starts the analytics,
 * rating and delivery-date follow-ups that go with a successful order. The response string comes
 * from setData before the view exists, or from the saved bundle after recreation. onViewCreated
 * passes it to renderData, which fills the heading, message, item list, totals, adjustments,
 * upsell and referral sections. A null response instead shows a generic failure text with support
 * contacts. The delivery popup dialog is handed this fragment, and the three callback methods
 * answer request outcomes with toasts.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.madstreetden.controllers.MSDevents;
import com.madstreetden.controllers.MSDtrackUtils;
import com.madstreetden.controllers.MSDutils;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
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

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interface so that this fragment can be passed to the delivery popup
 * dialog in showDeliveryPopup and receive its request outcomes.
 */
@EvdezoInclude
public class CheckoutResultFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {
    /**
     * Used for screen tracking in onResume, returned by getScreenName, and used as the event
     * category for upsell clicks.
     */
    public static final String SCREEN_NAME = "Thank You Page";
    /**
     * Kept from onCreateView because renderData inflates adjustment rows with it, so onCreateView
     * must run before renderData.
     */
    private LayoutInflater layoutInflater;
    /**
     * Set from order_data during rendering and read later by showDeliveryPopup. On the rating path
     * it is overwritten with the nested order_data order number.
     */
    String orderNumber;
    /**
     * The raw response JSON. When it is null, renderData shows the Order Failed message instead of
     * order details.
     */
    private String data;
    /**
     * When true, the heading and message come from the otp_heading and otp_message keys instead of
     * the normal ones.
     */
    private boolean otpMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(null, "onCreateView called");

        this.layoutInflater = inflater;
        return inflater.inflate(R.layout.checkout_result, container, false);
    }

    /**
     * The view renders only once, in onViewCreated, so this must be called before the view is
     * created for the data to appear.
     */
    public void setData(String result, boolean otpMode) {
        this.data = result;
        this.otpMode = otpMode;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores from the bundle only when no data is already set, so values given through
        // setData take priority over saved ones.
        if (savedInstanceState != null && data == null) {
            data = savedInstanceState.getString("result_json");
            otpMode = savedInstanceState.getBoolean("otp_confirmation_needed");
        }
        // renderData catches its own parse errors for the main body, so this catch mainly receives
        // exceptions from the second parse of the rating section.
        try {
            renderData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("CheckoutResultFragment", "Results" + data);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page records the screen again.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onViewCreated.
        outState.putString("result_json", data);
        outState.putBoolean("otp_confirmation_needed", otpMode);
    }


    public void renderData(String jsonObject) throws JSONException {
        Log.d(null, "jsonObject : " + jsonObject);
        Log.e("hello_json", "ResultsJSON" + jsonObject);
        // AQuery wraps the fragment's root view, and every aq.id lookup below resolves inside it.
        AQuery aq = new AQuery(getView());
        if(jsonObject != null) {
        try {
            JSONObject resp = new JSONObject(jsonObject);
            // getJSONObject and getString throw when a key is missing. A response without
            // order_data, order_number or cart_items skips all rendering and lands in the catch
            // below, which logs it.
            JSONObject order_data = resp.getJSONObject("order_data");
            final String delivery_time_popup_text = order_data.optString("delivery_time_pop_up");
            orderNumber = order_data.getString("order_number");
            JSONArray cartItems = order_data.getJSONArray("cart_items");
            // The value is compared as text without regard to case, so "true", "TRUE" or a JSON
            // boolean true all count as success. optString turns a boolean into its text.
            if ("true".equalsIgnoreCase(resp.optString("order_success"))) {
                GoogleAPIUtil.getInstance().sendEcommerceData(order_data);
                // Each item adds an underscore then its value, so permalinks a and b give "_a_b",
                // and prices are built the same way.
                String source_productIDs = "";
                String product_price = "";
                JSONArray cartItems2 = order_data.getJSONArray("cart_items");
                for(int j=0;j<cartItems2.length();j++) {
                    JSONObject cartItem = cartItems2.getJSONObject(j);
                    source_productIDs +=  "_" + cartItem.getString("permalink");
                    product_price +=  "_" + MSDutils.getPrice(cartItem.getString("price"));
                }
                // The call takes key and value pairs in sequence: the event name, the device id,
                // the joined product ids and the joined prices.
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTbuy, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(getActivity()), MSDevents.KEY_SourceProductID, source_productIDs, MSDevents.KEY_ProductPrice, product_price);

                aq.id(R.id.checkout_result_heading).textColor(getResources().getColor(R.color.success_text_color));
                // Runs 3000 ms later on the thread that called renderData. The activity check
                // matters because the fragment may be detached by then, but the tracking event is
                // sent either way.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        if(getActivity()!=null)
                            ((HomeActivity) getActivity()).askForRatingIfSuitable(true);
                        GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "After Purchase");

                    }
                }, 3000);
                // optString returns an empty string for a missing key, so the isEmpty check hides
                // the upsell image when no image is given.
                String upsell_image = order_data.optString("upsell_image");
                final String upsell_link = order_data.optString("upsell_link");
                if(!StringUtils.isEmpty(upsell_image)) {
                    aq.id(R.id.Upsell_Accessory).visible();
                    ImageUtil.loadImage(aq.id(R.id.Upsell_Accessory), upsell_image);

                    aq.id(R.id.Upsell_Accessory).clicked(new View.OnClickListener() {
                        public void onClick(View v) {

                            UrlUtil.openUrl(upsell_link, ((HomeActivity) getActivity()));

                            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "LOOKS", "");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("clicked", "");
                            CommonAnalyticsUtil.getInstance().trackEvent("ThankYouPageUpsell", params);

                        }
                    });
                } else {
                    aq.id(R.id.Upsell_Accessory).gone();
                }
                // Config values override the built-in string resources, and both are rendered as
                // HTML.
                aq.id(R.id.refernEarnInst).text(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_button_message", getResources().getString(R.string.refernearn))));
                aq.id(R.id.refernEarnInst_message).text(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_message", getResources().getString(R.string.refernEarnInst_message))));

                // Only the exact string "true" hides the referral views. Any other value, or the
                // default "false", shows them.
                if(AppConfig.getInstance().get("hide_referandearn_button", "false").equals("true")) {
                    aq.id(R.id.refernEarnInst).gone();
                    aq.id(R.id.refernEarnInst_message).gone();
                }
                else {
                    aq.id(R.id.refernEarnInst).visible();
                    aq.id(R.id.refernEarnInst_message).visible();
                }
                // The listener is attached even when the button is hidden.
                aq.id(R.id.refernEarnInst).clicked(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The share dialog is added to the back stack with fade animations, so
                        // pressing back removes it.
                        SocialShareCreditsFragment socialShareFrag = new SocialShareCreditsFragment(getActivity(),false,null);
                        socialShareFrag.setFullWidth(true);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        fragmentTransaction.addToBackStack(null);
                        socialShareFrag.show(fragmentTransaction, "Social_share_credit_dialog");
                        GoogleAPIUtil.getInstance().trackEvent("Thank You Page", "Refer Click", SharedPref.getInstance().getPrefString("email"));

                    }
                });

                // With popup text present, the popup opens at once and the button lets the user
                // open it again.
                if(!(delivery_time_popup_text==null || StringUtils.isEmpty(delivery_time_popup_text))) {
                    aq.id(R.id.show_delivery_popup_button).visible();
                    aq.id(R.id.show_delivery_popup_button).clicked(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                showDeliveryPopup(delivery_time_popup_text);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    showDeliveryPopup(delivery_time_popup_text);
                }
            } else {
                // On failure the heading turns the error color, and the lines below still show the
                // response heading, message and items.
                aq.id(R.id.checkout_result_heading).textColor(getResources().getColor(R.color.error_text_color));
                Map<String,String> params = new ArrayMap<String,String>();
                params.put("order id", orderNumber);
            }
            String heading = resp.optString("heading");
            String message = resp.optString("message");
            // OTP mode replaces the heading and message whether or not the order succeeded.
            // Missing otp keys give empty strings.
            if (this.otpMode) {
                heading = resp.optString("otp_heading");
                message = resp.optString("otp_message");
            }
            aq.id(R.id.checkout_result_heading).text(heading);
            aq.id(R.id.checkout_result_message).text(Html.fromHtml(message));

            // An empty cart_items array skips the totals, item list, adjustments and stored order
            // number, and only logs an event.
            if (cartItems.length() > 0) {
                aq.id(R.id.checkout_result_summary_total_value).text(order_data.getString("total"));
                aq.id(R.id.checkout_result_summary_grand_total_value).text(order_data.getString("grand_total"));
                int active_cartItem_count = 0;
                JSONObject[] cartItems_array = new JSONObject[cartItems.length()];
                for (int i = 0; i < cartItems.length(); i++) {
                    JSONObject cartItem = cartItems.getJSONObject(i);
                    cartItems_array[i] = cartItem;
                    // An item counts as active unless sold_out exists and equals the string
                    // "true". Any other value counts as active.
                    if (!(cartItem.has("sold_out") && cartItem.getString("sold_out").equals("true"))) {
                        active_cartItem_count++;
                    }
                }
                ListView cart_view_cart_items = (ListView) getView().findViewById(R.id.cart_view_cart_items);
                Context context = getView().getContext();
                final CartItemAdapter adapter = new CartItemAdapter(context, R.layout.cart_item, cartItems_array);
                cart_view_cart_items.setAdapter(adapter);
                JSONArray adjustments = order_data.getJSONArray("adjustments");
                ViewGroup viewGroup = (ViewGroup) aq.id(R.id.cart_view_adjustments).getView();
                // Clearing first stops a second render from adding duplicate adjustment rows.
                viewGroup.removeAllViews();
                if (adjustments.length() > 0) {
                    for (int i = 0; i < adjustments.length(); i++) {
                        JSONObject adjustment = adjustments.getJSONObject(i);
                        View convertView = layoutInflater.inflate(R.layout.partial_cart_view_adjustments, viewGroup, false);
                        AQuery aq_cart_view_adjustments = new AQuery(convertView);
                        aq_cart_view_adjustments.id(R.id.cart_view_adjustment_label).text(adjustment.getString("label"));
                        aq_cart_view_adjustments.id(R.id.cart_view_adjustment_value).text(adjustment.getString("value"));

                        viewGroup.addView(convertView);
                    }
                } else {
                    // With no adjustments, one row from the template is still added, showing its
                    // default texts.
                    View convertView = layoutInflater.inflate(R.layout.partial_cart_view_adjustments, viewGroup, false);
                    viewGroup.addView(convertView);
                }
                // Stores the order number in shared preferences under the key "order".
                SharedPref.getInstance().setPref("order", order_data.getString("order_number"));
            } else {
                GoogleAPIUtil.getInstance().trackEvent("Thank You Page", "Empty Cart", SharedPref.getInstance().getPrefString("email"));
            }
        } catch (JSONException e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
            e.printStackTrace();
        }
        // The rating flow is on by default and turns off only when the config value is set to
        // something other than "true".
        boolean flag_NPS = AppConfig.getInstance().get("enable_order_feedback_rating", "true").equals("true");
        // This parses the response again outside the try block above. A JSONException here,
        // including a missing nested key, propagates to the caller.
        if (flag_NPS && "true".equalsIgnoreCase(new JSONObject(jsonObject).optString("order_success"))) {
            JSONObject resp = new JSONObject(jsonObject);
            JSONObject order_data = resp.getJSONObject("order_data");
            // The order details sit under a second order_data key nested inside order_data.
            JSONObject order_details = order_data.getJSONObject("order_data");
            JSONArray cartItems = order_data.getJSONArray("cart_items");
                Log.e("cart_items", "" + cartItems);
                String user_state = "Repeat Buyer";
                // optBoolean returns false when the key is absent, so a missing flag treats the
                // buyer as a repeat buyer.
                if (order_details.optBoolean("new_user_check_for_nps")) {
                    user_state = "New Buyer";
                }
                orderNumber = order_details.getString("order_number");
                JSONArray addresses = order_data.getJSONArray("shipped_addresses");
                String customerPhoneNo = "";
                String customerName = "";
                String buyerCity = "";
                String userState;
                String sellerName = "";
                String productName = "";
                String productCategory = "";
                String productID = "";
                userState = String.valueOf(user_state);
                // Only the first cart item supplies the product id.
                productID = cartItems.getJSONObject(0).getString("product_id");
                if (addresses.length() > 0) {
                    JSONObject address = addresses.getJSONObject(0);
                    customerPhoneNo = address.optString("phone");
                    // First and last names are joined with no separator, so "Ann" and "Lee" give
                    // "AnnLee". Only the first shipped address is used.
                    customerName = address.optString("firstname") + address.optString("lastname");
                    buyerCity = address.optString("city");
                }

                // with several products in the order, seller, title and category become comma separated strings
                for (int i = 0; i < cartItems.length(); i++) {
                    JSONObject cartItem = cartItems.getJSONObject(i);
                    // Values are joined with commas in cart order, so items A then B give "A,B". A
                    // single item gets no comma at all.
                    sellerName += (i > 0 ? "," : "") + cartItem.getString("seller");
                    productName += (i > 0 ? "," : "") + cartItem.getString("title");
                    productCategory += (i > 0 ? "," : "") + cartItem.getString("category");
                }
                RatingFragment ratingFragment = new RatingFragment();
                Bundle args = new Bundle();
                // The bundle carries the order number, the fixed order type "order_placed", and
                // the buyer and product details under these keys.
                args.putString("com.selbedex.android.util.Orderno", orderNumber);
                args.putString("com.selbedex.android.util.OrderType", "order_placed");
                args.putString("customerPhoneNo", customerPhoneNo);
                args.putString("customerName", customerName);
                args.putString("sellerName", sellerName);
                args.putString("productName", productName);
                args.putString("productCategory", productCategory);
                args.putString("productId", productID);
                args.putString("buyerCity", buyerCity);
                args.putString("userState", userState);


                // Both per-buyer-type flags default to "true" when unset.
                boolean new_buyer_config_status = AppConfig.getInstance().get("enable_order_feedback_rating_for_new_user", "true").equals("true");
                boolean old_customer_config_status = AppConfig.getInstance().get("enable_order_feedback_rating_for_old_user", "true").equals("true");
                // the config decides for each buyer type whether the rating popup is shown
                if (((user_state.equals("New Buyer")) & (new_buyer_config_status)) | ((user_state.equals("Repeat Buyer")) & old_customer_config_status)) {

                    // Reached for a new buyer with the new-user flag on, or a repeat buyer with
                    // the old-user flag on. The non-short-circuit & and | give the same result as
                    // && and || here.
                    ratingFragment.setArguments(args);
                    ratingFragment.show(getFragmentManager(), "rating");

                }
            }
    } else {

        // The null-response event carries the stored email as its label.
        GoogleAPIUtil.getInstance().trackEvent("Thank You Page", "Null Json", SharedPref.getInstance().getPrefString("email"));
        final Map<String,String> params = new HashMap<String,String>();

        params.put("email id", SharedPref.getInstance().getPrefString("email"));
        String supportPhoneNumber = AppConfig.getInstance().get(Constants.SUPPORT_PHONE_NUMBER);
        // Config values take priority, and these fallbacks are used only when the config returns
        // null.
        supportPhoneNumber = supportPhoneNumber == null ? "000-00000000" : supportPhoneNumber;
        String supportEmail = AppConfig.getInstance().get(Constants.SUPPORT_EMAIL);
        supportEmail = supportEmail == null ? "support@shop.example" : supportEmail;
        // The phone and email are placed inside strong tags and rendered through Html.fromHtml
        // below.
        String generic_heading = "Sorry, problem in placing the order. Please call us @ <strong>"+supportPhoneNumber+"</strong> or mail us to <strong>" +supportEmail+ "</strong>.";
        aq.id(R.id.checkout_result_heading).text("Order Failed");
        aq.id(R.id.checkout_result_heading).textColor(getResources().getColor(R.color.error_text_color));
        aq.id(R.id.checkout_result_message).text(Html.fromHtml(generic_heading));

    }
}

    @Override
    public void onSucess(Request req, String response, int statusCode, Properties headers) {
        // The toast shows only while the fragment has an activity and a view. Its text is fixed,
        // and the response and status code are not read.
        if(getActivity()!=null && getView() != null)
            Toast.makeText(getActivity(), "Delivery date successfully updated",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onError(Request req, String type, String error, int statusCode) {
        if(getActivity()!=null && getView() != null)
            Toast.makeText(getActivity(), "Failed . Please try again later!",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFailed(Request req, int statusCode) {
        if(getActivity()!=null && getView() != null)
            Toast.makeText(getActivity(), "Failed . Please try again later!",Toast.LENGTH_SHORT).show();

    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Wraps a fixed array of cart item objects built in renderData and renders them read-only.
     */
    @EvdezoInclude
    class CartItemAdapter extends ArrayAdapter<JSONObject> {
        Context context;
        int layoutResId;
        JSONObject[] items = null;
        public CartItemAdapter(Context context, int layoutResId, JSONObject[] items){
            super(context, layoutResId, items);
            this.layoutResId = layoutResId;
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            JSONObject item = getItem(position);
            LayoutInflater inflator=LayoutInflater.from(parent.getContext());
            convertView=inflator.inflate(R.layout.cart_item,parent,false);
            AQuery cart_row_aq = new AQuery(convertView);
            try {
                cart_row_aq.id(R.id.cart_item_product_title).text(item.getString("title"));
                cart_row_aq.id(R.id.cart_item_product_price).text(item.getString("price_line"));
                // The remove control is hidden for every row.
                cart_row_aq.id(R.id.cart_item_remove).gone();
                cart_row_aq.id(R.id.cart_item_product_seller).text("Seller: " + item.getString("seller"));
                cart_row_aq.id(R.id.cart_item_delivery_info).text(item.optString("delivery_time"));
                // Sold-out items get red delivery text and all others black. The same exact "true"
                // test as the active count applies.
                if (item.has("sold_out") && item.getString("sold_out").equals("true")) {
                    cart_row_aq.id(R.id.cart_item_delivery_info).textColor(Color.RED);

                } else {
                    cart_row_aq.id(R.id.cart_item_delivery_info).textColor(Color.BLACK);

                }
                // AQuery loads the image from the item's image URL into the row.
                cart_row_aq.id(R.id.cart_item_image).image(item.getString("image"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    public void showDeliveryPopup(String delivery_time_popup_text) throws JSONException {
        // The popup text is itself a JSON document. Malformed text throws a JSONException, which
        // the click handler catches or, for the first call, renderData's catch logs.
        JSONObject response_obj = new JSONObject(delivery_time_popup_text);
        if (response_obj != null) {
            // The popup and its tracking event happen only when the stored payment preference
            // equals "cod". Otherwise the method does nothing.
            boolean isCOD = SharedPref.getInstance().getPref("payment").equals("cod");
            if (isCOD) {
                String orderId = orderNumber;
                // The dialog receives the parsed popup data, the current order number and this
                // fragment, which implements the callback interface handled by the methods above.
                DisplayUtils.showDialogFragment(new ModiFragment(response_obj, orderId, this), getActivity(), "delivery_time_popup");
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderNumber", orderNumber);
                params.put("paymentMethod", "cod");
                CommonAnalyticsUtil.getInstance().trackEvent("Show Delivery Popup", params);
            }
        }
    }
}
