package com.selbedex.android.listener;

import android.support.v4.app.Fragment;
import android.view.View;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.EspecialProductDetailsFragment;
import com.selbedex.android.fragment.EspecialSizeSelection;
import com.selbedex.android.pdp.EspecialSizeGuide;
import com.selbedex.android.util.DisplayUtils;

import especial.core.model.ProductList;

/**
 * Clicks in the size popup of the new product page: choosing a size marks it as the product's
 * selected size, the size guide opens the guide, and confirming buys that size (the cart opens with
 * it).
 */
public class EspecialProductDetailsPageClickListener implements View.OnClickListener {

    private final EspecialProductDetailsFragment productDetails;
    private final EspecialSizeSelection sizeSelection;

    public EspecialProductDetailsPageClickListener(EspecialProductDetailsFragment productDetails, EspecialSizeSelection sizeSelection) {
        this.productDetails = productDetails;
        this.sizeSelection = sizeSelection;
    }

    public void sizeSelected(View v, ProductList.VariantDataMain size, View rootView, ProductList.Product product) {
        product.setSelectedSize(String.valueOf(size.getId()));
        productDetails.isSizeSelected = true;
        if (sizeSelection != null) {
            sizeSelection.selectSize(String.valueOf(size.getId()));
        }
    }

    @Override
    public void onClick(View v) {
        ProductList.Product product = productDetails.getProduct();
        if (product == null) {
            return;
        }
        if (v.getId() == R.id.size_selection_guide_text) {
            DisplayUtils.showDialogFragment(new EspecialSizeGuide(product), productDetails.getActivity(), "size_guide");
        } else if (v.getId() == R.id.confirm_buy && productDetails.isSizeSelected
                && productDetails.getActivity() instanceof HomeActivity) {
            for (Fragment fragment : productDetails.getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof EspecialSizeSelection) {
                    ((EspecialSizeSelection) fragment).dismiss();
                }
            }
            ((HomeActivity) productDetails.getActivity()).showCart(product.getSelectedSize());
        }
    }
}
