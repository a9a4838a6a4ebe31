/*
 * Shows the filter names as a single-select list. Each row shows the capitalized name, a
 * highlighted background when that filter is selected, and its count when that count is above
 * zero. A tap clears the selected flag on every filter in the shared list, sets it on the tapped
 * filter, reports the position to the callback and redraws all rows. The selection is kept on the
 * FilterNew models rather than in the adapter.
 */
package com.selbedex.android.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.TypefaceHelper;

import especial.core.model.ProductList.FilterNew;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;

@EvdezoInclude
public class FilterNameAdapter extends RecyclerView.Adapter<FilterNameAdapter.FilterNameViewHolder>{
    private FilterNameCallBack callBack;
    private List<FilterNew> filterList;
    private Activity activity;

    public FilterNameAdapter(Activity activity, List<FilterNew> filterList) {
        this.activity = activity;
        this.filterList = filterList;
    }

    @Override
    public FilterNameAdapter.FilterNameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FilterNameAdapter.FilterNameViewHolder(LayoutInflater.from(activity).inflate(R.layout.filter_name_view,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(final FilterNameAdapter.FilterNameViewHolder holder, final int position) {
        // The background is set from the model flag on every bind, so a recycled row never keeps
        // the previous row's highlight.
        if(filterList.get(position).isSelected()){
            holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.white_ripple));
        }else{
            holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.filter_unselected));
        }
        holder.nameText.setText(StringUtils.capitalize(filterList.get(position).getFilterName()));
        TypefaceHelper.getInstance().setTypeface(holder.nameText, "mon-reg.otf");
        TypefaceHelper.getInstance().setTypeface(holder.countText, "mon-reg.otf");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(FilterNew currentFilter : filterList){
                    currentFilter.setSelected(false);
                }
                filterList.get(position).setSelected(true);
                // The callback runs after the models are updated, so a listener that reads the
                // list sees only the tapped filter as selected.
                if(callBack != null){
                    callBack.itemNameClicked(position);
                }
                notifyDataSetChanged();
            }
        });
        int count = filterList.get(position).getCount();
        // A count of zero or less hides the view instead of showing "0"; the GONE branch also
        // clears a recycled row that showed a count before.
        if(count>0){
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(""+count);
        }else{
            holder.countText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, while onBindViewHolder relies on a non-null list.
        return (filterList != null) ? filterList.size() : 0;
    }

    public void setCallBack(FilterNameCallBack callBack){
        this.callBack = callBack;
    }

    public interface FilterNameCallBack{
        public void itemNameClicked(int position);
    }

    static class FilterNameViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView countText;
        public FilterNameViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.filter_name_text);
            countText = (TextView) itemView.findViewById(R.id.filter_count_text);
        }
    }
}
