/*
 * Shows a horizontal carousel of product cards in a RecyclerView, each with image, name, brand,
 * prices, stamp and discount. onCreateViewHolder inflates a card and attaches one click listener
 * per holder; bindItem fills and sizes the card for each position. A click records analytics
 * tagged with the current source. Then it either returns the product slug to the search screen as
 * an activity result and closes it, or asks HomeActivity to open the product page. The context
 * must therefore be one of those two activities.
 */
package com.selbedex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.search.NewSearchActivity;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.ImageViewFresco;

import especial.core.model.ProductList;
import com.selbedex.android.util.DisplayUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCarouselAdapter extends RecyclerView.Adapter<FeedCarouselAdapter.CustomViewHolder> {

    private List<ProductList.Product> products;
    private Context context;
    /**
     * 8dp in pixels, computed in onCreateViewHolder and used as card margin in bindItem; a holder
     * is always created before its first bind, so it is set by then.
     */
    private int dp=0;
    private String source="";

    public FeedCarouselAdapter(Context context,List<ProductList.Product> list,String source) {
        products=list;
        this.context = context;
        this.source=source;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        dp=DisplayUtils.dpToPixel(8, context);
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_product, parent, false);
        final CustomViewHolder mViewHolder = new CustomViewHolder(mView);

        // The listener reads the holder's current adapter position when clicked, so it stays
        // correct after the holder is rebound to other products.
        mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION occurs while the item is being removed or the adapter is changing;
                // the click is dropped and no product is looked up.
                if (mViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                CommonAnalyticsUtil.getInstance().setFeedSource(source);
                CommonAnalyticsUtil.getInstance().setSourceofPDP(source);
                Map<String, String> productParams = new ArrayMap<>();
                productParams.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                productParams.put("Source", source);
                CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", productParams);
                // The context is matched by its exact simple class name; any other context falls
                // to the HomeActivity cast below.
                if (context.getClass().getSimpleName().equals("NewSearchActivity")) {
                    // The slug goes back under "productid" in the result intent, and finishing the
                    // search screen delivers it to whichever activity started it for a result.
                    Intent intent1 = new Intent();
                    intent1.putExtra("from", "Search_Fragment");
                    intent1.putExtra("productid",products.get(mViewHolder.getAdapterPosition()).getSlug());
                    ((NewSearchActivity) context).setResult(Activity.RESULT_OK, intent1);
                    // A JSONException is only printed, so the event is still sent, possibly
                    // without the action or widget type.
                    JSONObject eventObject = CommonAnalyticsUtil.getInstance().eventObjectData(products.get(mViewHolder.getAdapterPosition()));
                    try {
                        eventObject.put("event_action", "ImageClick");
                        eventObject.put("widget_type", source);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("SearchPage", eventObject);
                    if(context!=null) {
                        ((NewSearchActivity) context).finish();
                    }
                } else {
                    // Same event as on the search path but logged under "Widget", and the product
                    // page opens within HomeActivity rather than by ending the screen.
                    JSONObject eventObject = CommonAnalyticsUtil.getInstance().eventObjectData(products.get(mViewHolder.getAdapterPosition()));
                    try {
                        eventObject.put("event_action", "ImageClick");
                        eventObject.put("widget_type", source);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("Widget", eventObject);
                    ((HomeActivity) context).showProductDetailsPage(products.get(mViewHolder.getAdapterPosition()).getSlug(), false, false);
                }
            }
        });

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        bindItem(customViewHolder, i);
    }

    private void bindItem(CustomViewHolder holder, int position) {

        // Positions outside the list leave the holder showing whatever it held before.
        if (position< products.size() && position>=0) {
            // Cards are a fixed 140dp wide. Only the first card gets a left margin, so with dp = 8
            // the row starts 8dp in and every card is followed by an 8dp gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPixel(140, context), ViewGroup.LayoutParams.WRAP_CONTENT);
            if(position==0)
                layoutParams.setMargins(dp, 0, dp, 0);
            else
                layoutParams.setMargins(0, 0, dp, 0);
            holder.itemView.setLayoutParams(layoutParams);

            ImageUtil.loadImage(holder.img,products.get(position).getImage());
            String name = products.get(position).getName();
            String brand = products.get(position).getBrand();
            holder.tvName.setText(name);
            holder.tvBrand.setText(brand);

            final ProductList.CouponOffer couponOffer = products.get(position).getCoupon_offer();
            // An available coupon's final price replaces the normal price as the selling price.
            if (couponOffer != null && couponOffer.isAvailable()) {
                holder.tvSellingPrice.setText(couponOffer.getFinal_price());
            } else
                holder.tvSellingPrice.setText(products.get(position).getPrice());

            holder.tvRealPrice.setText(products.get(position).getOriginal_price());
            // The strike-through price is hidden when the regular price equals the original, even
            // if a coupon lowered the selling price; INVISIBLE keeps its space in the layout.
            if(products.get(position).getPrice().equals(products.get(position).getOriginal_price()))
                holder.tvRealPrice.setVisibility(View.INVISIBLE);
            else
                holder.tvRealPrice.setVisibility(View.VISIBLE);
            // OR-ing the flag leaves other paint flags intact and is harmless when repeated on a
            // recycled view.
            holder.tvRealPrice.setPaintFlags(holder.tvRealPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // The stamp shows only if it is longer than one character, so an empty or
            // single-character stamp hides the label.
            if (products.get(position).getProduct_stamp().length() > 1) {
                holder.tvStamp.setVisibility(View.VISIBLE);
                holder.tvStamp.setText(products.get(position).getProduct_stamp());
            } else
                holder.tvStamp.setVisibility(View.GONE);

            if (products.get(position).getDiscount() > 0) {
                holder.tvDiscount.setVisibility(View.VISIBLE);
                // A discount of 30 is shown as "(30%)".
                holder.tvDiscount.setText("(" + products.get(position).getDiscount() + "%)");
            } else
                holder.tvDiscount.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // A null product list is treated as empty.
        return (null != products ? products.size() : 0);
    }

    /**
     * Looks up each child view once per inflated card so binding does not search the view tree
     * again; the stamp text uses the tvTag view.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageViewFresco img;
        TextView tvName,tvBrand,tvSellingPrice,tvRealPrice,tvDiscount,tvStamp;
        public CustomViewHolder(View view) {
            super(view);
            img=(ImageViewFresco)view.findViewById(R.id.imgProduct);
            tvName=(TextView)view.findViewById(R.id.tvName);
            tvBrand=(TextView)view.findViewById(R.id.tvBrand);
            tvSellingPrice=(TextView)view.findViewById(R.id.tvSellingPrice);
            tvRealPrice=(TextView)view.findViewById(R.id.tvRealPrice);
            tvDiscount=(TextView)view.findViewById(R.id.tvDiscount);
            tvStamp=(TextView)view.findViewById(R.id.tvTag);
        }
    }

    /**
     * The click listener reads this field at click time, so a new source applies to later clicks
     * on holders that already exist.
     */
    public void setSource(String source) {
        this.source=source;
    }
}
