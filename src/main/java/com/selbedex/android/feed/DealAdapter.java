/*
 * Shows a list of deal images in a RecyclerView and opens a deal's URL when its image is tapped.
 * Each callback first looks up a Patch by class, name and parameter types; when one exists, it
 * runs instead of the body. The Activity passed in is the inflater context and the source of
 * screen metrics. On click it is cast to HomeActivity to open the link, so it must be one. The
 * constructor stores the deal list without copying it, and every bind, count and click reads it.
 */
package com.selbedex.android.feed;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import especial.core.model.ProductList;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

@EvdezoInclude
public class DealAdapter extends RecyclerView.Adapter {

    Activity activity;
    List<ProductList.DealItem> deals;

    public DealAdapter(Activity activity, List<ProductList.DealItem> deals) {
        this.activity = activity;
        this.deals = deals;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Patch patch = EvdezoCrashReporter.getPatch(DealAdapter.class, "onCreateViewHolder", ViewGroup.class, int.class);
        if(patch != null) {
            // The patch returns Object, so its result is cast back to the holder type RecyclerView
            // expects.
            return (RecyclerView.ViewHolder)patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {parent, viewType}).toPatchJoinPoint());
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.iv_deal_image, parent, false);
            final DealSubItemHolder subHolder = new DealSubItemHolder(view);
            // Attached once per created holder; it reads the holder's position at click time, so
            // it still picks the right deal after the holder is rebound.
            subHolder.dealImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // patches are looked up by the listener's own class
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if(patch != null) {
                        patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                                setTarget(this).setArguments(new Object[] {view}).toPatchJoinPoint());
                    } else if (subHolder.getAdapterPosition() != -1) {
                        // Reached only when getAdapterPosition is not -1, RecyclerView's
                        // NO_POSITION, so deals.get never gets an index for an unbound holder. The
                        // deal's URL is opened and then logged as a CATEGORY_DEALS event.
                        UrlUtil.openUrl(deals.get(subHolder.getAdapterPosition()).getUrl(), (HomeActivity) activity);
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("url", deals.get(subHolder.getAdapterPosition()).getUrl());
                        CommonAnalyticsUtil.getInstance().trackEvent("CATEGORY_DEALS", params);
                    }
                }
            });
            return subHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Patch patch = EvdezoCrashReporter.getPatch(DealAdapter.class, "onBindViewHolder", RecyclerView.ViewHolder.class, int.class);
        if(patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[] {holder, position}).toPatchJoinPoint());
        } else {
            if (holder instanceof DealSubItemHolder) {
                DealSubItemHolder dealSubItemHolder = (DealSubItemHolder) holder;
                // With exactly two deals, each image becomes a square of half the screen width; on
                // a 1080-pixel-wide display both sides become 540. Other counts leave the layout
                // params untouched.
                if(deals.size() == 2){
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    // Uses the default display's full pixel width, not the RecyclerView's width.
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels;
                    dealSubItemHolder.dealImage.getLayoutParams().width = width / 2;
                    dealSubItemHolder.dealImage.getLayoutParams().height = width / 2;
                    Log.e("DealAdapter", "width" + DisplayUtils.convertToDp(width, activity) / 2);
                }
                ImageUtil.loadImage(dealSubItemHolder.dealImage, deals.get(position).getImage());
                dealSubItemHolder.itemView.invalidate();
            }
        }
    }

    /**
     *
     * @return the number of items in this adapter
     */
    @Override
    public int getItemCount() {
        // Null is passed as the parameter types because this method takes no arguments;
        // Conversions.intValue unboxes the patch's Object result.
        Patch patch = EvdezoCrashReporter.getPatch(DealAdapter.class, "getItemCount", null);
        if(patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        } else {
            // A null list counts as empty, so no holders are created.
            return deals != null ? deals.size() : 0;
        }
    }

    /**
     * Holds the single iv_deal image view found in the inflated iv_deal_image layout.
     */
    public class DealSubItemHolder extends RecyclerView.ViewHolder{
        ImageView dealImage;

        public DealSubItemHolder(View itemView) {
            super(itemView);
            dealImage = (ImageView)itemView.findViewById(R.id.iv_deal);
        }

    }
}
