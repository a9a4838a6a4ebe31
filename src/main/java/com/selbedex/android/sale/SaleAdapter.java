/*
 * Shows a list of sale entries as rows of one, two or three tappable images. For each position,
 * getItemViewType reads the entry's number to choose a row kind, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder hands off to the bind method for that kind.
 * Each bind method loads the entry's images and sets click listeners that open the matching URL
 * through the adapter's context and log a "salepage" analytics event with that URL. The adapter
 * keeps the list it was given and reads it on each count, type lookup and bind.
 */
package com.selbedex.android.sale;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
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

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;

@EvdezoInclude
public class SaleAdapter extends RecyclerView.Adapter {
    /**
     * Shared by getItemCount, getItemViewType and onBindViewHolder; a null list is allowed and
     * yields zero rows.
     */
    private List<SaleItem> items;
    /**
     * Cast to HomeActivity inside every click listener, so it must be that activity or a tap
     * throws ClassCastException.
     */
    private Context context;

    /**
     * View type codes returned by getItemViewType; any other code, such as its -1, selects the
     * single-image row.
     */
    public static int TWOITEM = 1, THREEITEM = 2;

    public SaleAdapter(Context context, List<SaleItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // The branches mirror getItemViewType, so every code other than 1 and 2 falls through to
        // the one-image holder.
        if (viewType == TWOITEM) {
            viewHolder = onCreateTwoViewHolder(parent);
        } else if (viewType == THREEITEM) {
            viewHolder = onCreateThreeViewHolder(parent);
        } else {

            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sale_items, null);
            viewHolder = new CustomOneViewHolder(item);

        }
        return viewHolder;

    }

    /**
     * Builds the two-image row, whose holder looks up its views by the sale_1_* ids.
     */
    public CustomTwoViewHolder onCreateTwoViewHolder(final ViewGroup parent) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sale_items1, null);
        CustomTwoViewHolder customTwoViewHolder = new CustomTwoViewHolder(item);
        return customTwoViewHolder;

    }

    /**
     * Builds the three-image row, whose holder looks up its views by the sale_2_* ids.
     */
    public CustomThreeViewHolder onCreateThreeViewHolder(final ViewGroup parent) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sale_items2, null);
        CustomThreeViewHolder customThreeViewHolder = new CustomThreeViewHolder(item);
        return customThreeViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.w("d", "inside bind view");
        // The type is computed again from this same entry, so each cast matches the holder created
        // for it only while the entry's number stays as it was when the holder was made; otherwise
        // the cast throws ClassCastException.
        final SaleItem item = items.get(position);
        if (getItemViewType(position) == TWOITEM) {
            onBindTwoViewHolder((CustomTwoViewHolder) holder, item);
        } else if (getItemViewType(position) == THREEITEM) {
            onBindThreeViewHolder((CustomThreeViewHolder) holder, item);
        } else {
            onBindOneViewHolder((CustomOneViewHolder) holder, item);
        }
    }

    /**
     * Binds only the first image slot; the URL opened is captured at bind time, while the
     * analytics value is read from the entry again when the tap happens.
     */
    public void onBindOneViewHolder(CustomOneViewHolder customViewHolder, final SaleItem item) {
        String image = item.getAppImage1();
        ImageUtil.loadImage(customViewHolder.image1, image);
        final String url1 = item.getAppUrl1();
        customViewHolder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlUtil.openUrl(url1, (HomeActivity) context);
                ArrayMap<String,String> params = new ArrayMap<>();
                params.put("url", item.getAppUrl1());
                CommonAnalyticsUtil.getInstance().trackEvent("salepage", params);

            }
        });

    }

    /**
     * Each slot gets a new listener on every bind, replacing the one from any earlier entry this
     * recycled holder showed, so taps always use the URL captured for the current entry.
     */
    public void onBindTwoViewHolder(CustomTwoViewHolder customViewHolder, final SaleItem item) {
            String image = item.getAppImage1();
            ImageUtil.loadImage(customViewHolder.image1, image);
            final String url = item.getAppUrl1();
            customViewHolder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlUtil.openUrl(url, (HomeActivity) context);
                    ArrayMap<String,String> params = new ArrayMap<>();
                    params.put("url", url);
                    CommonAnalyticsUtil.getInstance().trackEvent("salepage", params);


                }
            });

            // The image variable is reused for the second slot's picture.
            image = item.getAppImage2();
            ImageUtil.loadImage(customViewHolder.image2, image);
            final String url2 = item.getAppUrl2();
            customViewHolder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlUtil.openUrl(url2, (HomeActivity) context);
                    ArrayMap<String,String> params = new ArrayMap<>();
                    params.put("url", url2);
                    CommonAnalyticsUtil.getInstance().trackEvent("salepage", params);


                }
            });

    }

    /**
     * Same pattern as the two-image bind, extended to a third slot with its own captured URL.
     */
    public void onBindThreeViewHolder(CustomThreeViewHolder customViewHolder, final SaleItem item) {
      
            String image = item.getAppImage1();
            ImageUtil.loadImage(customViewHolder.image1, image);
            final String url = item.getAppUrl1();
            customViewHolder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlUtil.openUrl(url, (HomeActivity) context);
                    ArrayMap<String,String> params = new ArrayMap<>();
                    params.put("url", url);
                    CommonAnalyticsUtil.getInstance().trackEvent("salepage", params);

                }
            });

            image = item.getAppImage2();
            ImageUtil.loadImage(customViewHolder.image2, image);
            final String url2 = item.getAppUrl2();
            customViewHolder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlUtil.openUrl(url2, (HomeActivity) context);
                    ArrayMap<String,String> params = new ArrayMap<>();
                    params.put("url", url2);
                    CommonAnalyticsUtil.getInstance().trackEvent("salepage", params);

                }
            });

            image = item.getAppImage3();
            ImageUtil.loadImage(customViewHolder.image3, image);
            final String url3 = item.getAppUrl3();
            customViewHolder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlUtil.openUrl(url3, (HomeActivity) context);
                    ArrayMap<String,String> params = new ArrayMap<>();
                    params.put("url", url3);
                    CommonAnalyticsUtil.getInstance().trackEvent("salepage", params);

                }
            });

    }

    /**
     * Holder for the single-image row, looked up by the sale_0_1 id.
     */
    public class CustomOneViewHolder extends RecyclerView.ViewHolder {
        protected int type;
        protected ImageView image1;

        public CustomOneViewHolder(View itemView) {
            super(itemView);
            image1 = (ImageView)itemView.findViewById(R.id.sale_0_1);

        }
    }

    /**
     * Holder for the two-image row; image1 and image2 map to the first and second URLs of the
     * entry.
     */
    public class CustomTwoViewHolder extends RecyclerView.ViewHolder {
        protected int type;
        protected ImageView image1;
        protected ImageView image2;

        public CustomTwoViewHolder(View itemView) {
            super(itemView);
            image1 = (ImageView)itemView.findViewById(R.id.sale_1_1);
            image2 = (ImageView)itemView.findViewById(R.id.sale_1_2);

        }
    }

    /**
     * Holder for the three-image row; each image field pairs with the URL of the same index.
     */
    public class CustomThreeViewHolder extends RecyclerView.ViewHolder {
        protected int type;
        protected ImageView image1;
        protected ImageView image2;
        protected ImageView image3;


        public CustomThreeViewHolder(View itemView) {
            super(itemView);
            image1 = (ImageView)itemView.findViewById(R.id.sale_2_1);
            image2 = (ImageView)itemView.findViewById(R.id.sale_2_2);
            image3 = (ImageView)itemView.findViewById(R.id.sale_2_3);

        }
    }
    @Override
    public int getItemCount() {
        // With a null list this returns 0, so getItemViewType and onBindViewHolder are not called
        // for it.
        return (null != items ? items.size() : 0);
    }


    @Override
    public int getItemViewType(int position) {
        // Throws if position is out of range for the current list.
        SaleItem psaleItem = items.get(position);


        // Example: number 2 gives TWOITEM (1), 3 gives THREEITEM (2), and 1 or 4 gives -1, which
        // creation and binding treat as the one-image row.
        if (psaleItem.getNumber() == 2) {
            return TWOITEM;
        } else if (psaleItem.getNumber() == 3) {
            return THREEITEM;
        }

        return -1;
    }
}
