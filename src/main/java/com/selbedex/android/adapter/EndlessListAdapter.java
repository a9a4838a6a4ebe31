/*
 * Backs a list or grid that loads further pages on scroll: it holds the loaded items and, while a
 * load is running, adds one extra progress row right after the last item. Subclasses draw real
 * rows through doGetView, and getView hands back the shared progress view for the extra slot. A
 * scroll listener can call shouldRequestNextPage, mark loading with setIsLoadingData(true), append
 * results with addAll and then clear the loading flag. The count, enabled state, item lookup and
 * view type all use the rule in isPositionOfProgressElement.
 */
package com.selbedex.android.adapter;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.selbedex.android.model.FeedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class EndlessListAdapter<T> extends BaseAdapter {
    boolean isGridView;
    private ArrayList<T> data = new ArrayList<>();
    private AbsListView listView;
    private View progressView;
    private boolean isLoadingData;

    public EndlessListAdapter(Activity activity, AbsListView listView, int progressElementLayoutId) {
        this.listView = listView;
        // The view is inflated against the list so it gets the right layout params, but it is not
        // attached; getView returns this one instance for the progress slot.
        progressView = activity.getLayoutInflater().inflate(progressElementLayoutId, listView, false);
    }

    public EndlessListAdapter(Activity activity, AbsListView listView, int progressElementLayoutId, boolean isGridView) {
        this.listView = listView;
        progressView = activity.getLayoutInflater().inflate(progressElementLayoutId, listView, false);
        this.isGridView = isGridView;
    }


    public EndlessListAdapter(LayoutInflater inflater, AbsListView listView, int progressElementLayoutId) {
        this.listView = listView;
        progressView = inflater.inflate(progressElementLayoutId, listView, false);
    }

    public EndlessListAdapter(LayoutInflater inflater, AbsListView listView, int progressElementLayoutId, boolean isGridView) {
        this.listView = listView;
        progressView = inflater.inflate(progressElementLayoutId, listView, false);
        this.isGridView = isGridView;
    }


    public EndlessListAdapter(ListActivity listActivity, int progressElementLayoutId) {
        this(listActivity, listActivity.getListView(), progressElementLayoutId);
    }

    public EndlessListAdapter(ExpandableListActivity expandableListActivity, int progressElementLayoutId) {
        this(expandableListActivity, expandableListActivity.getExpandableListView(), progressElementLayoutId);
    }

    public AbsListView getListView() {
        return listView;
    }

    public View getProgressView() {
        return progressView;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (data != null) {
            count += data.size();
        }

        // While loading, one slot is added for the progress row, so 10 items report a count of 11.
        if (isLoadingData) {
            count++;
        }

        return count;
    }

    @Override
    public boolean isEmpty() {
        // A list that is loading is never reported as empty, so the list shows the progress row
        // and not its empty view.
        return getCount() == 0 && !isLoadingData;
    }

    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public boolean hasItems() {
        return data != null && !data.isEmpty();
    }

    @Override
    public T getItem(int i) {
        // Indices at or past data.size(), including the progress slot, give null instead of
        // throwing.
        return data != null && data.size() > i ? data.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // The progress row cannot be clicked; areAllItemsEnabled returning false makes the list
        // ask this for each position.
        return !isPositionOfProgressElement(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void setIsLoadingData(boolean isLoadingData) {
        setIsLoadingData(isLoadingData, true);
    }

    /**
     * The list is notified only when the second argument is true; passing false lets a caller
     * change the flag and items and then notify once.
     */
    public void setIsLoadingData(boolean isLoadingData, boolean ignoreChange) {
        this.isLoadingData = isLoadingData;

        if (ignoreChange) {
            notifyDataSetChanged();
        }
    }

    public boolean isLoadingData() {
        return isLoadingData;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        View view1;

        if (isPositionOfProgressElement(position)) {
            // Every progress row reuses one view, set visible on each bind.
            progressView.setVisibility(View.VISIBLE);
            view1 = progressView;
        } else {
            view1 = doGetView(position, view, viewGroup);
        }

        return view1;
    }

    public boolean isPositionOfProgressElement(int position) {
        // The progress row sits right after the data, so with 20 items loading it is position 20.
        return isLoadingData && position == data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the platform's ignore type, so the list never recycles the progress view into
        // doGetView as a convertView for data rows.
        return isPositionOfProgressElement(position) ? -1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public ArrayList<T> getData() {
        return data;
    }


    public void addAll(List<FeedItem> list, String feedType) {

        // Unlike addAll(List), this overload always notifies after appending.
        data.addAll((Collection<? extends T>) list);
        notifyDataSetChanged();
    }

    /**
     * Adds without notifying, so callers can add and then notify once.
     */
    public void addAll(List<T> elements) {
        addAll(elements, false);
    }

    public void addAll(List<T> elements, boolean ignoreChange) {
        data.addAll(elements);

        if (ignoreChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * The index must fall inside the data itself, not on the progress slot.
     */
    public void remove(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }

    /**
     * True when the last item is in view and nothing is loading; with 20 items, 5 visible and the
     * first visible at 15, 20 - 5 == 15 gives true. The decrement removes the progress slot from
     * the total.
     */
    public boolean shouldRequestNextPage(int firstVisibileItem, int visibleItemCount, int totalItemCount) {
        if (isLoadingData) {
            totalItemCount--;
        }

        boolean flag = totalItemCount > 0 && totalItemCount - visibleItemCount == firstVisibileItem;

        return !isLoadingData && flag;
    }

    /**
     * Called only for positions below data.size(), since getView handles the progress slot itself.
     */
    protected abstract View doGetView(int i, View view, ViewGroup viewGroup);
}
