/*
 * Extends GridView so that, when expanded, it measures tall enough to hold every row instead of
 * only the given height. In that mode it also copies the measured height into its layout params,
 * so later layout passes keep the full height. When it is not expanded it measures exactly like a
 * plain GridView.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class ExpandableHeightGridView extends GridView {

	/**
	 * Read on each measure pass; setExpanded does not request a layout, so a change takes effect
	 * on the next measure.
	 */
	boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("ExpandableHeightGridView","onMeasure");
		if (isExpanded()) {
			// MEASURED_SIZE_MASK is the largest size a measure spec can hold, so AT_MOST with it
			// lets the grid grow to whatever height its rows need.
			int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// Layout params must already exist, which means the view must have been added to a
			// parent before it is measured.
			ViewGroup.LayoutParams params = getLayoutParams();

			params.height = getMeasuredHeight();
		}
		else {	
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
