/*
 * Builds a checkout request for the order id stored in shared preferences and sends it to
 * "shopping_cart/<order id>/checkout.json" with a JSON content type, handing the reply to the
 * caller's callback. The body is a JSON object with a "ship_address" object and a "user" object
 * holding the email. placeOrder reads the address from the cart form found from the clicked view's
 * window, and sends only after FormValidator accepts that form. placeOrderNewCart reads the
 * address from a given JSONObject and the email from preferences. Both log analytics events around
 * the send and return true once the request is issued.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class ShoppingCartUtil {
    /**
     * Returns true as soon as the request is issued, not when checkout succeeds; the server's
     * answer reaches callback later. Returns false when validation fails or a JSON put throws.
     */
    public static boolean placeOrder(View view, boolean isNewCart, CallbackWrapperStack.CallbackWrapper callback, Context context) {
        String PATCH_KEY = "placeOrder";
        // A registered Evdezo patch replaces the whole method body.
        Patch existingPatch = EvdezoCrashReporter.getPatch(ShoppingCartUtil.class, PATCH_KEY, View.class, boolean.class,
                CallbackWrapperStack.CallbackWrapper.class, Context.class);

        if (existingPatch != null) {
            return Conversions.booleanValue(existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(ShoppingCartUtil.class)
                    .setArguments(new Object[]{view, isNewCart, callback, context}).toPatchJoinPoint()));
        } else {
            // This one order id keys the "Submit Clicked", "Submitted" and "Validation Failed"
            // events and the checkout path, so all events of one submit share it.
            String orderId = SharedPref.getInstance().getPrefString("order");

            // Logged before validation, so every click is counted even when the form is rejected.
            GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submit Clicked", orderId);

            // Looking the form up from the root view lets any view in the same window serve as the
            // trigger.
            View orderCartForm = view.getRootView().findViewById(R.id.cart_form);

            // On rejection nothing is sent and the keyboard stays open; only the "Validation
            // Failed" event is logged before returning false.
            if(FormValidator.validateForm(orderCartForm)) {
                // Each aq.id(...) call below selects a child of the form, and getText reads that
                // field's current text.
                AQuery aq = new AQuery(orderCartForm);

                Properties headers = new Properties();

                JSONObject params1 = new JSONObject();
                JSONObject address = new JSONObject();
                JSONObject user = new JSONObject();


                try {
                    user.put("email", aq.id(R.id.cart_form_email).getText().toString());

                    String firstName = aq.id(R.id.cart_form_first_name).getText().toString();
                    String lastName = aq.id(R.id.cart_form_last_name).getText().toString();
                    address.put("firstname", firstName);
                    address.put("lastname", lastName);

                    String phone = aq.id(R.id.cart_form_phone).getText().toString();
                    // Keeps only the last 10 characters, so a 13-character entry loses its first
                    // 3; shorter entries are sent unchanged.
                    if (phone.length() > 10)
                        phone = phone.substring(phone.length() - 10);
                    address.put("phone", phone);

                    address.put("address1", aq.id(R.id.cart_form_address).getText().toString());
                    address.put("zipcode", aq.id(R.id.cart_form_pincode).getText().toString());
                    address.put("city", aq.id(R.id.cart_form_city).getText().toString());
                    // The state list's names and ids share positions, as the cart form fills it.
                    String stateId = AppConfig.getInstance().get("state_ids").split("##")[aq.id(R.id.cart_form_state).getSelectedItemPosition()];
                    address.put("state_id", stateId);
                    // The country is fixed and sent as the number 1 in the request body.
                    address.put("country_id", 1);

                    // A blank or whitespace-only landmark is sent as "N/A"; a non-blank one is
                    // sent untrimmed.
                    if (aq.id(R.id.cart_form_landmark).getText().toString().trim().length() > 0)
                        address.put("landmark", aq.id(R.id.cart_form_landmark).getText().toString());
                    else
                        address.put("landmark", "N/A");

                    // Unlike the main phone, the alternative phone is not cut to 10 characters;
                    // blank input becomes an empty string.
                    if (aq.id(R.id.cart_form_alt_phone).getText().toString().trim().length() > 0)
                        address.put("alternative_phone", aq.id(R.id.cart_form_alt_phone).getText().toString());
                    else
                        address.put("alternative_phone", "");

                    params1.put("ship_address", address);
                    params1.put("user", user);

                    // Mirrors the address for analytics only and never goes into the request body.
                    // The map holds strings, so the country id appears as "1".
                    Map<String, String> options = new HashMap<>();
                    options.put("firstname", firstName);
                    options.put("lastname", lastName);
                    options.put("phone", phone);
                    options.put("address1", aq.id(R.id.cart_form_address).getText().toString());
                    options.put("zipcode", aq.id(R.id.cart_form_pincode).getText().toString());
                    options.put("city", aq.id(R.id.cart_form_city).getText().toString());
                    options.put("state_id", stateId);
                    options.put("country_id", "1");

                    String selectedPayment = SharedPref.getInstance().getPrefString("payment");

                    if(selectedPayment != null && selectedPayment.equals("payu_redirect")) {
                    }

                    headers.setProperty("Content-Type", "application/json");

                    // The body is the JSON text of params1, with "ship_address" and "user" as its
                    // two keys.
                    HttpClientHelper.getInstance().request(1, "shopping_cart/" + orderId + "/checkout.json", headers,
                            JSONObjectInstrumentation.toString(params1), callback);

                    // Runs only after the request is issued, and uses the clicked view's window
                    // token to close the keyboard opened for the form.
                    InputMethodManager inputManager = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submitted", orderId);
                    // Sends the string map built above, so analytics sees the same trimmed phone
                    // and state id as the request.
                    CommonAnalyticsUtil.getInstance().trackEvent("Address Page", options);

                    return true;

                } catch (JSONException e) {
                    // A failed put skips the request, the keyboard step and the "Submitted"
                    // events, then falls through to return false after the toast.
                    e.printStackTrace();

                    Toast.makeText(context,"Unable to process due to an error. Please try again later.",Toast.LENGTH_SHORT).show();
                }
            }else {

                GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Validation Failed", orderId);
            }

            return false;
        }
    }

    /**
     * No form validation happens here: any key missing from address becomes an empty string
     * through optString, so the request is sent with blank fields instead of being rejected.
     */
    public static boolean placeOrderNewCart(JSONObject address, boolean isNewCart, CallbackWrapperStack.CallbackWrapper callback, Context context) {

        String PATCH_KEY = "placeOrderNewCart";
        Patch existingPatch = EvdezoCrashReporter.getPatch(ShoppingCartUtil.class, PATCH_KEY, JSONObject.class,
                boolean.class, CallbackWrapperStack.CallbackWrapper.class, Context.class);

        if (existingPatch != null) {
            return Conversions.booleanValue(existingPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(existingPatch.getClassForPatch()).setMethod(existingPatch.getMethodForPatch())
                    .setTarget(ShoppingCartUtil.class)
                    .setArguments(new Object[]{address, isNewCart, callback, context}).toPatchJoinPoint()));
        } else {
            String orderId = SharedPref.getInstance().getPrefString("order");

            GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submit Clicked", orderId);


            Properties headers = new Properties();

            JSONObject params1 = new JSONObject();
            JSONObject toAddress = new JSONObject();
            JSONObject user = new JSONObject();


            try {
                // The email comes from stored preferences rather than a form field.
                user.put("email", SharedPref.getInstance().getPref("email").toString());

                String firstName = address.optString("firstname");
                String lastName = address.optString("lastname");
                toAddress.put("firstname", firstName);
                toAddress.put("lastname", lastName);

                String phone = address.optString("phone");
                // Same rule as in placeOrder: a 13-character phone keeps its last 10 characters.
                if (phone.length() > 10)
                    phone = phone.substring(phone.length() - 10);
                toAddress.put("phone", phone);

                toAddress.put("address1", address.optString("address1"));
                toAddress.put("zipcode", address.optString("zipcode"));
                toAddress.put("city", address.optString("city"));
                String stateId = address.optString("state_id");
                toAddress.put("state_id", stateId);
                // As in placeOrder, the country is sent as the number 1.
                toAddress.put("country_id", 1);

                params1.put("ship_address", toAddress);
                params1.put("user", user);

                // Unlike placeOrder, landmark (under "address2") and alternative_phone appear only
                // in this analytics map; ship_address does not carry them.
                Map<String, String> options = new HashMap<>();
                options.put("firstname", firstName);
                options.put("lastname", lastName);
                options.put("phone", phone);
                options.put("address1", address.optString("address1"));
                options.put("zipcode", address.optString("zipcode"));
                options.put("city", address.optString("city"));
                options.put("state_id", stateId);
                options.put("country_id", "1");
                options.put("address2", address.optString("landmark"));
                options.put("alternative_phone", address.optString("alternative_phone"));

                String selectedPayment = SharedPref.getInstance().getPrefString("payment");

                if(selectedPayment != null && selectedPayment.equals("payu_redirect")) {
                }

                headers.setProperty("Content-Type", "application/json");

                // Same endpoint and body shape as placeOrder, but the keyboard is not touched
                // because no view is involved.
                HttpClientHelper.getInstance().request(1, "shopping_cart/" + orderId + "/checkout.json", headers,
                        JSONObjectInstrumentation.toString(params1), callback);



                GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submitted", orderId);
                CommonAnalyticsUtil.getInstance().trackEvent("Address Page", options);

                return true;

            } catch (JSONException e) {
                // Any put failure leaves the request and "Submitted" events unsent and leads to
                // return false.
                e.printStackTrace();

                Toast.makeText(context,"Unable to process due to an error. Please try again later.",Toast.LENGTH_SHORT).show();
            }

        }

        // Reached only after a JSONException or when… the try block's success path has already
        // returned true, so this covers just the error case.
        return false;
    }
}
