/*
 * Builds a checkout screen with four payment rows and an optional credits row, then reports each
 * choice to the server. renderData fills labels, tags and the credits block from orderData once
 * the view exists. onClick then drives everything else: a row tap marks its radio button, sends
 * the method through changePaymentMethod, and shows or hides the cash-on-delivery charges and the
 * credits row. The place-order button hands cartData to the host activity. The credits row posts a
 * request whose answer comes back to this fragment through the CallbackWrapper methods.
 * progressDialog4 is shared by both server requests, and every answer path closes it.
 */
package com.selbedex.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers four payment rows and an optional Selbedex Credits row, and tells the server each choice.
 * Every non-trivial method first asks EvdezoCrashReporter for a patch matching its name and
 * parameter types; if one exists, the patch runs instead of the whole body.
 */
@EvdezoInclude
public class PaymentFragment extends SelbedexFragment implements View.OnClickListener,CallbackWrapperStack.CallbackWrapper {

    /**
     * Kept by onCreateView so displayAdditionalCharges can inflate adjustment rows later, after
     * the original inflate call has returned.
     */
    LayoutInflater inflater;
    /**
     * Server order JSON for the whole screen; its keys "vcash_data", "total", "cod_charges",
     * "original_amo" and "cod_adjustments" are read.
     */
    JSONObject orderData;
    /**
     * Set by renderData from "available_vcash" and used in both credit labels and the credits
     * request URL; it keeps its earlier value (0 at first) when "vcash_data" is missing.
     */
    private int vcashAmount;
    /**
     * Read only to hand to the host activity when the order is placed, and to save state.
     */
    private JSONObject cartData;
    /**
     * Holds the most recently shown progress dialog; a second show replaces the reference, so the
     * dismiss paths act only on the newest one.
     */
    ProgressDialog progressDialog4;

    /**
     * Leaves orderData and cartData null; after recreation onCreate restores them from the saved
     * state.
     */
    public PaymentFragment(){}

    /**
     * Stores the two objects as given.
     */
    public PaymentFragment(JSONObject orderData, JSONObject cartData){
        this.orderData=orderData;
        this.cartData=cartData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation; checking orderData too means an instance that
        // still holds its data from the constructor keeps it.
        if (savedInstanceState != null && orderData == null) {
            orderData = restoreJson(savedInstanceState, "orderData");
            cartData = restoreJson(savedInstanceState, "cartData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A Bundle cannot hold a JSONObject, so each is written as its JSON text and parsed back
        // by restoreJson.
        super.onSaveInstanceState(outState);
        // A null field writes no key, which restoreJson later turns back into null.
        if (orderData != null) {
            outState.putString("orderData", orderData.toString());
        }
        if (cartData != null) {
            outState.putString("cartData", cartData.toString());
        }
    }

    /**
     * Returns null both when the key is absent and when the saved text no longer parses, so
     * callers see one empty case.
     */
    private static JSONObject restoreJson(Bundle state, String key) {
        String json = state.getString(key);
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The patch is looked up on every call by method name plus parameter types; a null result
        // means the normal body runs.
        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if(patch != null){

            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState})
                    .toPatchJoinPoint());
        } else {

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            View view = inflater.inflate(R.layout.payment_fragment, container, false);
            // Saved only on this path, so a patched onCreateView leaves the field as it was.
            this.inflater = inflater;
            return view;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "onViewCreated", View.class, Bundle.class);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{view, savedInstanceState})
                    .toPatchJoinPoint());
        } else {

            // renderData runs after super and reads getView(), which already returns this view
            // during onViewCreated.
            super.onViewCreated(view, savedInstanceState);
            renderData();
            TextView paymentRow1Label = (TextView)view.findViewById(R.id.payment_row_label1);
            TextView paymentRow2Label = (TextView)view.findViewById(R.id.payment_row_label2);
            TextView paymentRow3Label = (TextView)view.findViewById(R.id.payment_row_label3);
            TextView paymentRow4Label = (TextView)view.findViewById(R.id.payment_row_label4);
            // All four labels get the same font file, applied after renderData has set their text.
            TypefaceHelper.getInstance().setTypeface(paymentRow1Label, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(paymentRow2Label, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(paymentRow3Label, "mon-reg.otf");
            TypefaceHelper.getInstance().setTypeface(paymentRow4Label, "mon-reg.otf");
        }

    }

    @Override
    public void onStart() {

        // Methods without parameters pass null as the type list.
        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "onStart", null);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{})
                    .toPatchJoinPoint());
        } else {

            // No work beyond the superclass.
            super.onStart();
        }
    }

    public void renderData(){

        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "renderData", null);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{})
                    .toPatchJoinPoint());
        } else {

            // One AQuery over the root view serves every id lookup below.
            AQuery aq = new AQuery(getView());
            Log.d("Alex", "Json object obtained in PaymentFragment: "+orderData);
            ((AQuery) aq.id(R.id.payment_row_label1)).text("Credit Card/Debit Card");
            ((AQuery) aq.id(R.id.payment_row_label2)).text("Wallets");
            ((AQuery) aq.id(R.id.payment_row_label3)).text("Net Banking");
            ((AQuery) aq.id(R.id.payment_row_label4)).text("Cash On Delivery");
            ((AQuery) aq.id(R.id.payment_row1)).tag("payu_redirect");
            ((AQuery) aq.id(R.id.payment_row2)).tag("payu_redirect");
            ((AQuery) aq.id(R.id.payment_row3)).tag("payu_redirect");
            ((AQuery) aq.id(R.id.payment_row4)).tag("cod");
            ((AQuery) aq.id(R.id.payment_row1)).clicked(this);
            ((AQuery) aq.id(R.id.payment_row2)).clicked(this);
            ((AQuery) aq.id(R.id.payment_row3)).clicked(this);
            ((AQuery) aq.id(R.id.payment_row4)).clicked(this);
            ((AQuery) aq.id(R.id.payment_radio_button1)).checked(true);
            ((AQuery) aq.id(R.id.cart_view_summary_and_controls_place_order)).text("PROCEED TO PAYMENT");
            ((AQuery) aq.id(R.id.cart_view_summary_and_controls_place_order)).clicked(this);
            ((AQuery) aq.id(R.id.cart_view_pincode_container)).gone();
            // Stores the default method locally to match radio button 1 being checked; no request
            // tells the server here.
            SharedPref.getInstance().setPref("payment", "payu_redirect");

            try {
                // getJSONObject throws when "vcash_data" is missing, which skips the whole credits
                // block, so the container keeps its layout visibility.
                JSONObject vcashData = orderData.getJSONObject("vcash_data");
                // optInt gives 0 when "available_vcash" is absent, so the label would read "Rs.0".
                vcashAmount = vcashData.optInt("available_vcash");
                boolean showVcashForm = vcashData.optBoolean("show_vcash_form");
                // Only the value 1 counts as already applied; 0, a missing key or any other number
                // shows the grey tick.
                int vcashAlreadyApplied=vcashData.optInt("vcash_already_applied_in_order");
                if (showVcashForm) {
                    ((AQuery) aq.id(R.id.enable_selbedex_credits_container)).visible();
                    ((AQuery) aq.id(R.id.review_order_coupon_text)).text(Html.fromHtml("Apply <b>Rs." + vcashAmount + "</b> Selbedex Credits"));
                    ((AQuery) aq.id(R.id.enable_selbedex_credits_container)).clicked(this);
                    // The tick is found through getView() because ImageUtil.loadImage needs the
                    // ImageView itself.
                    ImageView tick = (ImageView) getView().findViewById(R.id.enable_credits_option);
                    ((AQuery) aq.id(R.id.credits_message)).text(Html.fromHtml("<sup>*</sup>"+" Not applicable for Cash On Delivery"));
                    if (vcashAlreadyApplied!=1) {
                        ImageUtil.loadImage(tick, R.drawable.grey_tick);
                    } else {
                        ImageUtil.loadImage(tick,R.drawable.checkmark);
                    }
                } else {
                    ((AQuery) aq.id(R.id.enable_selbedex_credits_container)).gone();
                    ((AQuery) aq.id(R.id.credits_payment_summary_separator)).gone();
                }
            } catch (JSONException e) {
                // The exception is only printed; the labels and clicks set above stay in place.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The same patch lookup as every other method, keyed on the View parameter.
        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "onClick", View.class);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{v})
                    .toPatchJoinPoint());
        } else {

            // A fresh AQuery per click, since each case updates several radio buttons and rows.
            AQuery aq = new AQuery(getView());
            // Runs on every click, including place order and credits. Credits stay 0 if
            // "vcash_data" is absent.
            JSONObject vcashData=orderData.optJSONObject("vcash_data");
            int available_cash=vcashData == null ? 0 : vcashData.optInt("available_cash");
            // "1299" and "1299.50" both parse; a missing or non-numeric total gives NaN, so no
            // comparison with it holds.
            double orderTotal=orderData.optDouble("total");
            // Clicks from ids not listed fall through the switch and do nothing after the values
            // above are read.
            switch (v.getId()) {
                case R.id.payment_row1:
                    ((AQuery) aq.id(R.id.payment_radio_button1)).checked(true);
                    ((AQuery) aq.id(R.id.payment_radio_button2)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button3)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button4)).checked(false);
                    // The tag comes from renderData; rows 1 to 3 share one tag, so moving among
                    // them still sends the same method to the server each time.
                    changePaymentMethod(v.getTag().toString());
                    GoogleAPIUtil.getInstance().trackEvent("PAYMENT FRAGMENT", "Change Payment Method", v.getTag().toString());
                    // Hides the cash-on-delivery charges that a row 4 tap may have shown earlier.
                    disableAdditionalCharges();
                    // With available_cash 600 and total 500, 600 > 500 holds and the credits label
                    // switches to the confirm-order text; with 300, or a NaN total, only
                    // visibility is set and the label keeps its current text.
                    if(available_cash>orderTotal) {
                        updateVcashView(aq, true,true);
                    }else{
                        updateVcashView(aq, true, false);
                    }
                    break;
                // Same steps as row 1, with radio button 2 checked.
                case R.id.payment_row2:
                    ((AQuery) aq.id(R.id.payment_radio_button1)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button2)).checked(true);
                    ((AQuery) aq.id(R.id.payment_radio_button3)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button4)).checked(false);
                    changePaymentMethod(v.getTag().toString());
                    GoogleAPIUtil.getInstance().trackEvent("PAYMENT FRAGMENT", "Change Payment Method", v.getTag().toString());
                    disableAdditionalCharges();
                    if(available_cash>orderTotal) {
                        updateVcashView(aq, true,true);
                    }else{
                        updateVcashView(aq, true, false);
                    }
                    break;
                // Same steps as row 1, with radio button 3 checked.
                case R.id.payment_row3:
                    ((AQuery) aq.id(R.id.payment_radio_button1)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button2)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button3)).checked(true);
                    ((AQuery) aq.id(R.id.payment_radio_button4)).checked(false);
                    changePaymentMethod(v.getTag().toString());
                    GoogleAPIUtil.getInstance().trackEvent("PAYMENT FRAGMENT", "Change Payment Method", v.getTag().toString());
                    disableAdditionalCharges();
                    if(available_cash>orderTotal) {
                        updateVcashView(aq, true,true);
                    }else{
                        updateVcashView(aq, true, false);
                    }
                    break;
                // Cash on delivery differs: the credits row may be hidden and the extra charges
                // may be shown.
                case R.id.payment_row4:
                    ((AQuery) aq.id(R.id.payment_radio_button1)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button2)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button3)).checked(false);
                    ((AQuery) aq.id(R.id.payment_radio_button4)).checked(true);
                    changePaymentMethod(v.getTag().toString());
                    GoogleAPIUtil.getInstance().trackEvent("PAYMENT FRAGMENT", "Change Payment Method", v.getTag().toString());
                    try {
                        // With available_cash 300 against total 500 the credits row is hidden,
                        // because credits here only stay visible when they cover the whole order.
                        if(available_cash>orderTotal) {
                            updateVcashView(aq, true,true);
                        }else{
                            updateVcashView(aq, false, false);
                        }
                        // getJSONObject throws rather than returning null, so a missing or
                        // non-object "cod_charges" jumps to the catch and no charges are shown.
                        if (orderData.getJSONObject("cod_charges") != null) {
                            displayAdditionalCharges();
                        }
                    } catch (JSONException e) {
                        // Only printed; the radio buttons, the server request and the credits
                        // visibility above are already done.
                        e.printStackTrace();
                    }
                    break;
                case R.id.cart_view_summary_and_controls_place_order:
                    ((HomeActivity) getActivity()).placeOrderNewCart(cartData);
                    break;
                case R.id.enable_selbedex_credits_container:
                    // The dialog is indeterminate and cancelable, so the user can close it while
                    // the request keeps going.
                    progressDialog4 = ProgressDialog.show(getActivity(), "", "Applying Selbedex Credits", true, true);
                    // With vcashAmount 250 and pincode "560001" the URL becomes
                    // "shopping_cart/pay_from_vcash.json?vcash_amount=250&zip=560001"; with no
                    // pincode the zip part is left off.
                    String applyVcashUrl="shopping_cart/pay_from_vcash.json?vcash_amount="+vcashAmount;
                    String pincode = SharedPref.getInstance().getPrefString("pincode");
                    if (pincode != null) {
                        applyVcashUrl = applyVcashUrl+"&zip=" +pincode;
                    }
                    Log.d("CreditsDialog", "applyVcashUrl:"+applyVcashUrl);
                    // Passing this routes the result to onSucess, onError or onFailed below.
                    HttpClientHelper.getInstance().postRequest(applyVcashUrl, null, this);
                    break;
            }
        }

    }

    /**
     * show sets the credits row's visibility; proceedToPayment only ever sets the confirm-order
     * text and never puts the earlier label back.
     */
    private void updateVcashView(AQuery aq, boolean show, boolean proceedToPayment) {

        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "a", AQuery.class, boolean.class, boolean.class);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{aq, show, proceedToPayment})
                    .toPatchJoinPoint());
        } else {

            if (show) {
                ((AQuery) aq.id(R.id.enable_selbedex_credits_container)).visible();
            } else {
                ((AQuery) aq.id(R.id.enable_selbedex_credits_container)).gone();
            }
            // Uses vcashAmount from renderData, not the available_cash value the caller compared
            // against the total.
            if(proceedToPayment){
                ((AQuery) aq.id(R.id.review_order_coupon_text)).text(Html.fromHtml("Use <b>Rs." + vcashAmount + "</b> Selbedex Credits to confirm order"));
            }
        }

    }


    /**
     * Rebuilds the charge rows from "cod_adjustments" inside the additional_charges container and
     * makes it visible.
     */
    public void displayAdditionalCharges() {

        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "displayAdditionalCharges", null);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{})
                    .toPatchJoinPoint());
        } else {

            // The container is made visible before parsing, so it stays shown even when a key
            // below is missing.
            AQuery aq = new AQuery(getView());
            ((AQuery) aq.id(R.id.additional_charges)).visible();
            try {
                // getInt throws when "original_amo" is missing; that happens before
                // removeAllViews, so rows from an earlier build stay on screen.
                int total = orderData.getInt("original_amo");
                JSONArray cod_adjustment_array = orderData.getJSONArray("cod_adjustments");
                ViewGroup adjustmentContainer = (ViewGroup) aq.id(R.id.additional_charges).getView();
                // Clears old rows so repeated row 4 taps do not stack duplicates.
                adjustmentContainer.removeAllViews();
                if (cod_adjustment_array.length() > 0) {
                    for (int i = 0; i < cod_adjustment_array.length(); i++) {
                        JSONObject adjustment = cod_adjustment_array.getJSONObject(i);
                        // Inflates with the inflater saved by onCreateView; attachToRoot is false
                        // because addView below adds the row.
                        View row = inflater.inflate(R.layout.partial_cart_view_adjustments, adjustmentContainer, false);
                        AQuery aqRow = new AQuery(row);
                        // getString throws on a missing "label", which ends the loop; rows added
                        // before it stay in the container.
                        aqRow.id(R.id.cart_view_adjustment_label).text(adjustment.getString("label"));
                        aqRow.id(R.id.cart_view_adjustment_value).text(adjustment.getString("value"));
                        // "value" is read as a number, so "40" and "40.0" both add 40; a
                        // non-numeric value adds 0.
                        total = total + (int) adjustment.optDouble("value");
                        // Each row is added only after its label and value are set.
                        adjustmentContainer.addView(row);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only hides the container; its rows remain until displayAdditionalCharges clears them.
     */
    public void disableAdditionalCharges() {

        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "disableAdditionalCharges", null);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{})
                    .toPatchJoinPoint());
        } else {

            AQuery aq = new AQuery(getView());
            ((AQuery) aq.id(R.id.additional_charges)).gone();
        }

    }

    /**
     * Shows a progress dialog, sends the method to the server and records it locally under the
     * "payment" preference.
     */
    private void changePaymentMethod(String paymentMethod) {

        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "a", String.class);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{paymentMethod})
                    .toPatchJoinPoint());
        } else {

            progressDialog4 = ProgressDialog.show(getActivity(), "", "Changing payment method..", true, true);
            // With order "R123", method "cod" and pincode "560001" the URL is
            // "shopping_cart/R123/change_payment_method.json?payment_method=cod&zip=560001".
            String changePaymentMethondUrl = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/change_payment_method.json?payment_method=" + paymentMethod;
            String pincode = SharedPref.getInstance().getPrefString("pincode");
            if (pincode != null) {
                changePaymentMethondUrl = changePaymentMethondUrl + "&zip=" + pincode;
            }
            // The anonymous callback closes the dialog; this fragment's own callbacks are not used
            // for this request.
            HttpClientHelper.getInstance().request(1, changePaymentMethondUrl, null, null, new CallbackWrapperStack.CallbackWrapper() {
                // Either answer closes the progress dialog.
                @Override
                public void callback(String url, String responseBody, AjaxStatus status, Properties headers) {
                    // The response body is ignored; success and error end the same way.
                    onError(url, responseBody, status);
                }

                @Override
                public void onError(String url, String responseBody, AjaxStatus status) {
                    // The check keeps dismiss from running on a dialog that was already closed or
                    // never shown.
                    if (progressDialog4 != null && progressDialog4.isShowing()) {
                        progressDialog4.dismiss();
                    }
                }
            });

            // Written right after the request is sent, before any answer, whatever the outcome.
            SharedPref.getInstance().setPref("payment", paymentMethod);
        }
    }

    /**
     * Without a patch this closes the progress dialog and tells the user the credits were not applied.
     */
    @Override
    public void onError(Request request, String url, String error, int responseCode) {

        // The patch is keyed on all four parameter types of this overload.
        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "onError", Request.class, String.class, String.class, int.class);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{request, url, error, responseCode})
                    .toPatchJoinPoint());
        } else {
            // Shares one error path with onFailed.
            showCreditsError();
        }
    }

    /**
     * Closes the dialog first so it never stays over the toast.
     */
    private void showCreditsError() {
        if (progressDialog4 != null && progressDialog4.isShowing()) {
            progressDialog4.dismiss();
        }
        // The toast is skipped once the fragment is detached or its activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), "Could not apply Selbedex Credits", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without a patch this closes the progress dialog and tells the user the credits were not applied.
     */
    @Override
    public void onFailed(Request request, int responseCode) {

        // Looked up with the two parameter types of this callback.
        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "onFailed", Request.class, int.class);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{request, responseCode})
                    .toPatchJoinPoint());
        } else {
            // The same user-facing result as onError.
            showCreditsError();
        }
    }

    @Override
    public void onSucess(Request request, String url, int responseCode, Properties properties) {

        // Looked up with the four parameter types of this callback.
        Patch patch = EvdezoCrashReporter.getPatch(PaymentFragment.class, "onSucess", Request.class, String.class, int.class, Properties.class);
        if(patch != null){

            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this).setArguments(new Object[]{request, url, responseCode, properties})
                    .toPatchJoinPoint());
        } else {

            // Once the fragment is detached or its activity is finishing, the method returns
            // before touching the dialog.
            if (getView() == null || getActivity() == null || getActivity().isFinishing()) return;
            // A null url skips everything, including the dismiss.
            if (url != null) {
                try {
                    // The dismiss comes before the JSON parse, so a url that fails to parse still
                    // leaves the dialog closed.
                    if (progressDialog4 != null && progressDialog4.isShowing()) {
                        Log.d("CreditsDialog", "progress !=null");
                        progressDialog4.dismiss();
                    }
                    // The url is parsed only to be logged; nothing on screen, such as the credits
                    // tick, is redrawn here.
                    Log.d("CreditsDialog", "reviewOrderFragment.renderData" + new JSONObject(url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
