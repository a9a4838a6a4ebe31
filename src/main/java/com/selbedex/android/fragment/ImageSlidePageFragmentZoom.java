/*
 * Full-screen, zoomable version of the slide page, shown inside ZoomActivity. It keeps its own
 * images2 and index2, saves them with the instance state and restores them in onCreateView, so
 * onStart can still read them after the fragment is recreated. onStart first lets the parent load
 * the image, then loads it again through a preset that pairs an "-original" URL with the plain
 * one. onTouch is turned off, and imageLoadingFinished reports to ZoomActivity.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.ZoomActivity;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.TouchImageView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class ImageSlidePageFragmentZoom extends ImageSlidePageFragment {

	/**
	 * onStart reads images2 and index2, which this and the two-argument constructor set.
	 */
	public ImageSlidePageFragmentZoom(String[] image, int index2, int height, int width) {
		super(image, index2, height, width, false,
				"zoom");
		this.images2 = image;
		this.index2 = index2;
	}

	/**
	 * Leaves images2 null; onStart then depends on onCreateView having restored it from saved
	 * state.
	 */
	public ImageSlidePageFragmentZoom() {

	}

	public ImageSlidePageFragmentZoom(String[] images, int index) {
		super(images, index, false, null);
		this.images2 = images;
		this.index2 = index;
	}

	String[] images2;
	int index2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.image_slide_page_fragment_zoom, container, false);
		// Restored before onStart runs, so saved values replace those set by the constructor.
		if (savedInstanceState != null) {
			images2 = savedInstanceState.getStringArray("images");
			index2 = savedInstanceState.getInt("index");
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("images", images2);
		outState.putInt("index", index2);
	}

	@Override
	public void onStart() {
		super.onStart();
		TouchImageView imageView = (TouchImageView) this.getView().findViewById(R.id.image_slide_page);
		AQuery aq = new AQuery(this.getView());
		// Every "-product" becomes "-original"; for example, "a-product.jpg" gives
		// "a-original.jpg". url3 keeps the URL unchanged.
		String url2 = images2[index2].replace("-product", "-original");
		String url3= images2[index2].replace("-product", "-product");
		ImageUtil.loadImageWithPreset(aq.id(R.id.image_slide_page),url2,url3,Float.MAX_VALUE);
		// Runs right after the load is requested, not when it completes.
		imageLoadingFinished();
	}
	
		@Override
	public void onResume() {
		super.onResume();
		// The "-zoom" suffix separates this screen from the plain page in screen tracking.
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME + "-zoom");
	}
	
	/**
	 * Returning false means the listener the parent attaches in onStart never consumes touches, so
	 * taps here open no further zoom screen.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void imageLoadingFinished() {
		FragmentActivity activity = getActivity();
		if (activity instanceof ZoomActivity) {
			((ZoomActivity) activity).imageLoadingFinished();
		}
	}
	
	public static final String SCREEN_NAME = "Details Page Image";

	public String getScreenName() {
		return SCREEN_NAME;
	}
}
