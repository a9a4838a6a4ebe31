/*
 * Dialog that fills the selected product's title, price, return policy, brand, seller, category
 * and description from the owning ProductDetailsFragment. renderData picks one of two layouts
 * depending on the seller rating. Tapping the brand line opens a FeedView for that brand on top of
 * frame_container and then closes this dialog.
 */
package com.selbedex.android.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.model.Product;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class ProductInfoFragment extends SelbedexDialogFragment {

    /**
     * Stays null unless the two-argument constructor sets it. The brand click handler fills it
     * from getActivity() on first use.
     */
    FragmentActivity activity = null;
    ProductDetailsFragment detailsFragment;

    public ProductInfoFragment() {
        super();
    }

    /**
     * ownerFragment must be non-null, since its click listener is read here. Only this constructor
     * sets activity; otherwise the brand click handler uses the attached activity.
     */
    public ProductInfoFragment(ProductDetailsFragment ownerFragment, FragmentActivity activity) {
        super(ownerFragment, R.layout.dialog_product_info, ownerFragment.getClickListener());
        this.activity = activity;
        this.detailsFragment = ownerFragment;
        // The dialog spans the full width of its parent rather than wrapping its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void renderData() {
        // The product is used without a null check, so a selected product must exist before
        // renderData runs.
        final Product product = getSelectedProduct();
        AQuery aq = new AQuery(getView());

        aq.id(R.id.product_info_title).text(product.getTitle());
        aq.id(R.id.product_info_price).text(product.getPrice());
        aq.id(R.id.product_info_vendor_policy).text("Return Policy: " + product.getReturnExchangePolicy());
        // The rating is compared as a string. "4.5" shows the separate seller name, star and
        // rating layout. A null rating or exactly "0.0" instead appends the seller text to the
        // brand line, and seller_rating_layout is left untouched.
        if (product.getSellerRating() != null && !product.getSellerRating().equals("0.0")) {
            aq.id(R.id.product_info_brand).text(Html.fromHtml("Code: " + product.getCode() + " | Brand: <strong><u><font color='#800080'>" + product.getBrand() + "<font></u></strong>"));
            aq.id(R.id.seller_name).text(Html.fromHtml("<strong>" + product.getSellerDisplayStr() + " (</strong>"));
            ImageUtil.loadImage(aq.id(R.id.star_rating), R.drawable.white_star);
            aq.id(R.id.seller_rating).text(Html.fromHtml("<strong>" + product.getSellerRating() + " )</strong>"));
            aq.id(R.id.seller_rating_layout).visible();
        } else {
            aq.id(R.id.product_info_brand).text(Html.fromHtml("Code: " + product.getCode() + " | Brand: <strong><u><font color='#800080'>" + product.getBrand() + "<font></u></strong>" + " | " + product.getSellerDisplayStr()));
        }
        aq.id(R.id.product_info_category).text("Category: " + product.getCategory());
        aq.id(R.id.product_info_description).text(product.getDescription());

        // The listener goes on the brand line, so a tap anywhere on the "Code: … | Brand: …" text
        // opens the brand feed.
        aq.id(R.id.product_info_brand).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity == null) activity = getActivity();
                // The feed path is built from the brand slug. For example, slug "shoes" gives
                // "/online-store/shoes.json".
                String brandUrl = "/online-store/" + product.getBrandSlug() + ".json";

                FeedView fr = new FeedView(brandUrl, activity);
                FragmentTransaction fragmentTranasction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTranasction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                // The feed is added rather than replacing what is in frame_container, under the
                // tag "Brand_Info_Click". The dialog is dismissed only after the transaction is
                // committed.
                fragmentTranasction.add(R.id.frame_container, fr, "Brand_Info_Click").commit();
                ProductInfoFragment.this.dismiss();
            }
        });
    }
}
