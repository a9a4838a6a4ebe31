/*
 * A bottom-sheet style dialog that previews a product from a ProductDetailsFragment (image, title,
 * brand) next to an editable message, and on the share button builds a WhatsApp message, hands it
 * to SocialShareUtil and records the share with several analytics services. All product data comes
 * through the fragment passed to the constructor. When that fragment is missing, onStart and
 * onViewCreated both dismiss the dialog before any product read. Each method first checks for an
 * Evdezo patch that replaces its body.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.madstreetden.controllers.MSDevents;
import com.madstreetden.controllers.MSDtrackUtils;
import com.madstreetden.controllers.MSDutils;
import com.selbedex.android.R;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.MSDEventUtil;
import com.selbedex.android.util.SocialShareUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Map;

@EvdezoInclude
public class WhatsappShareFragment extends SelbedexDialogFragment implements View.OnClickListener {
    /**
     * Source of every product read below, always through getProduct(), so it must have a product
     * loaded by the time the dialog shows.
     */
    ProductDetailsFragment productDetailsFragment;
    /**
     * The slug is appended with no separator, so the trailing slash must stay: slug "blue-shirt"
     * gives ".../recommendations/blue-shirt".
     */
    String recommendationUrl = "http://www.shop.example/recommendations/";

    public WhatsappShareFragment(ProductDetailsFragment productDetailsFragment) {
        super(null, R.layout.whatsapp_share, null);
        // -1 is the value Android layout params use for MATCH_PARENT.
        setWidth(-1);
        this.productDetailsFragment = productDetailsFragment;
    }

    /**
     * Used for platform re-creation. productDetailsFragment is only set by the other constructor.
     * Such a dialog has no layout either, so onViewCreated never runs, and onStart closes it.
     */
    public WhatsappShareFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // This check runs after super.onStart, which covers the re-created case where
        // onViewCreated is not reached.
        if (productDetailsFragment == null) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(WhatsappShareFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
            // The patch replaces the whole body, including the null check below.
            return;
        }
        // Re-created by the platform without a product: nothing to share.
        if (productDetailsFragment == null) {
            dismiss();
            return;
        }
        getView().startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom));
        AQuery aq = new AQuery(getView());
        // Only the image is guarded against null; title and brand are set even when null.
        if (this.productDetailsFragment.getProduct().getImage() != null) {
            aq.id(R.id.product_image_whatsapp).image(productDetailsFragment.getProduct().getImage());
        }
        aq.id(R.id.extra_text).text(productDetailsFragment.getProduct().getTitle());
        aq.id(R.id.product_brand_name_whatsapp).text(productDetailsFragment.getProduct().getBrand());
        EditText editText = (EditText) getView().findViewById(R.id.usersMessage);
        // Puts the cursor after any prefilled text so the user's typing is appended to it.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onClick(View view) {
        Patch patch = EvdezoCrashReporter.getPatch(WhatsappShareFragment.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
            return;
        }
        // Analytics properties, filled only on the share branch.
        Map<String, String> moduleNameProductSlug = new HashMap();
        switch (view.getId()) {
            case R.id.whatsapp_share_button_click:
                // The message is three lines: the user's text, the recommendation link with the
                // slug, then the app-config text for this key, or the built-in default when the
                // key is absent. Example: "Nice" and slug "x" give "Nice\n.../recommendations/x\n"
                // followed by that text.
                String message = ((EditText) getView().findViewById(R.id.usersMessage)).getText().toString() + "\n" + this.recommendationUrl + this.productDetailsFragment.getProduct().getSlug() + "\n" + AppConfig.getInstance().get("whataspp_share_messege", "Download Shop , India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.shop.example&hl=en ");
                // With an SD card the product image is shared along with the text; otherwise only
                // the text is sent. Both paths log the same Google Analytics event.
                if (DeviceInfoUtil.isSDCardAvailable()) {
                    SocialShareUtil.shareImageAndText(view, message, this.productDetailsFragment.getProduct().getImage(), getActivity());
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
                } else {
                    SocialShareUtil.shareTextOnly(message, getActivity());
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
                }
                moduleNameProductSlug.put("Whatsapp Product Share", this.productDetailsFragment.getProduct().getSlug());
                // Appending "" turns the id into the String the map requires.
                moduleNameProductSlug.put("Product ID", this.productDetailsFragment.getProduct().getId() + "");
                CommonAnalyticsUtil.getInstance().trackEvent("Product Share", moduleNameProductSlug);
                // The arguments alternate between keys and values; the product's device id is read
                // from the product fragment's activity.
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTshare, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(this.productDetailsFragment.getActivity()), MSDevents.KEY_SourceProductID, this.productDetailsFragment.getSlugOrId(), MSDevents.KEY_SourceCategoryID, this.productDetailsFragment.getProduct().getCategory(), MSDevents.KEY_ProductPrice, MSDutils.getPrice(this.productDetailsFragment.getProduct().getPrice()), MSDevents.KEY_SocialMedium, "WhatsApp");
                getDialog().dismiss();
                // The dialog window is closed first, then the fragment is dismissed.
                dismiss();
                return;
            default:
                // Clicks from any other id do nothing.
                return;
        }
    }
}
