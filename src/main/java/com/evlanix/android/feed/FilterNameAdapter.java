/*
 * Lists filter names in a RecyclerView with single selection. The selected row gets a white ripple
 * background and the others an unselected background, and a count badge appears when a filter has
 * active values. A tap moves the selection to that filter, reports its position through an
 * optional callback and redraws every row.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.StringUtils;

import especial.core.model.ProductList;

import java.util.List;

public class FilterNameAdapter extends RecyclerView.a_2<FilterNameAdapter.FilterViewHolder> {
    private List<ProductList.FilterNew> filterData;
    private Activity context;
    private FilterNameCallBack callBack;

    public FilterNameAdapter(Activity context, List<ProductList.FilterNew> filterData) {
        this.context = context;
        this.filterData = filterData;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.filter_name_view, parent, false);
        FilterNameAdapter.FilterViewHolder filterViewHolder = new FilterViewHolder(row);
        return filterViewHolder;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        if (filterData.get(position).isSelected()) {

            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.white_ripple));
        } else
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.filter_unselected));
        // The name is capitalised before display, for example "brand" becomes "Brand".
        holder.filterName.setText(StringUtils.capitalize(filterData.get(position).getFilterName()));
        holder.filterName.setTypeface(Typeface.createFromAsset(holder.filterName.getContext().getAssets(), "Titillium.otf"));
        holder.filterCount.setTypeface(Typeface.createFromAsset(holder.filterCount.getContext().getAssets(), "Titillium.otf"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time, checked against the current size
                // before use.
                if (position < getItemCount() && position >= 0) {
                    // Clearing every filter before selecting the tapped one keeps at most one
                    // filter selected. notifyDataSetChanged then redraws all backgrounds.
                    for (ProductList.FilterNew fn : filterData) {
                        fn.setSelected(false);
                    }
                    filterData.get(position).setSelected(true);
                    if (callBack != null) {
                        callBack.itemNameClicked(position);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        int count = filterData.get(position).getCount();
        // The badge shows only positive counts, for example 3 shows "3". Zero or less hides the
        // badge entirely.
        if (count > 0) {
            holder.filterCount.setVisibility(View.VISIBLE);
            holder.filterCount.setText(count + "");
        } else
            holder.filterCount.setVisibility(View.GONE);


    }

    @Override
    public int getItemCount() {
        return (filterData != null) ? filterData.size() : 0;
    }

    public void setCallBack(FilterNameCallBack callBack) {
        this.callBack = callBack;
    }

    public interface FilterNameCallBack {
        void itemNameClicked(int position);
    }

    static class FilterViewHolder extends RecyclerView.v {
        TextView filterName;
        TextView filterCount;


        public FilterViewHolder(View itemView) {
            super(itemView);
            filterName = (TextView) itemView.findViewById(R.id.filter_name_text);
            filterCount = (TextView) itemView.findViewById(R.id.filter_count_text);
        }
    }
}
