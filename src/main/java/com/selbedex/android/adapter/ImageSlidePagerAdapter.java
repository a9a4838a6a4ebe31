/*
 * Pages through an array of image URLs with a FragmentStatePagerAdapter. Every constructor builds
 * all page fragments up front into fragmentArray, and getItem returns those prebuilt instances by
 * position. The kind of page depends on the constructor: zoomable pages when page is "zoom", plain
 * slide pages (with or without the look and shippable flags), or carousel pages that each cover
 * two images.
 */
package com.selbedex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;

import com.selbedex.android.fragment.CategoryLooksCarouselFragment;
import com.selbedex.android.fragment.ImageSlidePageFragment;
import com.selbedex.android.fragment.ImageSlidePageFragmentZoom;
import com.selbedex.android.fragment.SelbedexFragment;

public class ImageSlidePagerAdapter extends FragmentStatePagerAdapter {

	String[] images;
	int productImageWidth, productImageHeight;
	String page;
	SelbedexFragment[] fragmentArray;

	public ImageSlidePagerAdapter(FragmentManager fm,
			String[] images, int productImageHeight, int productImageWidth) {
		this(fm, images, null, productImageHeight, productImageWidth);
	}

	public ImageSlidePagerAdapter(FragmentManager fm,
			String[] images,String page, int productImageHeight, int productImageWidth) {
		super(fm);

		this.images = images;
		// Calls toString on every URL, so a null element throws a NullPointerException here.
		for (int i = 0; i < images.length; i++) {
			Log.d("TAG", "Images :" + images[i].toString());

		}
		this.page=page;
		this.productImageHeight=productImageHeight;
		this.productImageWidth=productImageWidth;
		// The null check lets the shorter constructor pass null and get plain slide pages.
		if(page!=null && page.equals("zoom")){
			fragmentArray = new ImageSlidePageFragmentZoom[images.length];
			for (int i = 0; i < images.length; i++) 
				fragmentArray[i] = new ImageSlidePageFragmentZoom(images, i, productImageHeight,productImageWidth);
		}
		else{
			fragmentArray = new ImageSlidePageFragment[images.length];
			for (int i = 0; i < images.length; i++) 
				fragmentArray[i] = new ImageSlidePageFragment(images, i, productImageHeight,productImageWidth, false, null);
		}
	}

	public ImageSlidePagerAdapter(FragmentManager fm,
			String[] images, boolean is_look, String[] is_shippable) {
		super(fm);

		this.images = images;
		fragmentArray = new ImageSlidePageFragment[images.length];
		for (int i = 0; i < images.length; i++) {
			fragmentArray[i] = new ImageSlidePageFragment(images, i, is_look, is_shippable);
		}
	}
	
	public ImageSlidePagerAdapter(String[] images, String[] is_shippable, FragmentManager fm) {
		super(fm);

		this.images = images;
		// One carousel page per pair of images; an odd count drops the last image, e.g. 5 images
		// give 2 pages.
		int length = images.length/2;
		fragmentArray = new CategoryLooksCarouselFragment[length];
		for (int i = 0; i < length; i++) {
			fragmentArray[i] = new CategoryLooksCarouselFragment(images, i, is_shippable);
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentArray[position];
	}

	@Override
	public int getCount() {
		// Each constructor assigns fragmentArray, so the page count is its length.
		return  fragmentArray!=null?fragmentArray.length:images.length;
	}

	/**
	 * Only pages that are ImageSlidePageFragment instances respond; other page kinds ignore the
	 * touch.
	 */
	public void openPagerImage(int position, View view) {
		if (fragmentArray[position] instanceof ImageSlidePageFragment)
			((ImageSlidePageFragment) fragmentArray[position])
					.onClickTouch(view);
	}
}
