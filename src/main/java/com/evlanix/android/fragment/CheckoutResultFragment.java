/*
 * Draws the order result page and starts the follow-up prompts that depend on it. renderData makes
 * two passes over the same JSON string. The first fills the heading, message, totals and
 * adjustment rows; on success it also sets up the rating prompt, the upsell image, the
 * refer-and-earn controls and the cash-on-delivery delivery-time popup. The second pass builds
 * arguments for NPSRatingFragment and adds that fragment after a delay. A null result instead
 * shows a failure text built from the configured support contacts. The fragment also acts as the
 * callback passed to ModiFragment and turns its outcome into a toast.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.s;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.Constants;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thank-you page. It renders the order result JSON given through the constructor or setData. That
 * JSON is also kept in the saved instance state, so it is restored if the fragment is rebuilt
 * through the no-arg constructor.
 */
@SuppressLint("ValidFragment")
public class CheckoutResultFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper{
    /**
     * Used for both trackScreen in onResume and getScreenName.
     */
    public static final String SCREEN_NAME = "Thank You Page";

    private String resultJson;
    /**
     * Kept from onCreateView because renderData inflates the adjustment rows with it, so
     * renderData must not run before onCreateView; onViewCreated calls it only after that.
     */
    private LayoutInflater inflater;
    /**
     * Set only through setData, so the one-argument constructor leaves it false. When true,
     * renderData swaps in the OTP heading and message.
     */
    private boolean otpConfirmationNeeded;
    /**
     * Written twice in renderData: first from the nested order_data before the delivery popup,
     * then again for the NPS arguments. showDeliveryPopup reads it for the popup and its
     * analytics.
     */
    String orderNo;
    public CheckoutResultFragment(String resultJson){
        this.resultJson = resultJson;
    }
    
    public CheckoutResultFragment(){};
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(null, "onCreateView called");
        this.inflater=inflater;
        View view = inflater.inflate(R.layout.checkout_result, container, false);
        return view;
    }
    
    public void setData(String resultJson, boolean otpConfirmationNeeded){
        this.resultJson = resultJson;
        this.otpConfirmationNeeded=otpConfirmationNeeded;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state is read only when no JSON was supplied, so values given through the
        // constructor or setData win over the saved ones.
        if (savedInstanceState != null && resultJson == null) {
            resultJson = savedInstanceState.getString("result_json");
            otpConfirmationNeeded = savedInstanceState.getBoolean("otp_confirmation_needed");
        }
        this.renderData(resultJson);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("result_json", resultJson);
        outState.putBoolean("otp_confirmation_needed", otpConfirmationNeeded);
    }

    public void renderData(final String jsonObject){
        Log.d(null, "jsonObject : "+jsonObject);
        Log.d(null, "payment method "+SharedPref.getInstance().getPref("p_m"));
        // Collects the payment method and order status for the "CHARGED" event sent at the end of
        // renderData.
        Map<String,String> paymentData=new android.support.v4.h.a_2<>();
        paymentData.put("payment_method",SharedPref.getInstance().getPrefString("all_payment_methods"));

        a_2 aq = new a_2(getView());
        if (jsonObject != null) {
            try {
				JSONObject jObject = JSONObjectInstrumentation.init(jsonObject);
				// A missing "order_data" throws here and jumps to the catch below, so nothing on
				// the page is filled, and the final event then carries no order_status.
				final JSONObject order_data=jObject.getJSONObject("order_data");
                final JSONObject deliveryTimePopUpJsonStr = order_data.optJSONObject("delivery_time_pop_up");
				// optBoolean yields false when "order_success" is absent, which takes the failure
				// branch.
				if (jObject.optBoolean("order_success")) {
                    paymentData.put("order_status","success");
					GoogleAPIUtil.getInstance().sendEcommerceData(order_data);
					aq.b(R.id.checkout_result_heading).c(
							getResources().getColor(
									R.color.success_text_color));
					
					//rating popup
					Handler handler = new Handler();
					// Runs 3000 ms later. The rating request needs an attached activity, but the
					// "Popup Requested" event is tracked either way.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(getActivity()!=null) {
								((HomeActivity) getActivity())
										.askForRatingIfSuitable(true);
							}
							GoogleAPIUtil.getInstance().trackEvent("Rating","Popup Requested","After Purchase"); 
						}
					}, 3000);
					//rating ends here
					
				    String upsellImage = order_data.optString("upsell_image");
					final String upsellLink = order_data.optString("upsell_link");
					// optString gives "" when "upsell_image" is absent, so the upsell view gets an
					// image and a click handler only when an image URL exists.
					if(!StringUtils.isEmpty(upsellImage)) {
						aq.b(R.id.Upsell_Accessory).f();
						ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.Upsell_Accessory).b(), upsellImage);
						
						aq.b(R.id.Upsell_Accessory).a(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								UrlUtil.openUrl(upsellLink, (HomeActivity)getActivity());
								GoogleAPIUtil.getInstance().trackEvent("Thank You Page", "LOOKS", ""); 
								
							}
						});
					} else {
						aq.b(R.id.Upsell_Accessory).d();

					}
					
					//refer and earn starts here
					aq.b(R.id.refernEarnInst).a(Html.fromHtml(AppConfig.getInstance()
                            .get("refernEarnInst_button_message", getResources().getString(R.string.refernearn))));
					aq.b(R.id.refernEarnInst_message).a(Html.fromHtml(AppConfig.getInstance()
							.get("refernEarnInst_message", getResources().getString(R.string.refernEarnInst_message))));
					// Only the exact config value "true" takes this branch; any other value,
					// including the default, takes the else branch.
					if(AppConfig.getInstance().get("hide_referandearn_button", "false").equals("true")){
						aq.b(R.id.refernEarnInst).d();
					    aq.b(R.id.refernEarnInst_message).d();
					} else {
                        aq.b(R.id.refernEarnInst).f();
					    aq.b(R.id.refernEarnInst_message).f();

					}
					aq.b(R.id.refernEarnInst).a(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 // Each click builds a new share dialog, shows it under the tag
							 // "Social_share_credit_dialog" and tracks the click with the saved
							 // email.
							 SocialShareCreditsFragment didactDialogFragment = new SocialShareCreditsFragment(getActivity(),false,null);
							 didactDialogFragment.setFullWidth(true);
							 
							 s ft = getActivity().getSupportFragmentManager().a();
							 ft.a(R.anim.fade_in, R.anim.fade_out);
							 ft.a((String) null);
							 didactDialogFragment.show(ft, "Social_share_credit_dialog");
							 GoogleAPIUtil.getInstance().trackEvent("Thank You Page","Refer Click", SharedPref.getInstance().getPrefString("email")); 
						}
					});
					
					//refer and earn ends here

                    if( deliveryTimePopUpJsonStr != null){
                        aq.b(R.id.show_delivery_popup_button).f();
                        aq.b(R.id.show_delivery_popup_button).a(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    showDeliveryPopup(deliveryTimePopUpJsonStr);
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The number comes from an order_data nested inside order_data. A missing
                        // inner object leaves orderNo as it was, and a missing key sets it to
                        // null.
                        JSONObject innerOrderData = order_data.optJSONObject("order_data");
                        if (innerOrderData != null) orderNo = innerOrderData.optString("order_number", null);
                        // The popup is shown once right away, and the button can show it again
                        // later.
                        showDeliveryPopup(deliveryTimePopUpJsonStr);
                    }
				} else {
                    paymentData.put("order_status","failed");
                    aq.b(R.id.checkout_result_heading).c(
                            getResources().getColor(
                                    R.color.error_text_color));
				}
                String heading=jObject.optString("heading");
                String message=jObject.optString("message");
                // When OTP confirmation is needed, both texts come from the OTP keys instead;
                // optString turns missing keys into "".
                if(otpConfirmationNeeded){
                    heading=jObject.optString("otp_heading");
                    message=jObject.optString("otp_message");
                }

                aq.b(R.id.checkout_result_heading).a((CharSequence) heading);
                aq.b(R.id.checkout_result_message).a(
                        Html.fromHtml(message));

				// "total" is required, since getString throws on a missing key, while
				// "grand_total" falls back to "".
				aq.b(R.id.checkout_result_summary_total_value).a(
						(CharSequence) order_data.getString("total"));
				aq.b(R.id.checkout_result_summary_grand_total_value).a(
						(CharSequence) order_data.optString("grand_total"));

				//displaying checkout details--adjustments and total
				final JSONArray cart_items = order_data
						.getJSONArray("cart_items");
				final JSONArray adjustments = order_data
						.getJSONArray("adjustments");

				final ViewGroup adjustmentContainer = (ViewGroup) aq.b(
						R.id.cart_view_adjustments).b();

				

				// Clearing first keeps a second render from adding duplicate rows.
				adjustmentContainer.removeAllViews();
                if (adjustments.length() > 0) {
                    for (int a = 0; a < adjustments.length(); a++) {
                        final JSONObject adjustment = adjustments
                                .getJSONObject(a);
                        // Each row is inflated without attaching, given its label and value, and
                        // then added explicitly, one row per adjustment.
                        View adjustment_view = inflater.inflate(
                                R.layout.partial_cart_view_adjustments,
                                adjustmentContainer, false);

                        a_2 adjustment_aq = new a_2(adjustment_view);

                        adjustment_aq.b(
                                        R.id.cart_view_adjustment_label)
                                .a((CharSequence) adjustment.getString("label"));
                        adjustment_aq.b(
                                        R.id.cart_view_adjustment_value)
                                .a((CharSequence) adjustment.getString("value"));
                        adjustmentContainer.addView(adjustment_view);
                    }
                    // The order number is saved under "order" only when at least one adjustment
                    // exists, and it is read from the outer order_data.
                    SharedPref.getInstance().setPref("order", order_data.getString("order_number"));
                } else {
                	// An empty adjustments list is reported as "Empty Cart".
                	GoogleAPIUtil.getInstance().trackEvent("Thank You Page","Empty Cart", SharedPref.getInstance().getPrefString("email"));
                }

            } catch (JSONException e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
                e.printStackTrace();
            }

				try{
					// The JSON is parsed again here. This block runs only for successful orders
					// while the feedback config is not turned off (default "true"). Its own catch
					// means a failure here does not undo the page filled above.
					if(AppConfig.getInstance().get("enable_order_feedback_rating","true").equals("true") && JSONObjectInstrumentation.init(jsonObject).optBoolean("order_success")) {
						JSONObject rootjObject = JSONObjectInstrumentation.init(jsonObject);
						JSONObject last_order_data = rootjObject.getJSONObject("order_data");
						// Buyer details and the order number sit in the order_data nested inside
						// the top-level order_data.
						JSONObject order_data = last_order_data.getJSONObject("order_data");
						JSONArray cart_items = last_order_data.getJSONArray("cart_items");
						boolean newUser = order_data.optBoolean("new_user_check_for_nps", false);
						Log.e("last_order", String.valueOf(order_data.optBoolean("new_user_check_for_nps")));
						String buyerType = null;
						if (newUser)
							buyerType = "New Buyer";
						else
							buyerType = "Repeat Buyer";

						// getString throws when the nested order has no number, which skips the
						// NPS prompt.
						orderNo = order_data.getString("order_number");


						JSONArray shipped_addresses = last_order_data.getJSONArray("shipped_addresses");
						Log.e("shipped_addresses",""+shipped_addresses);
						String customerPhone= "";
						String customerName= "";
						String city= "";
						// Only the first shipped address is used, and its name parts are joined
						// without a space, so "X" and "Y" give "XY". With no address, all three
						// values stay "".
						if (shipped_addresses.length() > 0) {
							JSONObject address = shipped_addresses.getJSONObject(0);
							customerPhone = address.optString("phone");
							customerName = address.optString("firstname") + address.optString("lastname");
							city = address.optString("city");
						}
						String s_name = "";
						String p_name="";
						String c_name="";
						for (int i = 0; i < cart_items.length(); i++) {

							final JSONObject cart_item = cart_items
									.getJSONObject(i);
							// With several items the values are joined with commas in cart order:
							// items X then Y give "X,Y". A single item gives just "X".
							if(cart_items.length()>1){
								s_name+=(i>0?",":"")+cart_item.getString("seller");
								p_name+=(i>0?",":"")+cart_item.getString("title");
								c_name+=(i>0?",":"")+cart_item.getString("category");
							}
							else {
								s_name=cart_item.getString("seller");
								p_name=cart_item.getString("title");
								c_name=cart_item.getString("category");
							}
						}

						//customer NPS starts here
						final NPSRatingFragment rateOrder=new NPSRatingFragment();
						// These keys are the arguments NPSRatingFragment receives.
						Bundle b=new Bundle();
						b.putString("com.selbedex.android.util.Orderno", orderNo);
						b.putString("com.selbedex.android.util.OrderType","order_placed");
						b.putString("customerPhoneNo",customerPhone);
						b.putString("customerName",customerName);
						b.putString("sellerName",s_name);
						b.putString("productName",p_name);
						b.putString("productCategory",c_name);
						b.putString("buyerCity",city);
						b.putString("userState",String.valueOf(buyerType));
						Log.e("bundleeee", String.valueOf(b));
						// && binds tighter than ||, so new buyers need the new-user flag and
						// repeat buyers need the old-user flag; both default to "true".
						if(buyerType!=null) {
							if(buyerType.equals("New Buyer")&&AppConfig.getInstance()
									.get("enable_order_feedback_rating_for_new_user","true").equals("true")||buyerType.equals("Repeat Buyer")&&AppConfig.getInstance()
									.get("enable_order_feedback_rating_for_old_user","true").equals("true")) {
								rateOrder.setArguments(b);
								getFragmentManager();
								// The transaction is created now, using the activity at this
								// moment, but rateOrder is handed to it under tag "rating" only
								// when the runnable runs 2200 ms later.
								final s transaction=getActivity().getSupportFragmentManager().a();
								transaction.a((String) null);
								final Handler h = new Handler();
								Runnable myRunnable = new Runnable() {
									public void run() {
										transaction.a(rateOrder,"rating");
										transaction.d();
									}
								};
								h.postDelayed(myRunnable, 2200);
							}
						}
						//customer NPS ends here
					}

				}
				catch (JSONException e)
				{
					GoogleAPIUtil.getInstance().logCaughtException(e);
					e.printStackTrace();
				}
							
		} else {
			// Reached only for a null result. The fallbacks below apply when the support config
			// keys are unset.
			GoogleAPIUtil.getInstance().trackEvent("Thank You Page","Null Json",SharedPref.getInstance().getPrefString("email"));
			String support_phone_number = AppConfig.getInstance().get(
					Constants.SUPPORT_PHONE_NUMBER);
			if (support_phone_number == null) {
				support_phone_number = "011-55501234";
			}
			String support_email = AppConfig.getInstance().get(
					Constants.SUPPORT_EMAIL);
			if (support_email == null) {
				support_email = "care@support.example";
			}

			final String msg = "Sorry, problem in placing the order. Please call us @ <strong>"
					+ support_phone_number
					+ "</strong> or mail us to <strong>"
					+ support_email + "</strong>.";
			aq.b(R.id.checkout_result_heading).a((CharSequence) "Order Failed");
			aq.b(R.id.checkout_result_heading).c(
					getResources().getColor(R.color.error_text_color));
			aq.b(R.id.checkout_result_message)
					.a(Html.fromHtml(msg));
		}
        // The "CHARGED" event is skipped for a null result but still sent when parsing failed, in
        // which case it has no order_status.
        if(jsonObject!=null)
            CommonAnalyticsUtil.getInstance().trackEvent("CHARGED",paymentData);

    }
    
    /**
     * Each call to getView inflates a fresh cart_item row for the item at that position instead of
     * reusing convertView.
     */
    class CartAdapter extends ArrayAdapter<JSONObject> {
        
        JSONObject[] data = null;
        
        int layoutResourceId;
        Context mContext;
        
        public CartAdapter(Context mContext, int layoutResourceId,
                JSONObject[] data) {
            super(mContext, layoutResourceId, data);

            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }
        
        
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject item = getItem(position);
            
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cart_item, parent, false);
            a_2 aq = new a_2(view);
            try {
                
                aq.b(R.id.cart_item_product_title).a(
                        (CharSequence) item.getString("title"));
                
                aq.b(R.id.cart_item_product_price).a(
                        (CharSequence) item.getString("price_line"));
                
                aq.b(R.id.cart_item_remove)
                        .d();
                
                aq.b(R.id.cart_item_product_seller).a(
                        (CharSequence) ("Seller: " + item.getString("seller")));
                
                aq.b(R.id.cart_item_delivery_info).a(
                        (CharSequence) item.optString("delivery_time"));
                
                // The delivery info gets Color.RED only when "sold_out" is present and its string
                // form is exactly "true"; otherwise it gets Color.BLACK.
                if (item.has("sold_out")
                        && item.getString("sold_out").equals("true")) {
                    aq.b(R.id.cart_item_delivery_info).c(
                            Color.RED);
                } else {
                    aq.b(R.id.cart_item_delivery_info).c(
                            Color.BLACK);
                }
                
                aq.b(R.id.cart_item_image).a(
                        item.getString("image"));
                
                
            } catch (JSONException e) {
                // A missing required key stops filling at that point, and the partly filled row is
                // still returned.
                e.printStackTrace();
            }
                        
            
            
            
            return view;
        }
        
        
    }


    /**
     * This fragment is passed to ModiFragment in showDeliveryPopup. The toast appears only while
     * the fragment is attached and has a view.
     */
    @Override
    public void callback(String url, String json, c_2 status,
            Properties callbackProperties) {
        if(getActivity()!=null&&this.getView()!=null)
        Toast.makeText(getActivity(), "Delivery date successfully updated", Toast.LENGTH_SHORT).show();
        
    }


    @Override
    public void onError(String url, String json, c_2 status) {
        if(getActivity()!=null&&this.getView()!=null)
        Toast.makeText(getActivity(), "Failed . Please try again later!", Toast.LENGTH_SHORT).show();
    }


    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    public void showDeliveryPopup(JSONObject deliveryTimePopUpJsonStr) throws JSONException {
        // The popup is limited to orders whose saved "p_m" preference is "cod".
        if (getActivity() != null && deliveryTimePopUpJsonStr != null && SharedPref.getInstance().getPref("p_m").equals("cod")) {
            DisplayUtils
                    .showDialogFragment(new ModiFragment(deliveryTimePopUpJsonStr, orderNo, this), getActivity(),
                            "delivery_time_popup");
            // orderNo may be null here if the result had no nested order number.
            Map<String,String> extra=new HashMap<String, String>();
            extra.put("orderNumber",orderNo);
            extra.put("paymentMethod","cod");
            CommonAnalyticsUtil.getInstance().trackEvent("Show Delivery Popup",extra);
        }
    }

}
