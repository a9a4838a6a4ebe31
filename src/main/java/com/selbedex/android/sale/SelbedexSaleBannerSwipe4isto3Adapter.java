/*
 * Supplies the pages of a ViewPager from a container of sale banners, one inflated image page per
 * banner. instantiateItem inflates a page, loads the banner's image URL into it with Picasso,
 * wires a tap that opens the banner's link through the hosting HomeActivity, and adds the page to
 * the pager. destroyItem removes that same view, and isViewFromObject matches page and key by
 * identity. Every method first asks EvdezoCrashReporter for a Patch keyed on this class, the
 * method name and its parameter types, and when one is found its result is returned in place of
 * the method's own body.
 */
package com.selbedex.android.sale;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.model.ColorSale;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class SelbedexSaleBannerSwipe4isto3Adapter extends PagerAdapter {
    /**
     * Serves as the Picasso context and is cast to HomeActivity when a banner is tapped, so it
     * must be a HomeActivity or the tap throws ClassCastException.
     */
    private Activity activity;
    /**
     * Read afresh on every call rather than copied, so a position always indexes whatever the list
     * holds at that moment, including at tap time.
     */
    private ColorSale.ItemContainer banners;
    private LayoutInflater inflater;

    // constructor
    public SelbedexSaleBannerSwipe4isto3Adapter(Activity activity,
                                    ColorSale.ItemContainer banners) {
        this.activity = activity;
        this.banners=banners;
        // The inflater is fetched once from the activity's system services and reused for every
        // page.
        inflater=(LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override

    public int getCount() {
        // The page count is the banner list size: three banners give three pages, and an empty
        // list gives none. A found Patch supplies the count instead, converted to int.
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleBannerSwipe4isto3Adapter.class, "getCount", null);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                                               .setMethod(patch.getMethodForPatch())
                                                                               .setTarget(this)
                                                                               .setArguments(new Object[] {}).toPatchJoinPoint()));
        }
        //End - Code Injected by Evdezo
        return banners.getList().size();
    }

    /**
     * Pages are keyed by the view itself, because instantiateItem returns the inflated layout, so
     * key and page are the same reference. The cast assumes the layout root is a RelativeLayout,
     * and any other key object throws ClassCastException.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleBannerSwipe4isto3Adapter.class, "isViewFromObject", View.class, Object.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                                                   .setMethod(patch.getMethodForPatch())
                                                                                   .setTarget(this)
                                                                                   .setArguments(new Object[] {view, object}).toPatchJoinPoint()));
        }
        //End - Code Injected by Evdezo
        return view == ((RelativeLayout) object);

    }

    /**
     * Builds the page for one banner position. The pager is passed to inflate with attach set to
     * false, so the view gets the pager's layout params but is added explicitly afterwards. The
     * position is final so the tap listener reads the same banner later.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleBannerSwipe4isto3Adapter.class, "instantiateItem", ViewGroup.class, int.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            return patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                          .setMethod(patch.getMethodForPatch())
                                                          .setTarget(this)
                                                          .setArguments(new Object[] {container, position}).toPatchJoinPoint());
        }
        //End - Code Injected by Evdezo
        View viewLayout = inflater.inflate(R.layout.selbedex_banner_image_4isto3, container,
                false);

        // Picasso loads the banner's image URL into the page's ImageView asynchronously, so the
        // page can show before its image arrives.
        ImageView imgBanner = (ImageView) viewLayout.findViewById(R.id.imgPhotoView);
        Picasso.with(activity).load(banners.getList().get(position).getImage_url()).into(imgBanner);
        // A tap opens the banner's own link via UrlUtil, re-reading the list at tap time with the
        // captured position.
        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here getClass() is the anonymous listener's class, so the tap Patch is looked up
                // for the listener rather than the adapter, and the listener is passed as its
                // target.
                Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                //Start - Code Injected by Evdezo
                if (clickPatch != null) {
                    clickPatch.apply(new PatchJoinPointBuilder().setClassOfMethod(clickPatch.getClassForPatch())
                                                                .setMethod(clickPatch.getMethodForPatch())
                                                                .setTarget(this)
                                                                .setArguments(new Object[] {v}).toPatchJoinPoint());
                    return;
                }
                //End - Code Injected by Evdezo
                UrlUtil.openUrl(banners.getList().get(position).getUrl(), ((HomeActivity)activity));
            }
        });

        ((ViewPager) container).addView(viewLayout);

        // The returned layout becomes the pager's key object for this page and is later handed
        // back to isViewFromObject and destroyItem.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view instantiateItem added. The key is cast to RelativeLayout just
        // as in isViewFromObject.
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleBannerSwipe4isto3Adapter.class, "destroyItem", ViewGroup.class, int.class, Object.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                   .setMethod(patch.getMethodForPatch())
                                                   .setTarget(this)
                                                   .setArguments(new Object[] {container, position, object}).toPatchJoinPoint());
            return;
        }
        //End - Code Injected by Evdezo
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
    /**
     *   Returning POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged
     * @param object
     * @return
     */
    @Override
    public int getItemPosition(Object object) {
        // Because every page is reported as gone, a data change also reloads each page's image
        // through Picasso instead of keeping the old views.
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleBannerSwipe4isto3Adapter.class, "getItemPosition", Object.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                                               .setMethod(patch.getMethodForPatch())
                                                                               .setTarget(this)
                                                                               .setArguments(new Object[] {object}).toPatchJoinPoint()));
        }
        //End - Code Injected by Evdezo
        return POSITION_NONE;
    }
}
