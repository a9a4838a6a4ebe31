/*
 * A child view holder for one subcategory row in the drawer. bind shows the label in a custom
 * font. onClick installs a listener that opens the subcategory's feed in HomeActivity, closes the
 * drawer and reports the click to several analytics trackers. A row does nothing when tapped until
 * onClick has been called for it.
 */
package com.evlanix.android.slidingmenu;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.j;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;

import especial.core.analytics.BranchTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryViewHolder  extends ChildViewHolder {

     TextView textView;
    View view;
    public SubCategoryViewHolder(View itemView) {
        super(itemView);
        view=itemView;
        // The title view is looked up once per holder and reused on every bind.
        textView = (TextView) itemView.findViewById(R.id.title);


    }
        public void bind(SubCategory item) {
                       textView.setText(item.getLabel());
            // The font is loaded from assets on every bind; createFromAsset throws if
            // "Titillium.otf" is not in the assets.
            Typeface custom_font = Typeface.createFromAsset(textView.getContext().getAssets(),  "Titillium.otf");
            textView.setTypeface(custom_font);




        }
        /**
         * Replaces any listener already on the row. The activity must be a HomeActivity whose
         * layout contains drawer_layout, or the click fails with a cast error or a null drawer.
         */
        public void onClick( final SubCategory subCategory , final Activity context) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The feed path is the subcategory URL plus ".json"; for example,
                    // "category/shoes" becomes "category/shoes.json".
                    String feedUrl=subCategory.getUrl()+".json";
                    ((HomeActivity)context).openFeedView(feedUrl);
                    DrawerLayout mainLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);
                    mainLayout.closeDrawers();
                    // The PDP and feed sources are set before the feed is used, so later screens
                    // can attribute the visit to this menu label.
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Category Menu: " + subCategory.getLabel());
                    CommonAnalyticsUtil.getInstance().setFeedSource("Category Menu: " + subCategory.getLabel());
                    HashMap<String,String> trackingParams= new HashMap<>();
                    trackingParams.put("Category",subCategory.getLabel());
                    trackingParams.put("Traffic_Source",HomeActivity.getAppSource());
                    CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar Click", trackingParams);
                    JSONObject vtapParams = new JSONObject();
                    try {
                        vtapParams.put("landing_action", "FeedPage");
                        vtapParams.put("menu_item", subCategory.getLabel());
                        vtapParams.put("event_action", "SubCategoryMenuClick");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("Header", vtapParams);
                    trackingParams.clear();
                    Map<String, Object> trackingParams1 = new HashMap<>();
                    trackingParams1.put("Category", subCategory.getLabel());
                    j.c().a(context.getApplicationContext(), "Category - Left Side Menu", trackingParams1);


                    // Reports the selection to Branch with the label and the menu name.
                    BranchTracker.getInstance().event("Sub Category Selection", subCategory.getLabel(), "Category - Left Side Menu");


                    trackingParams1.clear();
                }
            });
        }
}
