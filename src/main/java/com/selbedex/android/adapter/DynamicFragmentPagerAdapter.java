/*
 * Supplies a ViewPager with a list of fragments handed in by the caller, one page per entry, and
 * names each page either from a parallel list of strings or from its 1-based page number.
 */
package com.selbedex.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class DynamicFragmentPagerAdapter extends FragmentPagerAdapter {
    FragmentManager fm = null;
    Context context = null;
    int position;
    ArrayList<Fragment> fragments = null;
    boolean isHomePager = false;
    ArrayList<String> extraParams = null;


    public DynamicFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context, boolean isHomePager,ArrayList<String> extraParams) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
        this.context = context;
        this.isHomePager = isHomePager;
        this.extraParams=extraParams;
    }

    @Override
    public Fragment getItem(int position) {
        this.position = position;

        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // On the home pager, extraParams is indexed by the same position as fragments, so it needs
        // at least as many entries; otherwise position 0 reads as "Page 1".
        return isHomePager ? extraParams.get(position) : "Page " + (position + 1);
    }




    @Override
    public void notifyDataSetChanged() {
        try{
            super.notifyDataSetChanged();
        }catch(Exception e){
            // Failures while refreshing the pager are ignored
        }
    }


}
