/*
 * Binds a header row followed by one row per sort option, highlighting the selected option and
 * reporting taps. Row 0 always shows the fixed text SORT with the holder's own default colours and
 * no click handling, and row n shows list item n-1. A tap clears every item's selected flag, marks
 * the tapped one, refreshes all rows and passes the list index to the registered SortItemCallBack.
 * The three-argument constructor registers the instance with the DataLoadingSubject, so load
 * events refresh the rows.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.data.DataLoadingSubject;

import especial.core.model.ProductList;

import java.util.List;

public class SortItemsAdapter extends RecyclerView.a_2<SortItemsAdapter.SortViewHolder> implements DataLoadingSubject.DataLoadingCallbacks {
    Activity context;
    List<ProductList.SortEachItem> sortEachItemList;
    SortItemCallBack callBack;
    private final int HEADER=1;
    /**
     * Starts true and is set false during binding as soon as any item is selected; nothing sets it
     * back to true, and while it stays true the first option row is shown as chosen.
     */
    private boolean defaultChecked= true;

    DataLoadingSubject dataLoadingSubject;
     /**
      * Leaves the list null, so getItemCount reports no rows.
      */
     SortItemsAdapter(Activity context) {
        this.context = context;
    }

    SortItemsAdapter(Activity context, List<ProductList.SortEachItem> sortEachItemList, DataLoadingSubject dataLoadingSubject ) {
        this.context = context;
        this.dataLoadingSubject =  dataLoadingSubject;
        // Registration happens here, so the subject must be non-null when this constructor is
        // used.
        this.dataLoadingSubject.registerCallback(this);
        this.sortEachItemList = sortEachItemList;
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sort_item_layout, parent, false);
        return new SortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, final int position) {
        holder.sortText.setTypeface(Typeface.createFromAsset(holder.sortText.getContext().getAssets(), "Titillium.otf"));
        // For the header row the colours captured when the holder was made are restored, because a
        // recycled holder may still carry an option row's tint, and the listener is cleared so
        // taps do nothing.
        if(position==0){
            holder.sortText.setText("SORT");
            holder.sortText.setTextColor(holder.defaultTextColors);
            holder.itemView.setOnClickListener(null);
        }else {
            final ProductList.SortEachItem eachItem = sortEachItemList.get(position - 1);
            Log.d("TAG","Values :"+eachItem.getValue());
            holder.sortText.setText(eachItem.getValue());
            for(ProductList.SortEachItem item: sortEachItemList){
                if(item.isSelected()){
                    defaultChecked = false;
                }
            }
            if (sortEachItemList.get(position-1).isSelected())
                holder.sortText.setTextColor(context.getResources().getColor(R.color.material_tab_color));
            else
                holder.sortText.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            // Example: with nothing selected, row 1 (item 0) is tinted as the default choice.
            if (defaultChecked && position == 1) {
                holder.sortText.setTextColor(context.getResources().getColor(R.color.material_tab_color));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position was fixed at bind time, so this guards against the list having
                    // shrunk before the tap.
                    if (position - 1 < sortEachItemList.size()) {

                        for (ProductList.SortEachItem item : sortEachItemList) {
                            item.setSelected(false);
                        }
                        sortEachItemList.get(position-1).setSelected(true);
                        // Refreshes every row so the old highlight turns grey and the new one is
                        // tinted.
                        notifyDataSetChanged();
                        if(callBack!=null){
                            callBack.selectId(position-1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: three options give four rows, header included, and a null list gives zero.
        return sortEachItemList!=null?sortEachItemList.size()+1:0;
    }

     static class SortViewHolder extends RecyclerView.v {
        TextView sortText;
        ColorStateList defaultTextColors;

         public SortViewHolder(View itemView) {
             super(itemView);
             sortText = (TextView) itemView.findViewById(R.id.sort_text);
             // Kept so the header row can get back the layout's original colours.
             defaultTextColors = sortText.getTextColors();
         }
     }

    public void setCallBack(SortItemCallBack callBack) {
         this.callBack = callBack;
    }

    public interface SortItemCallBack{
        void selectId(int postion);
    }

    @Override
    public void dataStartedLoading() {
        notifyDataSetChanged();
    }

    @Override
    public void dataFinishedLoading(boolean success, int resultCount) {
        if (success){
            notifyDataSetChanged();
        }
    }
}
