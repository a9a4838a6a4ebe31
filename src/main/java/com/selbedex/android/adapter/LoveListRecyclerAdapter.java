/*
 * Fills the wishlist grid. Position 0 is the supplied header view, positions 1 to n are the
 * products, and position n + 1 is a loading footer. A product cell shows either a coupon block or
 * the price with any discount, plus a filled heart that asks the listener to remove the item.
 * Binding a product and clicking its heart or image each send a WishlistPage analytics event. The
 * loading flag is static, so every instance shares it, and the footer only reads it when it is
 * bound.
 */
package com.selbedex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.feed.EspecialProductHolder;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.ImageViewFresco;

import especial.core.model.ProductList;
import com.selbedex.android.util.DisplayUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Static, so setLoadingStatus on any instance changes what every instance's footer shows the
     * next time it is bound.
     */
    private static boolean IS_DATA_LOADING = false;
    private static final int HEADER = 1;

    private static final int PRODUCTS = 2;
    private static final int TYPE_LOADING = 3;
    private Context mContext;
    private View mHeaderView;

    private LoveListClickListener loveListClickListener ;

    public void setLoveListClickListener(LoveListClickListener loveListClickListener) {
        this.loveListClickListener = loveListClickListener;
    }

    private List<ProductList.Product> productList;

    public void setLoadingStatus(boolean status){
        IS_DATA_LOADING = status;
    }

    public LoveListRecyclerAdapter(Context mContext, List<ProductList.Product> productList, View mHeaderView) {
        this.mContext = mContext;
        this.productList = productList;
        this.mHeaderView = mHeaderView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            // Every header holder wraps the same mHeaderView instance. A view type outside these
            // three returns null.
            return new LoveListHeaderHolder(mHeaderView);
        } else if (viewType == PRODUCTS) {
            View productView = LayoutInflater.from(parent.getContext()).inflate(R.layout.especial_product_view_grid, parent, false);
            return onCreateProductEspecialHolder(productView, parent.getContext());

        }else if (viewType == TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
                return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == PRODUCTS) {
            // Subtracting 1 skips the header at position 0, so position 1 maps to productList
            // index 0.
            bindProductData((EspecialProductHolder) holder, (position - 1));
        } else if (getItemViewType(position) == TYPE_LOADING){
            bindLoadingViewHolder((LoadingViewHolder)holder, position);
        }
    }

    private void bindProductData(EspecialProductHolder holder, int position) {
        ProductList.Product product = productList.get(position);
        render(product, holder, mContext);
    }

    private void bindLoadingViewHolder(LoadingViewHolder holder, int position){
        Log.i("TAG", "IS_DATA_LOADING ##:"+IS_DATA_LOADING+"::"+position);
        // When not loading, the spinner is shrunk to 1px high so the footer takes almost no space.
        // When loading, its height goes back to WRAP_CONTENT.
        holder.progressSpinner.setVisibility(IS_DATA_LOADING ? View.VISIBLE : View.INVISIBLE);
        if (!IS_DATA_LOADING){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            holder.progressSpinner.setLayoutParams(params);
            Log.i("TAG", "IS_DATA_LOADING DONE");
        } else {
            ViewGroup.LayoutParams params = holder.progressSpinner.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.progressSpinner.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows only the header (count 1, no footer). Otherwise there are n + 2
        // rows: 3 products give 5 rows, with the header at 0, products at 1 to 3 and the footer at
        // 4.
        return productList.size()==0? 1 :productList.size()+2;
    }

    public int getDataItemCount(){
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return HEADER;
        } else if (position == (getDataItemCount()+1)){
            return TYPE_LOADING;
        }
            else {
            return PRODUCTS;
        }
    }

    public void render(final ProductList.Product product, final EspecialProductHolder productHolder, Context context) {

        // With an available coupon, the coupon fields replace the normal price container.
        if (product.getCoupon_offer()!=null && product.getCoupon_offer().isAvailable()) {

            String couponOfferPrice = product.getCoupon_offer().getFinal_price();
            String couponOfferPercentage = product.getCoupon_offer().getFinal_discount_offer();

            String couponOfferExpiryDate = product.getCoupon_offer().getFinal_expires_at();

            // The expire text is trimmed before use, so it must be non-null.
            String couponOfferExpiryTime = product.getCoupon_offer().getExpire_text().trim().isEmpty() ? "" : product.getCoupon_offer()
                    .getExpire_text().trim();

            productHolder.lineleft1.setText(couponOfferPrice);
            productHolder.lineleft2.setText(couponOfferPercentage);
            productHolder.lineright1.setText(couponOfferExpiryTime);
            productHolder.lineright2.setText(couponOfferExpiryDate);

            if (product.getDiscount() > 0) {
            }

            productHolder.couponDetails.setVisibility(View.VISIBLE);


            // The detail line appears only when a message is present, and the coupon area becomes
            // clickable.
            if (product.getCoupon_offer().getDetailed_message() != null) {
                productHolder.couponDetails.setClickable(true);
                productHolder.detailedMessageText.setVisibility(View.VISIBLE);
                productHolder.detailedMessageText.setText(product.getCoupon_offer().getDetailed_message());
            } else {
                productHolder.detailedMessageText.setVisibility(View.GONE);
            }

            productHolder.price_container.setVisibility(View.GONE);
        } else {

            productHolder.price_container.setVisibility(View.VISIBLE);

            productHolder.priceText.setText(product.getPrice());
            if (productHolder.priceText != null) {
                productHolder.priceText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // A positive discount shows the original price struck through and a suffix such as "
            // -25%". Otherwise both texts are cleared and the strike flag is removed, because
            // recycled holders may still carry the old values.
            if (product.getDiscount() > 0) {

                productHolder.originalPriceText.setText(product.getOriginal_price());
                productHolder.discountText.setText(" -" + product.getDiscount() + "%");
                productHolder.discountText.setTextColor(Color.parseColor("#D2511A"));
                productHolder.originalPriceText.setPaintFlags(productHolder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                productHolder.originalPriceText.setText("");
                productHolder.discountText.setText("");
                productHolder.originalPriceText.setPaintFlags(productHolder.originalPriceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }


            // Coupon views are hidden explicitly since a recycled holder may last have shown a
            // coupon.
            productHolder.couponDetails.setVisibility(View.GONE);
            productHolder.lineleftmiddle.setVisibility(View.GONE);
        }

        productHolder.brandText.setText(product.getBrand());
        // The heart is always drawn filled and tinted red here; clicking it asks the listener to
        // remove the item.
        ImageUtil.loadImage(productHolder.likeImage, R.drawable.ic_heart_filled);
        productHolder.likeImage.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        ImageUtil.loadImage((ImageViewFresco) productHolder.productImage, product.getImage(), 1F);
        // A ProductShown event is sent on every bind, so scrolling a product back into view sends
        // it again.
        JSONObject eventObjectData = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            eventObjectData.put("event_action","ProductShown");
            eventObjectData.put("item_type","Product");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("WishlistPage", eventObjectData);
    }

    /**
     * Wiring done once per holder. The listeners look up the product at click time from the
     * holder's current adapter position, so they stay correct after recycling. The cast requires
     * the item's layout params to be GridLayoutManager.LayoutParams.
     */
    EspecialProductHolder onCreateProductEspecialHolder(View view, Context context) {

        final EspecialProductHolder productHolder = new EspecialProductHolder(view);

        final int dp_2 = DisplayUtils.dpToPixel(2, context);
        final int dp_4 = DisplayUtils.dpToPixel(4, context);

        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) productHolder.itemView.getLayoutParams();
        layoutParams.setMargins(dp_2, 0, dp_2, dp_4);
        productHolder.itemView.setLayoutParams(layoutParams);
        productHolder.likeCountText.setVisibility(View.GONE);
        productHolder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loveListClickListener != null){
                    // Adapter position minus the header offset. While a position is unknown it is
                    // NO_POSITION (-1), which gives -2 and fails the bounds check below, as the
                    // header and footer positions do.
                    int index = productHolder.getAdapterPosition() -1 ;
                   if (productList.size() > index && index >= 0){
                       ProductList.Product product = productList.get(index);
                       // The listener receives the adapter position, which includes the header
                       // offset, not the list index.
                       loveListClickListener.onRemoveClick(productHolder.getAdapterPosition(), product);
                       JSONObject eventObjectData = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                       try {
                           eventObjectData.put("event_action","DisLikeImageClick");
                           eventObjectData.put("item_type","Product");
                           eventObjectData.put("position",productHolder.getAdapterPosition());
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       CommonAnalyticsUtil.getInstance().sendVtapEvent("WishlistPage",eventObjectData);
                   }
                }
            }
        });

        productHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loveListClickListener != null){
                    // Same position-to-index mapping and bounds check as the remove click.
                    int index = productHolder.getAdapterPosition()-1;
                    if (productList.size() > index && index >=0 ){
                        ProductList.Product product = productList.get(index);
                        loveListClickListener.onProductClick(product,v);
                        JSONObject eventObjectData = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                        try {
                            eventObjectData.put("event_action","ImageClick");
                            eventObjectData.put("item_type","Product");
                            eventObjectData.put("landing_action","PdpPage");
                            eventObjectData.put("position",productHolder.getAdapterPosition());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("WishlistPage", eventObjectData);
                    }
                }
            }
        });
         return productHolder;
    }

    private static class LoveListHeaderHolder extends RecyclerView.ViewHolder{
        public LoveListHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressSpinner;
        private TextView loading_text;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressSpinner = (ProgressBar) itemView.findViewById(R.id.progressSpinner);
            loading_text = (TextView) itemView.findViewById(R.id.loading_text);
            // The footer never shows its text, only the spinner.
            loading_text.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host screen: onProductClick receives the tapped image view, and
     * onRemoveClick receives the adapter position with the header offset included.
     */
    public interface LoveListClickListener{
        void onProductClick(ProductList.Product product, View productImageView);
        void onRemoveClick(int position, ProductList.Product product);
    }
}
