/*
 * Adapter that fills a horizontal product carousel: each row is inflated from the carousel_product
 * layout, and its child views are looked up once in CustomViewHolder. For each product it sets a
 * fixed 140dp width, loads the image and fills name, brand, selling price and struck-through
 * original price. The tag and discount labels are shown only when the product has them. Tapping a
 * card asks HomeActivity to open that product's details page. The adapter reads the list it was
 * given directly, so any change to that list must be followed by a RecyclerView notify call.
 */
package com.selbedex.android.cart;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.ImageUtil;

import especial.core.model.ProductList;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;

@EvdezoInclude
public class FeedCarouselAdapter extends RecyclerView.Adapter<FeedCarouselAdapter.CustomViewHolder> {
    private List<ProductList.Product> products;
    private int itemMargin = 0;
    private Context context;

    public FeedCarouselAdapter(Context context, List<ProductList.Product> products) {
        this.products = products;
        this.context = context;
        itemMargin = DisplayUtils.dpToPixel(8, context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomViewHolder viewHolder = null;

        itemMargin = DisplayUtils.dpToPixel(8, context);
        viewHolder = new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_product, parent, false));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Uses the position passed in, which stays valid even while an update is pending.
        bindProductItem(holder, position);
    }

    private void bindProductItem(CustomViewHolder holder, final int position) {

        // Positions outside the list return without binding, so a recycled holder would keep the
        // previous product's content.
        if (position < products.size() && position >= 0) {

            // Every card is 140dp wide and as tall as its content, whatever the parent's size.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPixel(140, context), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the first card gets a leading margin, so neighbours are separated by a single
            // 8dp gap. For example, card 0 gets margins (8, 0, 8, 0) and card 1 gets (0, 0, 8, 0).
            if (position == 0) {
                layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
            } else {
                layoutParams.setMargins(0, 0, itemMargin, 0);
            }

            holder.itemView.setLayoutParams(layoutParams);

            ImageUtil.loadBigImage(holder.productImage, products.get(position).getImage());

            //setting name
            String str = products.get(position).getName();
            holder.nameView.setText(str);

            //setting brand
            holder.brandView.setText(products.get(position).getBrand());

            //setting price
            holder.sellingPriceView.setText(products.get(position).getPrice());
            holder.realPriceView.setText(products.get(position).getOriginal_price());

            // If the two prices are equal, the original price is hidden with INVISIBLE rather than
            // GONE, so it still takes space and the row layout does not shift between cards.
            if (products.get(position).getPrice().equals(products.get(position).getOriginal_price())) {
                holder.realPriceView.setVisibility(View.INVISIBLE);
            } else {
                holder.realPriceView.setVisibility(View.VISIBLE);
            }

            // OR-ing the flag keeps the view's other paint flags, and it is safe to repeat on
            // recycled views.
            holder.realPriceView.setPaintFlags(holder.realPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // The listener captures the position at bind time. The context must be a HomeActivity,
            // or the cast throws when the card is tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((HomeActivity) context).showProductDetailsPage(products.get(position).getSlug(), false, false);

                }
            });

            // A stamp of one character or fewer hides the tag, and GONE also removes its space.
            // For example, "NEW" is shown.
            if (products.get(position).getProduct_stamp().length() > 1) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(products.get(position).getProduct_stamp());
            } else {
                holder.tagView.setVisibility(View.GONE);
            }

            if (products.get(position).getDiscount() > 0) {
                holder.discountView.setVisibility(View.VISIBLE);
                // A discount of 20 is shown as "(20%)".
                holder.discountView.setText("(" + products.get(position).getDiscount() + "%)");
            } else {
                holder.discountView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView nameView;
        TextView brandView;
        TextView sellingPriceView;
        TextView realPriceView;
        TextView discountView;
        TextView tagView;

        public CustomViewHolder(View view) {
            super(view);
            this.productImage = (ImageView) view.findViewById(R.id.imgProduct);
            this.nameView = (TextView) view.findViewById(R.id.tvName);

            this.brandView = (TextView) view.findViewById(R.id.tvBrand);
            this.sellingPriceView = (TextView) view.findViewById(R.id.tvSellingPrice);
            this.realPriceView = (TextView) view.findViewById(R.id.tvRealPrice);
            this.discountView = (TextView) view.findViewById(R.id.tvDiscount);
            this.tagView = (TextView) view.findViewById(R.id.tvTag);
        }
    }
}
