package com.selbedex.android.sale;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.ColorSale;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.util.AppConfig;

import especial.core.okhttp.HttpCon;

import okhttp3.Request;

/**
 * Page of a "buy one get one" sale: banners, a spotlight row and trending items, loaded from the
 * sale's URL (the "url" argument, else the tag the fragment was added with, else the first sale
 * named by the bogosale setting).
 */
public class BigSaleFragment extends SelbedexFragment implements HttpCon.HttpConCallback<ColorSale> {

    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_sale, container, false);
        ((RecyclerView) view.findViewById(R.id.sale_recycler)).setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        url = getArguments() != null && getArguments().getString("url") != null ? getArguments().getString("url") : getTag();
        if (url == null || url.trim().isEmpty()) {
            url = AppConfig.getInstance().get("bogosale", "double-role-sale").split(",")[0];
        }
        ((ProgressLayout) view.findViewById(R.id.progressSpinner)).setRefreshing(true);
        HttpCon.getInstance().get(Uri.parse(HttpClientHelper.addJsonToUrl(url)), this, ColorSale.class);
    }

    @Override
    public void success(int code, ColorSale colorSale, Request request) {
        View view = getView();
        if (view == null || colorSale == null) {
            failed();
            return;
        }
        ((ProgressLayout) view.findViewById(R.id.progressSpinner)).setRefreshing(false);
        ((RecyclerView) view.findViewById(R.id.sale_recycler)).setAdapter(new SelbedexSaleRecyclerAdapter(getActivity(), colorSale));
        onDataLoaded();
    }

    @Override
    public void error(int code) {
        failed();
    }

    @Override
    public void failed() {
        if (getView() != null) {
            ((ProgressLayout) getView().findViewById(R.id.progressSpinner)).setRefreshing(false);
        }
    }

    @Override
    protected String getRelativeUrl() {
        return url == null ? "" : url;
    }
}
