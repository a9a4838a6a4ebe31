/*
 * Presents sort options in a bottom sheet and turns a chosen option into a sort id for a caller.
 * onCreate builds SortItemsAdapter over the same list object kept in sortItems, so the adapter's
 * selection flags are visible here, and onCreateView wires the pick handler and attaches the rows.
 * On a pick the option's id is logged as an analytics event. Only when a SortCallBack is set is
 * the id handed to it, the updated list stored back in the manager and the sheet closed.
 */
package com.evlanix.android.feed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;
import com.evlanix.android.data.FeedItemPaginatedManager;
import com.evlanix.android.fragment.BottomSheetFragment;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.view.CrashLessLinearLayoutManager;

import especial.core.model.ProductList;

import java.util.List;

/**
 * The list and manager live only in fields, not in the arguments bundle, so a copy recreated
 * through the empty constructor has both null and closes.
 */
@SuppressLint("ValidFragment")
public class SortNewFeed extends BottomSheetFragment {

    private static final String TAG = "SortNewFeed";
    private List<ProductList.SortEachItem> sortItems;
    SortItemsAdapter sortItemsAdapter;
    private RecyclerView recyclerSort;
    /**
     * Holds the id of the last picked option; "0" until a pick or a call to setSelectedId.
     */
    private String selectedId = "0";
    private SortCallBack callback;
    FeedItemPaginatedManager dataManager;

    public SortNewFeed() {

    }

    @SuppressLint("ValidFragment")
    public SortNewFeed(List<ProductList.SortEachItem> list, FeedItemPaginatedManager dataManager) {
        this.sortItems = list;
        this.dataManager = dataManager;
    }

    /**
     * The arguments bundle is left empty; the options come from the manager's current sort data.
     */
    public static SortNewFeed newInstance(FeedItemPaginatedManager manager) {
        Bundle args = new Bundle();
        SortNewFeed fragment = new SortNewFeed(manager.getSortData().getSortItems(), manager);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor, the sheet has no options or
        // manager, so it closes and builds no list.
        if (dataManager == null) {
            dismiss();
            return;
        }
        sortItemsAdapter = new SortItemsAdapter(getActivity(), sortItems, dataManager);
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null only after onCreate dismissed the sheet, in which case no view is inflated.
        if (sortItemsAdapter == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_sort_new_feed, container, false);
        recyclerSort = (RecyclerView) view.findViewById(R.id.sort_recycler);
        recyclerSort.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
        sortItemsAdapter.setCallBack(new SortItemsAdapter.SortItemCallBack() {
            @Override
            public void selectId(int postion) {
                // postion is a list index; the adapter has already subtracted the header row.
                selectedId = sortItems.get(postion).getId();
                android.support.v4.h.a_2<String,String> analyticsParams = new android.support.v4.h.a_2<>();
                analyticsParams.put("Action", "Select Sort");
                analyticsParams.put("selected_sort", selectedId);
                analyticsParams.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                CommonAnalyticsUtil.getInstance().trackEvent("FILTER_EVENTS",analyticsParams);
                analyticsParams.clear();
                // Without a callback the pick is logged and flagged in the list, but the sheet
                // stays open.
                if(callback != null){
                    callback.applyFilter(selectedId);
                    // The adapter has already marked the picked item, so the manager receives the
                    // list with the new selection.
                    dataManager.setSort(sortItems);
                    dismiss();
                    getActivity().onBackPressed();
                }
            }
        });
        recyclerSort.setAdapter(sortItemsAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setCallback(SortCallBack callback) {
        this.callback = callback;
    }
    public interface SortCallBack{
        /**
         * Receives the id string of the picked option.
         */
        public void applyFilter(String id);
    }
}
