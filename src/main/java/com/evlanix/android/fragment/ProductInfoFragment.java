/*
 * Fills a dialog with the details of the product returned by getSelectedProduct(). renderData sets
 * the text fields, shows optional sections only when their data is present, lets a coupon override
 * the price and discount, and rebuilds the size list. Tapping the brand dismisses the dialog and
 * opens that brand's feed through HomeActivity.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.j;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.a_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.view.CustomFontTextView;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProductInfoFragment extends SelbedexDialogFragment {


	ProductDetailsFragment productDetailsFragment;
	/**
	 * Used to open the brand feed. When it is null, as with the no-arg constructor, getActivity()
	 * is used instead.
	 */
	j activity = null;


	public ProductInfoFragment() {
	}

	public ProductInfoFragment(ProductDetailsFragment productDetailsFragment,j activity) {
		super(productDetailsFragment, R.layout.dialog_product_info,
				productDetailsFragment.getClickListener(),true);
		this.activity = activity;
		this.productDetailsFragment = productDetailsFragment;
		setWidth(-1);
		setHeight(-1);
	}


	@Override
	public void renderData() {

		Product product = getSelectedProduct();
		a_2 aq = new a_2(getView());

		DisplayUtils.setRating(
				product,
				getView().findViewById(
						R.id.rating_container));



		JSONObject couponOffer = product.getCouponOffer();


		// The rating views are acted on only for a positive quality rating.
		if (product.getQualityRating() > 0.0) {
			aq.b(R.id.rating_container).f();
			aq.b(R.id.product_quality_rating1).f();
			aq.b(R.id.product_quality_rating).f();
		}

		aq.b(R.id.product_info_title).a(
				(CharSequence) product.getTitle());
		aq.b(R.id.product_info_price).a(
				(CharSequence) product.getPrice());
		aq.b(R.id.product_info_original_price).a(
				(CharSequence) product.getOriginalPrice());
		// A discount of 20 shows "-20%". The coupon block below may replace this text.
		aq.b(R.id.product_info_discount).a(
				(CharSequence) ("-" + product.getDiscount() + "%"));

		if (product.getReturnExchangePolicy() != null) {
			aq.b(R.id.product_info_vendor_policy).a(
					(CharSequence) ("Return Policy      :\t"+ product.getReturnExchangePolicy()));
			aq.b(R.id.product_info_vendor_policy).f();
		}

		if (product.getBrand() != null) {
			aq.b(R.id.product_info_brand).a(
					TextUtils.concat("Brand                   :\t", Html.fromHtml("<strong><u><font color='#001000'>"
							+ product.getBrand())));
			aq.b(R.id.product_info_brand).f();
		}

		if ((""+ product.getCode()) != null) {
			aq.b(R.id.product_code).a(
					(CharSequence) ("Code                    :\t" + Html.fromHtml(""+ product.getCode())));
			aq.b(R.id.product_code).f();

		}

		String sellerDisplay=product.getSellerDisplayStr();

		if (sellerDisplay != null) {

			// The first nine characters of the seller string are read, and every occurrence of
			// them is removed before display, not only the leading one.
			String str1=sellerDisplay.substring(0, 9);
			aq.b(R.id.product_sold_by).a(
					(CharSequence) ("Sold By            :\t" + Html.fromHtml( product.getSellerDisplayStr().replace(str1, ""))));

		}

		if (product.getCategory() != null) {
			aq.b(R.id.product_info_category).a(
					(CharSequence) ("Category              :\t"+ product.getCategory()));
			aq.b(R.id.product_info_category).f();
		}

		if (product.getDescription() != null) {
			aq.b(R.id.product_info_description).a(
					(CharSequence) product.getDescription());
		}


		// Clicking the brand name opens the brand's feed
		aq.b(R.id.product_info_brand).b().setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {

				// Builds the brand feed path with the default "online-store": a brand slug "xyz"
				// gives "/online-store/xyz.json".
				String brandSlugFormat = AppConfig.getInstance().get("brand_slug_format_for_app", "online-store");
				String slugUrl = "/"+ brandSlugFormat +"/"+product.getBrandSlug()+".json";
				// The dialog is dismissed before the feed opens on the activity.
				ProductInfoFragment.this.dismiss();

				((HomeActivity)(activity != null ? activity : getActivity())).openFeedView(slugUrl);

			}
		});


		// Only a coupon with "available" true replaces the price and discount set above.
		// optBoolean gives false when the key is missing.
		if (couponOffer != null && couponOffer.optBoolean("available")) {

			aq.b(R.id.product_info_price).a(
					(CharSequence) couponOffer
							.optString("final_price"));
			aq.b(R.id.product_info_discount).a(
					(CharSequence) couponOffer
							.optString("final_discount_offer"));

		}


		((ViewGroup)getView().findViewById(R.id.size_list)).removeAllViews();
		// The container was emptied first, so repeated calls to renderData do not pile up size
		// views. One view is added per size.
		SizeOption[] sizes = product.getSizes();
		for (int i = 0; i < sizes.length; ++i) {
			View view = View.inflate(this.getContext(), R.layout.size_each_element, null);
			CustomFontTextView textview = (CustomFontTextView) view.findViewById(R.id.size_value);
			// "Free size" in any letter case is shown as "Free Size". Other names are shown as
			// they are.
			String sizeValue = sizes[i].getName().equalsIgnoreCase(
					"Free size") ? "Free Size" : sizes[i]
					.getName();
			textview.setText(sizeValue);
			((ViewGroup)getView().findViewById(R.id.size_list)).addView(view);
		}
	}



}
