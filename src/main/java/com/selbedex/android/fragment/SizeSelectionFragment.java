/*
 * Shows a product's sizes as a dialog of buttons and records which one the user taps. renderData
 * fills the fixed set of children in size_selection_controls from the selected product's sizes
 * and, when built from a NewProductDetailsFragment, wires each shown button to
 * NewProductDetailsPageClickListener.sizeSelected and stores the tapped size in selectedSize.
 * selectSize later repaints the buttons by comparing each button's tag, the size id set in
 * renderData, with the product's selected size. When the dialog detaches, the parent new-details
 * fragment's isSizeSelected flag is reset.
 */
package com.selbedex.android.fragment;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.listener.NewProductDetailsPageClickListener;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.SizeOption;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class SizeSelectionFragment extends SelbedexDialogFragment {
    /**
     * The size last tapped in a dialog opened from a NewProductDetailsFragment.
     */
    public SizeOption selectedSize;
    boolean showCart;
    /**
     * Built only by the two-argument constructor; while it is null, renderData attaches no tap
     * handlers and leaves the tag of confirm_buy untouched.
     */
    NewProductDetailsPageClickListener newProductDetailsPageClickListener;
    /**
     * Kept so that onDetach can reset this fragment's isSizeSelected flag.
     */
    NewProductDetailsFragment pproductDetailsFragment;

    public SizeSelectionFragment(ProductDetailsFragment productFragment) {
        // No listener of its own and no showCart value are set here, so renderData only fills and
        // hides the size buttons.
        super(productFragment, R.layout.size_selection, productFragment.getClickListener());
    }

    /**
     * Size taps go to a listener of its own, and confirm_buy carries showCart as its tag.
     */
    public SizeSelectionFragment(NewProductDetailsFragment productDetailsFragment, boolean showCart) {
        super(productDetailsFragment, R.layout.size_selection, productDetailsFragment.getClickListener());
        this.showCart = showCart;
        this.pproductDetailsFragment = productDetailsFragment;
        newProductDetailsPageClickListener = new NewProductDetailsPageClickListener(productDetailsFragment, this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public SizeSelectionFragment() {
    }

    @Override
    public void renderData() {
        Log.d(null, "renderData");
        Product product = getSelectedProduct();
        ViewGroup sizeControlGroups = (ViewGroup)getView().findViewById(R.id.size_selection_controls);
        int numChilds = sizeControlGroups.getChildCount();
        // A null size array counts as zero sizes, so every slot below is hidden.
        int numSizes = (product.getSizes() != null ? product.getSizes().length : 0);
        Log.d(null, "numChilds: " + numChilds);

        AQuery aq = new AQuery(getView());
        if (newProductDetailsPageClickListener != null && getView().findViewById(R.id.confirm_buy) != null) {
            getView().findViewById(R.id.confirm_buy).setTag(Boolean.valueOf(showCart));
        }
        // Slots are matched to sizes by index: with 5 child views and 3 sizes, children 0 to 2 get
        // sizes 0 to 2 and children 3 and 4 are hidden, while any sizes beyond the child count are
        // not shown.
        for( int counter = 0 ;counter < numChilds ; counter++ ){
            View sizeChildContainer = (View)sizeControlGroups.getChildAt(counter);
            if ( counter < numSizes ) {
                SizeOption profileSize = (SizeOption)product.getSizes()[counter];
                Log.d(null, "setting size option data");
                aq.id(sizeChildContainer.getId()).text(profileSize.getName()).visible();
                // The tag holds the size id, which selectSize compares with the product's selected
                // size.
                aq.id(sizeChildContainer.getId()).tag(profileSize.getId()).visible();
                if (newProductDetailsPageClickListener != null) {
                    // Copied into finals so that each click handler keeps the size and product of
                    // its own slot.
                    final SizeOption size = profileSize;
                    final Product selected = product;
                    sizeChildContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            newProductDetailsPageClickListener.sizeSelected(view, size, getView(), selected);
                            // Set after the listener call, so selectedSize holds the last size
                            // tapped.
                            selectedSize = size;
                        }
                    });
                }
            } else {
                aq.id(sizeChildContainer.getId()).gone();
            }
        }
    }

    public void selectSize(String sizeKey) {
        View sizeSelectionControls = getView().findViewById(R.id.size_selection_controls);
        if ( sizeSelectionControls != null ) {
            ViewGroup sizeControlGroups = (ViewGroup)sizeSelectionControls;
            int numChilds = sizeControlGroups.getChildCount();
            for( int counter = 0 ;counter < numChilds ; counter++ ) {
                TextView sizeButton = (TextView)sizeControlGroups.getChildAt(counter);
                // Every child must be a TextView. A button is highlighted when its tag, the size
                // id from renderData, equals the product's selected size.
                if (sizeButton.getTag() != null && sizeButton.getTag().toString().equals(getSelectedProduct().getSelectedSize())) {
                    // The matching button gets the selected background with white text, and every
                    // other button reverts to the bordered look with dark text.
                    sizeButton.setBackgroundResource(R.drawable.selected_button);
                    sizeButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    sizeButton.setBackgroundResource(R.drawable.border);
                    sizeButton.setTextColor(Color.parseColor("#111111"));
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the parent's flag whenever this dialog detaches, whether or not a size was
        // tapped.
        if (pproductDetailsFragment != null && pproductDetailsFragment.isSizeSelected) {
            pproductDetailsFragment.isSizeSelected = false;
        }
    }
}
