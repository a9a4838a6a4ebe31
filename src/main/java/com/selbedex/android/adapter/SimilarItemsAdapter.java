/*
 * Shows the products in a SimilarProducts model as a RecyclerView of images loaded with Picasso.
 * Tapping an item opens the product details fragment for that product's slug in the HomeActivity
 * and sends a "Clicks to PDP" analytics event with the source "More From Seller in PDP". Counts
 * and binds both read products.similarProducts directly, so a change to that list shows only after
 * the adapter is notified.
 */
package com.selbedex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.ProductDetailsFragment;
import com.selbedex.android.model.SimilarProducts;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class SimilarItemsAdapter extends RecyclerView.Adapter<SimilarItemsAdapter.ViewHolder> {

    private SimilarProducts products;

    public SimilarItemsAdapter(SimilarProducts products) {
        this.products = products;
    }

    /**
     * Caches the image view so each bind skips the lookup.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;

        public ViewHolder(View v) {
            super(v);
            mImageView = (ImageView)v.findViewById(R.id.similar_items_image_view);
        }
    }

    @Override
    public SimilarItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_items_pdp,
                parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Picasso ties the request to the holder's ImageView, so rebinding a recycled holder
        // replaces the image that is loading.
        Picasso.with(holder.itemView.getContext()).load(products.similarProducts.get(position).getImageUrl()).into(holder.mImageView);
        // A new listener is set on each bind, replacing the one from the holder's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ProductDetailsFragment.
                        getInstaceforAB(products.similarProducts.get(position).getSlug());
                // The cast means the clicked view must belong to a HomeActivity.
                DisplayUtils.showFragment((HomeActivity) v.getContext(), fragment, "productDrtailsFragmentNew");
                ArrayMap<String, String> extraParams = new ArrayMap<String, String>();
                extraParams.put("Source", "More From Seller in PDP");
                CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", extraParams);
                extraParams.clear();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count follows the current size of the model's list.
        return products.similarProducts.size();
    }
}
