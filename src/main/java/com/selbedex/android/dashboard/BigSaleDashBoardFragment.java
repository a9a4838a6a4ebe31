package com.selbedex.android.dashboard;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;
import com.selbedex.android.adapter.DynamicFragmentPagerAdapter;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.fragment.TinderViewFragment;
import com.selbedex.android.sale.SalePageFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Home screen during a big sale (enable_sale_tabs): tabs for the feed, the sale page and the
 * user's orders, switched by tapping a tab (the pages do not swipe, so the feed's cards can).
 */
public class BigSaleDashBoardFragment extends SelbedexFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_sale_dashboard, container, false);
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new TinderViewFragment());
        pages.add(new SalePageFragment());
        pages.add(new MyOrdersFragmentSale());
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("Feed", "Sale", "My Orders"));

        TinderViewPager pager = (TinderViewPager) view.findViewById(R.id.sale_pager);
        pager.setPagingEnabled(false);
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(new DynamicFragmentPagerAdapter(getChildFragmentManager(), pages, getActivity(), true, titles));
        ((TabLayout) view.findViewById(R.id.sale_tabs)).setupWithViewPager(pager);
        return view;
    }
}
