/*
 * Shows a dialog listing a product's sizes for the product details page. The constructor takes the
 * product and click listener from the details fragment, onViewCreated fills in the price, the
 * struck-through original price and the discount, and renderData builds one tappable view per
 * variant. Tapping a size forwards it to the page click listener and stores it in selectedSize.
 * selectSize restyles the size views so that the product's selected size is highlighted, and
 * detaching clears the details fragment's isSizeSelected flag.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.listener.EspecialProductDetailsPageClickListener;
import com.selbedex.android.custom.CustomFontTextView;

import especial.core.model.ProductList;

import java.util.List;

@SuppressLint("ValidFragment")
public class EspecialSizeSelection extends SelbedexDialogFragment {

    boolean showCart;
    EspecialProductDetailsFragment eproductDetailsFragment;
    public ProductList.VariantDataMain selectedSize;
    ProductList.Product product;
    EspecialProductDetailsPageClickListener createSOPageClickListener;

    public EspecialSizeSelection() {
        super();
    }

    /**
     * Gets the product and listener from the details fragment once, at construction time. showCart
     * is later placed on the confirm button as its tag.
     */
    public EspecialSizeSelection(EspecialProductDetailsFragment mEspecialProductDetailsFragment, boolean showCart) {
        super(mEspecialProductDetailsFragment, R.layout.size_selection, mEspecialProductDetailsFragment.getClickListener());
        this.showCart = showCart;
        product = mEspecialProductDetailsFragment.getProduct();
        eproductDetailsFragment = mEspecialProductDetailsFragment;
        createSOPageClickListener = new EspecialProductDetailsPageClickListener(eproductDetailsFragment,this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated by the system through the no-arg constructor, the dialog has no product, view
        // or product page, so it is closed.
        if (product == null) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(view);

        // The coupon's final price replaces the regular price only when an offer exists and
        // reports itself available.
        ProductList.CouponOffer couponOffer = product.getCoupon_offer();

        if (couponOffer != null && couponOffer.isAvailable()) {
            aq.id(R.id.price).text((CharSequence)couponOffer.getFinal_price());
        } else {
            aq.id(R.id.price).text((CharSequence)product.getPrice());
        }

        aq.id(R.id.original_price).text((CharSequence)product.getOriginal_price());
        // For example, a discount of 30 is shown as "(Save 30%)".
        aq.id(R.id.discount).text((CharSequence)("(Save " + product.getDiscount() + "%)"));
        TextView tv = aq.id(R.id.original_price).getTextView();
        tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void renderData() {
        Log.d(null, "renderData");
        final View rootView = getView();
        ViewGroup sizeListViewGroup = (ViewGroup) getView().findViewById(R.id.size_list);
        sizeListViewGroup.removeAllViews();
        // The confirm button carries showCart as its tag.
        getView().findViewById(R.id.confirm_buy).setTag(showCart);
        final List<ProductList.VariantDataMain> sizes = product.getVariant_data_main();
        int sizesCount = 0;
        if (sizes != null) {
            sizesCount = sizes.size();
        }
        // A null variant list produces no size views.
        for (int i = 0; i < sizesCount; i++) {
            final View view = View.inflate(getActivity().getApplicationContext(),
                    R.layout.size_each_element,
                    null);
            // The index is copied into a final local so the click listener can capture it.
            final int x = i;
            // Each view is tagged with its variant id, which selectSize compares against
            // product.getSelectedSize().
            view.setTag(sizes.get(i).getId());
            ((CustomFontTextView) view.findViewById(R.id.size_value)).setText(sizes.get(i).getVariant_key().equalsIgnoreCase("Free size")?"Free Size":sizes.get(i).getVariant_key());
            sizeListViewGroup.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (createSOPageClickListener != null) {
                        // The listener receives the variant before selectedSize is updated to it.
                        createSOPageClickListener.sizeSelected(v, sizes.get(x),rootView, product);
                    }
                    selectedSize = sizes.get(x);
                }
            });
        }

            if (createSOPageClickListener != null)
                getView().findViewById(R.id.size_selection_guide_text).setOnClickListener(createSOPageClickListener);
    }

    /**
     * Highlights the child whose tag equals product.getSelectedSize() and resets the others to the
     * bordered style. Each child is cast to TextView, and any exception is only logged.
     */
    public void selectSize(String sizeId){
        try {
            final View rootView = getView();
            View sizeListView = rootView.findViewById(R.id.size_list);
            if (sizeListView != null) {
                ViewGroup sizeListViewGroup = (ViewGroup) sizeListView ;
                int childCount = sizeListViewGroup.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    TextView sizeTextView = (TextView) sizeListViewGroup.getChildAt(j);
                    if (sizeTextView.getTag().toString().equals(product.getSelectedSize())) {
                        sizeTextView.setBackgroundResource(R.drawable.selected_button);
                        sizeTextView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        sizeTextView.setBackgroundResource(R.drawable.border);
                        sizeTextView.setTextColor(Color.parseColor("#111111"));
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When the dialog detaches, the details fragment's size-selected flag is cleared, if that
     * fragment was set.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if( eproductDetailsFragment != null && eproductDetailsFragment.isSizeSelected ){
            eproductDetailsFragment.isSizeSelected = false;
        }
    }
}
