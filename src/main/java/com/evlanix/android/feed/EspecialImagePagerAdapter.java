/*
 * A ViewPager adapter for banner images. The images and urls arrays are parallel and both indexed
 * by page position. Each page's tap opens the matching URL in HomeActivity and records a banner
 * event with a "Category Store : " source.
 */
package com.evlanix.android.feed;

import android.content.Context;
import android.support.v4.h.a_2;
import android.support.v4.view.ViewPager;
import android.support.v4.view.p;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;

public class EspecialImagePagerAdapter extends p {

    String[] images;
    String[] urls;
    Context context;

    public EspecialImagePagerAdapter(Context context, String[] images, String[] urls) {
        this.context = context;
        this.images = images;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // The page count comes from images alone, so urls must be at least as long, or
        // instantiateItem and clicks go out of range.
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, which is the value instantiateItem returns.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.especial_pager_image, container, false);
        ImageViewFresco ivBanner = (ImageViewFresco) view.findViewById(R.id.iv_banner);
        ivBanner.setVisibility(View.VISIBLE);
        // The URL is stored as the view tag, but the click handler reads urls[position] directly.
        ivBanner.setTag(urls[position]);
        ImageUtil.loadImage(ivBanner, images[position]);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlUtil.openUrl(urls[position], (HomeActivity) context);
                a_2<String, String> einfoMap = new a_2<>();
                einfoMap.put("url", urls[position]);
                CommonAnalyticsUtil.getInstance().trackEvent("CATEGORY_BANNER", einfoMap);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Category Store : " + urls[position]);
                CommonAnalyticsUtil.getInstance().setFeedSource("Category Store : " + urls[position]);
            }
        });
        ivBanner.invalidate();
        // The page is added to the container before it is returned as the key. destroyItem later
        // removes that same view.
        container.addView(view);
        return view;
    }

    /**
     * This assumes the container is a ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
