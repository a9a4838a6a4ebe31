/*
 * Bottom sheet listing sort choices for a feed. onViewCreated takes the feed's sort options,
 * builds one row per option tagged "sort_1", "sort_2" and so on, and checks rows whose tag maps to
 * true in filtersState, falling back to the first row. A tap sets only the tapped tag true among
 * existing sort keys, hands the map to the feed's applyFilter with an empty second map, logs an
 * analytics event and closes. filtersState is the caller's map object, so these writes are visible
 * to the caller.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.androidquery.a_2;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SortFragment extends SelbedexDialogFragment implements View.OnClickListener {

	/**
	 * Keyed by position strings "1", "2" and so on; the row for index i reads key i+1, so keys
	 * must run from 1 to the map's size.
	 */
	LinkedHashMap<String, String> sortOptions;
	/**
	 * Holds either a FeedView or a TinderViewFragment, both assignable to this field type.
	 */
	FeedViewBaseFragment feedView;
	private Map<String, Boolean> filtersState;

	/**
	 * Tags of the built rows in order; sortTags[0] is the row checked by default.
	 */
	String[] sortTags;

	public SortFragment() {
	}

    public SortFragment(Map<String, Boolean> filtersState, FeedView feedView) {
	    super((ProductDetailsFragment) null, R.layout.fragment_sort, null);
	    setWidth(LayoutParams.MATCH_PARENT);
	    this.filtersState = filtersState;
	    this.feedView = feedView;
	}

	public SortFragment(Map<String, Boolean> filtersState, TinderViewFragment feedView) {
	    super((ProductDetailsFragment) null, R.layout.fragment_sort, null);
	    setWidth(LayoutParams.MATCH_PARENT);
	    this.filtersState = filtersState;
	    this.feedView = feedView;
	}

    @Override
    public void onStart() {
	    super.onStart();
	    // Recreated by the system through the no-arg constructor, the sheet has no view, feed or
	    // filters, so it is closed.
	    if (feedView == null || filtersState == null) {
	        dismiss();
	        return;
	    }
	    // Creating an animation
	    Animation slide_in = AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom);

	    View view = getView();
	    // Start animating the view
	    view.startAnimation(slide_in);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// The cast requires the feed to return a LinkedHashMap; any other Map type throws
		// ClassCastException.
		sortOptions = (LinkedHashMap<String, String>) feedView.getSortOptions();
		populateSortFragment((ViewGroup) getView());
		setClickedOption(new a_2(getView()));
	}

	private void populateSortFragment(ViewGroup sortParent) {
		sortTags = new String[sortOptions.size()];

    	// Each pass adds a divider and then a row, so the root's new children alternate divider,
    	// row.
    	for (int i = 0; i < sortOptions.size(); i++) {
    		View divider = new View(getActivity());
    		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(getActivity(), 0.5f));
    		divider.setLayoutParams(param);
    		divider.setBackgroundColor(0x77c1c1c0);
    		sortParent.addView(divider);
			LinearLayout sortElement = new LinearLayout(getActivity());
    		LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
    		sortElement.setLayoutParams(param1);
			sortElement.setClickable(true);
			sortElement.setOrientation(LinearLayout.HORIZONTAL);
			// The row tag and sortTags entry are the same string, e.g. index 0 gives "sort_1";
			// onClick and setClickedOption match rows and filter keys by it.
			sortElement.setTag("sort_"+(i+1));
			sortTags[i] = "sort_"+(i+1);
			sortElement.setGravity(Gravity.CENTER);
    		TextView optionName = new TextView(getActivity());
    		LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    		optionName.setLayoutParams(param2);
    		int padding = DisplayUtils.dpToPx(getActivity(), 10);
    		optionName.setPadding(padding, padding, padding, padding);
    		optionName.setText(sortOptions.get(""+(i+1)));
    		optionName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		optionName.setGravity(Gravity.CENTER);
			sortElement.addView(optionName);
			ImageView checkedImage = new ImageView(getActivity());
    		LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    		param3.gravity = Gravity.CENTER;
    		checkedImage.setLayoutParams(param3);
    		checkedImage.setPadding(DisplayUtils.dpToPx(getActivity(), 15), 0, 0, 0);
    		checkedImage.setImageResource(R.drawable.checkmark);
    		// INVISIBLE keeps the checkmark's space so option names line up; makeChildSelected
    		// reveals it as child index 1.
    		checkedImage.setVisibility(View.INVISIBLE);
			sortElement.addView(checkedImage);
			sortParent.addView(sortElement);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Existing sort keys are set false and then the tapped tag is set true, so exactly one
		// sort tag is true afterwards; non-sort keys are untouched.
		clearOtherSortOptions(filtersState);
		filtersState.put(v.getTag().toString(), true);
		feedView.applyFilter(filtersState, new HashMap<>());
		/* analytics event for sort */
		Map<String, String> eventParams = new HashMap<String, String>();
		// Example: tag "sort_3" splits to ["", "3"], so the event records the option name stored
		// under key "3".
		eventParams.put("sort by", sortOptions.get(v.getTag().toString().split("sort_")[1]));
		CommonAnalyticsUtil.getInstance().trackEvent("Sort", eventParams);
		
		dismiss();
	}

	private void setClickedOption(a_2 aq) {
		ViewGroup parent = (ViewGroup) aq.b();
		boolean isChild = false;
		
		// Scans the root's direct children; dividers have no tag and are skipped.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = (View)parent.getChildAt(i);
			if (child.getTag() != null) {
				// containsKey is checked before get so an absent key is never unboxed.
				if (filtersState.containsKey(child.getTag().toString()) && filtersState.get(child.getTag().toString())) {
					makeChildSelected((ViewGroup) child);
					isChild = true;
				}
			}
		}
		
		// With no sort tag set to true the first option is checked, e.g. an empty filtersState
		// marks "sort_1".
		if (!isChild) {
			makeChildSelected((ViewGroup) parent.findViewWithTag(sortTags[0]));
		}
	}

	private void makeChildSelected(ViewGroup child) {
		// Index 1 is the checkmark ImageView and index 0 the option name, per the order rows are
		// built in.
		child.getChildAt(1).setVisibility(View.VISIBLE);
	}

    private void clearOtherSortOptions(Map<String, Boolean> filtersState2) {
        for(String sortOption : sortTags){
            if(filtersState2.containsKey(sortOption)){
                filtersState2.put(sortOption, false);
            }
        }
    }
}
