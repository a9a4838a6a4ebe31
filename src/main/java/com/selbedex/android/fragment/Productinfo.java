package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.model.Product;
import com.selbedex.android.pdp.EspecialPDPFragment;

import especial.core.model.DeliveryStatus;
import especial.core.okhttp.HttpCon;

import okhttp3.Request;

/**
 * "Product Details" tab of the product page: the product's details and description, and a
 * pincode field (watched by PincodeWatcher) to check delivery there.
 */
public class Productinfo extends SelbedexFragment implements View.OnClickListener, HttpCon.HttpConCallback<DeliveryStatus> {

    private Product product;

    public Productinfo() {
    }

    @SuppressLint("ValidFragment")
    public Productinfo(Product product) {
        this.product = product;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_productinfo, container, false);
        if (product != null) {
            ((TextView) view.findViewById(R.id.product_info_text)).setText(Html.fromHtml(product.getProductInfo()));
            ((TextView) view.findViewById(R.id.product_description_text)).setText(Html.fromHtml(product.getDescription()));
        }
        ((EditText) view.findViewById(R.id.productinfo_pincode)).addTextChangedListener(new PincodeWatcher(this));
        view.findViewById(R.id.productinfo_check_delivery).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        EditText pincodeField = (EditText) getView().findViewById(R.id.productinfo_pincode);
        String pincode = pincodeField.getText().toString().trim();
        if (!pincode.matches("\\d{6}")) {
            pincodeField.setError("Please enter a valid pincode");
            return;
        }
        if (product == null) {
            failed();
            return;
        }
        ((TextView) getView().findViewById(R.id.productinfo_delivery_message)).setText("Checking delivery information...");
        HttpCon.getInstance().get(Uri.parse("products/" + product.getProductId() + "/delivery_status.json?zipcode=" + pincode),
                this, DeliveryStatus.class);
    }

    @Override
    public void success(int code, DeliveryStatus deliveryStatus, Request request) {
        if (getView() != null && deliveryStatus != null) {
            String[] info = EspecialPDPFragment.getDeliveryInfo(deliveryStatus);
            ((TextView) getView().findViewById(R.id.productinfo_delivery_message)).setText(info[0] + " . " + info[1]);
        }
    }

    @Override
    public void error(int code) {
        failed();
    }

    @Override
    public void failed() {
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.productinfo_delivery_message)).setText("Could not check delivery. Please try again.");
        }
    }
}
