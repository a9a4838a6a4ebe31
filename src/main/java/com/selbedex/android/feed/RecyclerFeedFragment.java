package com.selbedex.android.feed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;
import com.selbedex.android.custom.CrashLessGridLayoutManager;
import com.selbedex.android.data.DataLoadingSubject;
import com.selbedex.android.data.FeedItemPaginatedManager;
import com.selbedex.android.data.InfiniteScrollListener;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.stats.ViewName;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Product feed of one feed URL as a grid: the data manager loads it page by page as the user
 * scrolls (LoadMoreListener), the sort button opens the sort sheet, and the time each product
 * stays on screen is counted (ViewTimeListener).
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
        layoutManager.setSpanSizeLookup(new FeedSpanSizeLookup(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreListener(this, layoutManager, dataManager));
        recyclerView.addOnScrollListener(new ViewTimeListener(this, layoutManager));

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

    /**
     * Span size lookup for the feed grid; the size depends only on the adapter's view type at the
     * position.
     */
    @EvdezoInclude
    static class FeedSpanSizeLookup
        extends GridLayoutManager.SpanSizeLookup
    {
        final RecyclerFeedFragment fragment;

        FeedSpanSizeLookup(RecyclerFeedFragment fragment)
        {
            this.fragment = fragment;
        }

        public int getSpanSize(int position)
        {
            // A registered Evdezo patch replaces the method body at runtime.
            Patch patch = EvdezoCrashReporter.getPatch(FeedSpanSizeLookup.class, "getSpanSize", new Class[] { Integer.TYPE });
            if (patch != null) {
                // The patch result comes back boxed and is converted to the int span size.
                return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { Integer.valueOf(position) }).toPatchJoinPoint()));
            }
            // View type 3 takes the full span count. For example, with a span count of 4 it fills a row,
            // type 9 fits four to a row, and every other type fits two.
            if (this.fragment.adapter.getItemViewType(position) == 3) {
                return RecyclerFeedFragment.getSpanCount(this.fragment);
            }
            if (this.fragment.adapter.getItemViewType(position) == 9) {
                return 1;
            }
            return 2;
        }
    }

    /**
     * Scroll listener that calls the fragment's data manager when the superclass triggers onLoadMore.
     */
    @EvdezoInclude
    static class LoadMoreListener
        extends InfiniteScrollListener
    {
        final RecyclerFeedFragment fragment;

        LoadMoreListener(RecyclerFeedFragment fragment, LinearLayoutManager layoutManager, DataLoadingSubject dataLoading)
        {
            // The layout manager and loading subject go to InfiniteScrollListener, which owns the decision
            // of when onLoadMore fires.
            super(layoutManager, dataLoading);
            this.fragment = fragment;
        }

        public void onLoadMore()
        {
            // A registered Evdezo patch replaces the method body at runtime.
            Patch patch = EvdezoCrashReporter.getPatch(LoadMoreListener.class, "onLoadMore", null);
            if (patch != null) {
                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            } else {
                // Loading itself is left to the data manager; this listener keeps no paging state.
                this.fragment.dataManager.loadmoreData();
            }
        }
    }

    /**
     * Reports which feed rows are on screen after each scroll, so the fragment can measure view time.
     */
    @EvdezoInclude
    static class ViewTimeListener
        extends RecyclerView.OnScrollListener
    {
        final RecyclerFeedFragment fragment;
        final CrashLessGridLayoutManager layoutManager;

        ViewTimeListener(RecyclerFeedFragment fragment, CrashLessGridLayoutManager layoutManager)
        {
            this.fragment = fragment;
            this.layoutManager = layoutManager;
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // A registered Evdezo patch replaces the method body at runtime.
            Patch patch = EvdezoCrashReporter.getPatch(ViewTimeListener.class, "onScrolled", new Class[] { RecyclerView.class, Integer.TYPE, Integer.TYPE });
            if (patch != null) {
                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { recyclerView, Integer.valueOf(dx), Integer.valueOf(dy) }).toPatchJoinPoint());
            } else {
                // The superclass runs first; the visibility report follows.
                super.onScrolled(recyclerView, dx, dy);
                int first = this.layoutManager.findFirstVisibleItemPosition();
                // dx is reused to hold the number of attached child views; the horizontal scroll delta
                // is not needed after the superclass call.
                dx = recyclerView.getChildCount();
                // With no attached children there is nothing to time, so calculateViewTime is skipped.
                if (dx > 0) {
                    this.fragment.calculateViewTime(first, dx);
                }
            }
        }
    }
}
