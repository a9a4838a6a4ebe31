/*
 * Shows a shipping address form for one cart, fills city and state from a pincode lookup, and
 * posts the entered address to the cart's add_new_address endpoint. The host calls setArgs and
 * setCallback first. onCreateView inflates formView, then onViewCreated runs startAppIndexing,
 * which binds the form's views through formView, prefills the saved email and pincode, and wires
 * the listeners. The submit button calls stopAppIndexing, which validates the form, builds the
 * JSON body and posts it, while lookupPincode runs whenever the pincode field holds six
 * characters. The cart field is shared state: a successful post replaces it, and onDestroyView
 * reads it to decide whether to call finishReviewOrder.
 */
package com.selbedex.android.cart;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.model.PinCodeAddress;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.FormValidator;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;

import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  Form for adding a new shipping address to the shopping cart
 */
@EvdezoInclude
public class FragmentAddAddress extends SelbedexFragment {
    /**
     * Set only by setArgs; cartId forms the path of the add_new_address URL and both values go to
     * checkSimpl, so setArgs must run before the user can submit.
     */
    private String cartId = null;
    private String sessionId = null;

    /**
     * Starts as the cart passed to setArgs and is replaced by the server's cart after a successful
     * post; onDestroyView checks its shipped address count.
     */
    private ShoppingCart cart = null;
    private EditText phoneField, emailField;
    private EditText firstNameField, lastNameField, addressField, landmarkField, altPhoneField, pincodeField;
    private EditText cityField, stateField;
    private Button submitButton;
    /**
     * formView is the inflated root; every findViewById in startAppIndexing goes through it, so
     * onCreateView must have run first.
     */
    private View progressView, formView;
    private TextView addressLengthView;
    /**
     * May stay null; every use below checks it first.
     */
    private AddAddressCallback callback = null;

    public void setArgs(String id, String sessionId, ShoppingCart cart) {
        this.cartId = id;
        this.sessionId = sessionId;
        this.cart = cart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here because the returned root is attached by the fragment's
        // container.
        formView = inflater.inflate(R.layout.checkout_form_new, container, false);
        return formView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the inflated view exists, since it looks up all fields from formView.
        startAppIndexing();
    }

    private void startAppIndexing() {
        progressView = formView.findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);
        addressLengthView = (TextView) formView.findViewById(R.id.tv_address_len);
        addressLengthView.setVisibility(View.VISIBLE);
        phoneField = (EditText) formView.findViewById(R.id.cart_form_phone);
        // The same typeface is applied to each text field as it is bound.
        TypefaceHelper.getInstance().setTypeface(phoneField, "mon-reg.otf");
        emailField = (EditText) formView.findViewById(R.id.cart_form_email);
        TypefaceHelper.getInstance().setTypeface(emailField, "mon-reg.otf");
        pincodeField = (EditText) formView.findViewById(R.id.cart_form_pincode);
        TypefaceHelper.getInstance().setTypeface(pincodeField, "mon-reg.otf");
        cityField = (EditText) formView.findViewById(R.id.cart_form_city);
        TypefaceHelper.getInstance().setTypeface(cityField, "mon-reg.otf");
        stateField = (EditText) formView.findViewById(R.id.cart_form_state);
        TypefaceHelper.getInstance().setTypeface(stateField, "mon-reg.otf");
        firstNameField = (EditText) formView.findViewById(R.id.cart_form_first_name);
        TypefaceHelper.getInstance().setTypeface(firstNameField, "mon-reg.otf");
        lastNameField = (EditText) formView.findViewById(R.id.cart_form_last_name);
        TypefaceHelper.getInstance().setTypeface(lastNameField, "mon-reg.otf");
        addressField = (EditText) formView.findViewById(R.id.cart_form_address);
        TypefaceHelper.getInstance().setTypeface(addressField, "mon-reg.otf");
        landmarkField = (EditText) formView.findViewById(R.id.cart_form_landmark);
        TypefaceHelper.getInstance().setTypeface(landmarkField, "mon-reg.otf");
        altPhoneField = (EditText) formView.findViewById(R.id.cart_form_alt_phone);
        TypefaceHelper.getInstance().setTypeface(altPhoneField, "mon-reg.otf");
        submitButton = (Button) formView.findViewById(R.id.cart_form_submit);

        if (SharedPref.getInstance().getPref("email") != null)
            emailField.setText(SharedPref.getInstance().getPref("email").toString());
        // The saved pincode is set before the watcher is attached further down, so that watcher
        // never sees it; the posted Runnable runs the lookup directly after the current setup work
        // on this thread finishes.
        if (SharedPref.getInstance().getPref("pincode") != null) {
            pincodeField.setText(SharedPref.getInstance().getPref("pincode").toString());
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    lookupPincode(SharedPref.getInstance().getPref("pincode").toString());
                }
            });
        }
        pincodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A lone leading "0" is cleared; setText("") fires this watcher again with length
                // 0, which matches neither check, so it stops there.
                if (editable.length() == 1 && editable.toString().equals("0"))
                    pincodeField.setText("");
                // Only exactly six characters trigger a lookup: "56000" does nothing, "560001"
                // calls lookupPincode once, and a seventh character calls nothing.
                if (editable.length() == 6)
                    lookupPincode(editable.toString());
            }
        });
        addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Colours the counter by length: 15 characters shows red, 20 or more shows green,
                // and the label reads e.g. "* Length: 25 (min. 20characters)".
                if (editable.length() < 20) {
                    addressLengthView.setTextColor(ContextCompat.getColor(getContext(), R.color.red_background));
                } else {
                    addressLengthView.setTextColor(ContextCompat.getColor(getContext(), R.color.green_background));
                }
                addressLengthView.setText("* Length: " + editable.length() + " (min. 20characters)");
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap goes to stopAppIndexing, which sends a request only when validation
                // passes.
                stopAppIndexing();
            }
        });
        // Asks for the keyboard on the phone field; SHOW_IMPLICIT lets the system decline.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
    }


    private void stopAppIndexing() {
        // When validation fails, only a short toast is shown and no request is built or sent.
        if (FormValidator.validateForm(formView.findViewById(R.id.cart_form))) {
            JSONObject jsonObject = new JSONObject();
            JSONObject shipAddress = new JSONObject();
            JSONObject userAddress = new JSONObject();
            try {
                userAddress.put("email", emailField.getText().toString());
                String firstName = firstNameField.getText().toString();
                String lastName = lastNameField.getText().toString();
                shipAddress.put("firstname", firstName);
                shipAddress.put("lastname", lastName);
                String phone = phoneField.getText().toString();
                // keep only the last 10 digits of the phone number
                if (phone.length() > 10) {
                    // For example "+919876543210" has 13 characters, so substring(3) keeps
                    // "9876543210".
                    phone = phone.substring(phone.length() - 10);
                }
                shipAddress.put("phone", phone);
                shipAddress.put("address1", addressField.getText().toString());
                shipAddress.put("zipcode", pincodeField.getText().toString());
                shipAddress.put("city", cityField.getText().toString());
                shipAddress.put("state", stateField.getText().toString());
                // The country is fixed rather than read from the form.
                shipAddress.put("country", "India");
                // A blank or whitespace-only landmark is sent as "N/A", while a blank alternative
                // phone is sent as an empty string.
                if (landmarkField.getText().toString().trim().length() <= 0) {
                    shipAddress.put("landmark", "N/A");
                } else {
                    shipAddress.put("landmark", landmarkField.getText().toString());
                }
                if (altPhoneField.getText().toString().trim().length() <= 0) {
                    shipAddress.put("alternative_phone", "");
                } else {
                    shipAddress.put("alternative_phone", altPhoneField.getText().toString());
                }

                // The body takes the shape {"ship_address": {...}, "user": {"email": ...}}.
                jsonObject.put("ship_address", shipAddress);
                jsonObject.put("user", userAddress);

                // This runs before the address request is sent. It uses the saved email
                // preference, or the text typed in the email field when none is saved, together
                // with the phone number already cut to 10 digits.
                Object savedEmail = SharedPref.getInstance().getPref("email");
                FragmentReviewOrder.checkSimpl(savedEmail != null ? savedEmail.toString() : emailField.getText().toString(), phone, cartId, sessionId);
                // Show progress
                progressView.setVisibility(View.VISIBLE);
                // The URL has the form SHOPPING_CART + "/" + cartId + "/add_new_address.json", and
                // the response is read as a ShoppingCart.
                String url = URLs.SHOPPING_CART + "/" + cartId + "/add_new_address.json";
                HttpCon.getInstance().post(Uri.parse(url), jsonObject, new HttpCon.HttpConCallback<ShoppingCart>() {
                    @Override
                    public void success(int status, ShoppingCart data, Request request) {

                        // The cart is replaced before onBackPressed, so onDestroyView later checks
                        // the server's cart rather than the old one; the progress view is left
                        // showing because the screen is leaving.
                        cart = data;
                        ArrayMap<String, String> params = new ArrayMap<String, String>();
                        params.put("Action", "Save address clicked");
                        params.put("isSuccess", "true");
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS", params);
                        // Both checks skip all UI work if the fragment is no longer attached when
                        // the response arrives.
                        if (getActivity() != null) {
                            if (callback != null)
                                callback.updateShoppingCart(cart);
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }

                    @Override
                    public void error(int status) {
                        ArrayMap<String, String> params = new ArrayMap<String, String>();
                        params.put("Action", "Save address clicked");
                        params.put("isSuccess", "false");
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS", params);
                        if (getActivity() != null) {
                            progressView.setVisibility(View.GONE);
                            // allow the user to submit again
                            submitButton.setClickable(true);
                            Toast.makeText(getContext(), "Address submission failed, Please try again", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void failed() {
                        // Same handling as error(int): a failed save event, then progress hidden
                        // and a toast.
                        ArrayMap<String, String> params = new ArrayMap<String, String>();
                        params.put("Action", "Save address clicked");
                        params.put("isSuccess", "false");
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_ADDRESS_EVENTS", params);
                        if (getActivity() != null) {
                            progressView.setVisibility(View.GONE);
                            // allow the user to submit again
                            submitButton.setClickable(true);
                            Toast.makeText(getContext(), "Address submission failed, Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, ShoppingCart.class);
                // Disabled after the post call returns; error and failed turn it back on, and
                // success leaves the screen.
                submitButton.setClickable(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getContext(), "Unable to add the address. Please Try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a GET to check_city_state with the pincode as a query parameter and reads the response
     * as a String.
     */
    private void lookupPincode(String pincode) {
        String url = URLs.SHOPPING_CART + "/check_city_state";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("pincode", pincode);
        HttpCon.getInstance().get(builder.build(), new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int status, String data, Request request) {
                // Stops when the view or activity is gone or finishing, or the body is null, so no
                // field is touched after teardown.
                if (getView() == null || getActivity() == null || getActivity().isFinishing() || data == null)
                    return;
                try {
                    // The body is turned into a JSON object by JSONObjectInstrumentation.init and
                    // then read by JsonParserUtil.parsePinCodeAddress.
                    PinCodeAddress pinCodeAddress = JsonParserUtil.parsePinCodeAddress(JSONObjectInstrumentation.init(data));
                    cityField.setText(pinCodeAddress.getCity());
                    stateField.setText(pinCodeAddress.getState());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(int status) {

            }

            @Override
            public void failed() {

            }
        }, String.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // For example, if the cart has zero shipped addresses when the view goes away, the host's
        // finishReviewOrder is called; a null cart or callback skips this.
        if (cart != null && callback != null && cart.getShipped_addresses().size() == 0)
            callback.finishReviewOrder();
    }

    /**
     * Implemented by the host: updateShoppingCart receives the server's cart after a save, and
     * finishReviewOrder is called from onDestroyView.
     */
    public interface AddAddressCallback {
        void finishReviewOrder();

        void updateShoppingCart(ShoppingCart cart);
    }

    /**
     * Should be called before a save completes, because the success handler and onDestroyView both
     * skip the callback while it is null.
     */
    public void setCallback(AddAddressCallback callback) {
        this.callback = callback;
    }


}
