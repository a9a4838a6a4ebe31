/*
 * Shows one page of a two-image carousel, taking its pair from a flat array of image URLs. The
 * layout is inflated in onCreateView, and the images are filled in later, in onStart, once the
 * view exists. Each image's tag holds the text that a click opens through UrlUtil and reports to
 * both analytics services.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.HashMap;
import java.util.Map;

@EvdezoInclude
public class CategoryLooksCarouselFragment extends ImageSlidePageFragment implements View.OnClickListener {

    /**
     * A flat array with two images per page: this page reads indices pairIndex*2 and
     * pairIndex*2+1.
     */
    String[] imageUrls;
    String[] imageTags;
    /**
     * A zero-based page number, so pairIndex 2 uses the entries at indices 4 and 5.
     */
    int pairIndex;
    /**
     * Set by onClick from the clicked image's tag and read straight afterwards to pick the event
     * value.
     */
    String campaignName;

    public CategoryLooksCarouselFragment(String imageUrls[], int pairIndex,
                                         String[] imageTags) {
        this.imageUrls = imageUrls;
        this.pairIndex = pairIndex;
        this.imageTags = imageTags;
    }

    public CategoryLooksCarouselFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_category_looks_carousel, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        AQuery aq = new AQuery(getView());
        // Both URLs of the pair must exist; for example, pairIndex 1 needs at least 4 entries.
        // Otherwise the images stay empty and get no click listener.
        if (imageUrls != null && imageUrls.length > pairIndex * 2 + 1 && (imageUrls[pairIndex * 2] != null && imageUrls[pairIndex * 2 + 1] != null)) {
            ImageView imageView1 = aq.id(R.id.image_category_looks_carosel1).getImageView();
            ImageView imageView2 = aq.id(R.id.image_category_looks_carosel2).getImageView();

            // Without tags a click opens nothing and sends only the Google event.
            if (imageTags != null) {
                imageView1.setTag(imageTags[pairIndex * 2]);
                imageView2.setTag(imageTags[pairIndex * 2 + 1]);
            }

            imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ImageUtil.loadImage(imageView1, imageUrls[pairIndex * 2]);
            ImageUtil.loadImage(imageView2, imageUrls[pairIndex * 2 + 1]);

            // Both images share this fragment as listener, and onClick handles them the same way
            // after checking the view id.
            imageView1.setOnClickListener(this);
            imageView2.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only when the page is first shown.
        CommonAnalyticsUtil.getInstance().trackScreen("CategoryLooksCarousel");
    }

    @Override
    public void onClick(View view) {
        Map<String, String> params = new HashMap<String, String>();

        if (view.getId() == R.id.image_category_looks_carosel1 || view.getId() == R.id.image_category_looks_carosel2) {
            CommonAnalyticsUtil.getInstance().setSourceofPDP("Favourite Deals");
            // campaignName is a field, so it is cleared before each click reads the tag.
            campaignName = null;
            // The tag's string form is opened as a URL and also parsed for a campaign name.
            if (view.getTag() != null) {
                UrlUtil.openUrl("" + view.getTag(), (HomeActivity) getActivity());
                campaignName = DisplayUtils.getCampaignName(view.getTag().toString());
            }
            // The campaign name is reported when one is found; otherwise the raw tag text is sent
            // instead.
            if (campaignName != null && !campaignName.isEmpty()) {
                params.clear();
                params.put("Favourite Deals", campaignName);
                CommonAnalyticsUtil.getInstance().trackEvent("Banner Click", params);
            } else if (view.getTag() != null) {
                params.put("Favourite Deals", view.getTag().toString());
                CommonAnalyticsUtil.getInstance().trackEvent("Banner Click", params);
            }
            params.clear();
            // Sent on every click of either image; with no tag, string concatenation makes the
            // label the text "null".
            GoogleAPIUtil.getInstance().trackEvent("Category Page", "DEAL CLICK", "" + view.getTag());

        }
    }
}
