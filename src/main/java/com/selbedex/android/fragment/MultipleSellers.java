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

import java.util.List;

/**
 * "Multiple Sellers" tab of the product page: the other sellers of the product with their price
 * and rating, the first five at once and the rest after "view more" (MultipleSellers$1). Tapping a
 * seller opens that seller's offer. This class declares no anonymous classes, since
 * MultipleSellers$1 is taken; the static access$ methods are what MultipleSellers$1 calls.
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
            viewMore.setOnClickListener(new MultipleSellers$1(this, sellers, inflater));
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

    static View access$4500(MultipleSellers fragment) {
        return fragment.moreSellers;
    }

    static boolean access$6600(MultipleSellers fragment) {
        return fragment.allSellersAdded;
    }

    static void access$5000(MultipleSellers fragment, int from, int to, LayoutInflater inflater, View container, List sellers) {
        fragment.addSellers(from, to, inflater, (ViewGroup) container, sellers);
    }

    static void access$5800(MultipleSellers fragment, boolean allSellersAdded) {
        fragment.allSellersAdded = allSellersAdded;
    }

    static View access$6700(MultipleSellers fragment) {
        return fragment.viewMore;
    }
}
