/*
 * Routes clicks on the product details page to handler methods by view id. The handlers read and
 * change the Product held by the ProductDetailsFragmentNew passed to the constructor, send
 * analytics events, and open dialogs, the cart or customer support through the fragment's activity
 * cast to HomeActivity. Buying works in steps: buyButtonClicked picks the size itself when exactly
 * one option exists, and otherwise calls buyWithSizeButtonClicked, which opens a size dialog and
 * keeps it in sizeSelectionFragment. A later size-option click runs sizeSelected, which records
 * the size and opens the cart. The size_done case in onClick checks that field before it opens the
 * cart.
 */
package com.selbedex.android.pdp;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ralrolor.mobihelp.Mobihelp;
import com.madstreetden.controllers.MSDevents;
import com.madstreetden.controllers.MSDtrackUtils;
import com.madstreetden.controllers.MSDutils;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.CompleteTheLookFragment;
import com.selbedex.android.fragment.SizeGuideFragment;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.MSDEventUtil;
import com.selbedex.android.util.SocialShareUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Map;

/**
 * Click handler for the product details page. Each handler first asks Evdezo for a patch
 * registered under this class, the method name string and the exact parameter types, and runs only
 * the patch when one exists. Renaming a method or changing its parameters without updating its
 * getPatch call makes the patch lookup miss.
 */
@EvdezoInclude
public class PdpClickListenerNew implements View.OnClickListener {

    /**
     * Assigned only in buyWithSizeButtonClicked, when no size has been chosen yet. The size_done
     * case needs it non-null, so the done button does nothing until this listener has opened the
     * size dialog at least once.
     */
    SizeSelectionFragmentNew sizeSelectionFragment;
    /**
     * Used by the look1 to look3 cases. This class never assigns it, so it must be non-null before
     * one of those clicks arrives.
     */
    CompleteTheLookFragment completeTheLookFragment;
    /**
     * Every handler gets its product, its activity and its views from this fragment. Handlers cast
     * its activity to HomeActivity, so the fragment must be attached to that activity type.
     */
    ProductDetailsFragmentNew productDetailsFragment;


    /**
     * Only the fragment is stored here; sizeSelectionFragment and completeTheLookFragment start as
     * null.
     */
    public PdpClickListenerNew(ProductDetailsFragmentNew productDetailsFragment) {
        this.productDetailsFragment = productDetailsFragment;
    }

    @Override
    public void onClick(View v) {
        // A Evdezo patch, when present, replaces the method body
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "onClick", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            // Dispatches on the clicked view's id; an id that no case lists is ignored.
            switch (v.getId()) {
                case R.id.ButtonAddToCart:
                    buyButtonClicked(v);
                    break;
                case R.id.ButtonAsk:
                    askButtonClicked(v);
                    break;
                case R.id.ButtonShare:
                    shareButtonClicked(v);
                    break;
                case R.id.ButtonInfo:
                    infoButtonClicked(v);
                    break;
                case R.id.like_details_container:

                    // AQuery is bound to the clicked container, so the like_count_text view it
                    // looks up below must be a descendant of like_details_container.
                    AQuery aq1 = new AQuery(v);
                    likeButtonClicked(v);

                    // The count is read after likeButtonClicked, so the text shows the count after
                    // the toggle. A null count sets the text to null. A count that is not numeric
                    // makes Integer.parseInt throw.
                    String likeCountText = null;
                    if (productDetailsFragment.getProduct().getLikeCount() != null)
                        likeCountText = DisplayUtils.getFormattedCount(Integer.parseInt(productDetailsFragment.getProduct().getLikeCount()));
                    aq1.id(R.id.like_count_text).text(likeCountText);
                    break;
                case R.id.tv_size_guide:
                    openSizeGuide(v);
                    break;
                case R.id.look1:
                case R.id.look2:
                case R.id.look3:
                    // The view's tag holds the look index as text, for example "2", which is
                    // parsed and passed to displayLook(2). A missing tag or a non-numeric tag
                    // throws.
                    String tag = v.getTag().toString();
                    completeTheLookFragment.displayLook(Integer.parseInt(tag));
                    completeTheLookFragment.setFullWidth(true);
                    break;
                case R.id.look_item1:
                case R.id.look_item2:
                case R.id.look_item3:
                case R.id.look_item4:
                case R.id.look_item5:
                    // The nested ternary maps look_item1 through look_item4 to 1 through 4, and
                    // any other id in this group, which can only be look_item5, to 5.
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "Look Item " + (v.getId() == R.id.look_item1 ? 1 : v.getId() == R.id.look_item2 ? 2 : v.getId() == R.id.look_item3 ? 3 : v.getId() == R.id.look_item4 ? 4 : 5), "");
                    if (productDetailsFragment.getActivity() != null) {
                        // The current screen is popped first, and then HomeActivity opens details
                        // for the clicked item. Both calls are skipped when the fragment is
                        // detached.
                        productDetailsFragment.getActivity().onBackPressed();
                        ((HomeActivity) productDetailsFragment.getActivity()).productDetailsClicked(v);
                    }
                    break;
                // All seven option views share one handler; sizeSelected takes the size code from
                // each view's tag.
                case R.id.size_selection_option0:
                case R.id.size_selection_option1:
                case R.id.size_selection_option2:
                case R.id.size_selection_option3:
                case R.id.size_selection_option4:
                case R.id.size_selection_option5:
                case R.id.size_selection_option6:
                    sizeSelected(v);
                    break;
                // Both close buttons show the click indication first and then go back through
                // closeProductInfo.
                case R.id.product_info_close:
                case R.id.size_guide_close:
                    ((HomeActivity) productDetailsFragment.getActivity()).showClickIndication(v);
                    closeProductInfo(v);
                    break;
                // Only the indication is shown here; this case neither opens nor closes anything.
                case R.id.size_selection_guide:
                    ((HomeActivity) productDetailsFragment.getActivity()).showClickIndication(v);
                    break;
                case R.id.blurb_text_view_more:
                    ((HomeActivity) productDetailsFragment.getActivity()).showClickIndication(v);
                    viewMoreBlurb(v);
                    break;
                // Opens the cart only when the product already has a selected size and the size
                // dialog was created by this listener.
                case R.id.size_done:
                    String sizeCode = productDetailsFragment.getProduct().getSelectedSize();
                    if (sizeCode != null && sizeSelectionFragment != null) {
                        ((HomeActivity) productDetailsFragment.getActivity()).showCart(sizeCode, true);
                    }
                    break;
            }
        }
    }

    public void viewMoreBlurb(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "viewMoreBlurb", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            // AQuery is rooted at the window's root view, because blurb_text is not a child of the
            // view-more button.
            AQuery aq = new AQuery(v.getRootView());
            // The full blurb HTML is kept as blurb_text's tag. Here it is rendered and replaces
            // the current text, so the tag must be set beforehand or toString throws.
            aq.id(R.id.blurb_text).text(Html.fromHtml(aq.id(R.id.blurb_text).getTag().toString()));
            // Hides the button once the full text is shown, so it cannot be pressed again.
            v.setVisibility(View.GONE);
            // Sends the view-more analytics event after the text has been replaced.
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb View More", "");
        }
    }

    public void askButtonClicked(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "askButtonClicked", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            // The product code is attached to the support session only when a product is loaded.
            // Support is launched in every case.
            if (productDetailsFragment != null && productDetailsFragment.getProduct() != null) {
                Mobihelp.addCustomData("product_id", productDetailsFragment.getProduct().getCode() + "");
            }
            ((HomeActivity) productDetailsFragment.getActivity()).launchCustomerSupport(true);
        }
    }

    public void shareButtonClicked(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "shareButtonClicked", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            // Raw map for the share analytics, filled after the share call.
            Map eventMap = new HashMap();
            try {
                String textToShareText;
                // Fallback text when no product is loaded: the bare recommendations link.
                textToShareText = "http://www.shopapp.example/recommendations/";
                if (productDetailsFragment != null && productDetailsFragment.getProduct() != null) {
                    // Builds the share text as the title, a newline, the link ending in the
                    // product slug, a newline, and a configured promo message. The built-in
                    // default is used when the "whataspp_share_messege" key is absent.
                    textToShareText = productDetailsFragment.getProduct().getTitle() + "\nhttp://www.shopapp.example/recommendations/"
                            + productDetailsFragment.getProduct().getSlug() + "\n" + AppConfig.getInstance().get("whataspp_share_messege", "Download ShopApp , India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.selbedex.android&hl=en ");
                }

                // Debug output only. It checks the product for null separately, so it never throws
                // here.
                Log.d("TAG", "SD Card Available ::" + DeviceInfoUtil.isSDCardAvailable() + "Image :::" + (productDetailsFragment.getProduct() != null ? productDetailsFragment.getProduct().getImage() : null));
                // An image share needs both external storage and a product; otherwise only text is
                // shared. Both branches log the same analytics event.
                if (DeviceInfoUtil.isSDCardAvailable() && productDetailsFragment.getProduct() != null) {
                    SocialShareUtil.shareImageAndText(v, textToShareText, productDetailsFragment.getProduct().getImage(), productDetailsFragment.getActivity());
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
                } else {
                    SocialShareUtil.shareTextOnly(textToShareText, productDetailsFragment.getActivity());
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
                }

                // Runs after either share branch. If the product is null, getProduct() returns
                // null and this line throws. The empty catch below then drops the exception, so
                // the analytics and MSD calls that follow are skipped.
                eventMap.put("Whatsapp Product Share", productDetailsFragment.getProduct().getSlug());
                eventMap.put("Product Category", productDetailsFragment.getProduct().getCategory());
                eventMap.put("Product ID", productDetailsFragment.getProduct().getProductId() + "");
                CommonAnalyticsUtil.getInstance().trackEvent("Product Share", eventMap);

                // Sends the share event with the device id, slug or id, category, price and the
                // fixed medium "WhatsApp".
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTshare, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(productDetailsFragment.getActivity()),
                        MSDevents.KEY_SourceProductID, productDetailsFragment.getSlugOrId(), MSDevents.KEY_SourceCategoryID, productDetailsFragment.getProduct().getCategory(), MSDevents.KEY_ProductPrice, MSDutils.getPrice(productDetailsFragment.getProduct().getPrice()), MSDevents.KEY_SocialMedium, "WhatsApp");


            } catch (Exception e) {
            }
        }
    }

    public void sizeSelected(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "sizeSelected", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            // Only TextView options get the selected background and white text; any other view is
            // still selected, just not highlighted.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setBackgroundResource(R.drawable.selected_button);
                tv.setTextColor(Color.parseColor("#ffffff"));
            }

            // The tag carries the size code. A view without a tag throws here, before any event or
            // cart call.
            productDetailsFragment.selectSize(v.getTag().toString());

            // Size selection sends the MSD add-to-cart event, because picking a size here leads
            // straight to the cart.
            MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTaddToCart, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(productDetailsFragment.getActivity()),
                    MSDevents.KEY_SourceProductID, productDetailsFragment.getSlugOrId(), MSDevents.KEY_SourceCategoryID, productDetailsFragment.getProduct().getCategory(), MSDevents.KEY_ProductPrice, MSDutils.getPrice(productDetailsFragment.getProduct().getPrice()));


            // Read after selectSize, so the cart receives whatever selected size that call left on
            // the product.
            String sizeCode = productDetailsFragment.getProduct().getSelectedSize();

            ((HomeActivity) productDetailsFragment.getActivity()).showCart(sizeCode, true);
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
            Map eventMap = new HashMap();
            // Logs the raw tag value, not the size code read back from the product.
            eventMap.put("size", v.getTag().toString());
            CommonAnalyticsUtil.getInstance().trackEvent("Size selection", eventMap);


        }
    }

    public void buyButtonClicked(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "buyButtonClicked", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            Log.d(null, "Buy Button clicked");
            // One map is reused by whichever branch runs below.
            Map eventMap = new ArrayMap();

            // If the fragment, the product or its sizes array is null, the click does nothing: no
            // event, no toast, no cart.
            if (productDetailsFragment != null && productDetailsFragment.getProduct() != null && productDetailsFragment.getProduct().getSizes() != null) {

                // An empty sizes array is treated as sold out and handled in the else branch.
                if (productDetailsFragment.getProduct().getSizes().length > 0) {

                    // With exactly one option the size is chosen without asking. With two or more
                    // options the buy goes through buyWithSizeButtonClicked.
                    if (productDetailsFragment.getProduct().getSizes().length == 1) {

                        // Only the single entry, index 0, exists at this point.
                        SizeOption sizeOption = productDetailsFragment.getProduct().getSizes()[0];
                        // The name is trimmed and compared without regard to case, so " free size
                        // " also takes this branch.
                        if (sizeOption.getName().trim().equalsIgnoreCase("Free Size")) {
                            // The option id is stored as a string. For example, id 7 becomes "7",
                            // and "7" is then passed to showCart.
                            productDetailsFragment.getProduct().setSelectedSize("" + sizeOption.getId());
                            String sizeCode = productDetailsFragment.getProduct().getSelectedSize();


                            // The free-size branch logs no product source and sends no AppsFlyer
                            // event; the other single-size branch below does both.
                            eventMap.put("Buy Success Product_slug", productDetailsFragment.getSlugOrId());
                            eventMap.put("Buy Success Product Quality Rating", "" + productDetailsFragment.getProduct().getQualityRating());
                            eventMap.put("Buy Success Product Size", sizeCode);
                            eventMap.put("Buy Success Product_Category", productDetailsFragment.getProduct().getCategory());
                            eventMap.put("Buy Success Product ID", productDetailsFragment.getProduct().getProductId() + "");
                            CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", eventMap);
                            addFacebookEvents(v, productDetailsFragment.getProduct());

                            ((HomeActivity) productDetailsFragment.getActivity()).showCart(sizeCode, true);
                        } else {
                            // Same selection as the free-size branch, with extra tracking.
                            productDetailsFragment.getProduct().setSelectedSize("" + sizeOption.getId());
                            String sizeCode = productDetailsFragment.getProduct().getSelectedSize();

                            eventMap.put("Buy Success Product_slug", productDetailsFragment.getSlugOrId());
                            eventMap.put("Buy Success Product Quality Rating", "" + productDetailsFragment.getProduct().getQualityRating());
                            eventMap.put("Buy Success Product Size", sizeCode);
                            eventMap.put("Buy Success Product_Category", productDetailsFragment.getProduct().getCategory());
                            eventMap.put("Buy Success Product ID", productDetailsFragment.getProduct().getProductId() + "");
                            eventMap.put("Buy Success Product Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                            CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", eventMap);
                            // The map is cleared only after trackEvent has been given it.
                            eventMap.clear();

                            // AppsFlyer receives the raw product id and price objects, not
                            // strings.
                            Map eventValue = new HashMap();
                            eventValue.put("Product ID", productDetailsFragment.getProduct().getProductId());
                            eventValue.put("Price", productDetailsFragment.getProduct().getPrice());
                            AppsFlyerLib.getInstance().trackEvent(productDetailsFragment.getActivity().getApplicationContext(), "Add to Cart", eventValue);
                            eventValue.clear();
                            addFacebookEvents(v, productDetailsFragment.getProduct());
                            ((HomeActivity) productDetailsFragment.getActivity()).showCart(sizeCode, true);
                        }
                    } else {
                        buyWithSizeButtonClicked(v);
                    }

                    // Sent for every product with at least one size, including when the size
                    // dialog is shown instead of the cart.
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "Buy Button", productDetailsFragment.getSlugOrId());
                } else {
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "Sold Out Clicked", productDetailsFragment.getSlugOrId());
                    // Uses the application context, so the toast does not depend on the fragment's
                    // view state.
                    Toast.makeText(productDetailsFragment.getActivity().getApplicationContext(), "Sold Out", Toast.LENGTH_SHORT).show();
                    // Sold-out analytics use the slug, while the success paths use getSlugOrId.
                    eventMap.put("Buy Fail Product_slug", productDetailsFragment.getProduct().getSlug());
                    eventMap.put("Buy Fail Product Quality Rating", "" + productDetailsFragment.getProduct().getQualityRating());
                    eventMap.put("Buy Fail Product Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                    CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", eventMap);
                }

            }
        }
    }

    /**
     * Shows the size selection dialog if no size is selected yet, otherwise goes straight to the cart.
     */
    public void buyWithSizeButtonClicked(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "buyWithSizeButtonClicked", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
        // A null or empty selected size opens the size dialog; any other value goes straight to
        // the cart.
        String sizeCode = productDetailsFragment.getProduct().getSelectedSize();
        if(sizeCode == null || sizeCode.isEmpty()) {
            // The dialog is stored both here and on the fragment, so the size_done case and the
            // fragment can both reach it.
            SizeSelectionFragmentNew dialog = new SizeSelectionFragmentNew(productDetailsFragment.getProduct());

            sizeSelectionFragment = dialog;
            dialog.setFullWidth(true);
            productDetailsFragment.setSizeSelectionFragment(dialog);

            // The button's window position is read and then both coordinates are set to 0, so the
            // dialog always receives (0, 0).
            int[] location = new int[2];
            v.getLocationInWindow(location);
            location[0] = 0;
            location[1] = 0;
            Log.d("Alex", "Position: x " + location[0] + " y " + location[1]);
            dialog.setLocation(location);


            // The fade animations apply to the dialog's entry and exit, and the back-stack entry
            // lets Back dismiss it.
            FragmentTransaction ft = productDetailsFragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.addToBackStack(null);
            // The dialog is shown under the tag "product_info_dialog".
            dialog.show(ft, "product_info_dialog");

        }else{
            // A size is already chosen, so this branch only tracks the buy and opens the cart.
            Map eventMap = new HashMap();
            eventMap.put("Buy Success Product Quality Rating", "" + productDetailsFragment.getProduct().getQualityRating());
            eventMap.put("Buy Success Product_Category", productDetailsFragment.getProduct().getCategory());
            eventMap.put("Buy Success Product Size", sizeCode);
            eventMap.put("Buy Success Product Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
            CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", eventMap);
            // Same AppsFlyer add-to-cart payload as the single-size branch of buyButtonClicked.
            Map eventValue = new HashMap();
            eventValue.put("Product ID", productDetailsFragment.getProduct().getProductId());
            eventValue.put("Price", productDetailsFragment.getProduct().getPrice());
            AppsFlyerLib.getInstance().trackEvent(productDetailsFragment.getActivity().getApplicationContext(), "Add to Cart", eventValue);
            eventValue.clear();


             ((HomeActivity)productDetailsFragment.getActivity()).showCart(sizeCode,true);

        }
        }


    }

    public void likeButtonClicked(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "likeButtonClicked", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            // Only the fragment's like state is changed here; onClick updates the visible count
            // after this returns.
            productDetailsFragment.likeDislike();
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "LikeOrDislike", "");
        }
    }

    public void infoButtonClicked(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "infoButtonClicked", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            Log.d("TAG", "Info Clicked");
            // findViewById searches the fragment's view and its descendants. It must contain both the
            // pager and the scroll area; otherwise these lookups return null and the calls below throw.
            ViewPager mPager = (ViewPager) productDetailsFragment.getView().findViewById(R.id.details_viewpager);
            // Switches to the first page with a smooth scroll before the scroll animation starts.
            mPager.setCurrentItem(0, true);
            NestedScrollView scrollView = (NestedScrollView) productDetailsFragment.getView().findViewById(R.id.scrollable_area);
            // Animates the scroll container's scrollY to DisplayUtils.COUPON_HEIGHT plus 600
            // pixels. For example, a height of 100 gives a target of 700.
            ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", DisplayUtils.COUPON_HEIGHT + 600);
            // The scroll animation lasts 5000 ms.
            anim.setDuration(5000);
            anim.start();
        }
    }

    public void openSizeGuide(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "openSizeGuide", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            try {
                // The dialog is built before the null check below. Any exception in this block is
                // dropped, but the analytics event after the block is still sent.
                SizeGuideFragment dialog = new SizeGuideFragment(productDetailsFragment.getProduct());
                FragmentTransaction ft = productDetailsFragment.getActivity().getSupportFragmentManager().beginTransaction();
                // The size guide slides in from the right and fades out when it closes.
                ft.setCustomAnimations(R.anim.slide_in_right,R.anim.fade_out);
                ft.addToBackStack(null);
                dialog.show(ft, "size_guide");
                Map eventMap = new HashMap();
                // The product analytics are skipped when no product is loaded; the dialog is still
                // shown.
                if(productDetailsFragment.getProduct() != null) {
                    eventMap.put("Product ID", "" + productDetailsFragment.getProduct().getProductId());
                    eventMap.put("Product Category", productDetailsFragment.getProduct().getCategory());
                    CommonAnalyticsUtil.getInstance().trackEvent("Size Guide Click", eventMap);
                }
                eventMap.clear();

            } catch (Exception e) {
            }
            // Outside the try, so this event is sent even when showing the dialog failed.
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide", "");
        }
    }

    public void closeProductInfo(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "closeProductInfo", android.view.View.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(this)
                    .setArguments(new Object[]{v})
                    .
                            toPatchJoinPoint());
        } else {
            // Closing works by a simulated back press, which pops the top back-stack entry, such
            // as an open size guide.
            productDetailsFragment.getActivity().onBackPressed();
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Info Close Button", "");
        }
    }

    /**
     * Static, so the patch join point below targets the class object instead of an instance.
     */
    public static void addFacebookEvents(View v, Product product) {
        // The lookup lists both parameter types, in order, to match this overload.
        Patch patch = EvdezoCrashReporter.getPatch(PdpClickListenerNew.class, "addFacebookEvents", android.view.View.class, com.selbedex.android.model.Product.class);
        if (patch != null) {
            patch.apply((new PatchJoinPoint.PatchJoinPointBuilder())
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .
                            setTarget(PdpClickListenerNew.class)
                    .setArguments(new Object[]{v, product})
                    .
                            toPatchJoinPoint());
        } else {
            try {
                // Logs only when the Facebook SDK is initialized and a product is given; any
                // exception inside is dropped.
                if (FacebookSdk.isInitialized() && product != null) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(v.getContext());
                    Bundle params = new Bundle();
                    // Currency is fixed to INR, and the content id is the product id as a string.
                    params.putString("fb_currency", "INR");
                    params.putString("fb_content_id", String.valueOf(product.getProductId()));
                    params.putString("fb_content_type", "product");
                    // Logged under the SDK's standard add-to-cart event name.
                    logger.logEvent("fb_mobile_add_to_cart", params);

                }
            } catch (Exception e) {
            }
        }
    }
}
