/*
 * Collects a shipping address and the user's email from a form, checks it with FormValidator, and
 * posts it as JSON to the add-new-address endpoint of the order id read from shared preferences. A
 * six-character pincode, whether typed or preloaded from preferences, starts a lookup whose
 * callback fills the city and state fields. When the post returns a JSON body, the result either
 * goes back to a ReviewOrderFragment passed into the constructor, followed by back navigation, or
 * opens a new ReviewOrderFragment that carries the COD and online-payment flags. Other outcomes
 * re-enable the submit button and show a toast. The three boolean flags survive recreation through
 * the saved-state bundle.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.PinCodeAddress;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.FormValidator;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which constructor built the form decides where a successful submit leads, because only the first
 * constructor sets reviewOrderFragment and only the others set the flags.
 */
@EvdezoInclude
public class AddressFormFragment extends SelbedexFragment{


    /**
     * Passed to analytics screen tracking on every resume, and returned by getScreenName.
     */
    public static final String SCREEN_NAME = "Entry Address Page";

    /**
     * Both callbacks are created once per fragment and reused for every submit and every lookup.
     * As inner classes they reach the fragment's getView and getActivity when a response arrives.
     */
    AddressSubmitCallback submitCallback = new AddressSubmitCallback();
    PinCodeCallback pinCodeCallback = new PinCodeCallback();
    /**
     * Set only by the one-argument ReviewOrderFragment constructor. When it is non-null and
     * isFromReviewOrder is false, a successful submit updates this existing fragment instead of
     * opening a new one.
     */
    ReviewOrderFragment reviewOrderFragment;
    private boolean isFromReviewOrder;
    /**
     * This flag and the next one are used only when a new ReviewOrderFragment is created after a
     * successful submit.
     */
    private boolean isCodEnabled;
    private boolean isOnlinePaymentEnabled;

    /**
     * All three flags stay false here, so a successful submit takes the branch that updates the
     * given fragment.
     */
    public AddressFormFragment(ReviewOrderFragment reviewOrderFragment){
        this.reviewOrderFragment = reviewOrderFragment;
    }

    /**
     * reviewOrderFragment stays null, so a successful submit always opens a new
     * ReviewOrderFragment, with COD and online payment both false.
     */
    public AddressFormFragment(boolean isFromReviewOrder){
        this.isFromReviewOrder = isFromReviewOrder;
    }

    public AddressFormFragment(boolean isFromReviewOrder, boolean isCodEnabled, boolean isOnlinePaymentEnabled) {
        this.isFromReviewOrder = isFromReviewOrder;
        this.isCodEnabled = isCodEnabled;
        this.isOnlinePaymentEnabled = isOnlinePaymentEnabled;
    }

    /**
     * The framework recreates the form through this constructor. reviewOrderFragment stays null,
     * and onCreate brings back the three flags.
     */
    public AddressFormFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, and the flags then keep the values the constructor
        // set. The keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            isFromReviewOrder = savedInstanceState.getBoolean("isFromReviewOrder");
            isCodEnabled = savedInstanceState.getBoolean("isCodEnabled");
            isOnlinePaymentEnabled = savedInstanceState.getBoolean("isOnlinePaymentEnabled");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromReviewOrder", isFromReviewOrder);
        outState.putBoolean("isCodEnabled", isCodEnabled);
        outState.putBoolean("isOnlinePaymentEnabled", isOnlinePaymentEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.checkout_form_new, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        AQuery aq = new AQuery(getView());
        // Read once when the view is created and captured by the click listener. A different order
        // stored later is not seen by submits made from this view.
        String orderId = SharedPref.getInstance().getPrefString("order");
        // The cast assumes the root of checkout_form_new is a ViewGroup.
        ViewGroup vg = (ViewGroup)v;

        // Visits only the direct children of the root and only logs the tags of EditText children.
        // Nested fields are skipped and no state changes.
        int noOfChilds = vg.getChildCount();
        for(int o=0;o<noOfChilds;++o){

            View vi = vg.getChildAt(o);
            String editValue;
            if(vi instanceof EditText){
                EditText childEditText = (EditText)vi;
                Object obj = childEditText.getTag();
                if(obj != null){
                    editValue = obj.toString();
                    Log.d("CreditsDialog", "View-tag:"+editValue);
                }

            }

        }
        setupTypefaces();


        aq.id(R.id.cart_form_submit).clicked(new View.OnClickListener() {

            @Override
            public void  onClick(View v) {
                // The views are looked up again on each click rather than captured, so the handler
                // reads whatever the current view holds.
                AQuery aq = new AQuery(getView());
                View cart_form = getView().findViewById(R.id.cart_form);
                Button cart_form_submit = ((Button) getView().findViewById(R.id.cart_form_submit));
                boolean is_valid = FormValidator.validateForm(cart_form);
                if (is_valid){
                    Log.d("CreditsDialog", "form_validated");
                    String url;
                    JSONObject params = new JSONObject();
                    JSONObject shipping_address = new JSONObject();
                    JSONObject user_details = new JSONObject();
                    String fName;
                    String lName;
                    Log.d("CreditsDialog","objects taken");
                    try {
                        user_details.put("email", aq.id(R.id.cart_form_email).getText().toString());
                        Log.d("CreditsDialog","try 1");
                        fName = aq.id(R.id.cart_form_first_name)
                                .getText().toString();
                        lName = aq.id(R.id.cart_form_last_name)
                                .getText().toString();
                        Log.d("CreditsDialog","try 2");
                        shipping_address.put("firstname", fName);
                        shipping_address.put("lastname", lName);
                        String phone = aq.id(R.id.cart_form_phone)
                                .getText().toString();
                        Log.d("CreditsDialog","try 3");
                        // Keeps the last ten characters. For example, "+919876543210" has 13
                        // characters, so prefixLength is 3 and "9876543210" is sent. A number of
                        // ten characters or fewer gives a prefix of zero or less and is sent
                        // unchanged.
                        int prefixLength = phone.length()-10;
                        if(prefixLength>0)
                            phone = phone.substring(prefixLength);
                        shipping_address.put("phone", phone);
                        shipping_address.put("address1", aq.id(R.id.cart_form_address)
                                .getText().toString());
                        shipping_address.put("zipcode", aq.id(R.id.cart_form_pincode)
                                .getText().toString());
                        shipping_address.put("city", aq.id(R.id.cart_form_city)
                                .getText().toString());
                        Log.d("CreditsDialog","try 4");
                        shipping_address.put("state", aq.id(R.id.cart_form_state)
                                .getText().toString());
                        // The country is fixed and not read from the form.
                        shipping_address.put("country", "India");
                        String trimmedLandmark = aq.id(R.id.cart_form_landmark)
                                .getText().toString().trim();
                        // A landmark that is empty or only whitespace is sent as "N/A". Otherwise
                        // the untrimmed text is sent.
                        if (trimmedLandmark.length() > 0) {
                            shipping_address.put("landmark", aq.id(R.id.cart_form_landmark)
                                    .getText().toString());
                        } else {
                            shipping_address.put("landmark", "N/A");
                        }
                        String trimmedAltPhone = aq.id(R.id.cart_form_alt_phone)
                                .getText().toString().trim();
                        // An alternate phone that is blank after trimming is sent as an empty
                        // string. Otherwise the untrimmed text is sent.
                        if (trimmedAltPhone.length() > 0) {
                            shipping_address.put("alternative_phone", aq.id(R.id.cart_form_alt_phone)
                                    .getText().toString());
                        } else {
                            shipping_address.put("alternative_phone", "");
                        }
                        Log.d("CreditsDialog","try 5");
                        // The request body has the shape
                        // {"ship_address":{...},"user":{"email":...}}.
                        params.put("ship_address", shipping_address);
                        params.put("user", user_details);
                        url = "shopping_cart/" + orderId + "/add_new_address.json";
                        Log.d("CreditsDialog","add_url:"+url);
                        HttpClientHelper.getInstance().postRequest(url, params.toString(), submitCallback);
                        // Blocks a second submit while the post is in flight. The button is made
                        // clickable again by AddressSubmitCallback when the submit does not
                        // succeed.
                        cart_form_submit.setClickable(false);
                        Log.d("CreditsDialog","posted-url");
                    } catch (JSONException e) {
                        // If put throws, postRequest has not run and the button has not been
                        // disabled, so the user can submit again.
                        e.printStackTrace();
                    }
                }else{
                    // This shows when FormValidator rejects the form. The button is left
                    // clickable.
                    Toast.makeText(getContext(),
                            "Unable to add the address. Please Try later.",
                            Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        // The saved email is only a prefill, and the user can still edit the field before
        // submitting.
        if(SharedPref.getInstance().getPref("email") != null)
        {
            aq.id(R.id.cart_form_email).text(SharedPref.getInstance().getPref("email").toString());
        }
        if(SharedPref.getInstance().getPref("pincode") != null)
        {
            // The text is set before the TextWatcher below is attached, so the watcher does not
            // fire for this prefill. That is why the lookup is called directly on the next line.
            aq.id(R.id.cart_form_pincode).text(SharedPref.getInstance().getPref("pincode").toString());
            fetchCityStateForPinCode(SharedPref.getInstance().getPref("pincode").toString());
        }
        EditText editText = (EditText)getView().findViewById(R.id.cart_form_pincode);
        Log.d("TAG", "editText.getText() :"+editText.getText());
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                Log.d("TAG", "After Text Changed :"+s.toString());
                // Fires only when the length is exactly six. Every edit that lands on six
                // characters sends another lookup. For example, deleting and retyping the last
                // digit sends two requests.
                if(s.length()==6)
                    fetchCityStateForPinCode(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.d("TAG","Before Text Changed");
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Log.d("TAG","On Text Changed");
            }
        });
    }
    // Setting up edittext typefaces
    private void setupTypefaces() {
        EditText edittext_phone = (EditText) getView().findViewById(R.id.cart_form_phone);
        TypefaceHelper.getInstance().setTypeface(edittext_phone, "mon-reg.otf");

        EditText edittext_email = (EditText) getView().findViewById(R.id.cart_form_email);
        TypefaceHelper.getInstance().setTypeface(edittext_email,"mon-reg.otf");

        EditText edittext_pin = (EditText) getView().findViewById(R.id.cart_form_pincode);
        TypefaceHelper.getInstance().setTypeface(edittext_pin,"mon-reg.otf");

        EditText edittext_firstname = (EditText) getView().findViewById(R.id.cart_form_first_name);
        TypefaceHelper.getInstance().setTypeface(edittext_firstname,"mon-reg.otf");

        EditText edittext_lastname = (EditText) getView().findViewById(R.id.cart_form_last_name);
        TypefaceHelper.getInstance().setTypeface(edittext_lastname,"mon-reg.otf");

        EditText edittext_city = (EditText) getView().findViewById(R.id.cart_form_city);
        TypefaceHelper.getInstance().setTypeface(edittext_city,"mon-reg.otf");

        EditText edittext_state = (EditText) getView().findViewById(R.id.cart_form_state);
        TypefaceHelper.getInstance().setTypeface(edittext_state,"mon-reg.otf");

        EditText edittext_landmark = (EditText) getView().findViewById(R.id.cart_form_landmark);
        TypefaceHelper.getInstance().setTypeface(edittext_landmark,"mon-reg.otf");

        EditText edittext_altPhone = (EditText) getView().findViewById(R.id.cart_form_alt_phone);
        TypefaceHelper.getInstance().setTypeface(edittext_altPhone,"mon-reg.otf");
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    /**
     * Sets the action-bar title. The cast assumes the host is an AppCompatActivity that has a
     * support action bar.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Add new address");
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Fills city and state from the pincode lookup. Each lookup shares this one instance, so when
     * lookups overlap, the response that arrives last decides the fields.
     */
    @EvdezoInclude
    class PinCodeCallback implements  CallbackWrapperStack.CallbackWrapper{

        @Override
        public void onSucess(Request request, String jsonStr, int statusCode, Properties headers) {
            View cart_form_address = getView();
            // The response arrives after the request, when the view may be gone or the activity
            // finishing. In that case it is dropped.
            if(cart_form_address != null && getActivity() != null && !getActivity().isFinishing()){
                if (jsonStr != null) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        PinCodeAddress pinCodeAddress = JsonParserUtil.parsePinCodeAddress(json);
                        Log.d("TAG","City :"+pinCodeAddress.getCity()+"::"+pinCodeAddress.getState());
                        AQuery aQuery = new AQuery(cart_form_address);
                        aQuery.id(R.id.cart_form_city).text(pinCodeAddress.getCity());
                        aQuery.id(R.id.cart_form_state).text(pinCodeAddress.getState());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

        }

        /**
         * Lookup errors and failures are ignored. The city and state keep their current text, and
         * the user can type them by hand.
         */
        @Override
        public void onError(Request request, String msg, String jsonStr, int statusCode) {

        }

        @Override
        public void onFailed(Request request, int code) {

        }
    }
    /**
     * The pincode is appended to the query string as given. Responses are handled by the shared
     * pinCodeCallback.
     */
    private void fetchCityStateForPinCode(String pinCode){
        JSONObject params = new JSONObject();
        String url = "shopping_cart/check_city_state?pincode="+pinCode;
        Log.d("TAG", "getAddressFromPinCode URL:"+url);
        HttpClientHelper.getInstance().request(0, url, null, null, pinCodeCallback);
    }
    /**
     * Handles the add-address response. Every path that does not lead to a review screen
     * re-enables the submit button disabled in the click handler.
     */
    @EvdezoInclude
    class AddressSubmitCallback implements  CallbackWrapperStack.CallbackWrapper{
        @Override
        public void onSucess(Request request, String jsonStr, int statusCode, Properties headers) {

            View rootView = getView();
            // If the view is gone or the activity is finishing, nothing happens. There is no
            // navigation and the button is not re-enabled.
            if(rootView != null && getActivity() != null && !getActivity().isFinishing()){
                try {
                    Log.d("CreditsDialog", "Inside clback");
                    if (jsonStr != null) {
                        JSONObject json = new JSONObject(jsonStr);
                        Log.d("CreditsDialog", "jsonStr != null");
                        if (reviewOrderFragment != null && !isFromReviewOrder) {
                            Log.d("CheckCod", "AddressFormCallbackListener");
                            // The static flag is set before renderData runs, so
                            // ReviewOrderFragment can tell that this update came from the
                            // add-address form.
                            ReviewOrderFragment.updateViaAddForm=true;
                            reviewOrderFragment.renderData(json, null);
                            // Leaves this form so the updated review screen is shown again.
                            getActivity().onBackPressed();
                            ArrayMap<String, String> event = new ArrayMap<>();
                            event.put( "Add Address Status", "Success");
                            CommonAnalyticsUtil.getInstance().trackEvent("Address Page Submit Button", event);
                            event.clear();
                        } else {
                            // This local variable hides the field. The new fragment gets the
                            // server JSON and the two payment flags.
                            ReviewOrderFragment reviewOrderFragment = new ReviewOrderFragment(json, isCodEnabled, isOnlinePaymentEnabled);
                            DisplayUtils.showFragmentWithClose(getActivity(),
                                    reviewOrderFragment, "After First address entry");
                            ArrayMap<String, String> event = new ArrayMap<>();
                            event.put("Add Address Status", "Success");
                            CommonAnalyticsUtil.getInstance().trackEvent("Address Page Submit Button", event);
                            event.clear();
                        }
                    } else {
                        ((Button) rootView.findViewById(R.id.cart_form_submit)).setClickable(true);
                        Toast.makeText(getActivity(), "This address is already registered with us.Please try a new one.",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    enableSubmitWithMessage();
                }
            }
        }

        @Override
        public void onError(Request request, String msg, String jsonStr, int statusCode) {
            // Server errors and transport failures both end the same way: the button is clickable
            // again and a short toast is shown.
            enableSubmitWithMessage();
        }

        @Override
        public void onFailed(Request request, int code) {
            enableSubmitWithMessage();
        }

        /**
         * Uses the same view and activity guard as onSucess, so a late callback after the form is
         * closed does nothing.
         */
        private void enableSubmitWithMessage() {
            View rootView = getView();
            if(rootView != null && getActivity() != null && !getActivity().isFinishing()){
                ((Button) rootView.findViewById(R.id.cart_form_submit)).setClickable(true);
                Toast.makeText(getActivity(), "Unable to add the address. Please Try later.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
