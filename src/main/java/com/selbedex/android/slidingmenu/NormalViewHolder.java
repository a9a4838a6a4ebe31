/*
 * A RecyclerView view holder for one top-level drawer item. bind shows the item's title in a
 * custom font. onClick attaches a listener that opens a feed whose path is the item's image URL
 * plus ".json", then closes the drawer. The listener also reports the click, with the item's title
 * and position, to CommonAnalyticsUtil, AppsFlyer and Branch.
 */
package com.selbedex.android.slidingmenu;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.CommonAnalyticsUtil;

import especial.core.analytics.BranchTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalViewHolder  extends RecyclerView.ViewHolder {

     TextView textView;
    View view;
    public NormalViewHolder (final View itemView) {
        super(itemView);
        view=itemView;
        // The title view is looked up once per holder and reused by bind.
        textView = (TextView) itemView.findViewById(R.id.title);

    }
        public void bind(NavDrawerItem item) {
                       textView.setText(item.getTitle());
            // The font asset is loaded again on every bind, and createFromAsset throws if the
            // asset is missing.
            Typeface custom_font = Typeface.createFromAsset(textView.getContext().getAssets(),  "Titillium.otf");
            textView.setTypeface(custom_font);


        }
        /**
         * Replaces any earlier listener on the row. The activity must be a HomeActivity with a
         * drawer_layout view, or the click fails.
         */
        public void onClick( final NavDrawerItem navDrawerItem , final Activity context) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item's imgUrl doubles as the feed path here; if it is null, string
                    // concatenation gives "null.json".
                    String feedUrl=navDrawerItem.getImgUrl()+".json";
                    ((HomeActivity)context).openFeedView(feedUrl);
                    DrawerLayout mainLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);

                    mainLayout.closeDrawers();
                    HashMap<String,String> params = new HashMap<String,String>();
                    params.put("Traffic_Source",HomeActivity.getAppSource());
                    params.put("Category",navDrawerItem.getTitle());
                    CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar Click", params);
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Category Menu: " + navDrawerItem.getTitle());
                    CommonAnalyticsUtil.getInstance().setFeedSource("Category Menu: " + navDrawerItem.getTitle());
                    JSONObject vtapParams = new JSONObject();
                    try {
                        vtapParams.put("landing_action", "FeedPage");
                        vtapParams.put("term", navDrawerItem.getTitle());
                        // position is null unless setExtra was called, and org.json drops a key
                        // put with a null value, so such clicks are sent without "position".
                        vtapParams.put("position", navDrawerItem.getPosition());
                        vtapParams.put("event_action", "CategoryMenuClick");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("Header", vtapParams);
                    params.clear();
                    Map<String, Object> trackingParams1 = new HashMap<>();
                    trackingParams1.put("Category", navDrawerItem.getTitle());
                    // Reports the category to AppsFlyer under the left-menu event name.
                    AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "Category - Left Side Menu", trackingParams1);

                    // Sends the title to Branch as a "Sub Category" event.
                    BranchTracker.getInstance().event("Sub Category", navDrawerItem.getTitle(), "Category - Left Side Menu");

                    trackingParams1.clear();
                }
            });
        }
}
