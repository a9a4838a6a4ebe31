/*
 * Shows a product's delivery status in a full-screen dialog and lets the user enter a zipcode to
 * check it again. The constructor seeds the current status and the product permalink. onCreateView
 * fills the view from that status and routes both the keyboard Done action and the submit button
 * to submitPincode. submitPincode validates the form, shows a pending message and sends an
 * asynchronous GET. The HttpCon callbacks then store and display the new status, record an event
 * and notify the optional DeliveryMsgCallback, or show an error text.
 */
package com.selbedex.android.pdp;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexDialogFragment;
import com.selbedex.android.util.FormValidator;

import especial.core.model.DeliveryStatus;
import especial.core.okhttp.HttpCon;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import okhttp3.Request;

@EvdezoInclude
public class EspecialCheckDeliveryFragment extends SelbedexDialogFragment implements HttpCon.HttpConCallback {

    public final String TAG = "EspecialCheckDeliveryFragment";


    /**
     * Last known status; null until given to the constructor or returned by a successful request,
     * and while null updateDeliveryInfo leaves the view as inflated.
     */
    DeliveryStatus deliveryStatus;

    String productPermalink;

    /**
     * Optional listener; success skips it when it is null.
     */
    DeliveryMsgCallback callback;

    public EspecialCheckDeliveryFragment() {
    }

    /**
     * When the system recreates this fragment it uses the empty constructor, so both fields start
     * null and only the permalink is brought back from the saved state in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public EspecialCheckDeliveryFragment(DeliveryStatus ds, String permalink) {
        deliveryStatus = ds;
        productPermalink = permalink;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores the permalink only when no constructor value is present, which is the situation
        // after recreation.
        if (productPermalink == null && savedInstanceState != null) {
            productPermalink = savedInstanceState.getString("productPermalink");
        }

        View view = inflater.inflate(R.layout.fragment_especial_check_delivery, container, false);

        updateDeliveryInfo(view);

        ((EditText) view.findViewById(R.id.check_delivery_pincode)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false after submitting lets the editor still perform its default
                // handling for the Done action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPincode(v);
                }
                return false;
            }
        });

        view.findViewById(R.id.check_delivery_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPincode(v);
            }
        });

        view.findViewById(R.id.delivery_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        // remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void updateDeliveryInfo(View view){
        // Joins the first two strings from getDeliveryInfo with " . " into one message. It also
        // prefills the pincode with the status zipcode and puts the cursor at its end, or at
        // position 0 when the zipcode is null.
        if(deliveryStatus!=null && view!=null) {
            String[] mesArr= EspecialPDPFragment.getDeliveryInfo(deliveryStatus);
            ((TextView)view.findViewById(R.id.check_delivery_message)).setText(mesArr[0] + " . " + mesArr[1]);
            view.findViewById(R.id.check_delivery_message).setVisibility(View.VISIBLE);
            ((EditText) view.findViewById(R.id.check_delivery_pincode)).setText(deliveryStatus.getDelivery_status_data().getZipcode());
            ((EditText) view.findViewById(R.id.check_delivery_pincode)).setSelection(deliveryStatus.getDelivery_status_data().getZipcode()!=null?deliveryStatus.getDelivery_status_data().getZipcode().length():0);
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("productPermalink", productPermalink);
    }

    public void submitPincode(View view){
        // Resolves the form container through the root view, so this works whether the caller
        // passes the submit button or the pincode field.
        final View deliveryView = view.getRootView().findViewById(R.id.check_delivery);
        // Both the whole form and the pincode field must pass validation; otherwise no request is
        // sent and the message stays as it was.
        if(FormValidator.validateForm(deliveryView) && FormValidator.validateView(deliveryView.findViewById(R.id.check_delivery_pincode))){
            ((TextView)deliveryView.findViewById(R.id.check_delivery_message)).setText("Checking delivery information...");
            deliveryView.findViewById(R.id.check_delivery_message).setVisibility(View.VISIBLE);

            String codeStr = ((EditText)deliveryView.findViewById(R.id.check_delivery_pincode)).getText().toString();
            String deliveryUrlPath = "products/" + productPermalink + "/delivery_status.json";
            // The zipcode is URI-encoded so spaces or symbols cannot break the query string; for
            // example, "560 001" is sent as 560%20001.
            deliveryUrlPath =deliveryUrlPath + "?zipcode="+Uri.encode(codeStr);
            // Relative path. The response is parsed as DeliveryStatus and reported to success,
            // error or failed below.
            HttpCon.getInstance().get(Uri.parse(deliveryUrlPath), this, DeliveryStatus.class);
        }
    }

    public void setCallback(DeliveryMsgCallback callback){
        this.callback = callback;
    }

    @Override
    public void success(int code, Object data, Request request) {
        // The cast relies on the request having been made with DeliveryStatus.class, as
        // submitPincode does.
        success(code, (DeliveryStatus) data, request);
    }

    public void success(int code, DeliveryStatus data, Request request) {
        deliveryStatus = data;

        // getView() is null once the view is gone; the screen update is then skipped, but the
        // event and the callback still run.
        updateDeliveryInfo(getView());


        StaticEvents.addDeliveryChecked(deliveryStatus);

        if(callback != null){
            callback.updateMessage(deliveryStatus);

        }
    }

    @Override
    public void error(int code) {
        showDeliveryError();
    }

    @Override
    public void failed() {
        showDeliveryError();
    }

    /**
     * Shared by error and failed; it does nothing when the view no longer exists.
     */
    private void showDeliveryError() {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.check_delivery_message)).setText("Unable to check delivery information. Please try again.");
            view.findViewById(R.id.check_delivery_message).setVisibility(View.VISIBLE);
        }
    }


    public interface DeliveryMsgCallback {
        public void updateMessage(DeliveryStatus deliveryStatus);
    };


}
