/*
 * A ScrollView that hides the scroll-down button inside quizContainer as soon as any scroll
 * happens. The container must be set through setQuizContainer before the user first scrolls.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class QuizScrollView extends ScrollView {

	
	/**
	 * onScrollChanged looks up the button with id scroll_down_button inside this view.
	 */
	View quizContainer;
	public View getQuizContainer() {
		return quizContainer;
	}

	public void setQuizContainer(View quizContainer) {
		this.quizContainer = quizContainer;
	}

	public QuizScrollView(Context context) {
		super(context);
		
	}

	public QuizScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public QuizScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// In the layout editor preview, both the lookup and the super call are skipped.
		if(!isInEditMode()){
			// Runs on every scroll change; setting GONE again after the first time changes
			// nothing.
			quizContainer.findViewById(R.id.scroll_down_button).setVisibility(View.GONE);
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}
	
}
