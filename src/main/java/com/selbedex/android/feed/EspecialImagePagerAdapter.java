/*
 * Feeds a ViewPager with banner images, one page per entry of imageUrls. Tapping a banner opens
 * the matching entry of linkUrls and logs it as a CATEGORY_BANNER event. Both arrays are read by
 * the same index, so linkUrls needs at least as many entries as imageUrls. instantiateItem returns
 * the page view itself as the key, which lets isViewFromObject compare by identity and destroyItem
 * remove it directly. In each method, a registered Patch runs instead of the body.
 */
package com.selbedex.android.feed;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class EspecialImagePagerAdapter extends PagerAdapter {

    Context context;
    String[] imageUrls;
    String[] linkUrls;

    public EspecialImagePagerAdapter(Context context, String[] imageUrls, String[] linkUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.linkUrls = linkUrls;
    }

    @Override
    public int getCount() {
        Patch patch = EvdezoCrashReporter.getPatch(EspecialImagePagerAdapter.class, "getCount", null);
        if(patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        } else {
            // The page count follows imageUrls alone, which must not be null.
            return imageUrls.length;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Patch patch = EvdezoCrashReporter.getPatch(EspecialImagePagerAdapter.class, "isViewFromObject", View.class, Object.class);
        if(patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {view, object}).toPatchJoinPoint()));
        } else {
            // True only for the exact view that instantiateItem returned for that page.
            return view == object;
        }
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Patch patch = EvdezoCrashReporter.getPatch(EspecialImagePagerAdapter.class, "instantiateItem", ViewGroup.class, int.class);
        if(patch != null) {
            return patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {container, position}).toPatchJoinPoint());
        } else {
            // Inflated without attaching, so the view can be added to the container explicitly
            // below.
            View view = LayoutInflater.from(context).inflate(R.layout.especial_pager_image, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);
            imageView.setVisibility(View.VISIBLE);
            // The link URL is also stored as the view's tag; the click listener below reads
            // linkUrls directly rather than the tag.
            imageView.setTag(linkUrls[position]);
            ImageUtil.loadImage(imageView, imageUrls[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // patches are looked up by the listener's own class
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if(patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                                setTarget(this).setArguments(new Object[] {v}).toPatchJoinPoint());
                    } else {
                        // position is the final parameter captured when the page was created, so
                        // each page keeps its own link. The context must be a HomeActivity, or
                        // this cast fails on tap.
                        UrlUtil.openUrl(linkUrls[position], (HomeActivity) context);
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("url", linkUrls[position]);
                        CommonAnalyticsUtil.getInstance().trackEvent("CATEGORY_BANNER", params);
                    }
                }
            });
            imageView.invalidate();
            // PagerAdapter expects instantiateItem to add the page to the container itself before
            // returning it.
            container.addView(view);
            return view;
        }

    }

    /**
     * Removes the page view that instantiateItem added; the container is cast to ViewPager, so it
     * must be one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Patch patch = EvdezoCrashReporter.getPatch(EspecialImagePagerAdapter.class, "destroyItem", ViewGroup.class, int.class, Object.class);
        if(patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {container, position, object}).toPatchJoinPoint());
        } else {
            ((ViewPager) container).removeView((View) object);
        }
    }

}
