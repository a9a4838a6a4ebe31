/*
 * Binds a list of payment options to a RecyclerView, each row showing an image, an optional offer
 * text and a selected or unselected border. A click reports the option's name to the registered
 * callback. It then marks only that option as selected and rebinds every row, so the borders
 * always follow the selected flags of the options.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.support.v4.a.b_2;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

import java.util.ArrayList;

public class PaymentOptionAdapter extends RecyclerView.a_2<PaymentOptionAdapter.CustomViewHolder> {

    private Context context;
    private int layout = R.layout.list_nb;
    /**
     * The constructor copies the given options into this list, so adding to or removing from the
     * caller's list later does not change the rows. The PayOption objects themselves are shared.
     */
    private ArrayList<PayOption> list = new ArrayList<PayOption>();
    private PaymentOptionCallback callback= null;

    public PaymentOptionAdapter(Context context, ArrayList<PayOption> list, int layout){
        this.context = context;
        this.list.addAll(list);
        this.layout = layout;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final PayOption temp = list.get(i);
        ImageUtil.loadImage(customViewHolder.img, temp.getUrl());
        // A null offer hides the text view, so a reused row does not keep an earlier offer.
        if(temp.getOffer() != null){
            customViewHolder.tv.setText(temp.getOffer());
            customViewHolder.tv.setVisibility(View.VISIBLE);
        }
        else{
            customViewHolder.tv.setVisibility(View.GONE);
        }

        if(temp.isSelected()){
            customViewHolder.itemView.setBackground(b_2.a(context, R.drawable.round_border_selected));
        }
        else{
            customViewHolder.itemView.setBackground(b_2.a(context, R.drawable.round_border));
        }
        // The callback fires before the selection changes. It also fires even when the option is
        // already selected.
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null){
                    callback.selectedOption(temp.getName());
                }
                for (PayOption pc : list) {
                    pc.setSelected(false);
                }
                temp.setSelected(true);
                // Rebinds every row, because the previously selected row's border must change too.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class CustomViewHolder extends RecyclerView.v {
        ImageViewFresco img;
        TextView tv;

        public CustomViewHolder(View view){
            super(view);
            img = (ImageViewFresco)view.findViewById(R.id.img);
            tv = (TextView)view.findViewById(R.id.tv);
         }
    }

    public interface PaymentOptionCallback{
         void selectedOption(String id);
    }

    /**
     * With no callback set, a click still changes the selection but reports nothing.
     */
    public void setCallback(PaymentOptionCallback callback){
        this.callback = callback;
    }
}
