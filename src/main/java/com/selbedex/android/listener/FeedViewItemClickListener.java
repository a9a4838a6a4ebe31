/*
 * Handles taps on feed grid items. It maps the tapped position to the adapter item. For a product,
 * it records a "Clicks to PDP" event with a derived source label, then shows details either as a
 * complete-the-look dialog for looks or as a fragment pushed on the back stack. For a promotion,
 * it records the offer and then either shares a store link or opens the offer URL. Any exception
 * becomes a generic "Error" toast.
 */
package com.selbedex.android.listener;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.CompleteTheLookFragment;
import com.selbedex.android.fragment.FeedView;
import com.selbedex.android.fragment.ProductDetailsFragment;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.Promotion;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;

@EvdezoInclude
public class FeedViewItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The owning screen; it supplies the grid, fragment managers, activity and screen name used
     * below, and receives the opened details fragment.
     */
    FeedView feedView;


    public FeedViewItemClickListener(FeedView feedView) {
        this.feedView = feedView;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // A registered crash-reporter patch receives the tap arguments, with position and id
        // boxed, and replaces the handler.
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewItemClickListener.class, "onItemClick", AdapterView.class,
                View.class, int.class, long.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{arg0, arg1, new Integer(position), new Long(arg3)}).toPatchJoinPoint());
            return;
        }
        try {

            // The grid hands on positions below its header row; the list view counts the header.
            if (position < 0) {
                return;
            }

            // Each header view adds a full row of cells to the index; for example, position 5 on a
            // 2-column grid with 1 header reads item 7.
            FeedItem feedItem = (FeedItem) feedView.getListView().getItemAtPosition(position
                    + feedView.getListView().getHeaderViewCount() * feedView.getListView().getNumColumns());
            if (feedItem instanceof Product) {

                String source = "";

                // An explicitly set source wins; otherwise the label is derived from the screen
                // name. With a "/", the last segment minus any query is used, so
                // "women/latest/tops?x=1" gives "Category Menu: tops" because the name contains
                // "latest". Otherwise the text after the first "-" is used, so "Feed-Sale" gives
                // "Sale". Failing both, the whole name is used.
                if (CommonAnalyticsUtil.getInstance().getSourceofPDP().equals("")) {
                    if (feedView.SCREEN_NAME_WITH_CATEGORY.contains("/")) {
                        String[] tokens = feedView.SCREEN_NAME_WITH_CATEGORY.split("/");
                        source = tokens[tokens.length - 1];
                        if (source.contains("?")) {
                            source = source.substring(0, source.indexOf("?"));
                        }
                        if (feedView.SCREEN_NAME_WITH_CATEGORY.contains("latest")) {
                            source = "Category Menu: " + source;
                        }
                    } else if (feedView.SCREEN_NAME_WITH_CATEGORY.split("-").length > 1) {
                        source = feedView.SCREEN_NAME_WITH_CATEGORY.split("-")[1];
                    } else {
                        source = feedView.SCREEN_NAME_WITH_CATEGORY;
                    }
                } else {
                    source = CommonAnalyticsUtil.getInstance().getSourceofPDP();
                }
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("Source", source);
                CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", dataMap);


                final Product product = (Product) feedItem;
                String imageUrl = ImageUtil.getBigImageUrl(product);
                // The fragment returned may not be a ProductDetailsFragment. Only that type can
                // back the complete-the-look dialog, so looks of any other type take the plain
                // fragment path.
                Fragment boxBlackDisplayFragment = ProductDetailsFragment.getInstaceforAB(product, feedView);

                if (product.isLook() && boxBlackDisplayFragment instanceof ProductDetailsFragment) {
                    ProductDetailsFragment productDetailsFragment = (ProductDetailsFragment) boxBlackDisplayFragment;
                    CompleteTheLookFragment completeTheLookFragment = new CompleteTheLookFragment(productDetailsFragment, imageUrl);
                    completeTheLookFragment.setHeightPercentage(80);
                    FragmentTransaction ft = feedView.getActivity().getSupportFragmentManager().beginTransaction();
                    ft.addToBackStack(null);
                    completeTheLookFragment.setHeightPercentage(80);
                    completeTheLookFragment.show(ft, "complete_the_look_dialog");
                } else {
                    FragmentManager fm = feedView.getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.frame_container, boxBlackDisplayFragment);
                    // The product slug names the back stack entry, and the fragment just added is
                    // stored on the FeedView.
                    ft.addToBackStack(product.getSlug());
                    ft.commit();
                    feedView.productDetailsFragment = boxBlackDisplayFragment;
                    GoogleAPIUtil.getInstance().trackEvent("Category Page", "Photo Click", product.getSlug());
                }


            } else if (feedItem instanceof Promotion) {
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("Offer Clicked", ((Promotion) feedItem).getPromotionText());
                dataMap.put("Offer URL ", ((Promotion) feedItem).getURL());
                CommonAnalyticsUtil.getInstance().trackEvent("Offer Clicked in Coupons and Offers", dataMap);

                String url = ((Promotion) feedItem).getURL();
                // Any host other than HomeActivity throws ClassCastException here, which the catch
                // turns into the Error toast.
                HomeActivity homeActivity = (HomeActivity) feedView.getActivity();
                // For store links, the user gets a share chooser with the configured app URL
                // instead of the promotion's own URL.
                if (url.contains("play.google.com")) {
                    Intent mintent = new Intent(Intent.ACTION_SEND);
                    mintent.setType("text/plain");
                    String appUrl = AppConfig.getInstance().get("selbedex_mens_app_url", "https://play.google.com/store/apps/details?id=com.example.trendlymen");
                    mintent.putExtra(Intent.EXTRA_TEXT, appUrl);
                    homeActivity.startActivity(Intent.createChooser(mintent, "Check this"));
                } else {
                    // A later product click tracked above then reports "Coupons and Offers"
                    // instead of a label derived from the screen name.
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Coupons and Offers");
                    UrlUtil.openUrl(url, homeActivity);
                }
            }

        } catch (Exception e) {
            Toast.makeText(this.feedView.getActivity(), "Error", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


}
