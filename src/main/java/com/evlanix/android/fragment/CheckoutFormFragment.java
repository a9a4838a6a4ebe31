/*
 * Pre-fills the delivery-address form from the saved "ship_address" and "email" preferences on
 * every start, and fills in the city from a server lookup once the pincode holds six characters.
 * onCreateView only inflates the layout. onStart does the prefill, then attaches a new TextWatcher
 * to the pincode field and keeps it in pincodeWatcher so the next start can detach it first. The
 * watcher calls getAddressFromPinCode, whose request answers into the shared
 * PincodeAddressListener, and that listener writes the parsed city into the city field of the
 * current view.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.AnimatedEditText;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFormFragment extends SelbedexFragment {
   
    /**
     * The same name goes to trackScreen in onResume and is returned by getScreenName.
     */
    public static final String SCREEN_NAME = "Delivery Address Page";
    /**
     * One listener serves every lookup. As an inner class it calls this fragment's getView() when
     * a response arrives, so the city lands in whatever view is current at that moment.
     */
    PincodeAddressListener pincodeAddressListener = new PincodeAddressListener();
    /**
     * Replaced on each onStart; it holds the watcher that has to be detached before the next
     * prefill, or the stored pincode would fire a lookup.
     */
    TextWatcher pincodeWatcher;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(null, "CheckoutFormFragment.onCreateView called");
        View view = inflater.inflate(R.layout.checkout_form, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        a_2 aq = new a_2(getView());
        // The view is kept across stop and start, so the last start's watcher is removed before
        // the prefill.
        ((AnimatedEditText)aq.b(R.id.cart_form_pincode).b()).getEditText().removeTextChangedListener(pincodeWatcher);
        // The saved value's toString() is parsed as JSON. A parse error drops to the catch below,
        // but the email prefill and the watcher setup after the try still run.
        if ( SharedPref.getInstance().getPref("ship_address") != null) {
            
            try {
                JSONObject jsonObject = JSONObjectInstrumentation.init(
                         SharedPref.getInstance().getPref("ship_address")
                        .toString());
                if (jsonObject.has("address")) {
                    JSONObject o = jsonObject.getJSONObject("address");
                    String addressFirstname = o.optString("firstname");
                    // Like the other reads, optString gives "" if "lastname" is absent, so the
                    // fields that follow are still filled.
                    String addressLastname = o.optString("lastname");
                    // optString turns a JSON null into the text "null", so this test skips fields
                    // stored as null. An absent key gives "", and the field is set to empty text.
                    // With firstname "X" and no lastname, the name becomes "X " with a trailing
                    // space.
                    if (addressFirstname!=null&&!addressFirstname.equals("null"))
                        ((AnimatedEditText) aq.b(R.id.cart_form_name).b())
                                .setText(addressFirstname + " "
                                        + addressLastname);
                    String phone = o.optString("phone");
                    if (phone!=null&&!phone.equals("null")){
                        ((AnimatedEditText) aq
                                .b(R.id.cart_form_phone).b()).setText(phone);
                        EditText et = (EditText)aq
                                .b(R.id.cart_form_phone).b().findViewById(R.id.et);
                        // The numeric input type is set only when a phone number was prefilled.
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);

                    }
                    String address = o.optString("address1");
                    if (address!=null&&!address.equals("null")){
                        ((AnimatedEditText) aq
                                .b(R.id.cart_form_address).b()).setText(address);
                        Editable uneditable = ((AnimatedEditText) aq
                                .b(R.id.cart_form_address).b()).getEditText().getText();
                    }
                    String pincode = o.optString("zipcode");
                    ((AnimatedEditText) aq.b(R.id.cart_form_pincode)
                            .b()).setEditTextMaxLength(6);
                    if (pincode!=null&&!pincode.equals("null")){
                        ((AnimatedEditText) aq.b(R.id.cart_form_pincode)
                                .b()).setText(pincode);
                        EditText et = (EditText)aq
                                .b(R.id.cart_form_pincode).b().findViewById(R.id.et);
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);

                    }
                    String city = o.optString("city");
                    if (city!=null&&!city.equals("null"))
                        ((AnimatedEditText) aq.b(R.id.cart_form_city).b())
                                .setText(city);

                    String address2 = o.optString("address2");
                    if (address2!=null&&!address2.equals("null"))
                        ((AnimatedEditText) aq.b(R.id.cart_form_address2).b())
                                .setText(address2);

                    String alternate_phone = o.optString("alternative_phone");
                    if (alternate_phone!=null&&!alternate_phone.equals("null"))
                        ((AnimatedEditText) aq.b(R.id.cart_form_alternate_phone).b())
                                .setText(alternate_phone);

                    o.optString("state_id");
                }
                
            } catch (JSONException e) {
                // Fields filled before the failing read keep their values.
                e.printStackTrace();
            }
        }
        
        // The saved email is written as is, with none of the "null" checks used for the address
        // fields.
        if ( SharedPref.getInstance().getPref("email") != null)
            ((AnimatedEditText) aq.b(R.id.cart_form_email).b()).setText( SharedPref.getInstance()
                    .getPref("email").toString());
        // The address-type container is acted on only when the config value is exactly "true"; the
        // default is "false".
        if(AppConfig.getInstance().get("enable_address_type_at_checkout", "false").equals("true"))
            aq.b(R.id.address_type_container).f();
        EditText et = ((AnimatedEditText)aq.b(R.id.cart_form_pincode).b()).getEditText();
        android.text.Editable editableText = et.getText();
        Log.d("TAG", "editText.getText() :"+editableText);
        pincodeWatcher = new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                Log.d("TAG", "Before Text Changed");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                Log.d("TAG", "On Text Changed");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("TAG", "After Text Changed :"+s.toString());
                // The lookup fires on every edit that leaves exactly six characters. Replacing one
                // digit of a full pincode sends a new request, while shorter text sends none.
                if(s.length()==6)
                    getAddressFromPinCode(s.toString());
            }
        
        };
        // Added only after the prefill, so a stored six-digit pincode does not trigger a lookup on
        // start.
        et.addTextChangedListener(pincodeWatcher);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }
    
    private void getAddressFromPinCode(final String pincode){
        JSONObject params = new JSONObject();
        // Pincode "110001" gives "shopping_cart/check_city_state?pincode=110001", which is passed
        // to HttpClientHelper as a relative path.
        String url="shopping_cart/check_city_state"+"?"+"pincode="+pincode;
        Log.d("TAG","getAddressFromPinCode URL:"+url);
        HttpClientHelper.getInstance()
                .request(0, url, null,null, pincodeAddressListener);
    }
    
    /**
     * Receives the pincode lookup response. A response with a null body leaves the form untouched.
     */
    class PincodeAddressListener implements CallbackWrapperStack.CallbackWrapper{

        @Override
        public void callback(String url, String json, c_2 status,Properties callbackProperties) {
            if (json != null) {
                try {
                    String city = JsonParserUtil.parsePinCodeAddress(JSONObjectInstrumentation.init(json));
                    // The city field is overwritten only when the parser returns a city. Any
                    // exception from parsing or from the view lookup is printed and ignored.
                    if(city!=null){
                        a_2 aq = new a_2(getView());
                        AnimatedEditText editText = ((AnimatedEditText)aq.b(R.id.cart_form_city).b());
                        editText.setText(city);
                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }

        /**
         * Errors are ignored, so whatever city the user typed stays.
         */
        @Override
        public void onError(String url, String json, c_2 status) {
            
        }
        
    }
}
