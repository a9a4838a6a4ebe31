package com.selbedex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selbedex.android.fragment.ZoomFragment;

/**
 * Pages of the zoom swipe screen: one zoomable ZoomFragment for each image URL.
 */
public class MyPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] images;

    public MyPagerAdapter(FragmentManager fragmentManager, String[] images) {
        super(fragmentManager);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        return ZoomFragment.getInstance(images[position]);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.length;
    }
}
