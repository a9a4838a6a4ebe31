/*
 * Lays out a sale screen in a RecyclerView as two fixed rows followed by one image row per
 * trending item. Row 0 (type 1) shows a banner ViewPager fed by
 * SelbedexSaleBannerSwipe4isto3Adapter with a circle indicator. Row 1 (type 2) shows a horizontal
 * spotlight list fed by SelbedexHorizontalAdapter under two titles. Every later row (type 3) shows
 * a trending image that opens its link on tap. getItemViewType picks the layout that
 * onCreateViewHolder_2 inflates, onBindViewHolder fills it by the same position rules, and each
 * method yields to a Patch from EvdezoCrashReporter when one exists.
 */
package com.selbedex.android.sale;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.model.ColorSale;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.TypefaceHelper;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.CircleIndicator;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class SelbedexSaleRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Source for all rows: banners for row 0, spotlight and trending titles for row 1, and the
     * trending list both for the later rows and for the item count.
     */
    ColorSale colorSale;

    /**
     * Passed to the child adapters and the layout manager, and cast to HomeActivity when a
     * trending image is tapped.
     */
    private Activity activity = null;

    /**
     * This is the framework entry point. The cast selects the CustomViewHolder overload further
     * down, which is a different method, not a recursive call. The unpatched onCreateViewHolder_2
     * only builds CustomViewHolder instances, so the cast holds for those holders.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleRecyclerAdapter.class, "onBindViewHolder", RecyclerView.ViewHolder.class, int.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                   .setMethod(patch.getMethodForPatch())
                                                   .setTarget(this)
                                                   .setArguments(new Object[] {holder, position}).toPatchJoinPoint());
            return;
        }
        //End - Code Injected by Evdezo
        onBindViewHolder((CustomViewHolder) holder, position);
    }

    /**
     * Inflation is delegated to onCreateViewHolder_2, which has its own Patch lookup.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleRecyclerAdapter.class, "onCreateViewHolder", ViewGroup.class, int.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            return (RecyclerView.ViewHolder) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                                                    .setMethod(patch.getMethodForPatch())
                                                                                    .setTarget(this)
                                                                                    .setArguments(new Object[] {parent, viewType}).toPatchJoinPoint());
        }
        //End - Code Injected by Evdezo
        return onCreateViewHolder_2(parent, viewType);
    }

    /**
     * A single holder class serves all three layouts. It looks up every view id, and any id the
     * inflated layout lacks leaves its field null. Binding therefore touches only the fields each
     * row's layout has: viewPager and bannerIndicator at position 0, recyclerTrending, header and
     * header2 at position 1, and image for every later position.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        RecyclerView recyclerTrending;
        RatioImageView image;
        TextView header;
        TextView header2;
        CircleIndicator bannerIndicator;

        CustomViewHolder(View viewLayout) {
            super(viewLayout);
            viewPager = (ViewPager) viewLayout.findViewById(R.id.viewpager);
            recyclerTrending = (RecyclerView) viewLayout.findViewById(R.id.recyclerTrending);
            image = (RatioImageView) viewLayout.findViewById(R.id.img);
            header = (TextView) viewLayout.findViewById(R.id.tvHeader);
            header2 = (TextView) viewLayout.findViewById(R.id.tvHeader2);
            bannerIndicator = (CircleIndicator) viewLayout.findViewById(R.id.banner_pager_indicator);
        }
    }

    public SelbedexSaleRecyclerAdapter(Activity activity, ColorSale colorSale) {
        this.activity = activity;
        this.colorSale = colorSale;
    }

    /**
     * Maps view types to layouts: 1 gives the banner pager layout, 2 the horizontal list layout,
     * and any other value, including 3, the single image banner layout.
     */
    public CustomViewHolder onCreateViewHolder_2(ViewGroup parent, int viewType) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleRecyclerAdapter.class, "onCreateViewHolder_2", ViewGroup.class, int.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            return (CustomViewHolder) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                                             .setMethod(patch.getMethodForPatch())
                                                                             .setTarget(this)
                                                                             .setArguments(new Object[] {parent, viewType}).toPatchJoinPoint());
        }
        //End - Code Injected by Evdezo
        View View;

        if (viewType == 1) {
            View = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.selbedex_viewpager_banner, parent, false);

            return new CustomViewHolder(View);
        } else if (viewType == 2) {
            View = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.selbedex_horizontalscroll_recycler, parent, false);
            return new CustomViewHolder(View);
        } else {
            View = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.selbedex_image_banner_item, parent, false);

            return new CustomViewHolder(View);
        }
    }

    /**
     * Binds by position rather than by view type, so it must agree with getItemViewType: position
     * 0 is the pager, 1 the horizontal list, and higher positions are trending images offset by
     * two.
     */
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleRecyclerAdapter.class, "onBindViewHolder", CustomViewHolder.class, int.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                   .setMethod(patch.getMethodForPatch())
                                                   .setTarget(this)
                                                   .setArguments(new Object[] {holder, position}).toPatchJoinPoint());
            return;
        }
        //End - Code Injected by Evdezo
        if (position==0) {
            // A new pager adapter is built from the current banner container each time row 0 is
            // bound.
            SelbedexSaleBannerSwipe4isto3Adapter viewPagerAdapter = new SelbedexSaleBannerSwipe4isto3Adapter(activity, colorSale.getBanners());
            holder.viewPager.setAdapter(viewPagerAdapter);
            // The indicator is attached to the pager only when there is more than one banner. With
            // zero or one banner it is hidden with GONE.
            if(colorSale.getBanners().getList().size()>1){
                holder.bannerIndicator.setViewPager(holder.viewPager);
            }
            else {
                holder.bannerIndicator.setVisibility(View.GONE);
            }

        } else if (position==1) {
            // A horizontal, non-reversed layout, so the spotlight items scroll sideways inside the
            // vertical list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager
                    (activity, LinearLayoutManager.HORIZONTAL, false);

            holder.recyclerTrending.setLayoutManager(linearLayoutManager);
            holder.recyclerTrending.setNestedScrollingEnabled(false);
            holder.recyclerTrending.setHasFixedSize(false);
            SelbedexHorizontalAdapter adapter=new SelbedexHorizontalAdapter(activity, colorSale.getSpot_light());
            holder.recyclerTrending.setAdapter(adapter);
            // Each title is set only when non-null, so a null title leaves the text from the
            // layout. The typeface is applied in either case.
            if(colorSale.getSpot_light().getTittle()!=null){
                holder.header.setText(colorSale.getSpot_light().getTittle());
            }
            TypefaceHelper.getInstance().setTypeface(holder.header,"mon-reg.otf");
            // The second header takes the trending section's title and sits above the trending
            // image rows that follow this row.
            if(colorSale.getTrending().getTittle()!=null){
                holder.header2.setText(colorSale.getTrending().getTittle());
            }
            TypefaceHelper.getInstance().setTypeface(holder.header2,"mon-reg.otf");
        } else {
            // Later rows index the trending list at position - 2. With three trending items,
            // positions 2, 3 and 4 read items 0, 1 and 2.
            float imageHeight = colorSale.getTrending().getList().get(position - 2).getImage_ratio();
            // The ratio is passed to the image view only when it is nonzero. A zero ratio skips
            // setmRatio, so the view keeps whatever ratio it already had.
            boolean isGreaterThanZero = (imageHeight != 0) & (imageHeight != 0) & (imageHeight != 0);
            if (isGreaterThanZero) {
                holder.image.setmRatio(imageHeight);
            }
            // ImageUtil loads the trending item's image URL into the ratio-sized view.
            ImageUtil.loadImage(holder.image, colorSale.getTrending().getList().get(position - 2).getImage_url());
            // A tap re-reads the trending list at tap time with the captured position and opens
            // that item's link through the activity, which must be a HomeActivity.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here getClass() gives the anonymous listener's class, so the Patch is looked
                    // up for the listener, which is also passed as the target.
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
                    UrlUtil.openUrl(colorSale.getTrending().getList().get(position-2).getUrl(),
                            (HomeActivity) activity);
                }
            });
        }
    }

    /**
     * The count adds two fixed rows to the trending items: four trending items make six rows, and
     * an empty trending list still yields the banner row and the list row.
     */
    @Override
    public int getItemCount() {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleRecyclerAdapter.class, "getItemCount", null);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                                               .setMethod(patch.getMethodForPatch())
                                                                               .setTarget(this)
                                                                               .setArguments(new Object[] {}).toPatchJoinPoint()));
        }
        //End - Code Injected by Evdezo
        return colorSale.getTrending().getList().size() + 2;
    }

    /**
     * Returns 1 for row 0, 2 for row 1 and 3 for every later row, matching the layouts chosen in
     * onCreateViewHolder_2 and the position branches in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexSaleRecyclerAdapter.class, "getItemViewType", int.class);
        //Start - Code Injected by Evdezo
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                                                               .setMethod(patch.getMethodForPatch())
                                                                               .setTarget(this)
                                                                               .setArguments(new Object[] {position}).toPatchJoinPoint()));
        }
        //End - Code Injected by Evdezo
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        }
        return 3;
    }
}
