package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.model.MergedProductDetails;
import com.selbedex.android.model.Product;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

/**
 * "Multiple Sellers" tab of the product page: the other sellers of the product with their price
 * and rating, the first five at once and the rest after "view more" (ViewMoreClickListener).
 * Tapping a seller opens that seller's offer.
 */
public class MultipleSellers extends SelbedexFragment implements View.OnClickListener {

    private static final int FIRST_SHOWN = 5;

    private Product product;
    private ViewGroup moreSellers;
    private View viewMore;
    private boolean allSellersAdded;

    public MultipleSellers() {
    }

    @SuppressLint("ValidFragment")
    public MultipleSellers(Product product) {
        this.product = product;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_sellers, container, false);
        moreSellers = (ViewGroup) view.findViewById(R.id.more_sellers);
        viewMore = view.findViewById(R.id.view_more_sellers);
        List<MergedProductDetails> sellers = product == null ? null : product.getMergedProductDetails();
        if (sellers != null) {
            addSellers(0, Math.min(FIRST_SHOWN, sellers.size()), inflater, (ViewGroup) view.findViewById(R.id.sellers), sellers);
            viewMore.setVisibility(sellers.size() > FIRST_SHOWN ? View.VISIBLE : View.GONE);
            viewMore.setOnClickListener(new ViewMoreClickListener(this, sellers, inflater));
        }
        return view;
    }

    /**
     * Folds the extra sellers away again, leaving "view more" to show them.
     */
    public void manageExpandedView() {
        if (moreSellers != null && moreSellers.getVisibility() == View.VISIBLE) {
            moreSellers.setVisibility(View.GONE);
            viewMore.setVisibility(View.VISIBLE);
        }
    }

    private void addSellers(int from, int to, LayoutInflater inflater, ViewGroup container, List sellers) {
        for (int i = from; i < to; i++) {
            MergedProductDetails seller = (MergedProductDetails) sellers.get(i);
            View row = inflater.inflate(R.layout.item_seller, container, false);
            ((TextView) row.findViewById(R.id.seller_name)).setText(seller.getSeller_name());
            ((TextView) row.findViewById(R.id.seller_price)).setText("Rs " + seller.getAmount());
            ((TextView) row.findViewById(R.id.seller_rating)).setText(seller.getSeller_rating());
            row.setTag(seller.getSlug());
            row.setOnClickListener(this);
            container.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showProductDetailsPage(v.getTag().toString(), false);
        }
    }

    /**
     * Click listener that holds the MultipleSellers instance, its seller list and its inflater.
     */
    @EvdezoInclude
    static class ViewMoreClickListener implements View.OnClickListener {
        final MultipleSellers fragment;
        final List sellerList;
        final LayoutInflater layoutInflater;

        ViewMoreClickListener(MultipleSellers multipleSellers, List list, LayoutInflater layoutInflater) {
            this.fragment = multipleSellers;
            this.sellerList = list;
            this.layoutInflater = layoutInflater;
        }

        @Override
        public void onClick(final View v) {
            Patch evdezoPatch = EvdezoCrashReporter.getPatch(ViewMoreClickListener.class, "onClick", View.class);
            if (evdezoPatch != null) {
                evdezoPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(evdezoPatch.getClassForPatch()).setMethod(evdezoPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
            } else {
                this.fragment.moreSellers.setVisibility(View.VISIBLE);
                if (!this.fragment.allSellersAdded) {
                    this.fragment.addSellers(FIRST_SHOWN, this.sellerList.size(), this.layoutInflater, this.fragment.moreSellers, this.sellerList);
                    this.fragment.allSellersAdded = true;
                }
                this.fragment.viewMore.setVisibility(View.GONE);
            }
        }
    }
}
