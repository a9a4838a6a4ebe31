/*
 * Shows a share dialog for the product held by the given ProductDetailsFragment, slides it in from
 * the bottom and fills its image, title and brand views. A tap on the share button is handled 300
 * ms later. The typed text, a product link built from the slug and a configured promo text are
 * joined into one message. That message is shared with the image when external storage is
 * available, or as text alone otherwise. The share is then logged to two analytics services and
 * the dialog is dismissed.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.androidquery.a_2;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.SocialShareUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;

@SuppressLint("ValidFragment")
public class WhatsappShareFragment extends SelbedexDialogFragment implements View.OnClickListener{

    Inflater inflater;
    /**
     * The slug is appended with no separator, so a slug such as red-shoe becomes the last path
     * segment after the trailing slash.
     */
    String extraMessage = "http://www.shop.example/recommendations/";
    /**
     * Source of all product data here; only the one-argument constructor sets it, so it is null
     * after the empty constructor.
     */
    ProductDetailsFragment productDetails;

    public WhatsappShareFragment() {

    }

    public WhatsappShareFragment(ProductDetailsFragment productDetails) {
        super((ProductDetailsFragment) null, R.layout.whatsapp_share, null);
        setWidth(-1);
        this.productDetails = productDetails;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fragment made through the empty constructor has no product, so it closes itself before
        // any view is filled instead of failing on a null product.
        if (productDetails == null) {
            dismiss();
            return;
        }
        getView().startAnimation(AnimationUtils.loadAnimation(getView().getContext(),R.anim.abc_slide_in_bottom));
        a_2 aq = new a_2(getView());
        aq.b(R.id.product_image_whatsapp).a(productDetails.getProduct().getImage());
        aq.b(R.id.extra_text).a((CharSequence) productDetails.getProduct().getTitle());
        aq.b(R.id.product_brand_name_whatsapp).a((CharSequence) productDetails.getProduct().getBrand());
        // Moves the cursor after any prefilled text in the message field so the user's typing is
        // appended to it.
        EditText newText = (EditText)getView().findViewById(R.id.usersMessage);
        newText.setSelection(newText.getText().length());
    }

    @Override
    public void onClick(final View v) {
        // Holds the analytics properties for this click; a new map per click means earlier values
        // never carry over.
        final Map<String, String> values = new HashMap<String, String>();
        final WhatsappShareFragment ref = this;
        Handler handler = new Handler();
        // Handler was created on the thread running onClick, so the work runs there 300 ms after
        // the tap.
        handler.postDelayed(new Runnable() {
            public void run() {
                // The fragment's view may be destroyed before the delay ends, in which case
                // getView returns null and the click is dropped.
                if (getView() == null) {
                    return;
                }
                // Only the share button is handled; a click from any other view does nothing after
                // the delay.
                switch (v.getId()) {
                    case R.id.whatsapp_share_button_click:

                        String usersMessage = ((EditText) getView().findViewById(R.id.usersMessage)).getText().toString();
                        // The full message is built into a local string. Its parts are the
                        // user text, a newline, the recommendations base plus the product slug, a
                        // newline, and the configured promo text.
                        String message = usersMessage + "\n" + extraMessage + productDetails.getProduct().getSlug() + "\n" + AppConfig.getInstance().get("whataspp_share_messege", "Download ShopApp , India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.example.shopapp&hl=en ");

                        // With external storage the image goes out together with the text; without
                        // it only the text is shared, and both paths log the same event.
                        if (DeviceInfoUtil.isSDCardAvailable()) {
                            SocialShareUtil.shareImageAndText(v, message, productDetails.getProduct().getImage(), getActivity());
                            GoogleAPIUtil.getInstance().trackEvent("Details Page","WhatsApp Share - product",null);
                        }
                        else {
                            SocialShareUtil.shareTextOnly(message, ref.getActivity());
                            GoogleAPIUtil.getInstance().trackEvent("Details Page","WhatsApp Share - product",null);
                        }
                        // The slug is sent under a fixed key so the second analytics service
                        // records which product was shared.
                        values.put("Whatsapp Product Share", productDetails.getProduct().getSlug());
                        CommonAnalyticsUtil.getInstance().trackEvent("Product Share", values);
                        // Closes the underlying Dialog and then removes the fragment itself.
                        ref.getDialog().dismiss();
                        ref.dismiss();
                        break;
                }
            }
        }, 300);
    }

}
