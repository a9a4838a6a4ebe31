/*
 * Presents a feed's sort options as a bottom sheet and applies the one tapped. onViewCreated reads
 * the options from the FeedView and builds one row per option, tagged sort_ plus its key. It then
 * checkmarks the rows marked true in the shared selectedFilters map, or the first row when none
 * is. A tap rewrites that same map so that only the tapped sort is true, asks the feed to reapply
 * its filters, sends a Sort analytics event describing the option and the feed's source, and
 * closes the sheet. sortTags records the row tags in build order and links building, highlighting
 * and clearing.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@EvdezoInclude
public class SortFragment extends SelbedexDialogFragment implements View.OnClickListener {

    /**
     * Maps each option key to its label in the feed's order; rows are built, and the default is
     * picked, in this order.
     */
    LinkedHashMap<String, String> sortOptions;
    /**
     * Holds the row tags in build order; index 0 is the fallback highlight.
     */
    ArrayList<String> sortTags = new ArrayList<String>();
    FeedView feedView;
    /**
     * Owned by the caller and changed in place, so the caller sees the new sort after a tap.
     */
    private Map<String, Boolean> selectedFilters;
    public SortFragment() {
    }

    public SortFragment(Map<String, Boolean> selectedFilters, final FeedView feedView) {
        super(null, R.layout.fragment_sort, null);
        setWidth(LayoutParams.MATCH_PARENT);
        this.selectedFilters = selectedFilters;
        this.feedView = feedView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated by the system through the no-arg constructor, the sheet has no view, feed or
        // filters, so it is closed.
        if (feedView == null || selectedFilters == null) {
            dismiss();
            return;
        }
        getView().startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The feed's map must actually be a LinkedHashMap, or this cast throws.
        sortOptions = (LinkedHashMap<String, String>) feedView.getSortOptions();
        buildSortOptionViews((ViewGroup)getView());
        highlightSelectedOptions(new AQuery(getView()));
    }

    private void buildSortOptionViews(ViewGroup parent) {
        // Rebuilt on every call so the tags match the rows just added.
        sortTags = new ArrayList<String>();
        for ( Map.Entry<String, String> entry: sortOptions.entrySet() ) {
            View divider = new View(getActivity());
            // Each option gets a 0.5dp translucent grey divider above its row.
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DisplayUtils.dpToPx(getActivity(),0.5f));
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(0x77c1c1c0);
            parent.addView(divider);
            LinearLayout child = new LinearLayout(getActivity());
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
            child.setLayoutParams(llp);
            child.setClickable(true);
            child.setOnClickListener(this);
            child.setOrientation(LinearLayout.HORIZONTAL);
            child.setGravity(Gravity.CENTER);
            TextView textChild = new TextView(getActivity());
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            textChild.setLayoutParams(textViewLayoutParams);
            int textViewPadding = DisplayUtils.dpToPx(getActivity(), 10.0f);
            textChild.setPadding(textViewPadding,textViewPadding,textViewPadding,textViewPadding);
            // For a key of price the tag is sort_price; onClick and the highlighting code find
            // both the row and its filter entry by this string.
            child.setTag("sort_" +entry.getKey());
            sortTags.add("sort_" +entry.getKey());
            textChild.setText(""+entry.getValue());
            Log.d("SortFragment", "sort:setting the text" +entry.getValue());
            Log.d("SortFragment", "sort: position : " +entry.getKey());
            textChild.setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f);
            textChild.setGravity(Gravity.CENTER);
            // The label is child 0 and the checkmark is child 1; showCheckmark depends on that
            // order.
            child.addView(textChild);
            ImageView vChild = new ImageView(getActivity());
            LinearLayout.LayoutParams vChildLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            vChildLayoutParams.gravity = Gravity.CENTER;
            vChild.setLayoutParams(vChildLayoutParams);
            vChild.setPadding( DisplayUtils.dpToPx(getActivity(),15.0f) , 0 ,0 ,0);
            vChild.setImageResource(R.drawable.checkmark);
            // INVISIBLE rather than GONE keeps the checkmark's space, so labels do not shift when
            // a checkmark is shown.
            vChild.setVisibility(View.INVISIBLE);
            child.addView(vChild);
            // Rows are appended to the root view after whatever the layout already holds.
            parent.addView(child);
        }
    }

    @Override
    public void onClick(View view) {
        // Replace the current sort selection with the tapped option
        clearSelectedFilters(selectedFilters);
        selectedFilters.put(view.getTag().toString(), true);
        // A sort change passes no range filters.
        feedView.applyFilter(selectedFilters, new HashMap<String, Integer[]>());

        Map<String, Object> gtmParamMap = new HashMap<String, Object>();
        // Splitting on the prefix recovers the key for the label lookup: sort_price splits into an
        // empty string and price, so index 1 is the key.
        gtmParamMap.put("sort by", sortOptions.get(view.getTag().toString().split("sort_")[1]));
        String screenName;
        // With slashes, the last segment is used, so A/B/Shoes gives Shoes; otherwise the second
        // hyphen piece is used, so Feed-Shoes gives Shoes, and a name with no hyphen has no index
        // 1 and throws.
        if (feedView.SCREEN_NAME_WITH_CATEGORY.contains("/")) {
            String[] splitSTR = feedView.SCREEN_NAME_WITH_CATEGORY.split("/");
            screenName = splitSTR[(splitSTR.length) - 1];
        } else {
            String[] splitSTR = feedView.SCREEN_NAME_WITH_CATEGORY.split("-");
            screenName = splitSTR[1];
        }

        String sourceOfFeedPage;

        // A non-empty recorded source takes precedence over the screen name as the feed title.
        if (CommonAnalyticsUtil.getInstance().getSourceofPDP() != null && !CommonAnalyticsUtil.getInstance().getSourceofPDP().equals("")) {
            sourceOfFeedPage = CommonAnalyticsUtil.getInstance().getSourceofPDP();

            // A source containing any of these words, in any letter case, also sends the feed URL.
            if (sourceOfFeedPage != null && (sourceOfFeedPage.toLowerCase().contains("notification") || sourceOfFeedPage.toLowerCase().contains("hot offer") || sourceOfFeedPage.toLowerCase().contains("favourite deal") || sourceOfFeedPage.toLowerCase().contains("search") || sourceOfFeedPage.toLowerCase().contains("deeplink"))) {
                gtmParamMap.put("feed_url",feedView.feedUrl);
            }
            // This check is case-sensitive: Search:shoes sends search_query shoes and the title
            // Search, while a source written in lowercase keeps its full text as the title.
            if (sourceOfFeedPage.contains("Search")) {
                gtmParamMap.put("search_query", sourceOfFeedPage.replace("Search:",""));
                sourceOfFeedPage = "Search";
            }
        } else {
            sourceOfFeedPage = screenName;
        }

        gtmParamMap.put("feed_title", sourceOfFeedPage);
        CommonAnalyticsUtil.getInstance().trackEvent("Sort",gtmParamMap);
        gtmParamMap.clear();

        dismiss();
    }

    private void highlightSelectedOptions( AQuery aq ){
        ViewGroup sizeControlGroups = (ViewGroup) aq .getView();
        boolean isChecked = false;
        for(Map.Entry<String, String> entry: sortOptions.entrySet()) {
            LinearLayout sizeChild = (LinearLayout)sizeControlGroups.findViewWithTag( "sort_" +entry.getKey());
            // Several rows are checked if several sort tags are true in the map; a key that is
            // present must map to a non-null value for the unboxing.
            if ( sizeChild.getTag() != null && selectedFilters.containsKey(sizeChild.getTag().toString()) && selectedFilters.get(sizeChild.getTag().toString()) ) {
                showCheckmark(sizeChild);
                isChecked = true;
            }
        }
        // At least one sort option must exist, since sortTags.get(0) throws on an empty list.
        if ( !isChecked ) {
            // No selection yet, so show the first sort option as selected
            ViewGroup defaultTextView = (ViewGroup) sizeControlGroups.findViewWithTag( sortTags.get(0) );
            showCheckmark(defaultTextView);
        }
    }

    private void showCheckmark(ViewGroup parent) {
        // Index 1 is the checkmark ImageView added in buildSortOptionViews.
        View vChild = parent.getChildAt(1);
        vChild.setVisibility(View.VISIBLE);
    }

    private void clearSelectedFilters(Map<String, Boolean> selectedFilters) {
        for( String currentTag: sortTags ) {
            // Only tags already present are touched, so this method never adds entries to the map.
            if( selectedFilters.containsKey(currentTag) ) {
                selectedFilters.put( currentTag, false );
            }
        }
    }
}
