/*
 * Builds a screen split into a side panel of up to five category tiles and a feed pane. Tile
 * labels, links, images and label flags come from the "wap_side_banner" JSON array in AppConfig,
 * or from a built-in list of five when that value is null or empty. Each tile is tagged with its
 * link and label. After the view is built, a posted task puts a FeedView for feedUrl into the
 * right_side_feed container. Tapping a tagged tile logs analytics with a category name cut from
 * its link, then opens the link on the HomeActivity host 300 ms later.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.slidingmenu.NavDrawerItem;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.UrlUtil;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomePageWithSidePanelFragment extends SelbedexFragment implements
		View.OnClickListener {
	public ArrayList<NavDrawerItem> subMenuItems = null;

	/**
	 * Null under the no-argument constructor, which makes the feed use
	 * "home.json?personalise=false".
	 */
	String feedUrl;

	public HomePageWithSidePanelFragment(String feedUrl) {
		this.feedUrl = feedUrl;

	}

	public HomePageWithSidePanelFragment() {
		// Required empty public constructor

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_home_page_with_side_panel, container,
				false);
View view1 = view.findViewById(R.id.list_container);
// An empty value selects the built-in tiles below.
String sideBannerConfig = AppConfig.getInstance().get("wap_side_banner", "");
new ArrayList<>();

// Any exception while parsing or building tiles shows a toast and makes onCreateView return null,
// so the fragment has no view.
try{

  String[] names, urls, imageUrls;
  boolean[] isBlank;

  if(sideBannerConfig != null && !StringUtils.isEmpty(sideBannerConfig)){
	  // Invalid JSON text throws here and goes to the catch.
	  JSONArray sideArray = JSONArrayInstrumentation.init(sideBannerConfig);
	  names = new String[sideArray.length()];
	  urls = new String[sideArray.length()];
	  imageUrls = new String[sideArray.length()];
	  isBlank = new boolean[sideArray.length()];

	  for(int i=0; i< sideArray.length(); i++){
		  // A non-object entry throws and ends the whole build; missing keys give empty strings
		  // and false.
		  JSONObject sub_object = sideArray.getJSONObject(i);
		  names[i] = sub_object.optString("label");
		  urls[i] = sub_object.optString("url");
		  imageUrls[i] = sub_object.optString("image_url");
		  isBlank[i] = sub_object.optBoolean("is_label") ;
	  }
  } else {
	  // The four fallback arrays must keep the same length, since the loop reads each one at the
	  // same i.
	  names = new String[] {"Top Wear","Bottom Wear","Footwear","Watches","Innerwear & Sleepwear"};
	  urls = new String[] {"/latest/men-top-wear","/latest/men-bottom-wear","/latest/men-foot-wear","/men-accessory/men-watches", "/latest/men-inner-sleep-wear"};
	  imageUrls = new String[] {
			  "http://images1.storefront.example/assets/TOPWEAR.png",
			  "http://images1.storefront.example/assets/BOTTOMWEAR.png",
			  "http://images1.storefront.example/assets/FOOTWEAR.png",
			  "http://images1.storefront.example/assets/WATCHES.png",
			  "http://images1.storefront.example/assets/INNERWEAR.png"
		};
	  isBlank =new boolean[] {
			  false,
			  false,
			  false,
			  false,
			  false
		};
  }

  // making all banners equally weighted
  for(int i=0; i< Math.min(names.length, 5); i++){

      // Entries past the fifth are ignored, so eight configured entries still give five tiles.
      View itemLayout = inflater.inflate(R.layout.box_drawer, null, false);

      itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
      com.androidquery.AQuery aq1 = new com.androidquery.AQuery(itemLayout);

      // A label tile keeps its name, centred horizontally; other tiles hide the name and stretch
      // the icon to fill the tile.
      if(isBlank[i]){
    	  TextView nameTv = (TextView) itemLayout.findViewById(R.id.cat_name);
    	  nameTv.setGravity(Gravity.CENTER_HORIZONTAL);
    	  ImageView iconImage = (ImageView) itemLayout.findViewById(R.id.cat_icon);
    	  nameTv.setText(names[i]);

      } else {
    	  aq1.id(R.id.cat_name).gone();
    	  View iconImage = aq1.id(R.id.cat_icon).getImageView();
    	  android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    	  iconImage.setLayoutParams(params);

      }

      aq1.id(R.id.cat_icon).image(imageUrls[i]);

      itemLayout.setTag(names[i]);
		itemLayout.setClickable(true);


		// onClick reads the link and name back from these keyed tags.
		itemLayout.setTag(R.id.cat_icon, urls[i]);
		itemLayout.setTag(R.id.cat_name, names[i]);

			itemLayout.setOnClickListener(HomePageWithSidePanelFragment.this);

		((ViewGroup) view1).addView(itemLayout);




		Context ct = getContext();
		View v = new View(ct);

		final int dimension = DisplayUtils.dpToPixel(0, getContext());
        final int borders  = DisplayUtils.dpToPixel(2, getContext());

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, borders);
        lineParams.setMargins(dimension, 0, dimension, 0);
        v.setLayoutParams(lineParams);

        v.setBackgroundColor(Color.WHITE);
        // A white divider dpToPixel(2) high is built for every tile but added only between tiles:
        // with five tiles, i from 0 to 3 adds four.
        if(i < Math.min(names.length, 5) -1 )
		((ViewGroup) view1).addView(v);
	}


	// Posting runs the feed transaction on a later turn of the main thread, after onCreateView has
	// returned its view.
	final Handler h = new Handler();
	final Runnable r = new Runnable() {
        @Override
        public void run() {

        	try {

				// replace, not add: the feed of an earlier view of this fragment is removed. The
				// feed stays in the parent manager, where its product and filter screens go.
				getFragmentManager()
				.beginTransaction()
				.replace(R.id.right_side_feed,
						new FeedView(feedUrl != null ? feedUrl : "home.json?personalise=false", getActivity()))
				.commit();


			} catch (Exception e) {
				// A commit after the host has saved its state throws IllegalStateException; it is
				// printed and the feed pane stays empty.
				e.printStackTrace();
			}

        }
    };

	h.post(r);

  } catch (Exception e) {
		    Log.e("JSONEXCEPTION", "" + e);

		    Toast.makeText(getContext(),
			    "Network error: Please try again later.", Toast.LENGTH_LONG).show();
		    view = null;
		}



		return view;
	}

	public void onButtonPressed(Uri uri) {
	}

	@Override
	public void onClick(View v) {

		GoogleAPIUtil.getInstance().trackEvent("Side Panel",
			"" + v.getTag(R.id.cat_icon), null);

		Map<String, String> eventAttributes = new HashMap<String, String>();
         // The link is stripped down to a category name: "/latest/men-top-wear" loses "latest",
         // the slashes, "men-" and the hyphens to give "topwear", and "/men-accessory/men-watches"
         // gives "watches".
         String cat = "" + v.getTag(R.id.cat_icon);
		cat = cat.replace("latest", "");
		cat = cat.replace("/", "");
		cat = cat.replace("\\", "");
		cat = cat.replace("men-accessory", "");
		cat = cat.replace("men-", "");
		cat = cat.replace("-", "");
		eventAttributes.put("category-clicked", "" + cat);
		eventAttributes.put("Traffic_Source", HomeActivity.getAppSource());

		CommonAnalyticsUtil.getInstance().setSourceofPDP("SIDE PANEL : "+cat);
		CommonAnalyticsUtil.getInstance().setFeedSource("SIDE PANEL : "+cat);
		CommonAnalyticsUtil.getInstance().trackEvent("Side Panel", eventAttributes);

		// Only tiles tagged with both a link and a name open anything, 300 ms after the analytics
		// calls; the cast requires a HomeActivity host.
		if (v.getTag(R.id.cat_icon) != null && v.getTag(R.id.cat_name) != null) {
		    final Handler h = new Handler();
		    final Runnable r = new Runnable() {
			@Override
			public void run() {
				UrlUtil.openUrl("" + v.getTag(R.id.cat_icon),
					(HomeActivity) getActivity());

			}
		    };
		    h.postDelayed(r, 300);
		}

	}

}
