/*
 * Shows one carousel page with two images drawn from flat arrays: page index uses slots index*2
 * and index*2+1 of both images and urls. Images and tags are set in onStart. A click opens the
 * tagged URL through HomeActivity, records a deal click when a campaign name can be derived, and
 * always sends a category-page click event.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.a_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;

import java.util.HashMap;
import java.util.Map;

/**
 * The arguments are held only in fields. An instance created through the empty constructor has
 * null images, so onStart returns early and the page stays blank.
 */
@SuppressLint("ValidFragment")
public class CategoryLooksCarouselFragment extends ImageSlidePageFragment implements View.OnClickListener {

    String[] images;
    int index;
    String[] urls;
    String page;
    String dealCampaignName;

    public CategoryLooksCarouselFragment(){}

    public CategoryLooksCarouselFragment(String[] images, int index, String[] urls){
        this.images = images;
        this.index = index;
        this.urls = urls;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_category_looks_carousel, container, false);
        return rootView;
    }


    public void onStart(){
        super.onStart();
        a_2 aq = new a_2(getView());

        // Both slots of the pair must exist and be non-null. For images of length 5, index 1 uses
        // slots 2 and 3, while index 2 needs slot 5, and 5 >= 5 returns early.
        if (images == null || index*2+1 >= images.length || images[index *2] == null || images[index*2+1] == null) {
            return;
        }
        ImageViewFresco image1 = (ImageViewFresco) aq.b(R.id.image_category_looks_carosel1).b();
        ImageViewFresco image2 = (ImageViewFresco) aq.b(R.id.image_category_looks_carosel2).b();
        // The tags carry the target URLs for onClick. Without urls the tags stay null, and onClick
        // opens no URL.
        if(urls!=null) {
            image1.setTag(urls[index*2]);
            image2.setTag(urls[index*2+1]);
        }
        image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageUtil.loadImage(image1, images[index * 2]);
        ImageUtil.loadImage(image2, images[index*2+1]);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen("CategoryLooksCarousel");
    }

    @Override
    public void onClick(View v) {
        Map<String,String> properties = new HashMap<>();
        // The clicked view is identified by id before anything is tracked, so clicks from other
        // views are ignored.
        if (v.getId() == R.id.image_category_looks_carosel1 || v.getId() == R.id.image_category_looks_carosel2) {
            if(v.getTag()!=null)
                UrlUtil.openUrl(v.getTag() + "", (HomeActivity) getActivity());
            dealCampaignName = null;
            if(v.getTag()!=null)
                dealCampaignName = DisplayUtils.getCampaignName(v.getTag().toString());
            // dealCampaignName is a field; it is reset on each click, so a click with a null tag
            // reports no name.
            if (dealCampaignName != null && !dealCampaignName.isEmpty()) {
                properties.clear();
                properties.put("Deal Title", "" + dealCampaignName);
                CommonAnalyticsUtil.getInstance().trackEvent("Deal clicks", properties);
            }
            // This event is sent even when the tag is null, in which case the label is the string
            // "null".
            GoogleAPIUtil.getInstance().trackEvent("Category Page", "DEAL CLICK", v.getTag()+"");
        }


    }
}
