/*
 * Shows payment options in a RecyclerView. Each row has an image loaded from the option's URL, an
 * optional offer line and a border that marks whether the option is selected. Tapping a row sends
 * the option's name to the registered callback, clears the selected flag on every option, sets it
 * on the tapped one and rebinds all rows. Selection state lives in the PayOption objects
 * themselves. The constructor copies them into the adapter's own list, so the list is separate
 * from the caller's but the objects are shared.
 */
package com.selbedex.android.cart;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;

@EvdezoInclude
public class PaymentOptionAdapter extends RecyclerView.Adapter<PaymentOptionAdapter.CustomViewHolder> {

    public static class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        TextView offerText;

        public CustomViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img);
            offerText = (TextView) view.findViewById(R.id.tv);

        }
    }

    /**
     * Fallback layout; the shown constructor always replaces it with its layout argument.
     */
    private int layoutId = R.layout.list_nb;
    private Context context;
    /**
     * Filled by addAll, so adding or removing items in the caller's list later does not change
     * what is shown, while flag changes on the shared PayOption objects do.
     */
    private ArrayList<PayOption> options =new ArrayList<>();
    public PaymentOptionAdapter(Context context, ArrayList<PayOption> options,int layout) {
        this.context = context;
        this.options.addAll(options);
        this.layoutId = layout;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);

        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        final PayOption payOption = options.get(position);

        ImageUtil.loadBigImage(holder.image, payOption.getUrl());
        // Both branches set visibility because a recycled holder keeps the previous row's state,
        // so an option with no offer would otherwise show an old offer.
        if (payOption.getOffer()!=null){
            holder.offerText.setText(payOption.getOffer());
            holder.offerText.setVisibility(View.VISIBLE);
        }else {
            holder.offerText.setVisibility(View.GONE);
        }


        // Both branches set the background for the same recycling reason, so a recycled view never
        // keeps another row's selected border.
        if(payOption.isSelected()){
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_border_selected));
        }else{
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_border));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback runs before the selection flags change.
                if (callback!=null) {
                    callback.selectedOption(payOption.getName());
                }

                for(PayOption o : options) {
                    o.setSelected(false);
                }
                payOption.setSelected(true);

                // A full refresh redraws both the old and the new selected border.
                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        return options.size();
    }


    public interface PaymentOptionCallback {
        void selectedOption(String cardToken);
    }

    /**
     * Stays null until setCallback is called; clicks then only move the selection.
     */
    private PaymentOptionCallback callback = null;

    public void setCallback(PaymentOptionCallback callback){
        this.callback = callback;
    }

}
