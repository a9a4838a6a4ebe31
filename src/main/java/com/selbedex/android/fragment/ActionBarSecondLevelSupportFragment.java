/*
 * Builds a second-level category menu: a caller first hands over the nav items, a title and
 * label-keyed maps through setNewNavDrawerItems, then onCreateView keeps the inflater and
 * onViewCreated fills the header with one row per item. Clicking the back control pops this
 * fragment. Clicking any other row pops it too, matches the row's tag to a map by its "label",
 * logs analytics and returns that map's "url" plus ".json" as the activity's result before
 * finishing it. The lowMemory flag is shared across icon loads, so one OutOfMemoryError switches
 * every later icon load into bitmap release.
 */
package com.selbedex.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.slidingmenu.NavDrawerItem;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@EvdezoInclude public class ActionBarSecondLevelSupportFragment extends SelbedexFragment implements
View.OnClickListener {

    /**
     * Set in onCreateView and used later by populateNavItems; it stays null until the view is
     * created.
     */
    LayoutInflater inflater;
    /**
     * Each map is matched on its "label" entry against a clicked row's tag and supplies the "url"
     * entry.
     */
    ArrayList<HashMap<String, String>> itemMaps;
    String title;

    private ArrayList<NavDrawerItem> navItems;
    /**
     * Starts false and is set true after the first OutOfMemoryError in loadIconImage; nothing here
     * resets it.
     */
    boolean lowMemory;

    /**
     * Must run before onViewCreated, which reads title and navItems directly; the lists are kept
     * by reference.
     */
    public void setNewNavDrawerItems(ArrayList<NavDrawerItem> navDrawerItems, String title, ArrayList<HashMap<String, String>> itemMaps){
        this.navItems = navDrawerItems;
        this.title = title;
        this.itemMaps = itemMaps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_bar_support, container, false);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewGroup header = (ViewGroup)view.findViewById(R.id.second_level_nav_bar);
        TextView title = (TextView) header.findViewById(R.id.title_in_second_level);
        // Uppercases with the default locale.
        title.setText(this.title.toUpperCase());
        ImageView back = (ImageView) header.findViewById(R.id.back_arrow);
        ImageUtil.loadImage(back, R.drawable.left_arrow_white);
        // The back control is found by tag rather than id, and onClick compares the same tag
        // string to decide to pop the back stack.
        View button = header.findViewWithTag("back_in_second_level");
        button.setOnClickListener(this);
        // Rows are appended into the header group itself, after its existing children.
        populateNavItems(header);
    }

    private void populateNavItems(ViewGroup header) {
        // 5dp in pixels; at density 2.0 this gives 10, so indented rows get 40px left and 5px top
        // and bottom padding.
        int padding = DisplayUtils.dpToPixel(5, getActivity());
        for (int index = 0; index < navItems.size(); index++) {
            // With a null parent, the row root's layout attributes are not applied; addView gives
            // it default params.
            View row = inflater.inflate(R.layout.drawer_list_item, null);
            ImageView iconView = (ImageView) row.findViewById(R.id.category_icon);
            TextView titleView = (TextView) row.findViewById(R.id.title);
            TextView txtCount = (TextView) row.findViewById(R.id.counter);
            navItems.get(index).getImgUrl();

            // Non-category items with a positive icon id get a hidden icon and plain 16sp text;
            // category items and items without a positive id take the else branch.
            if (navItems.get(index).getIcon() > 0 && !navItems.get(index).getIsCategory()) {
                if (navItems.get(index).getIcon() > 0 || navItems.get(index).getIcon() == -999) {
                    // Do Nothing
                } else {
                    // Set padding for items which do not have icons.
                    titleView.setPadding(padding, padding, padding, padding);
                }
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (navItems.get(index).getIcon() != -999) {
                }
                iconView.setVisibility(View.GONE);
                titleView.setTypeface(Typeface.DEFAULT);
            } else {
                // Only a positive resource id is decoded and shown.
                if (navItems.get(index).getIcon() > 0) {
                    loadIconImage(iconView, navItems.get(index).getIcon());
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }

                if (navItems.get(index).getIsMainCategory()) {

                    titleView.setPadding(padding * 4, padding / 2, padding, padding / 2);
                    titleView.setText(Html.fromHtml(titleView.getText().toString()));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    titleView.setTypeface(Typeface.DEFAULT);
                } else {

                    titleView.setPadding(padding * 4, padding / 2, padding, padding / 2);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    titleView.setTypeface(Typeface.DEFAULT);
                }
            }

            // Setting the title after styling replaces any text set above.
            titleView.setText(navItems.get(index).getTitle());
            if (navItems.get(index).getCounterVisibility()) {
                txtCount.setText(navItems.get(index).getCount());
                txtCount.setVisibility(View.VISIBLE);
            } else {
                // hide the counter view
                txtCount.setVisibility(View.GONE);
            }
            // onClick reads this tag to find the matching map, so item titles must equal the map
            // labels.
            row.setTag(navItems.get(index).getTitle());
            row.setOnClickListener(this);
            header.addView(row);
        }
    }

    /**
     * Decodes in two passes: first only the bounds, then the bitmap at the largest power-of-two
     * sample size that keeps both sides at least 100px.
     */
    private void loadIconImage(ImageView imgIcon, int icon) {

        if (!lowMemory) {
            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactoryInstrumentation.decodeResource(imgIcon.getResources(), icon, bmOptions);
                int inSampleSize = 1;
                // For a 400x300 icon: 200 and 150 pass, so the size becomes 2; then 100 and 75
                // fail, giving a roughly 200x150 bitmap.
                while (bmOptions.outHeight / (inSampleSize * 2) >= 100 && bmOptions.outWidth / (inSampleSize * 2) >= 100) {
                    inSampleSize *= 2;
                }
                bmOptions.inSampleSize = inSampleSize;
                bmOptions.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(imgIcon.getResources(), icon, bmOptions);
                if (bitmap != null) {
                    imgIcon.setImageBitmap(bitmap);
                }
            } catch (OutOfMemoryError e) {
                // The icon stays unchanged for this call, and every later call takes the release
                // branch.
                lowMemory = true;
            }
        } else {
            // release the bitmap currently shown in the icon
            try {
                // In low-memory mode, the view's current bitmap is recycled and cleared, leaving
                // the icon blank.
                Drawable drawable = imgIcon.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();
                    imgIcon.setImageBitmap(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan in which the first matching label wins; returns null when no map has that label.
     */
    private HashMap<String, String> findItemByLabel(String label) {
        for (int i = 0; i < itemMaps.size(); i++) {
            if (label.equals(itemMaps.get(i).get("label")))
                return itemMaps.get(i);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        // Appending "" turns a null tag into the text "null".
        String tag = v.getTag() + "";
        if ("back_in_second_level".equals(tag)) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (tag != null) {
            // The fragment is popped before the activity is finished with its result.
            getActivity().getSupportFragmentManager().popBackStack();

            HashMap<String, String> item = findItemByLabel(v.getTag() + "");

            // For title "Women" and tag "Shoes", this gives "Category Menu: Women - Shoes".
            CommonAnalyticsUtil.getInstance().setSourceofPDP("Category Menu: " + this.title + " - " + v.getTag());
            Map properties = new HashMap();
            properties.put("Second level", this.title + " - " + v.getTag());
            CommonAnalyticsUtil.getInstance().trackEvent("Category Menu", properties);

            Intent intent = new Intent();
            // A url of "/shop/shoes" is returned as "/shop/shoes.json".
            intent.putExtra("url", item.get("url") + ".json");
            // The caller gets RESULT_OK with the "url" extra in its result callback.
            getActivity().setResult(getActivity().RESULT_OK, intent);
            getActivity().finish();

        }

    }

}
