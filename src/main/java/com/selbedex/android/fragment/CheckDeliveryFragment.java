/*
 * Asks for a pincode and checks whether the selected product can be delivered there, then shows
 * the answer in the dialog. renderData clears the field and wires up the submit button. onClick
 * validates the form, stores the pincode and sends the request with this fragment as the handler.
 * The answer arrives in onSucess, or in onError or onFailed, which show a retry message. When a
 * DeliveryCallback has been set, a success passes the text and pincode back to it after a short
 * delay and then closes the dialog with a back press.
 */
package com.selbedex.android.fragment;

import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.FormValidator;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class CheckDeliveryFragment extends SelbedexDialogFragment
        implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {

    /**
     * Optional: when it is null, the result is only shown in the dialog and the dialog stays open.
     */
    DeliveryCallback callback = null;
    /**
     * The pincode of the last request sent; the delayed callback reports this value with the
     * result.
     */
    String pincode;

    public CheckDeliveryFragment() {
    }

    /**
     * Both constructors hand the base dialog the parent fragment, the check_delivery layout and
     * the parent's click listener.
     */
    public CheckDeliveryFragment(NewProductDetailsFragment fragment) {
        super(fragment, R.layout.check_delivery, fragment.getClickListener());
    }

    public CheckDeliveryFragment(ProductDetailsFragment fragment) {
        super(fragment, R.layout.check_delivery, fragment.getClickListener());
    }

    @Override
    public void renderData() {
        AQuery aq = new AQuery(getView());

        // Clears any earlier pincode each time the data is rendered.
        aq.id(R.id.check_delivery_pincode).text("");
        aq.id(R.id.check_delivery_submit).clicked(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_delivery_submit: {
                // The clicked view is only the button, so the form is found from the root view.
                View currentView = view.getRootView().findViewById(R.id.check_delivery);
                AQuery aq = new AQuery(currentView);
                // If validation fails, nothing is sent and the message is left as it was.
                if (FormValidator.validateForm(currentView)) {
                    Properties headers = new Properties();
                    headers.setProperty("Content-Type", "application/json");
                    // This progress text is shown before sending and stays until a response
                    // replaces it.
                    aq.id(R.id.check_delivery_message)
                        .text("Checking delivery information...").visible();

                    String pincode = aq.id(R.id.check_delivery_pincode)
                        .getText().toString();
                    this.pincode = pincode;

                    // For example, product 123 and pincode 560001 give
                    // "products/123/delivery_status.json?zipcode=560001".
                    String url = "products/" +
                            getSelectedProduct().getProductId() +
                        "/delivery_status.json";
                    url = url + "?zipcode=" + pincode;
                    // The result comes back through onSucess, onError or onFailed on this
                    // fragment.
                    HttpClientHelper.getInstance().request(0, url, headers, null, this);
                }
            }
        }
    }

    @Override
    public void onSucess(Request volleyRequest, String response, int statusCode, Properties headers) {
        // A response that arrives after the dialog's view is gone or the activity is finishing is
        // ignored.
        if (getView() != null && getActivity() != null && !getActivity().isFinishing()) {
            try {
                AQuery aq = new AQuery(getView());
                String result = null;
                // A null body still counts as success and shows a fixed default message.
                if (null != response) {
                    JSONObject jsonResponse = new JSONObject(response);
                    // If the key is missing, getJSONObject throws, and the catch shows a toast
                    // instead of a message.
                    JSONObject jsonObject = jsonResponse.getJSONObject("delivery_status_data");
                    boolean cod = jsonObject.optBoolean("cod");
                    boolean delivery = jsonObject.optBoolean("delivery");
                    // Two flags give three cases: delivery with COD, delivery without COD, and no
                    // delivery. For example, cod true with delivery false reaches the last branch.
                    if (cod && delivery) {
                        result = "Delivery in " + jsonObject
                                .optString("min_delivery_time") + "-" + jsonObject
                                .optString("max_delivery_time") + " working days." +
                                " COD Available";
                    } else if (!cod && delivery) {
                        result =
                                "Delivery in " + jsonObject.optString("min_delivery_time") +
                                        "-" + jsonObject.optString("max_delivery_time") +
                                        " working days." +
                                        " COD NOT Available";
                    } else if (!delivery) {
                        Map<String,String> params = new ArrayMap<String,String>();
                        params.put("pincode", aq.id(R.id.check_delivery_pincode).getText().toString());
                        result = "Delivery NOT Available ";
                    }
                } else {
                    result = "Delivery in 5-10 working days. COD Available";
                }
                aq.id(R.id.check_delivery_message).text(result).visible();
                if (callback != null) {
                    final String info = result;
                    // Copied into finals so the runnable uses the values from the time of the
                    // response.
                    final String pincode = this.pincode;
                    // The 500 ms delay keeps the message visible briefly before the result is
                    // passed on and the dialog closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.updateDelivery(info, pincode);
                            // The activity may be gone by the time the delay ends.
                            if (getActivity() != null)
                                getActivity().onBackPressed();
                        }
                    }, 500);
                }
            } catch (JSONException je) {
                Toast.makeText(getActivity().getApplicationContext(), "Unable to process due to an error. Please try again later.",Toast.LENGTH_SHORT).show();
                je.printStackTrace();
            }
        }
    }

    /**
     * Errors replace the progress text with a try-again message.
     */
    @Override
    public void onError(Request volleyRequest, String response, String errorMsg, int statusCode) {
        // The response body and error text are ignored, so an error looks the same as a failure.
        onFailed(volleyRequest, statusCode);
    }

    @Override
    public void onFailed(Request volleyRequest, int statusCode) {
        // The message is updated only while the dialog's view still exists.
        if (getView() != null) {
            new AQuery(getView()).id(R.id.check_delivery_message).text("Unable to check delivery. Please try again later.").visible();
        }
    }

    public void setCallback(DeliveryCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the opener to receive the result text together with the pincode it was
     * checked for.
     */
    public interface DeliveryCallback {
        public void updateDelivery(String info, String pincode);
    }
}
