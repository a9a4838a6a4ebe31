/*
 * Renders the items of one home-page collection in one of several layouts, chosen by the ViewType
 * given at construction. The constructor reads the screen width once. Each bind method then sizes
 * the item view and its image from that width and an 8dp unit, loads the image, and attaches a
 * click listener. The listener passes the item to the optional callback and records a HOME_EVENT
 * analytics event. onCreateViewHolder picks a layout and onBindViewHolder dispatches to a per-type
 * method, both by comparing the type's id.
 */
package com.selbedex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.model.HomeCollection;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.ImageViewFresco;

import java.util.HashMap;
import java.util.List;

public class HomeCollectionInnerAdapter extends RecyclerView.Adapter<HomeCollectionInnerAdapter.CollectionHolder> {

    private List<HomeCollection.Item> items;
    private Context context;
    private HomeCollectionAdapter.HomeCollectionAdapterCallback callback;
    private HomeCollectionAdapter.ViewType collectionViewType;
    /**
     * Screen size in pixels, read once in the constructor; every width-based size below uses
     * width.
     */
    int height, width;
    /**
     * 8dp converted to pixels; the dp_8 / 2 halves below use integer division, so an odd pixel
     * count rounds down.
     */
    private int dp_8 = 0;
    /**
     * This single LayoutParams instance is handed to every item view this adapter binds, and each
     * bind method resets its margins before assigning it.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public HomeCollectionInnerAdapter(Context context, List<HomeCollection.Item> items, HomeCollectionAdapter.ViewType type) {
        this.items = items;
        this.context = context;
        this.collectionViewType = type;
        dp_8 = DisplayUtils.dpToPixel(8, context);
        //Get Width and height of the screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // MORE_MENU_ICONS gets its own layout and every other type shares the banner layout, so
        // both layouts must contain R.id.img and R.id.tvdesc for CollectionHolder.
        if (collectionViewType.id == HomeCollectionAdapter.ViewType.MORE_MENU_ICONS.id) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_home_type_more_icons, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_home_type_single_banner_with_text, viewGroup, false);
        }
        CollectionHolder collectionHolder = new CollectionHolder(view);
        return collectionHolder;
    }

    @Override
    public void onBindViewHolder(CollectionHolder collectionHolder, int i) {

        final HomeCollection.Item item = items.get(i);

        // A type id matching none of these branches leaves the recycled holder showing whatever it
        // was last bound with.
        if (collectionViewType.id == HomeCollectionAdapter.ViewType.MULTIPLE_BANNER_GRID.id) {
            inflate_MULTIPLE_BANNER_GRID(item, collectionHolder, i);
        } else if (collectionViewType.id == HomeCollectionAdapter.ViewType.MULTIPLE_BANNER_VERT.id) {
            inflate_MULTIPLE_BANNER_VERT(item, collectionHolder);
        } else if (collectionViewType.id == HomeCollectionAdapter.ViewType.MULTIPLE_BANNER_HORIZ.id) {
            inflate_MULTIPLE_BANNER_HORIZ(item, collectionHolder);
        } else if (collectionViewType.id == HomeCollectionAdapter.ViewType.MULTIPLE_BRAND_GRID.id) {
            inflate_MULTIPLE_BRAND_GRID(item, collectionHolder, i);
        } else if (collectionViewType.id == HomeCollectionAdapter.ViewType.MORE_MENU_ICONS.id) {
            inflate_MORE_MENU_ICONS(item, collectionHolder, i);
        }
    }

    private void inflate_MULTIPLE_BANNER_GRID(final HomeCollection.Item item, CollectionHolder collectionHolder, int i) {

        // Items form a two-column grid by index parity: even items take a full 8dp outer left
        // margin and half on the inner right, odd items the mirror, so the gutter between columns
        // is 8dp. At dp_8 = 24, even is (24,24,12,0) and odd is (12,24,24,0).
        if ((i % 2) == 0) {
            layoutParams.setMargins(dp_8, dp_8, dp_8 / 2, 0);
        } else {
            layoutParams.setMargins(dp_8 / 2, dp_8, dp_8, 0);
        }
        collectionHolder.itemView.setLayoutParams(layoutParams);
        // Image height is half the width left after 8dp + 4dp, e.g. width 1080 and dp_8 24 gives
        // (1080 - 24 - 12) / 2 = 522.
        collectionHolder.img.getLayoutParams().height = (width - dp_8 - dp_8 / 2) / 2;
        ImageUtil.loadImage(collectionHolder.img, item.getImage_url());
        collectionHolder.desc.setVisibility(View.GONE);

        collectionHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback field is read at click time, so a callback set after binding still
                // receives clicks; with none set, only analytics runs.
                if (callback != null)
                    callback.clicked(item);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "MULTIPLE_BANNER_GRID");
                params.put("title", item.getTitle());
                params.put("Traffic_Source", HomeActivity.getAppSource());
                // Both source attributions are set before the event is tracked, so the following
                // screen sees this item's title as its origin.
                CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", params);
            }
        });

    }

    private void inflate_MULTIPLE_BANNER_VERT(final HomeCollection.Item item, CollectionHolder collectionHolder) {
        // Stacked banners: half margins at the sides and an 8dp gap below each one.
        layoutParams.setMargins(dp_8 / 2, 0, dp_8 / 2, dp_8);
        collectionHolder.itemView.setLayoutParams(layoutParams);
        // Height is (width - 16dp) / 2, e.g. (1080 - 48) / 2 = 516 at dp_8 = 24.
        collectionHolder.img.getLayoutParams().height = (width - dp_8 * 2) / 2;
        ImageUtil.loadImage(collectionHolder.img, item.getImage_url());
        collectionHolder.desc.setVisibility(View.GONE);

        collectionHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.clicked(item);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "MULTIPLE_BANNER_VERTICAL");
                params.put("title", item.getTitle());
                params.put("Traffic_Source", HomeActivity.getAppSource());
                CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", params);
            }
        });
    }

    private void inflate_MULTIPLE_BANNER_HORIZ(final HomeCollection.Item item, CollectionHolder collectionHolder) {
        // Only a left margin separates consecutive horizontal cards, giving one 8dp gap between
        // them.
        layoutParams.setMargins(dp_8, dp_8, 0, dp_8);
        collectionHolder.itemView.setLayoutParams(layoutParams);
        // Card and image width is the screen minus 40dp, and the image height is half of that
        // (2:1). At width 1080 and dp_8 24 that is 960 by 480.
        collectionHolder.itemView.getLayoutParams().width = width - dp_8*5;
        collectionHolder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.square_border));
        collectionHolder.img.getLayoutParams().width = width - dp_8*5;
        collectionHolder.img.getLayoutParams().height = (width - dp_8*5) / 2;
        ImageUtil.loadImage(collectionHolder.img, item.getImage_url());
        // Only this type and MORE_MENU_ICONS make the description visible; the others set it GONE,
        // which recycled holders rely on.
        collectionHolder.desc.setText(item.getDescription());
        collectionHolder.desc.setVisibility(View.VISIBLE);
        collectionHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.clicked(item);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "MULTIPLE_BANNER_HORIZONTAL");
                params.put("title", item.getTitle());
                params.put("Traffic_Source", HomeActivity.getAppSource());
                CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", params);
            }
        });
    }

    private void inflate_MULTIPLE_BRAND_GRID(final HomeCollection.Item item, CollectionHolder collectionHolder, int i) {
        if ((i % 2) == 0) {
            layoutParams.setMargins(dp_8, dp_8, dp_8 / 2, 0);
        } else {
            layoutParams.setMargins(dp_8 / 2, dp_8, dp_8, 0);
        }
        collectionHolder.itemView.setLayoutParams(layoutParams);
        collectionHolder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_borner_colored_opacity));
        // Brand tiles are short: (width - 4dp) / 4, e.g. (1080 - 12) / 4 = 267. The 8dp padding
        // insets the image inside the coloured border.
        collectionHolder.img.getLayoutParams().height = (width - dp_8 / 2) / 4;
        collectionHolder.img.setPadding(dp_8, dp_8, dp_8, dp_8);
        ImageUtil.loadImage(collectionHolder.img, item.getImage_url());
        collectionHolder.desc.setVisibility(View.GONE);
        collectionHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.clicked(item);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "MULTIPLE_BRAND_GRID");
                params.put("title", item.getTitle());
                params.put("Traffic_Source", HomeActivity.getAppSource());
                CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", params);
            }
        });
    }


    /**
     * No image height is forced here, so the icon layout's own size applies. The listener sits on
     * the whole itemView, so the title text is clickable too.
     */
    private void inflate_MORE_MENU_ICONS(final HomeCollection.Item item, CollectionHolder collectionHolder, int i) {
        if ((i % 2) == 0) {
            layoutParams.setMargins(dp_8, dp_8, dp_8 / 2, 0);
        } else {
            layoutParams.setMargins(dp_8 / 2, dp_8, dp_8, 0);
        }
        collectionHolder.itemView.setLayoutParams(layoutParams);
        collectionHolder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_border));

        ImageUtil.loadImage(collectionHolder.img, item.getImage_url());
        collectionHolder.desc.setVisibility(View.VISIBLE);
        // The title, not the description, is shown under each icon.
        collectionHolder.desc.setText(item.getTitle());
        collectionHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.clicked(item);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "MORE_MENU_ICONS");
                params.put("title", item.getTitle());
                params.put("Traffic_Source", HomeActivity.getAppSource());
                CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getTitle());
                CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the image and text views that every bind method writes into; both lookups must
     * succeed in whichever layout was inflated.
     */
    public static class CollectionHolder extends RecyclerView.ViewHolder {
        ImageViewFresco img;
        TextView desc;

        public CollectionHolder(View itemView) {
            super(itemView);
            img = (ImageViewFresco) itemView.findViewById(R.id.img);
            desc = (TextView) itemView.findViewById(R.id.tvdesc);
        }
    }

    /**
     * Can be called before or after binding, since each listener reads this field when clicked.
     */
    public void setCallback(final HomeCollectionAdapter.HomeCollectionAdapterCallback callback) {
        this.callback = callback;
    }
}
