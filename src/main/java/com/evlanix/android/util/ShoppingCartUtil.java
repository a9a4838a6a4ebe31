/*
 * Submits the delivery-address checkout form for the current cart. placeOrder validates the form
 * found under the root view and copies its fields into a JSON body with ship_address and user
 * objects. It posts that body to shopping_cart/<cart id>/checkout.json, and callBack receives the
 * response. Analytics events record the click, a failed validation and a successful submission,
 * and the keyboard is hidden after sending.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.a_2;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartUtil {

    /**
     * Returns true once the request has been handed to HttpClientHelper, and false on failed
     * validation or a JSONException. The cart id comes from the "order" preference, so SharedPref
     * must already be loaded and hold it; otherwise cartId is null and ends up in the URL.
     */
    public static boolean placeOrder(View view, boolean cod, CallbackWrapperStack.CallbackWrapper callBack, Context context){
        String cartId = SharedPref.getInstance().getPrefString("order");
        GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submit Clicked", cartId);
        // The form is looked up from the root view, so view can be any view in the same window,
        // such as the submit button.
        View formContainer = view.getRootView().findViewById(R.id.cart_form);
        if (FormValidator.validateForm(formContainer)) {
            final a_2 aq = new a_2(formContainer);
            Properties headers = new Properties();
            JSONObject json = new JSONObject();
            JSONObject shipAddress = new JSONObject();
            JSONObject user = new JSONObject();
            try {
                // Each form field is read from the view with id et inside that field's container.
                String emailText = ((EditText) aq.b(R.id.cart_form_email).b().findViewById(R.id.et)).getText().toString();
                user.put("email", emailText);
                String name = ((EditText) aq.b(R.id.cart_form_name).b().findViewById(R.id.et)).getText().toString();
                String firstName = name;
                String lastName = name;
                // The name is split at the first space: "Asha Rao Kumar" gives firstname "Asha"
                // and lastname "Rao Kumar". A single word such as "Asha" is sent as both firstname
                // and lastname.
                if(name.indexOf(' ') != -1) {
                    firstName = name.substring(0, name.indexOf(' '));
                    lastName = name.substring(name.indexOf(' ') + 1);
                }
                shipAddress.put("firstname", firstName);
                shipAddress.put("lastname", lastName);
                String phone = ((EditText) aq.b(R.id.cart_form_phone).b().findViewById(R.id.et)).getText().toString();
                // Keeps only the last ten characters, so "+910123456789" becomes "0123456789".
                // Shorter input is sent unchanged. The alternate phone below is trimmed the same
                // way.
                if (phone.length() > 10) {
                    phone = phone.substring(phone.length() - 10);
                }
                String alternatePhone = ((EditText) aq.b(R.id.cart_form_alternate_phone).b().findViewById(R.id.et)).getText().toString();
                if(alternatePhone != null){
                    if (alternatePhone.length() > 10) {
                        alternatePhone = alternatePhone.substring(alternatePhone.length() - 10);
                    }
                    shipAddress.put("alternative_phone", alternatePhone);
                }
                shipAddress.put("phone", phone);
                shipAddress.put("address1", ((EditText) aq.b(R.id.cart_form_address).b().findViewById(R.id.et)).getText().toString());
                if(((EditText) aq.b(R.id.cart_form_address2).b().findViewById(R.id.et)).getText() != null) {
                    shipAddress.put("address2", ((EditText) aq.b(R.id.cart_form_address2).b().findViewById(R.id.et)).getText().toString());
                }
                shipAddress.put("zipcode", ((EditText) aq.b(R.id.cart_form_pincode).b().findViewById(R.id.et)).getText().toString());
                shipAddress.put("city", ((EditText) aq.b(R.id.cart_form_city).b().findViewById(R.id.et)).getText().toString());
                aq.b(R.id.cart_form_state).n();
                shipAddress.put("state_id", 34);
                if(AppConfig.getInstance().get("enable_address_type_at_checkout","false").equals("true")){
                    // address_type is sent only when the config value is exactly "true". It is 1
                    // when the checked radio button's tag is "address_home", and 2 for any other
                    // tag.
                    int selectedRadioButtonId = ((RadioGroup)aq.b(R.id.radio_address).b()).getCheckedRadioButtonId();
                    // 1 = home, 2 = any other address type
                    shipAddress.put("address_type", aq.b(selectedRadioButtonId).b().getTag().equals("address_home") ? 1 : 2);
                }
                shipAddress.put("country_id", 1);
                json.put("ship_address", shipAddress);
                json.put("user", user);
                // This analytics map repeats the shipping fields as strings. It leaves out email,
                // the alternate phone and address_type.
                Map<String, String> data = new HashMap<>();

                data.put("firstname", firstName);
                data.put("lastname", lastName);
                data.put("phone", phone);
                data.put("address1", ((EditText) aq.b(R.id.cart_form_address).b().findViewById(R.id.et)).getText().toString());
                data.put("address2", ((EditText) aq.b(R.id.cart_form_address2).b().findViewById(R.id.et)).getText().toString());
                data.put("zipcode", ((EditText) aq.b(R.id.cart_form_pincode).b().findViewById(R.id.et)).getText().toString());
                data.put("city", ((EditText) aq.b(R.id.cart_form_city).b().findViewById(R.id.et)).getText().toString());
                data.put("state_id", "34");
                data.put("country_id", "1");
                String prefPaymentMethod = SharedPref.getInstance().getPrefString(SharedPref.PAYMENT_METHOD);
                if(prefPaymentMethod != null && prefPaymentMethod.equals("payu_redirect")){
                }
                String url = "shopping_cart/"+ cartId +"/checkout.json";
                headers.setProperty("Content-Type", "application/json");
                // The request carries the JSON body with a Content-Type header. The checkout
                // result arrives later in callBack, so the true returned below only means the
                // request was sent off.
                HttpClientHelper.getInstance().request(0x01, url, headers, json.toString(), callBack
                );
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submitted", cartId);
                CommonAnalyticsUtil.getInstance().trackEvent("Address Page", data);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to process due to an error. " +
                        "Please try again later.", Toast.LENGTH_SHORT).show();
            }
        } else {
            GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Validation Failed", cartId);
        }
        return false;
    }
}
