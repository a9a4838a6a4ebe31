package com.selbedex.android.feed;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.R;

import especial.core.model.ProductList;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to ten values of one filter as a horizontal strip. Tapping a value marks it and its
 * filter as selected, sets the filter's count to 1 and passes a parameter map of filter name to
 * that single id to the callback.
 */
class FilterInFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    CallBack callBack;
    Context context;
    private ProductList.FilterNew filterNew;

    FilterInFeedAdapter(Context context, ProductList.FilterNew filterNew) {
        this.context = context;
        this.filterNew = filterNew;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_horizontal_item, parent, false);
        FilterItemHolder filterItemHolder = new FilterItemHolder(view);
        return filterItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ProductList.FilterEachItem filterEachItem = (ProductList.FilterEachItem) filterNew.getFilterValues().get(position);
        ((FilterItemHolder) viewHolder).textview.setText(filterEachItem.getLabel());
        ((FilterItemHolder) viewHolder).view.setTag(filterEachItem.getId());
        ((FilterItemHolder) viewHolder).view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map holds one entry, filter name to a one-element id list, for example
                // "Brand" to ["42"]. Every value whose id equals the tapped id is marked selected.
                ArrayMap<String, List<String>> parameters = new ArrayMap<>();
                List<String> list = new ArrayList<>();
                String id = (String) view.getTag();
                list.add(id);
                for (ProductList.FilterEachItem filterItem : filterNew.getFilterValues()) {
                    if (filterItem.getId().equals(id)) {
                        filterItem.setSelected(true);
                    }
                }
                filterNew.setSelected(true);
                filterNew.setCount(1);
                parameters.put(filterNew.getFilterName(), list);
                // The callback is called without a null check, so setCallBack must be called
                // before any tap.
                callBack.applyFilterInFeed(parameters, filterNew);
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, 25 values show 10 and 3 values show 3.
        return Math.min(10, filterNew.getFilterValues().size());
    }

    public interface CallBack {
        public void applyFilterInFeed(ArrayMap<String, List<String>> parameters, ProductList.FilterNew filterNew);
    }

    static class FilterItemHolder extends RecyclerView.ViewHolder {
        TextView textview;
        View view;

        FilterItemHolder(View itemView) {
            super(itemView);
            textview = (TextView) itemView.findViewById(R.id.horizontal_filter_text);
            view = itemView.findViewById(R.id.horizontal_filter_layout);
        }
    }
}
