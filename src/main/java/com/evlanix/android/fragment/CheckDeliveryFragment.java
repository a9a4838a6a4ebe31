/*
 * Shows a dialog where the user enters a six-digit pincode, checks whether the selected product
 * can be delivered there, and shows the answer. renderData prepares the input; the submit button
 * or the keyboard's Done action calls submitPincode, which validates the field, stores the pincode
 * and sends a delivery_status request with this fragment as its callback. callback builds the
 * message text into info and saves the pincode as a preference. If a DeliveryCallback is
 * registered, callback then hands info and pincode to it 500 ms later and presses back on the
 * activity. The pincode and info fields carry state from the request to the response and on to
 * that delayed handoff.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.AnimatedEditText;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CheckDeliveryFragment extends SelbedexDialogFragment implements View.OnClickListener,
        CallbackWrapperStack.CallbackWrapper {

    /**
     * Message built by callback and read again by the delayed handoff; it stays null until the
     * first response arrives.
     */
    String info = null;
    /**
     * Set by submitPincode just before the request, so callback reports the pincode that was sent
     * rather than whatever is in the field when the response arrives.
     */
    String pincode;
    /**
     * Fetched in onCreate; used to open the keyboard in renderData and to close it in
     * submitPincode.
     */
    InputMethodManager imm;
    /**
     * Optional receiver of the result; with none set, callback only shows the message and saves
     * the preference.
     */
    DeliveryCallback callback = null;

    /**
     * Android re-creates fragments through this no-argument constructor; on that path the parent
     * fragment and layout given by the other constructors are not passed.
     */
    public CheckDeliveryFragment() {
        super();
    }

    /**
     * Both constructors use the check_delivery layout and the parent's click listener, and stretch
     * the dialog to full width.
     */
    public CheckDeliveryFragment(NewProductDetailsFragment productDetailsFragment) {
        super(productDetailsFragment, R.layout.check_delivery, productDetailsFragment.getClickListener());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public CheckDeliveryFragment(ProductDetailsFragment productDetailsFragment) {
        super(productDetailsFragment, R.layout.check_delivery, productDetailsFragment.getClickListener());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs the slide-in-from-bottom animation on the fragment's root view before handing on to
        // the superclass.
        getView().startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom));
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void renderData() {
        final com.androidquery.a_2 aq = new com.androidquery.a_2(getView());

        // The field with id et inside the check_delivery_pincode widget is the pincode input;
        // submitPincode reads the pincode from the same path.
        final EditText editText = aq.b(R.id.check_delivery_pincode).a(R.id.et).k();

        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Cleared on every render, so a pincode typed earlier is not shown again.
        editText.setText("");
        editText.requestFocus();

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch switches the window to pan mode, so the keyboard slides the content
                // up instead of resizing it. Returning false lets the touch continue to focus the
                // field and place the cursor.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                return false;
            }
        });

        // The keyboard is opened 200 ms after requestFocus; a showSoftInput call made right away
        // can be ignored while the field's window is not yet focused.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, 200);
        // Validation rules stored on the tag: display name Pincode with the required and pincode
        // checks. submitPincode passes this same field to FormValidator.validateView.
        editText.setTag("{'name':'Pincode','validate':['required','pincode']}");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits the same way as the submit button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPincode(editText);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the submit.
                return false;
            }
        });

        ((AnimatedEditText) aq.b(R.id.check_delivery_pincode).b()).setEditTextMaxLength(6);
        com.androidquery.a_2 aQuery = (com.androidquery.a_2) aq.b(R.id.check_delivery_submit);
        aQuery.a(this);
    }


    @Override
    public void onClick(View v) {
        // Only check_delivery_submit is acted on; any other id is ignored.
        switch (v.getId()) {
            case R.id.check_delivery_submit:
                submitPincode(v);
                break;
        }
    }

    /**
     * Handles the delivery-status response. With cod and delivery both true, min "3" and max "7",
     * the message reads "Delivery in 3-7 working days. COD Available". With delivery false, the
     * message reads "Delivery NOT Available".
     */
    public void callback(String url, String response, com.androidquery.b.c_2 status, Properties fbProperties) {
        try {
            final com.androidquery.a_2 aq = new com.androidquery.a_2(getView());
            JSONObject deliveryStatusObject = null;
            if (response != null) {
                // getJSONObject throws when delivery_status_data is absent, and the catch below
                // then shows a toast. Missing cod or delivery keys read as false, and missing
                // times read as empty strings.
                deliveryStatusObject = JSONObjectInstrumentation.init(response);
                JSONObject delivery_status_data = deliveryStatusObject.getJSONObject("delivery_status_data");
                boolean showCod = delivery_status_data.optBoolean("cod");
                boolean showDelivery = delivery_status_data.optBoolean("delivery");
                // cod true with delivery false falls through to the last branch, giving "Delivery
                // NOT Available ".
                if (showCod && showDelivery) {
                    ((com.androidquery.a_2) aq.b(R.id.check_delivery_message)).c(0xff424242);
                    info = "Delivery in " + delivery_status_data.optString("min_delivery_time") + "-" + delivery_status_data.optString("max_delivery_time") + " working days. COD Available";

                } else if (!showCod && showDelivery) {
                    ((com.androidquery.a_2) aq.b(R.id.check_delivery_message)).c(0xff424242);
                    info = "Delivery in " + delivery_status_data.optString("min_delivery_time") + "-" + delivery_status_data.optString("max_delivery_time") + " working days. COD NOT Available";

                } else {
                    ((com.androidquery.a_2) aq.b(R.id.check_delivery_message)).c(0xffd0021b);
                    info = "Delivery NOT Available ";
                }
            } else {
                // No response: fall back to default delivery data
                JSONObject delivery_status_data = new JSONObject();
                delivery_status_data.put("cod", true);
                delivery_status_data.put("delivery", true);
                // With these fixed defaults, the first branch below is always taken and info
                // becomes "Delivery in 5-10 working days. COD Available".
                delivery_status_data.put("min_delivery_time", "5");
                delivery_status_data.put("max_delivery_time", "10");
                deliveryStatusObject = new JSONObject();
                deliveryStatusObject.put("delivery_status_data", delivery_status_data);
                JSONObject delivery_status_data1 = deliveryStatusObject.optJSONObject("delivery_status_data");
                boolean showCod = delivery_status_data1.optBoolean("cod");
                boolean showDelivery = delivery_status_data1.optBoolean("delivery");
                if (showCod && showDelivery) {
                    ((com.androidquery.a_2) aq.b(R.id.check_delivery_message)).c(0xff424242);
                    info = "Delivery in " + delivery_status_data1.optString("min_delivery_time") + "-" + delivery_status_data1.optString("max_delivery_time") + " working days. COD Available";

                } else if (!showCod && showDelivery) {
                    ((com.androidquery.a_2) aq.b(R.id.check_delivery_message)).c(0xff424242);
                    info = "Delivery in " + delivery_status_data1.optString("min_delivery_time") + "-" + delivery_status_data1.optString("max_delivery_time") + " working days. COD NOT Available";

                } else {
                    ((com.androidquery.a_2) aq.b(R.id.check_delivery_message)).c(0xffd0021b);
                    info = "Delivery NOT Available ";
                }
            }
            ((com.androidquery.a_2) aq.b(R.id.check_delivery_message).a((CharSequence) info)).f();
            // The pincode is the one sent with the request, and is saved under the "pincode"
            // preference.

            SharedPref.getInstance().setPref("pincode", pincode);

            // The 500 ms delay keeps the message visible before the result is handed over. info
            // and pincode are read when the runnable runs, not when it is posted.
            if (callback != null) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        callback.updateDelivery(info, pincode);
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }

                }, 500);
            }
        } catch (JSONException e) {
            // Any malformed response lands here. The message is not updated, the pincode is not
            // saved and the DeliveryCallback is not called.
            Toast.makeText(getActivity().getApplicationContext(), "Unable to process due to an error. Please try again later.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String url, String response, com.androidquery.b.c_2 status) {
        // The view is checked first because the response can arrive after the dialog has gone. On
        // error the pincode is not saved and no DeliveryCallback is made.
        if (getView() != null) {
            ((com.androidquery.a_2) new com.androidquery.a_2(getView()).b(R.id.check_delivery_message).a((CharSequence) "Unable to check delivery. Please try again later.")).f();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    private void submitPincode(View view) {

        // view may be the submit button or the edit text; searching from the root view finds the
        // check_delivery container from either one.
        final View viewById = view.getRootView().findViewById(R.id.check_delivery);
        com.androidquery.a_2 aq = new com.androidquery.a_2(viewById);

        // The checks short-circuit, so a missing container or a failed form check skips the field
        // check and the request.
        if ((viewById != null) && FormValidator.validateForm(viewById) && FormValidator.validateView(viewById.findViewById(R.id.et))) {
            Properties httpProperties = new Properties();
            httpProperties.setProperty("Content-Type", "application/json");
            ((com.androidquery.a_2) aq.b(R.id.check_delivery_message).a((CharSequence) "Checking delivery information...")).f();
            String pincode = aq.b(R.id.check_delivery_pincode).a(R.id.et).l().toString();
            this.pincode = pincode;
            // Example: product id 42 and pincode 560001 give
            // "products/42/delivery_status.json?zipcode=560001".
            String productAction = "products/" + getSelectedProduct().getProductId() + "/delivery_status.json";
            String urlStr = productAction + "?zipcode=" + pincode;
            // The response goes to this fragment's callback, and a failure goes to onError.
            HttpClientHelper.getInstance().request(0, urlStr, httpProperties, null, this);

        }
        // The keyboard is hidden whether or not validation passed and the request was sent.
        View focusedView = getActivity().getCurrentFocus();
        if (imm != null && focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Must be set before the response arrives, because callback reads the field at that moment.
     */
    public void setCallback(DeliveryCallback callback) {
        this.callback = callback;
    }

    public interface DeliveryCallback {
        public void updateDelivery(String info, String pincode);
    }

}
