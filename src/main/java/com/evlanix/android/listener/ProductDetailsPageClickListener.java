/*
 * Routes clicks on the product details page to actions chosen by the tapped view's id. These
 * actions are adding to cart, liking, opening delivery, share, info, size, size-guide, look and
 * support dialogs, or going back. Most actions read the product and activity of the
 * ProductDetailsFragment given to the constructor, show a dialog fragment over that activity and
 * send an analytics event. The size selection fragment is optional, and size taps are ignored
 * without it. The complete-the-look fragment is created only by the complete-look button, so look
 * taps depend on that button having been pressed first on this listener.
 */
package com.evlanix.android.listener;

import android.graphics.Color;
import android.support.v4.app.s;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.a_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.BlueStoneSupportFragment;
import com.evlanix.android.fragment.BlurbFragment;
import com.evlanix.android.fragment.CheckDeliveryFragment;
import com.evlanix.android.fragment.CompleteTheLookFragment;
import com.evlanix.android.fragment.ProductDetailsFragment;
import com.evlanix.android.fragment.ProductInfoFragment;
import com.evlanix.android.fragment.SizeGuideFragment;
import com.evlanix.android.fragment.SizeSelectionFragment;
import com.evlanix.android.fragment.WhatsappShareFragment;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class ProductDetailsPageClickListener implements View.OnClickListener {

    /**
     * Set by both constructors; most actions read its product, activity or context.
     */
    ProductDetailsFragment productDetails;
    /**
     * Assigned only in completeLookButtonClicked and read by the look1 to look3 taps, so those
     * taps need the complete-look dialog to have been opened through this same listener.
     */
    CompleteTheLookFragment completeTheLookFragment;
    /**
     * Set only by the two-argument constructor; while null, size_each_element taps do nothing.
     */
    SizeSelectionFragment sizeSelectionFragment;

    public ProductDetailsPageClickListener(ProductDetailsFragment productDetails, SizeSelectionFragment sizeSelectionFragment) {
        this.productDetails = productDetails;
        this.sizeSelectionFragment = sizeSelectionFragment;
    }

    public ProductDetailsPageClickListener(ProductDetailsFragment productDetails) {
        this.productDetails = productDetails;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id; ids with no case fall through with no effect.
        switch (view.getId()) {
            case R.id.confirm_buy:
                this.addToCart();
                break;
            case R.id.like_details_container:
                a_2 aq = new a_2(view);
                // The like is toggled before the count is read, so the text shows the count left
                // after likeDislike has run.
                this.likeButtonClicked(view);
                // likeCount stays null when the product has no like count, and parseInt throws
                // NumberFormatException if the stored count is not numeric.
                String likeCount = null;
                if(productDetails.getProduct().getLikeCount()!=null)
                    likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(productDetails.getProduct().getLikeCount()));

                aq.b(R.id.like_count_text).a(likeCount);
                break;
            case R.id.ButtonCheckDelivery:
                this.checkDeliveryClicked(view);
                break;
            case R.id.ButtonAddToCart:
                this.buyButtonClicked(view);
                break;
            case R.id.size_each_element:
                // The size already held by the size selection fragment is passed on; when it is
                // null, sizeSelected looks the size up from the tapped view's tag instead.
                if(sizeSelectionFragment != null)
                    this.sizeSelected(view,sizeSelectionFragment.selectedSize,sizeSelectionFragment.getView());
                break;
            case R.id.blurb_text_view_more:
                ((HomeActivity) productDetails.getActivity()).showClickIndication(view);
                this.viewMoreBlurb(view);
                break;
            case R.id.ButtonShare:
                this.shareButtonClicked(view);
                break;
            case R.id.ButtonAsk:
                this.askButtonClicked(view);
                break;
            case R.id.ButtonInfo:
                this.infoButtonClicked(view);
                break;
            case R.id.ButtonCompleteLook:
                this.completeLookButtonClicked(view);
                break;
            case R.id.look1:
            case R.id.look2:
            case R.id.look3:
                // Each look view carries its look index as text in its tag, e.g. tag "2" makes
                // displayLook receive 2; a non-numeric tag throws NumberFormatException.
                String lookIndex = view.getTag().toString();
                completeTheLookFragment.displayLook(Integer.parseInt(lookIndex));
                completeTheLookFragment.setFullWidth(true);
                break;
            case R.id.size_guide_label:
            case R.id.size_selection_guide_text:
                ((HomeActivity) productDetails.getActivity()).showClickIndication(view);
                this.openSizeGuide(view);
                break;
            case R.id.size_guide_close:
            case R.id.product_info_close:
                ((HomeActivity) productDetails.getActivity()).showClickIndication(view);
                this.closeProductInfo(view);
                break;
            case R.id.look_item1:
            case R.id.look_item2:
            case R.id.look_item3:
            case R.id.look_item4:
            case R.id.look_item5:
                // The label number follows the id, e.g. look_item3 is tracked as "Look Item 3"; an
                // id matching none of the first four falls through to 5.
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "Look Item " + (view.getId() == R.id.look_item1 ? 1 : view.getId() == R.id.look_item2 ? 2 : view.getId() == R.id.look_item3 ? 3 : view.getId() == R.id.look_item4 ? 4 : 5), "");
                // Stops when the fragment is detached, since both calls below need its activity.
                if (productDetails.getActivity() == null) return;
                // The current page is popped before the tapped look item's details are opened
                // through HomeActivity.
                productDetails.getActivity().onBackPressed();
                ((HomeActivity) productDetails.getActivity()).productDetailsClicked(view);
                break;
            case R.id.ButtonCallForBlueStone:
                // The second argument selects the support fragment's mode: 0 comes from the call
                // button, 1 from the home-try button and 2 from buyButtonClicked for products with
                // extra variant options.
                this.callBlueStoneFragment(view,0);
                break;
            case R.id.ButtonHomeTryForBlueStone:
                this.callBlueStoneFragment(view,1);
                break;
        }


    }

    /**
     * Builds the support fragment for this page in the given mode and shows it through
     * DisplayUtils under the tag blueStoneSupportFragment.
     */
    private void callBlueStoneFragment(View view,int sel) {
        productDetails.getProduct().getImage();
        BlueStoneSupportFragment fragment = new BlueStoneSupportFragment(productDetails, sel);
        DisplayUtils.showFragment(productDetails.getActivity(), fragment, "blueStoneSupportFragment");
    }

    /**
     * Works from the root view because blurb_text need not sit inside the tapped link. The result
     * of Html.fromHtml is applied to blurb_text, and the link then hides itself so the expansion
     * can happen only once.
     */
    public void viewMoreBlurb(View view)
    {

        a_2 aq = new a_2(view.getRootView());
        aq.b(R.id.blurb_text).a(Html.fromHtml(aq.b(R.id.blurb_text).h().toString()));
        view.setVisibility(View.GONE);
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb View More", "");
    }

    /**
     * Hands off to the host HomeActivity's customer support screen, passing true; the product
     * checked above is not used.
     */
    public void askButtonClicked(View view) {

        if(productDetails !=null && productDetails.getProduct()!=null){


        }


        ((HomeActivity) productDetails.getActivity()).launchCustomerSupport(true);

    }

    /**
     * Shows the share dialog full width with a fade and slide-in from the bottom, then records the
     * product's slug or id.
     */
    public void shareButtonClicked(View view) {

        WhatsappShareFragment fragment = new WhatsappShareFragment(productDetails);
        fragment.setFullWidth(true);
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // Both coordinates are overwritten with 0, so setLocation receives {0, 0} whatever the
        // button's position in the window.
        loc[0] = 0;
        loc[1] =0;
        fragment.setLocation(loc);
        s ft = productDetails.getActivity().getSupportFragmentManager().a();
        ft.a(R.anim.fade_in, R.anim.fade_out);
        ft.a(R.anim.abc_slide_in_bottom);
        ft.a((String) null);
        fragment.show(ft, "Whatsapp_share_dialog");

        GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share", productDetails.getSlugOrId());

    }


    /**
     * Chooses between buying and sold out by the number of sizes. With at least one size, products
     * with extra variant options open the support fragment in mode 2 and others open the size
     * picker. With zero sizes, a Sold Out toast is shown. Both branches send a Buy Button Click
     * event whose keys mark success or failure, e.g. a product with no sizes logs Buy Fail
     * Product_slug.
     */
    public void buyButtonClicked(View view) {
        Log.d(null, "Buy Button clicked");
        Map<String, String> params = new HashMap<String, String>();
        // Returns before any tracking when the page or product is missing; getSizes() must return
        // a non-null array for the check below.
        if(productDetails == null || productDetails.getProduct() == null) return;
        if(productDetails.getProduct().getSizes().length >0){
            if(productDetails.getProduct().getExtraVariantOptions() != null) {
                this.callBlueStoneFragment(view,2);
            } else {
                this.sizeButtonClicked(view);
            }
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Buy Button", productDetails.getSlugOrId());
            params.put("Buy Success Product_slug",productDetails.getSlugOrId());
            // The +"" concatenation turns the rating into text; a null object rating would be sent
            // as the string "null".
            params.put("Buy Success Product Quality Rating",productDetails.getProduct().getQualityRating()+"");
            CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", params);
        }
        else{
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Sold Out Clicked", productDetails.getSlugOrId());
            Toast.makeText(productDetails.getActivity().getApplicationContext(), "Sold Out", Toast.LENGTH_SHORT).show();
            params.put("Buy Fail Product_slug",productDetails.getProduct().getSlug());
            params.put("Buy Fail Product Quality Rating",productDetails.getProduct().getQualityRating()+"");
            CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", params);
        }


    }

    /**
     * Creates a size picker with the flag set to true and registers it on the details page before
     * showing it. It is shown full width at location {0, 0} under the tag product_info_dialog, the
     * same tag infoButtonClicked uses.
     */
    public void sizeButtonClicked(View view) {
        SizeSelectionFragment fragment = new SizeSelectionFragment(productDetails, true );
        productDetails.setSizeSelectionFragment(fragment);
        fragment.setFullWidth(true);
        int[] loc = new int[2];
        loc[0] = 0;
        loc[1] =0;
        fragment.setLocation(loc);
        s ft = productDetails.getActivity().getSupportFragmentManager().a();
        ft.a(R.anim.fade_in,R.anim.fade_out);
        ft.a(R.anim.abc_slide_in_bottom);
        ft.a((String) null);
        fragment.show(ft,
                "product_info_dialog");

    }



    /**
     * Shows the delivery-check dialog with a fade, then records the product's slug or id.
     */
    public void checkDeliveryClicked(View view) {
        Log.d(null, "Check Delivery clicked");

        CheckDeliveryFragment fragment = new CheckDeliveryFragment(productDetails);

        s ft = productDetails.getActivity().getSupportFragmentManager().a();
        ft.a(R.anim.fade_in,R.anim.fade_out);
        ft.a((String) null);
        fragment.show(ft,
                "check_delivery_dialog");

        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Check Delivery", productDetails.getSlugOrId());

    }

    /**
     * Toggles the like through the details page; onClick refreshes the count text after this
     * returns.
     */
    public void likeButtonClicked(View view) {
        productDetails.likeDislike();
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "LikeOrDislike", "");
    }

    /**
     * Shows product information as a dialog and logs the product slug to both analytics services.
     * When the page or product is absent, it returns with nothing shown and nothing tracked.
     */
    public void infoButtonClicked(View view) {
        Map<String, String> params = new HashMap<String, String>();
        if(productDetails == null || productDetails.getProduct() == null) return;


        s ft = productDetails.getActivity().getSupportFragmentManager().a();

        ProductInfoFragment infoFragment = new ProductInfoFragment(productDetails, this.productDetails.getActivity());
        ft.a(R.anim.fade_in,R.anim.fade_out);
        ft.a((String) null);
        infoFragment.show(ft,
                "product_info_dialog");


        params.put("Product_slug",productDetails.getProduct().getSlug());
        CommonAnalyticsUtil.getInstance().trackEvent("Info Button Click", params);
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Info", "");
    }



    /**
     * Shows the given blurb text in its own dialog tagged blurb_dialog; onClick has no case that
     * reaches it.
     */
    public void blurbButtonClicked(View view, String blurb) {
        Log.d(null, "Info Button clicked " + this.productDetails);


        BlurbFragment blurbFragment = new BlurbFragment(productDetails, blurb);

        s ft = productDetails.getActivity().getSupportFragmentManager().a();
        ft.a(R.anim.fade_in,R.anim.fade_out);
        ft.a((String) null);
        blurbFragment.show(ft,"blurb_dialog");

        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb", "");
    }

    /**
     * Creates the complete-the-look dialog and keeps it in the field that the look1 to look3 taps
     * use. Each call replaces the earlier instance, so those taps act on the most recent dialog.
     */
    public void completeLookButtonClicked(View view) {
        Log.d(null, "Complete the look Button clicked");

        completeTheLookFragment = new CompleteTheLookFragment(this.productDetails);
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // x keeps the button's horizontal position in the window while y is forced to 0.
        loc[1] = 0;

        Log.d(null, "Position: x " + loc[0] + " y " + loc[1]);
        completeTheLookFragment.setLocation(loc);
        // The no-dim flag is turned off, so the background is not exempted from dimming.
        completeTheLookFragment.setNoDimBackground(false);

        s ft = productDetails.getActivity().getSupportFragmentManager().a();
        ft.a(R.anim.fade_in,R.anim.fade_out);
        ft.a((String) null);

        // The dialog takes 60% of the height when the looks are not loaded yet or the first look
        // has no main image, and 80% otherwise.
        if(productDetails.getProduct().getLooks() == null || productDetails.getProduct().getLooks()[0].getMainImageUrl().isEmpty())
        {
            completeTheLookFragment.setHeightPercentage(60);
        }
        else{

            completeTheLookFragment.setHeightPercentage(80);
        }

        completeTheLookFragment.show(ft,
                "complete_the_look_dialog");
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Complete Look", "");
    }

    /**
     * Shows the size guide sliding in from the right under the tag size_guide; its close button
     * reaches closeProductInfo, which goes back.
     */
    public void openSizeGuide(View view) {

        SizeGuideFragment fragment = new SizeGuideFragment(this.productDetails);
        s ft = productDetails.getActivity().getSupportFragmentManager().a();
        ft.a(R.anim.slide_in_right,R.anim.fade_out);
        ft.a((String) null);
        fragment.show(ft,
                "size_guide");

        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide", "");
    }

    /**
     * Closes the open info or size guide dialog through the activity's back handling, then records
     * the close.
     */
    public void closeProductInfo(View view) {
        productDetails.getActivity().onBackPressed();
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Info Close Button", "");
    }



    /**
     * Resolves the chosen size, redraws the size list, highlights the tapped view and stores the
     * choice by its tag. When selectedSize is null, the product's sizes are searched for one whose
     * id, as text, equals the tag, e.g. tag 42 matches a size with id 42. The last match wins, and
     * with no match nothing is redrawn.
     */
    public void sizeSelected(View view,SizeOption selectedSize, View sizeHolderView)
    {
        if(selectedSize == null)
        {
            SizeOption[] sizes = productDetails.getProduct().getSizes();
            for(int i=0;i<sizes.length;i++)
            {
                // Concatenation turns a null tag into the text "null" rather than throwing.
                String tag = view.getTag() + "";
                String tag1 = sizes[i].getId() + "";

                if(tag.equals(tag1))
                    selectedSize = sizes[i];
            }
        }
        if(selectedSize!=null)
            productDetails.reDrawSize(selectedSize,view,sizeHolderView);

        // A bare TextView is highlighted directly; for a container, the highlight goes on its
        // size_value child.
        if(view instanceof TextView){
            ((TextView) view).setBackgroundResource(R.drawable.size_pdp_background_selected);
        }
        else{
            if(view.findViewById(R.id.size_value)!=null)
                view.findViewById(R.id.size_value).setBackgroundResource(R.drawable.size_pdp_background_selected);
            ((TextView)view.findViewById(R.id.size_value)).setTextColor(Color.parseColor("#ffffff"));


        }
        // The tag is stored as the selection even when no SizeOption matched; a null tag throws
        // NullPointerException here.
        productDetails.selectSize(view.getTag().toString());

    }




    /**
     * Handles a size tap that also adds to cart. It highlights the view, stores the size, closes
     * the picker with a back press, sends the add-to-cart event and opens the cart for that size.
     * After the highlight it follows addToCart's steps, without the null-size check.
     */
    public void sizeSelectedNew(View view) {
        if(view instanceof TextView){
            TextView sizeView = (TextView)view;
            sizeView.setBackgroundResource(R.drawable.selected_button);
            sizeView.setTextColor(Color.parseColor("#ffffff"));

        }
        productDetails.selectSize(view.getTag().toString());
        productDetails.getActivity().onBackPressed();
        // The size is read back from the product after selectSize has run, not taken from the tag.
        String selectedSize = productDetails.getProduct().getSelectedSize();
        // Price, product id and original price are sent as strings built by concatenation.
        CommonAnalyticsUtil.getInstance().addToCart(productDetails.getContext(), selectedSize, productDetails.getProduct().getPrice() + "", productDetails.getProduct().getProductId() + "", productDetails.getProduct().getOriginalPrice() + "");
        ((com.evlanix.android.HomeActivity)productDetails.getContext()).showCart(selectedSize);
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("Product_slug", productDetails.getProduct().getSlug());
        CommonAnalyticsUtil.getInstance().trackEvent("Size selection", params);

    }

    /**
     * Adds to cart only once a size has been chosen. With none, it shows a Please select a Size
     * toast and stays on the page. Otherwise it goes back first, then sends the cart event and
     * opens the cart for that size.
     */
    public void addToCart() {
        String selectedSize = productDetails.getProduct().getSelectedSize();
        if (selectedSize != null) {
            productDetails.getActivity().onBackPressed();
            CommonAnalyticsUtil.getInstance().addToCart(productDetails.getContext(), selectedSize, productDetails.getProduct().getPrice() + "", productDetails.getProduct().getProductId() + "", productDetails.getProduct().getOriginalPrice() + "");
            ((com.evlanix.android.HomeActivity)productDetails.getContext()).showCart(selectedSize);

            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
            Map<String, String> params = new HashMap<String, String>();
            params.put("Product_slug", productDetails.getProduct().getSlug());
            CommonAnalyticsUtil.getInstance().trackEvent("Size selection", params);
        } else {
            Toast.makeText(this.productDetails.getActivity(), "Please select a Size", Toast.LENGTH_SHORT).show();
        }
    }
}
