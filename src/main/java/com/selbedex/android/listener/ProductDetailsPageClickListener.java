/*
 * Dispatches taps on the product details screen to handlers that open dialogs (support, size
 * selection, delivery check, info, blurb, complete the look, size guide), start the cart flow,
 * toggle likes, share the product and send analytics. Every handler reads the product and the host
 * activity through the one ProductDetailsFragment given to the constructor, and some call back
 * into it (selectSize, likeDislike, setSizeSelectionFragment). Two dialog fragments are kept in
 * fields when they are opened, and later taps on size_done and on look1 to look3 read those
 * fields. So those taps need the matching dialog to have been opened first by sizeButtonClicked or
 * completeLookButtonClicked.
 */
package com.selbedex.android.listener;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ralrolor.mobihelp.Mobihelp;
import com.madstreetden.controllers.MSDevents;
import com.madstreetden.controllers.MSDtrackUtils;
import com.madstreetden.controllers.MSDutils;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.BlueStoneSupportFragment;
import com.selbedex.android.fragment.BlurbFragment;
import com.selbedex.android.fragment.CheckDeliveryFragment;
import com.selbedex.android.fragment.CompleteTheLookFragment;
import com.selbedex.android.fragment.ProductDetailsFragment;
import com.selbedex.android.fragment.ProductInfoFragment;
import com.selbedex.android.fragment.SizeGuideFragment;
import com.selbedex.android.fragment.SizeSelectionFragment;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.pdp.PdpClickListenerNew;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Click handler for the product details page, routing each view id to a handler. Every method
 * first asks EvdezoCrashReporter for a patch; when one exists, the patch runs in place of the
 * whole method body. The host activity must be a HomeActivity, since most handlers cast to it.
 */
@EvdezoInclude
public class ProductDetailsPageClickListener implements View.OnClickListener {
    /**
     * Source of the product, the activity and its fragment manager for every handler; it is set
     * only by the constructor, and most handlers dereference it without a null check.
     */
    ProductDetailsFragment productDetailsFragment;
    /**
     * Null until sizeButtonClicked creates the size dialog; the size_done tap does nothing while
     * it is still null.
     */
    SizeSelectionFragment sizeSelectionFragment;
    /**
     * Assigned each time completeLookButtonClicked opens its dialog; taps on look1 to look3 call
     * it directly, so those views only work after that dialog was opened.
     */
    CompleteTheLookFragment completeTheLookFragment;

    public ProductDetailsPageClickListener(ProductDetailsFragment productDetailsFragment){
        this.productDetailsFragment = productDetailsFragment;
    }
    /**
     * Each case either calls one handler or handles the tap inline; ids not listed here are
     * ignored.
     */
    public void onClick(View view) {
        // The lookup is keyed by class, method name and parameter types, and the patch gets this
        // object and the arguments as an array, so the same call shape is used at the top of every
        // method below.
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "onClick", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            switch (view.getId()) {
                // The second argument selects the support dialog's mode: 0 here, 1 for the
                // home-try button, and buyButtonClicked passes 2.
                case R.id.ButtonCallForBlueStone:
                    openBlueStoneSupport(view,0);
                    break;
                case R.id.ButtonHomeTryForBlueStone:
                    openBlueStoneSupport(view,1);
                    break;
                case R.id.ButtonAsk:
                    askButtonClicked(view);
                    break;
                case R.id.ButtonShare:
                    shareButtonClicked(view);
                    break;
                case R.id.size_selection_guide:
                    ((HomeActivity)productDetailsFragment.getActivity()).showClickIndication(view);
                    openSizeGuide(view);
                    break;
                case R.id.ButtonAddToCart:
                    buyButtonClicked(view);
                    break;
                case R.id.ButtonCheckDelivery:
                    ((HomeActivity)productDetailsFragment.getActivity()).showClickIndication(view);
                    checkDeliveryClicked(view);
                    break;
                case R.id.ButtonInfo:
                    ((HomeActivity)productDetailsFragment.getActivity()).showClickIndication(view);
                    try {
                        infoButtonClicked(view);
                    } catch (Exception e) {
                        // failures while opening the info dialog are ignored
                    }
                    break;
                case R.id.ButtonBlurb:
                    ((HomeActivity)productDetailsFragment.getActivity()).showClickIndication(view);
                    blurbButtonClicked(view, null);
                    break;
                case R.id.ButtonCompleteLook:
                    completeLookButtonClicked(view);
                    break;
                case R.id.blurb_text_view_more:
                    ((HomeActivity)productDetailsFragment.getActivity()).showClickIndication(view);
                    viewMoreBlurb(view);
                    break;
                case R.id.size_selection_option0:
                case R.id.size_selection_option1:
                case R.id.size_selection_option2:
                case R.id.size_selection_option3:
                case R.id.size_selection_option4:
                case R.id.size_selection_option5:
                case R.id.size_selection_option6:
                    sizeSelected(view);
                    break;
                case R.id.size_done:
                    {
                        // Both a selected size and an opened size dialog are required; if either
                        // is missing the tap is dropped without any message.
                        String size = productDetailsFragment.getProduct().getSelectedSize();
                        if (size == null || sizeSelectionFragment == null)
                            return;
                        HomeActivity parentActivity = (HomeActivity) productDetailsFragment.getActivity();
                        parentActivity.showCart(size, true);
                    }
                    break;
                case R.id.size_guide_close:
                case R.id.product_info_close:
                    ((HomeActivity)productDetailsFragment.getActivity()).showClickIndication(view);
                    closeProductInfo(view);
                    break;
                case R.id.look_item1:
                case R.id.look_item2:
                case R.id.look_item3:
                case R.id.look_item4:
                case R.id.look_item5:
                    int lookItemId = view.getId();
                    // Maps the tapped id to a label for the tracker, for example look_item3 gives
                    // "3"; any id that is not item1 to item4 falls through to "5".
                    String lookItem = lookItemId == R.id.look_item1 ? "1" : lookItemId == R.id.look_item2 ? "2" : lookItemId == R.id.look_item3 ? "3" : lookItemId == R.id.look_item4 ? "4" : "5";
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "Look Item " + lookItem, "");
                    // The back press runs first and productDetailsClicked is then called with the
                    // same tapped view.
                    if (productDetailsFragment.getActivity() != null) {
                        productDetailsFragment.getActivity().onBackPressed();
                        ((HomeActivity) productDetailsFragment.getActivity()).productDetailsClicked(view);}
                    break;
                case R.id.like_details_container:
                    // The AQuery is rooted at the tapped container, so the like_count_text lookup
                    // below searches inside that container.
                    AQuery aQuery = new AQuery(view);
                    likeButtonClicked(view);
                    String likeCount = null;
                    // The like count is held as a string; a null count sets the label text to
                    // null, and a non-numeric count makes Integer.parseInt throw
                    // NumberFormatException.
                    if (productDetailsFragment.getProduct().getLikeCount() != null)
                        likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(productDetailsFragment.getProduct().getLikeCount()));
                    aQuery.id(R.id.like_count_text).text(likeCount);
                    break;
                case R.id.look1:
                case R.id.look2:
                case R.id.look3:
                    // The look views carry their look index as a string tag, for example "2" makes
                    // displayLook(2); a missing tag throws NullPointerException.
                    String tagLook = view.getTag().toString();
                    completeTheLookFragment.displayLook(Integer.parseInt(tagLook));
                    completeTheLookFragment.setFullWidth(true);
                    break;
            }
        }
    }
    /**
     * Opens the support dialog in the mode given by status (0 call, 1 home try, 2 from the buy
     * button when extra variant options exist), shown by DisplayUtils under the tag
     * blueStoneSupportFragment.
     */
    private void openBlueStoneSupport(View view,int status) {
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "openBlueStoneSupport", View.class, int.class );
        if ( patch != null) {
            // The int argument is boxed into an Integer because the patch receives its arguments
            // as an Object array.
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view,new Integer(status)}).toPatchJoinPoint());
        } else {
            String image = productDetailsFragment.getProduct().getImage();
            BlueStoneSupportFragment blueStoneSupportFragment = new BlueStoneSupportFragment(productDetailsFragment,status);
            DisplayUtils.showFragment(productDetailsFragment.getActivity(),blueStoneSupportFragment,"blueStoneSupportFragment");
        }
    }

    /**
     * Expands the blurb: the blurb_text view's tag is expected to hold the full HTML, which
     * replaces the shown text, and the tapped "view more" view is then hidden.
     */
    public void viewMoreBlurb(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "viewMoreBlurb", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            // Rooted at the window's root view, because blurb_text is not inside the tapped view.
            AQuery aQuery = new AQuery(view.getRootView());
            aQuery.id(R.id.blurb_text).text(Html.fromHtml(aQuery.id(R.id.blurb_text).getTag().toString()));
            view.setVisibility(View.GONE);
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb View More", "");
        }
    }

    public void askButtonClicked(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "askButtonClicked", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            // The product code is attached to the support session only when the product is known,
            // but customer support is launched in every case.
            if(productDetailsFragment != null && productDetailsFragment.getProduct() != null)
                Mobihelp.addCustomData("product_id", ""+productDetailsFragment.getProduct().getCode());
            ((HomeActivity)productDetailsFragment.getActivity()).launchCustomerSupport(true);
        }
    }

    public void shareButtonClicked(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "shareButtonClicked", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            // A missing fragment returns silently, while a fragment without a product shows a
            // toast instead of sharing.
            if (productDetailsFragment == null)
                return;
            if (productDetailsFragment.getProduct() == null)
                Toast.makeText(productDetailsFragment.getActivity(),"Could not share this product",Toast.LENGTH_SHORT).show();
            else {
                Map<String , String> map = new HashMap<>();
                // The message is the title, a product link built from the slug, and a promotional
                // line read from AppConfig under whataspp_share_messege, with the built-in text
                // used when the key is absent.
                String whatsappShare_messege = productDetailsFragment.getProduct().getTitle() + "\nhttp://www.shopapp.example/recommendations/"+productDetailsFragment.getProduct().getSlug() + "\n"+ AppConfig.getInstance().get("whataspp_share_messege","Download ShopApp , India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.shopapp.android&hl=en ");
                Log.d("TAG","SD Card Available ::"+ DeviceInfoUtil.isSDCardAvailable()+"Image :::"+productDetailsFragment.getProduct().getImage());
                // With an SD card the product image is shared along with the text, otherwise only
                // the text; both paths log the same tracker event.
                if(DeviceInfoUtil.isSDCardAvailable()) {
                    SocialShareUtil.shareImageAndText(view, whatsappShare_messege, productDetailsFragment.getProduct().getImage(), productDetailsFragment.getActivity());
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
                }
                else {
                    SocialShareUtil.shareTextOnly(whatsappShare_messege, productDetailsFragment.getActivity());
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
                }
                // After either share path the same product fields go to CommonAnalyticsUtil and to
                // the MSD share event.
                map.put("Whatsapp Product Share", productDetailsFragment.getProduct().getSlug());
                map.put("Product Category", productDetailsFragment.getProduct().getCategory());
                map.put("Product ID", productDetailsFragment.getProduct().getProductId() + "");
                CommonAnalyticsUtil.getInstance().trackEvent("Product Share", map);
                // sendDataToMSD takes alternating key and value arguments; the price is first
                // converted by MSDutils.getPrice.
                MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME, MSDevents.EVENTshare, MSDevents.KEY_UUID, MSDtrackUtils.getDeviceID(productDetailsFragment.getActivity()), MSDevents.KEY_SourceProductID, productDetailsFragment.getSlugOrId(), MSDevents.KEY_SourceCategoryID, productDetailsFragment.getProduct().getCategory(), MSDevents.KEY_ProductPrice, MSDutils.getPrice(productDetailsFragment.getProduct().getPrice()), MSDevents.KEY_SocialMedium, "WhatsApp");
            }
        }
    }

    /**
     * Handles a tap on one of the seven size option views, whose tag holds the size value.
     */
    public void sizeSelected(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "sizeSelected", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            // Only TextView options get the selected background and white text; any other view
            // type still selects the size.
            if (view instanceof TextView) {
                TextView buttonView = (TextView) view;
                buttonView.setBackgroundResource(R.drawable.selected_button);
                buttonView.setTextColor(Color.parseColor("#ffffff"));
            }

            // The size later passed to showCart is read back from the product after selectSize
            // runs.
            productDetailsFragment.selectSize(view.getTag().toString());

            // An add-to-cart event is sent to MSD on size choice, before showCart is called.
            MSDEventUtil.sendDataToMSD(MSDevents.KEY_EVENTNAME,MSDevents.EVENTaddToCart, MSDevents.KEY_UUID,MSDtrackUtils.getDeviceID(productDetailsFragment.getActivity()),
                    MSDevents.KEY_SourceProductID,productDetailsFragment.getSlugOrId(),
                    MSDevents.KEY_SourceCategoryID,productDetailsFragment.getProduct().getCategory(),
                    MSDevents.KEY_ProductPrice, MSDutils.getPrice(productDetailsFragment.getProduct().getPrice()));

            String size = productDetailsFragment.getProduct().getSelectedSize();
            HomeActivity parentActivity = (HomeActivity)productDetailsFragment.getActivity();
            // Unlike the size_done tap, this path calls showCart without checking that a size was
            // stored.
            parentActivity.showCart(size,true);
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
            Map<String, String> map = new HashMap<String, String>();
            map.put("Product_slug", productDetailsFragment.getProduct().getSlug());
            CommonAnalyticsUtil.getInstance().trackEvent("Size selection", map);
        }
    }

    /**
     * Decides the buy flow from the product's sizes: a null array does nothing at all; an empty
     * array shows "Sold Out"; extra variant options open support in mode 2; a single size named
     * "Free Size" is selected and sent to the cart; otherwise the size dialog opens.
     */
    public void buyButtonClicked(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "buyButtonClicked", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            Log.d(null, "Buy Button clicked");
            Map<String, String> map = new HashMap<String, String>();
            if(productDetailsFragment != null && productDetailsFragment.getProduct() != null) {
                // A product without a sizes array gets neither an action nor an analytics event.
                if (productDetailsFragment.getProduct().getSizes() != null){
                    if (productDetailsFragment.getProduct().getSizes().length > 0){
                        if(productDetailsFragment.getProduct().getExtraVariantOptions() != null) {
                            openBlueStoneSupport(view, 2);
                        }
                        else if (productDetailsFragment.getProduct().getSizes().length == 1) {
                            SizeOption sizeOption = productDetailsFragment.getProduct().getSizes()[0];

                            // Trimmed and compared without case, so " free size " matches; the
                            // option id is stored as a string in the product's selected size.
                            if (sizeOption.getName().trim().equalsIgnoreCase("Free Size")) {
                                productDetailsFragment.getProduct().setSelectedSize(String.valueOf(sizeOption.getId()));
                                String size = productDetailsFragment.getProduct().getSelectedSize();
                                HomeActivity parentActivity = (HomeActivity) productDetailsFragment.getActivity();
                                parentActivity.showCart(size, true);
                            } else
                                sizeButtonClicked(view);
                        } else
                            sizeButtonClicked(view);

                        // These events are sent for every in-stock path, including the support
                        // dialog and the size dialog paths, before the user has picked a size.
                        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Buy Button", productDetailsFragment.getSlugOrId());
                        map.put("Buy Success Product_slug", productDetailsFragment.getSlugOrId());
                        map.put("Buy Success Product Quality Rating", productDetailsFragment.getProduct().getQualityRating()+"");
                        map.put("Buy Success Product Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                        CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", map);

                        // Sends the add-to-cart event to Facebook through PdpClickListenerNew, and
                        // right after it the same product id and price go to AppsFlyer.
                        PdpClickListenerNew.addFacebookEvents(view, productDetailsFragment.getProduct());
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("Product ID",productDetailsFragment.getProduct().getProductId());
                        eventValue.put("Price",productDetailsFragment.getProduct().getPrice());

                        AppsFlyerLib.getInstance().trackEvent(productDetailsFragment.getActivity().getApplicationContext(), "Add to Cart", eventValue);
                        eventValue.clear();
                    }
                    else {
                        // Reached when the sizes array is empty, which this flow treats as sold
                        // out.
                        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Sold Out Clicked", productDetailsFragment.getSlugOrId());
                        Toast.makeText(productDetailsFragment.getActivity().getApplicationContext(),"Sold Out", Toast.LENGTH_SHORT).show();
                        map.put("Buy Fail Product_slug", productDetailsFragment.getProduct().getSlug());
                        map.put("Buy Fail Product Quality Rating", productDetailsFragment.getProduct().getQualityRating() + "");
                        map.put("Buy Fail Product Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                        CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", map);
                    }
                }
            }
        }
    }

    /**
     * Creates a new size dialog on each call and registers it with the details fragment and the
     * field, which the size_done tap then depends on.
     */
    public void sizeButtonClicked(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "sizeButtonClicked", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            Log.d(null, "Size Button clicked");
            sizeSelectionFragment = new SizeSelectionFragment(productDetailsFragment);
            sizeSelectionFragment.setFullWidth(true);
            productDetailsFragment.setSizeSelectionFragment(sizeSelectionFragment);

            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The measured window position is overwritten, so the dialog always gets the location
            // (0, 0).
            location[0]=0;
            location[1]=0;
            Log.d("Sam","Position: x "+location[0]+" y "+location[1]);
            sizeSelectionFragment.setLocation(location);


            // The transaction is put on the back stack, so a back press, including the one
            // closeProductInfo issues, pops this dialog.
            FragmentTransaction ft = productDetailsFragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
            ft.addToBackStack(null);
            // Shown under the tag product_info_dialog, the same tag that infoButtonClicked uses
            // for its dialog.
            sizeSelectionFragment.show(ft, "product_info_dialog");
        }
    }

    /**
     * Opens the delivery check dialog for the current product as a back-stack entry and logs the
     * product's slug or id.
     */
    public void checkDeliveryClicked(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "checkDeliveryClicked", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            Log.d(null, "Check Delivery clicked");
            CheckDeliveryFragment fragment = new CheckDeliveryFragment(productDetailsFragment);
            FragmentTransaction ft = productDetailsFragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
            ft.addToBackStack(null);
            fragment.show(ft, "check_delivery_dialog");
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Check Delivery", productDetailsFragment.getSlugOrId());
        }
    }

    /**
     * Toggles the like state through the details fragment; the caller in onClick refreshes the
     * visible count after this returns.
     */
    public void likeButtonClicked(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "likeButtonClicked", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            productDetailsFragment.likeDislike();
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "LikeOrDislike", "");
        }
    }

    /**
     * Declares Exception so the caller in onClick can catch any failure while building the dialog
     * or logging.
     */
    public void infoButtonClicked(View view) throws Exception{
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "infoButtonClicked", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // Returns before any transaction is begun when there is no product to describe.
            if (productDetailsFragment == null || productDetailsFragment.getProduct() == null)
                return;
            FragmentTransaction ft = productDetailsFragment.getActivity().getSupportFragmentManager().beginTransaction();

            ProductInfoFragment fragment = new ProductInfoFragment(productDetailsFragment, productDetailsFragment.getActivity());
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.addToBackStack(null);
            fragment.show(ft, "product_info_dialog");
            map.put("Product_slug", productDetailsFragment.getProduct().getSlug());
            CommonAnalyticsUtil.getInstance().trackEvent("Info Button Click", map);
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Info", "");
            // The Facebook viewed-content event is logged only when the SDK is initialized.
            if (FacebookSdk.isInitialized()) {
                if (productDetailsFragment.getProduct() != null) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(view.getContext());
                    Bundle params = new Bundle();
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(productDetailsFragment.getProduct().getProductId()));
                    // The currency is fixed as INR whatever the price string holds.
                    params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
                    // Thousands separators are dropped and the first number is logged: "Rs. 1,299"
                    // gives 1299.0 and "1,299.50" gives 1299.5. A price without digits is logged
                    // without a value.
                    Matcher price = Pattern.compile("\\d+(\\.\\d+)?").matcher(productDetailsFragment.getProduct().getOriginalPrice().replace(",", ""));
                    if (price.find()) {
                        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, Double.valueOf(price.group()), params);
                    } else {
                        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
                    }
                }
            }
        }
    }

    /**
     * Shows the blurb dialog with the given message; onClick passes null.
     */
    public void blurbButtonClicked(View view, String message){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "blurbButtonClicked", View.class, String.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, message}).toPatchJoinPoint());
        } else {
            Log.d(null, "Info Button clicked " + productDetailsFragment);
            BlurbFragment fragment = new BlurbFragment(productDetailsFragment, message);
            FragmentTransaction ft = productDetailsFragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
            ft.addToBackStack(null);
            fragment.show(ft, "blurb_dialog");
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb", "");
        }
    }

    /**
     * Creates a new complete-the-look dialog on each call and keeps it in the field that the look1
     * to look3 taps use.
     */
    public void completeLookButtonClicked(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "completeLookButtonClicked", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            Log.d(null, "Complete the look Button clicked");
            completeTheLookFragment = new CompleteTheLookFragment(productDetailsFragment);

            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Only the vertical position is cleared; for example a button at (120, 900) in the
            // window gives the dialog (120, 0).
            location[1]=0;
            Log.d(null,"Position: x "+location[0]+" y "+location[1]);
            completeTheLookFragment.setLocation(location);
            completeTheLookFragment.setNoDimBackground(false);


            FragmentTransaction ft = productDetailsFragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
            ft.addToBackStack(null);
            // Needs at least one look whose main image URL is non-null once the looks are loaded.
            // The dialog takes 60 percent of the height when the looks are not loaded yet or the
            // first look has no main image, and 80 percent otherwise.
            if(productDetailsFragment.getProduct().getLooks() == null || productDetailsFragment.getProduct().getLooks()[0].getMainImageUrl().isEmpty()){
                completeTheLookFragment.setHeightPercentage(60);
            } else {
                completeTheLookFragment.setHeightPercentage(80);
            }
            completeTheLookFragment.show(ft, "complete_the_look_dialog");
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Complete Look", "");
        }
    }

    /**
     * Opens the size guide with a slide-in animation; its analytics map is sent and cleared before
     * the dialog is shown.
     */
    public void openSizeGuide(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "openSizeGuide", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            SizeGuideFragment fragment = new SizeGuideFragment(productDetailsFragment.getProduct());
            FragmentTransaction ft = productDetailsFragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out);
            ft.addToBackStack(null);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Product ID", productDetailsFragment.getProduct().getProductId() + "");
            map.put("Product Category", productDetailsFragment.getProduct().getCategory());
            CommonAnalyticsUtil.getInstance().trackEvent("Size Guide Click", map);
            map.clear();
            fragment.show(ft, "size_guide");
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide", "");
        }
    }

    /**
     * Serves both the size guide and the product info close buttons, closing the top dialog
     * through a back press that pops its back-stack entry.
     */
    public void closeProductInfo(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ProductDetailsPageClickListener.class, "closeProductInfo", View.class );
        if ( patch != null) {
            patch.apply( new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
        } else {
            productDetailsFragment.getActivity().onBackPressed();
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Info Close Button", "");
        }
    }

}
