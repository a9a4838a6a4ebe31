/*
 * Adapts a list of feed items into coupon tiles for a RecyclerView. RecyclerView asks getItemCount
 * for the size of the shared list, calls onCreateViewHolder to inflate tiles, and calls
 * onBindViewHolder per position to fill them. The context given at construction is kept and is
 * only used when a tile is tapped. There it is cast to HomeActivity, so clicks work only when the
 * adapter was built with a HomeActivity.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.model.Promotion;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

/**
 * Shows a list of feed items as coupon tiles; only Promotion items get an image and a click
 * target. Each overridden method first asks EvdezoCrashReporter for a patch and, when one exists,
 * runs it in place of the body below.
 */
@EvdezoInclude
public class CouponsandOffersAdapter extends RecyclerView.Adapter {
    /**
     * Read only by the click handler, which casts it to HomeActivity.
     */
    Context context;
    /**
     * Stored by reference, not copied, so the caller's later changes show up in getItemCount and
     * binding; RecyclerView learns of them only through the adapter's notify methods.
     */
    List<FeedItem> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            // The image view is looked up once per holder, so each later bind reuses it instead of
            // searching the view tree.
            imageView = (ImageView) v.findViewById(R.id.coupon_image);
        }
    }

    public CouponsandOffersAdapter(Context activity, List<FeedItem> items) {
        this.context = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // The lookup is keyed by class, method name and parameter types, so it must match the
        // signature exactly; a non-null patch replaces the whole body.
        Patch patch = EvdezoCrashReporter.getPatch(CouponsandOffersAdapter.class, "onCreateViewHolder",
                ViewGroup.class, int.class);
        if (patch != null) {
            // viewType is boxed to Integer for the argument array, and the patch result is cast
            // back to a holder.
            return (RecyclerView.ViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{parent, new Integer(viewType)}).toPatchJoinPoint());
        } else {
            // attachToRoot is false because RecyclerView attaches the view itself; parent is still
            // passed so the layout params in coupon_item resolve against it.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_item, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Patch patch = EvdezoCrashReporter.getPatch(CouponsandOffersAdapter.class, "onBindViewHolder",
                RecyclerView.ViewHolder.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{holder, new Integer(position)}).toPatchJoinPoint());
        } else {
            // Items that are not Promotion have the image and listener cleared; holders of another
            // type are not bound here.
            FeedItem feedItem = items.get(position);
            if (feedItem instanceof Promotion) {
                // Declared final so the anonymous click listener can capture it.
                final Promotion offerItem = (Promotion) feedItem;
                if (holder instanceof ViewHolder) {
                    final ViewHolder offerVH = (ViewHolder) holder;
                    // The image and listener are set again on every bind. A recycled holder
                    // therefore loads and opens the item at its current position, not the one it
                    // showed before.
                    ImageUtil.loadImage(offerVH.imageView, offerItem.getImage());
                    offerVH.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getClass() here is the anonymous listener's class, not the
                            // adapter's. The patch is looked up for that class, and the listener
                            // itself is the target.
                            Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                            if (clickPatch != null) {
                                clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                        .setClassOfMethod(clickPatch.getClassForPatch())
                                        .setMethod(clickPatch.getMethodForPatch()).setTarget(this)
                                        .setArguments(new Object[]{v}).toPatchJoinPoint());
                            } else {
                                // Throws ClassCastException if the adapter was built with a
                                // context that is not a HomeActivity.
                                HomeActivity home = (HomeActivity) context;
                                UrlUtil.openUrl(offerItem.getURL(), home);
                            }
                        }
                    });
                }
            } else if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).imageView.setImageDrawable(null);
                ((ViewHolder) holder).imageView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null parameter-type list matches this no-argument method; Conversions.intValue turns
        // the patch's Object result into the int count.
        Patch patch = EvdezoCrashReporter.getPatch(CouponsandOffersAdapter.class, "getItemCount", null);
        return patch != null ? Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                .setArguments(new Object[0]).toPatchJoinPoint())) :
                items.size();
    }
}
