/*
 * Dialog that lists a product's sizes and shows its prices. onViewCreated fills the price,
 * original price and discount fields. renderData rebuilds the size list from the product's sizes
 * and wires each entry to whichever page listener the chosen constructor created. Each argument
 * constructor sets one of the two listener fields and the no-arg one sets neither; with neither, a
 * tap only records selectedSize. selectSize restyles entries against the product's selected size,
 * and onDetach clears the new details page's isSizeSelected flag.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.androidquery.a_2;
import com.evlanix.android.R;
import com.evlanix.android.listener.NewProductDetailsPageClickListener;
import com.evlanix.android.listener.ProductDetailsPageClickListener;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.CustomFontTextView;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SizeSelectionFragment extends SelbedexDialogFragment{
	
	/**
	 * Last size tapped in this dialog; it is assigned after the page listener runs and stays null
	 * until a tap.
	 */
	public SizeOption selectedSize;
	/**
	 * Stored as a Boolean tag on the confirm_buy view in renderData.
	 */
	boolean showCart;
	ProductDetailsPageClickListener productDetailsPageClickListener;
	NewProductDetailsPageClickListener newProductDetailsPageClickListener;
	/**
	 * Set only by the NewProductDetailsFragment constructor; onDetach uses it to reset that
	 * fragment's size flag.
	 */
	NewProductDetailsFragment pproductDetailsFragment;

	public SizeSelectionFragment(){
		
	}
	
	public SizeSelectionFragment(ProductDetailsFragment productDetailsFragment,boolean showCart) {
		super(productDetailsFragment,R.layout.size_selection, productDetailsFragment.getClickListener());
		this.showCart = showCart;
		productDetailsPageClickListener = new ProductDetailsPageClickListener(productDetailsFragment,this);
		setWidth(LayoutParams.MATCH_PARENT);
	}
	
	public SizeSelectionFragment(NewProductDetailsFragment productDetailsFragment, boolean showCart) {
		super(productDetailsFragment,R.layout.size_selection, productDetailsFragment.getClickListener());
		this.showCart = showCart;
		this.pproductDetailsFragment = productDetailsFragment;
		newProductDetailsPageClickListener = new NewProductDetailsPageClickListener(productDetailsFragment,this);
		setWidth(LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// nothing is saved for this dialog
	}
	
	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		a_2 aq = new a_2(rootView);

		Product product = getSelectedProduct();
		JSONObject couponOffer = product.getCouponOffer();
		aq.b(R.id.price).a((CharSequence) product.getPrice());
		// The coupon's final_price replaces the regular price only when the coupon object exists
		// and its "available" flag is true; optBoolean yields false when the key is absent.
		if(couponOffer != null && couponOffer.optBoolean("available")){
			aq.b(R.id.price).a((CharSequence) couponOffer.optString("final_price"));
		}
		aq.b(R.id.original_price).a((CharSequence) product.getOriginalPrice());
		// Example: a discount of 40 shows "(Save 40%)", with the percent sign added here.
		aq.b(R.id.discount).a((CharSequence) ("(Save "+ product.getDiscount() + "%)"));
		
		TextView originalPriceTextView = aq.b(R.id.original_price).j();
		// ORing in the flag keeps the existing paint flags and adds a strike-through to the
		// original price.
		originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		
	}
	
	@Override
	public void renderData() {
		Log.d(null, "renderData");
		final View rootView = getView();
		ViewGroup sizeListParent = (ViewGroup) getView().findViewById(R.id.size_list);
		// Clearing first lets renderData run again without duplicating entries.
		sizeListParent.removeAllViews();
		final Product product= getSelectedProduct();
		// The Boolean tag carries showCart to whatever handles the confirm button's click.
		getView().findViewById(R.id.confirm_buy).setTag(Boolean.valueOf(showCart));
		final SizeOption[] sizes = product.getSizes();
		int len = sizes.length;
		// The assist text uses only the first size's label, e.g. a label "Select size" shows
		// "Select size below". With no sizes or an empty label, its visibility is left as the
		// layout sets it.
		if(sizes.length > 0 && !StringUtils.isEmpty(sizes[0].getSize_info().getLabel())){
			getView().findViewById(R.id.size_assist_text).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.size_assist_text)).setText(sizes[0].getSize_info().getLabel()+" below");
		}
		  for(int i=0;i<len;i++){
			View sizeView = View.inflate(getActivity().getApplicationContext(), R.layout.size_each_element, null);
			// The tag is the size id, which selectSize later compares with the product's selected
			// size.
			sizeView.setTag(sizes[i].getId());
			// Any casing of "free size" is shown as "Free Size"; other names are shown unchanged.
			String displayText = sizes[i].getName().equalsIgnoreCase("Free size")?"Free Size":sizes[i].getName();
			((CustomFontTextView) sizeView.findViewById(R.id.size_value)).setText(displayText);
			sizeListParent.addView(sizeView);
			// A final copy of i lets the click handler pick this entry's size.
			final int position = i;
			sizeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The new-page listener is tried first and also receives the product.
					if(newProductDetailsPageClickListener != null){
						newProductDetailsPageClickListener.sizeSelected(view,sizes[position],rootView,product);
					}else if(productDetailsPageClickListener != null){
						productDetailsPageClickListener.sizeSelected(view, sizes[position],rootView);
					}
					selectedSize = sizes[position];
				}
			});
			
		}
		
		// Here the older listener is checked first, the reverse of the tap handler's order; the
		// constructors here set at most one of them, so the order does not change the outcome.
		if(productDetailsPageClickListener != null){
			getView().findViewById(R.id.size_selection_guide_text).setOnClickListener(productDetailsPageClickListener);
		}
		else if(newProductDetailsPageClickListener != null){
			getView().findViewById(R.id.size_selection_guide_text).setOnClickListener(newProductDetailsPageClickListener);
		}
	}

	public void selectSize(String size) {
		try {
			View sizeListParentView = getView().findViewById(R.id.size_list);
			if (sizeListParentView != null) {
				ViewGroup sizeListParent = (ViewGroup) sizeListParentView;
				int len = sizeListParent.getChildCount();
				for (int i = 0; i < len; i++) {
					// Each child is cast to TextView and its tag compared with the product's
					// selected size: the match gets the selected style with white text, the others
					// the border style with dark text. Any exception, such as a null tag, is
					// caught and printed, leaving earlier children already restyled.
					TextView sizeElement = (TextView) (sizeListParent.getChildAt(i));
					if (sizeElement.getTag().toString().equals(getSelectedProduct().getSelectedSize())) {
						sizeElement.setBackgroundResource(R.drawable.selected_button);
						sizeElement.setTextColor(Color.parseColor("#ffffff"));
					} else {
						sizeElement.setBackgroundResource(R.drawable.border);
						sizeElement.setTextColor(Color.parseColor("#111111"));
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach(){
		super.onDetach();
		// The flag is reset only on the new details page; the ProductDetailsFragment constructor
		// leaves this field null.
		if(pproductDetailsFragment != null && pproductDetailsFragment.isSizeSelected){
			pproductDetailsFragment.isSizeSelected = false;
		}
	}
	



}
