/*
 * Renders one sub-category row of the sliding navigation menu and wires up its tap. bind sets the
 * label and font. onClick installs a listener that opens the sub-category's feed in the home
 * screen, closes the drawer after a short delay, and reports the tap both to the app's analytics
 * and to AppsFlyer.
 */
package com.selbedex.android.slidingmenu;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.HashMap;
import java.util.Map;

@EvdezoInclude
public class SubCategoryViewHolder extends ChildViewHolder {
    TextView title;
    View view;
    public SubCategoryViewHolder(View itemView) {
        super(itemView);
        view=itemView;
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public void bind(SubCategory subCategory)
    {
        title.setText(subCategory.getLabel());
        TypefaceHelper.getInstance().setTypeface(title, "mon-reg.otf");
    }
    /**
     * Despite its name, this method only attaches a listener. The activity must be a HomeActivity,
     * or the cast inside the listener throws ClassCastException when the row is tapped.
     */
    public void onClick(final SubCategory subCategory, final Activity activity) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) activity).openFeedView(subCategory.getUrl() + ".json");
                final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                // Closing is deferred 500 ms through a Handler on the current thread's looper, so
                // it runs after this click handler has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawer.closeDrawers();
                    }
                }, 500);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Category Menu: " + subCategory.getLabel());

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Category", subCategory.getLabel());
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar Click",map);
                map.clear();

                Map<String, Object> map1 = new HashMap<>();
                map1.put("Category", subCategory.getLabel());
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "Category - Left Side Menu", map1);
                map1.clear();

            }
        });
    }

}
