package com.selbedex.android.feed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;
import com.selbedex.android.custom.CrashLessGridLayoutManager;
import com.selbedex.android.data.DataLoadingSubject;
import com.selbedex.android.data.FeedItemPaginatedManager;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.stats.ViewName;

import especial.core.model.ProductList;

/**
 * Product feed of one feed URL as a grid: the data manager loads it page by page as the user
 * scrolls (RecyclerFeedFragment$2), the sort button opens the sort sheet, and the time each product
 * stays on screen is counted (RecyclerFeedFragment$3). Its listeners are the top-level classes
 * RecyclerFeedFragment$1..$3, so this class declares no anonymous classes.
 */
public class RecyclerFeedFragment extends SelbedexFragment implements View.OnClickListener,
        DataLoadingSubject.DataLoadingCallbacks, SortNewFeed.SortCallBack {

    private static final int SPAN_COUNT = 4;

    RecyclerFeedAdapter adapter;
    FeedItemPaginatedManager dataManager;
    private String feedUrl;
    private ProgressLayout progressLayout;
    /** Positions on screen after the last scroll, and when each came into view. */
    private int firstVisible = -1;
    private int visibleCount;
    private final long[] enterTimes = new long[64];

    public RecyclerFeedFragment() {
    }

    @SuppressLint("ValidFragment")
    public RecyclerFeedFragment(String feedUrl) {
        Bundle args = new Bundle();
        args.putString(FeedConstants.URL, feedUrl);
        setArguments(args);
    }

    static int getSpanCount(RecyclerFeedFragment fragment) {
        return SPAN_COUNT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_feed, container, false);
        feedUrl = getArguments() != null ? getArguments().getString(FeedConstants.URL) : null;
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressSpinner);
        progressLayout.setColorSchemeResources(R.color.material_tab_color);
        view.findViewById(R.id.sort_app).setOnClickListener(this);

        dataManager = new FeedItemPaginatedManager(getActivity(), feedUrl);
        dataManager.registerCallback(this);
        adapter = new RecyclerFeedAdapter(getActivity(), dataManager, dataManager, this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.feed_recycler);
        CrashLessGridLayoutManager layoutManager = new CrashLessGridLayoutManager(getActivity(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new RecyclerFeedFragment$1(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerFeedFragment$2(this, layoutManager, dataManager));
        recyclerView.addOnScrollListener(new RecyclerFeedFragment$3(this, layoutManager));

        dataManager.loadmoreData();
        return view;
    }

    @Override
    public void onDestroyView() {
        dataManager.unregisterCallback(this);
        dataManager.unregisterCallback(adapter);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort_app && dataManager.getSortData() != null) {
            SortNewFeed sortNewFeed = SortNewFeed.newInstance(dataManager);
            sortNewFeed.setCallback(this);
            // The sheet sits on the activity's back stack: once a sort is chosen it is dismissed
            // and a back press takes its entry off.
            getFragmentManager().beginTransaction().add(sortNewFeed, "sort").addToBackStack("sort").commit();
        }
    }

    /**
     * The sort sheet chose sortId: the feed is loaded again from its first page in that order.
     */
    @Override
    public void applyFilter(String sortId) {
        dataManager.applySort(sortId);
    }

    @Override
    public void dataStartedLoading() {
        progressLayout.setRefreshing(adapter == null || adapter.getDataItemCount() == 0);
    }

    @Override
    public void dataFinishedLoading(boolean success, int code) {
        progressLayout.setRefreshing(false);
        if (success) {
            onDataLoaded();
        }
    }

    /**
     * Called after each scroll with the rows now on screen: rows that came into view are stamped,
     * and products that left it after a second or more are counted as feed views.
     */
    void calculateViewTime(int first, int count) {
        long now = System.currentTimeMillis();
        for (int i = first; i < first + count; i++) {
            if (i < firstVisible || i >= firstVisible + visibleCount) {
                enterTimes[i % enterTimes.length] = now;
            }
        }
        for (int i = firstVisible; firstVisible >= 0 && i < firstVisible + visibleCount; i++) {
            if (i < first || i >= first + count) {
                long seconds = (now - enterTimes[i % enterTimes.length]) / 1000;
                if (seconds >= 1 && i < adapter.getDataItemCount()
                        && dataManager.getList().get(i) instanceof ProductList.Product) {
                    ProductList.Product product = (ProductList.Product) dataManager.getList().get(i);
                    try {
                        StatsManager.addStat(Integer.parseInt("" + product.getActivity_object_id()), ViewName.FEED, (int) seconds);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        firstVisible = first;
        visibleCount = count;
    }

    @Override
    protected String getRelativeUrl() {
        return feedUrl == null ? "" : feedUrl;
    }
}
