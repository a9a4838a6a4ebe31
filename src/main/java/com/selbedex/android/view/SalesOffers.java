/*
 * A LinearLayout that inflates the sale_offers layout into itself and fills it from offerData. The
 * title and tag_message go into text views. For each entry in the offers array it adds an
 * ImageView loaded from app_image, and tapping the image opens that entry's app_url. Population
 * runs inside every constructor, and only the JSON constructor sets offerData before that call.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import org.json.JSONArray;
import org.json.JSONObject;

@EvdezoInclude
public class SalesOffers extends LinearLayout {

    JSONObject offerData;

    public SalesOffers(Context context, JSONObject offerData) {
        super(context);
        // Assigned before populateOffers, which reads it.
        this.offerData = offerData;
        populateOffers();
    }

    public SalesOffers(Context context) {
        super(context);
        populateOffers();
    }

    public SalesOffers(Context context, AttributeSet attrs) {
        super(context, attrs);
        populateOffers();
    }

    public SalesOffers(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        populateOffers();
    }

    private void populateOffers() {
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.sale_offers, this);
        TextView offerTitle = (TextView) findViewById(R.id.tv_offer_title);
        TextView offerTag = (TextView) findViewById(R.id.tv_offer_tag);
        try {
            // optString returns an empty string for a missing key, so a missing title or tag shows
            // as blank.
            offerTitle.setText(offerData.optString("title"));
            offerTag.setText(offerData.optString("tag_message"));
            LinearLayout offerLayout = (LinearLayout) findViewById(R.id.offers_scroll_container);

            // getJSONArray throws when offers is missing; any exception in this block stops the
            // loop, keeps the images added so far, and only prints the trace.
            JSONArray offerArray = offerData.getJSONArray("offers");

            for (int index = 0; index < offerArray.length(); index++) {
                JSONObject sales_offer = offerArray.getJSONObject(index);

                ImageView offerImage = new ImageView(getContext());

                // Declared final so the click listener can capture it; a missing app_url gives an
                // empty string.
                final String appUrl = sales_offer.optString("app_url");

                // The 134 x 180 dp size is converted to pixels, but the 10 left margin is applied
                // as raw pixels.
                LayoutParams imageParams = new LayoutParams(dpToPx(134), dpToPx(180));
                imageParams.leftMargin = 10;
                imageParams.topMargin = 0;

                offerImage.setLayoutParams(imageParams);

                // getString throws when app_image is missing, which stops adding any further
                // offers.
                ImageUtil.loadImage(offerImage, sales_offer.getString("app_image").trim());

                offerLayout.addView(offerImage);

                offerImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view's context must be a HomeActivity for this cast to succeed.
                        UrlUtil.openUrl(appUrl, (HomeActivity) getContext());
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixels are dp times densityDpi / 160, rounded; for example, 134 dp at 320 dpi gives 268
        // px and at 240 dpi gives 201 px.
        int px = Math.round(dp * (displayMetrics.densityDpi / 160f));
        return px;
    }
}
