/*
 * Shows a list of deal images in a RecyclerView. A tap opens the deal's URL in the hosting
 * HomeActivity and records analytics, including a "Deals " source string for later screens. The
 * image size depends on how many deals there are: exactly two get half-screen squares, and any
 * other count uses the layout's own size.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.support.v4.h.a_2;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;

import especial.core.model.ProductList;

import java.util.List;

public class DealAdapter extends RecyclerView.a_2 {
    private static final String TAG = "DealAdapter";
    List<ProductList.DealItem> dealItemList;
    Activity context;

    public DealAdapter(Activity context, List<ProductList.DealItem> dealItemList) {
        this.context = context;
        this.dealItemList = dealItemList;
    }


    /**
     * The click listener is attached once per holder, and it reads the holder's current adapter
     * position at click time, so a recycled holder always acts on the item it currently shows.
     */
    @Override
    public RecyclerView.v onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(context).inflate(R.layout.iv_deal_image, parent, false);
        DealAdapter.DealSubItemHolder dealSubItemHolder = new DealAdapter.DealSubItemHolder(row);
        dealSubItemHolder.ivDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An adapter position of -1 means the holder is not bound to an item right now.
                // The upper bound check keeps the list lookups below in range if the list has
                // changed.
                if(dealSubItemHolder.getAdapterPosition() != -1 && dealSubItemHolder.getAdapterPosition() < getItemCount()) {
                    // The context is cast to HomeActivity, so a tap fails with a
                    // ClassCastException unless the adapter was built with that activity.
                    UrlUtil.openUrl(dealItemList.get(dealSubItemHolder.getAdapterPosition()).getUrl(), (HomeActivity) context);
                    a_2<String, String> einfoMap = new a_2<>();
                    einfoMap.put("url", dealItemList.get(dealSubItemHolder.getAdapterPosition()).getUrl());
                    einfoMap.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                    CommonAnalyticsUtil.getInstance().trackEvent("CATEGORY_DEALS", einfoMap);
                    // Both sources are set to "Deals " plus the same URL, for example "Deals
                    // /sale".
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Deals " + dealItemList.get(dealSubItemHolder.getAdapterPosition()).getUrl());
                    CommonAnalyticsUtil.getInstance().setFeedSource("Deals " + dealItemList.get(dealSubItemHolder.getAdapterPosition()).getUrl());
                }
            }
        });
        return dealSubItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.v holder, int position) {
        if (holder instanceof DealAdapter.DealSubItemHolder) {
            DealSubItemHolder dealSubItemHolder = (DealSubItemHolder) holder;
            // With exactly two deals, each image becomes a square half the screen width. For
            // example, a display 1080 px wide gives two 540x540 images, loaded with a 1.0 ratio.
            if(dealItemList.size() == 2) {
                DisplayMetrics metrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                dealSubItemHolder.ivDeal.getLayoutParams().width = width / 2;
                dealSubItemHolder.ivDeal.getLayoutParams().height = width / 2;
                ImageUtil.loadImage(dealSubItemHolder.ivDeal, dealItemList.get(position).getImage(), 1.0f);
            } else {
                ImageUtil.loadQuizImage(dealSubItemHolder.ivDeal, dealItemList.get(position).getImage());
            }
            dealSubItemHolder.itemView.invalidate();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of throwing.
        return dealItemList == null ? 0 : dealItemList.size();
    }

    public class DealSubItemHolder extends RecyclerView.v {
        ImageViewFresco ivDeal;

        public DealSubItemHolder(View itemView) {
            super(itemView);
            ivDeal = (ImageViewFresco) itemView.findViewById(R.id.iv_deal);
        }
    }
}
