/*
 * Reacts to taps on feed rows according to the type of the tapped item. A Product whose isLook()
 * is true opens a CompleteTheLookFragment dialog built around its details fragment and large image
 * URL. Any other Product passes its details fragment, the frame_container id and its slug to the
 * object from the FeedView's fragment manager, keeps the fragment on the FeedView and sends
 * several analytics events. A Promotion records a campaign event and opens its URL through the
 * HomeActivity.
 */
package com.evlanix.android.listener;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.facebook.a.f_2;
import com.facebook.l_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.CompleteTheLookFragment;
import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.fragment.ProductDetailsFragment;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedViewItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The list view, activity, fragment manager, home-page flag and feedUrl are all read from this
	 * FeedView at tap time.
	 */
	FeedView feedView;
	
	public FeedViewItemClickListener(FeedView feedView){
		this.feedView = feedView;
	}
	
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		try {
		// Negative positions are skipped. A row that is neither a Product nor a Promotion falls
		// through both branches and does nothing.
		if(position >= 0) {
			FeedItem feedItem = (FeedItem) feedView.getListView().getItemAtPosition(position);
			if(feedItem instanceof Product) {
				Product product = (Product)feedItem;
				String feedUrl = ImageUtil.getBigImageUrl(product);
				// Built before the look check because both branches use it: the look dialog wraps
				// it, and the other branch passes it on and stores it on feedView.
				Fragment pdpFragment = ProductDetailsFragment.getInstaceforAB(product, feedView);
				if(product.isLook()){
					CompleteTheLookFragment cpFragment = new CompleteTheLookFragment((ProductDetailsFragment)pdpFragment, feedUrl);
					cpFragment.setHeightPercentage(80);
					s ft = feedView.getActivity().getSupportFragmentManager().a();
					ft.a(R.anim.fade_in, R.anim.fade_out);
					ft.a((String) null);
					cpFragment.setHeightPercentage(80);				
					cpFragment.show(ft, "complete_the_look_dialog");
				} else {
					s ft = feedView.getFragmentManager().a();

					ft.a(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
					ft.a(R.id.frame_container, pdpFragment);
					ft.a(product.getSlug());
					ft.d();
					feedView.productDetailsFragment = pdpFragment;
				     
					GoogleAPIUtil.getInstance().trackEvent("Category Page", "Photo Click", product.getSlug());	
					
					Map<String, String> clicksPDPEventContext = new HashMap<String, String>();
					clicksPDPEventContext.put("PDP_click_slug",product.getSlug());
					clicksPDPEventContext.put("Traffic_Source",CommonAnalyticsUtil.getInstance().getFeedSource());
					clicksPDPEventContext.put("Notification_Source",CommonAnalyticsUtil.getInstance().getNotification());
					CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", clicksPDPEventContext);
					
					if(feedView.isHomePage) {
						GoogleAPIUtil.getInstance().trackEvent("Home Page", "PDP opened from Home Page", product.getSlug());
					} else {
						// Turns a feed path into a label. For example,
						// "/latest/men-casual-shirts.json" becomes "casual shirts": "/latest/" and
						// ".json" are dropped, a "men-" at a word boundary is removed, and the
						// remaining hyphens become spaces. "women-" is kept, since "men" there
						// does not start at a word boundary.
						String sourceName = feedView.feedUrl.replace("/latest/", "").replace(".json", "").replaceAll("\\bmen-", "").replace("-", " ");  
						GoogleAPIUtil.getInstance().trackEvent("Category Page", "PDP opened from "+ sourceName, product.getSlug());
					}

					CommonAnalyticsUtil.getInstance().contentViewed(""+product.getProductId());
					
					if(l_2.a()) {
			        	f_2 logger = f_2.c(feedView.getContext());
			        	Bundle parameters = new Bundle();
			        	parameters.putString("fb_content_type", "product");
			        	parameters.putString("fb_content_id", String.valueOf(product.getFacebookProductId()));
			        	parameters.putString("fb_currency", "INR");
			        	// Keeps only the digits and the decimal point, so "Rs. 1,299.50" becomes
			        	// "1299.50" and logs 1299.5. A price with no digits leaves "", and Double.valueOf throws. The outer
			        	// catch turns that into the "Error" toast after the steps above have
			        	// already run.
			        	String originalPriceString = product.getOriginalPrice().replaceAll("[^\\d.]+","").replaceAll("^\\.+|\\.+$","");
			        	logger.a("fb_mobile_content_view", Double.valueOf(originalPriceString).doubleValue(), parameters);
					}
					
					// Runs only if nothing above threw, since any exception jumps straight to the
					// catch.
					CommonAnalyticsUtil.getInstance().vizuryContentViewed(""+product.getProductId(), ""+product.getPrice(), ""+product.getCategory(), "Product Page");
				}
			} else if(feedItem instanceof Promotion) {
				Promotion promotion = (Promotion)feedItem;
				String url = promotion.getURL();
				Map<String, String> couponClickEventContext = new HashMap<String, String>();
				couponClickEventContext.put("Campaign-Click",DisplayUtils.getCampaignName(url));
				couponClickEventContext.put("Traffic_Source",CommonAnalyticsUtil.getInstance().getFeedSource());
				couponClickEventContext.put("Notification_Source",CommonAnalyticsUtil.getInstance().getNotification());
				CommonAnalyticsUtil.getInstance().trackEvent("Coupons&Offers", couponClickEventContext);
				// The activity is cast to HomeActivity, so a FeedView hosted elsewhere throws here
				// and gets the Error toast after the campaign event has already been tracked.
				UrlUtil.openUrl(url, (HomeActivity)feedView.getActivity());
			}
		}
		}catch(Exception e) {
			// A single catch covers the whole tap, so a failure partway through leaves the earlier
			// steps already done, while the user sees only a generic toast.
			Toast.makeText(feedView.getActivity(), "Error", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
