/*
 * Lists payment wallets, reusing convertView when given. Each row gets the wallet's logo, a tick
 * drawable and its offer message. The tick is visible only when that wallet's getSelected is true
 * at bind time, so a row reflects a changed selection only when it is bound again.
 */
package com.selbedex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.payment.Wallet;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.view.ImageViewFresco;

import java.util.List;

public class WalletAdapter extends BaseAdapter {
    List<Wallet> walletList;
    Context context;
    View convertView;

    public WalletAdapter(List<Wallet> walletList, Context context) {
        this.walletList = walletList;
        this.context = context;
    }

    public int getCount() {
        return walletList.size();
    }

    public Object getItem(int i) {
        return walletList.get(i);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    public long getItemId(int i) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.wallet_item, parent, false);
        }
		ImageUtil.loadImage((ImageViewFresco)row.findViewById(R.id.logo), walletList.get(position).getImageUrl());
        ImageViewFresco imgSelected = (ImageViewFresco)row.findViewById(R.id.selectedItem);
        // The tick is loaded on every bind; visibility below decides whether it shows.
        ImageUtil.loadImage(imgSelected, R.drawable.quiz_selected_tick);
        TextView offer_message = (TextView)row.findViewById(R.id.offer_message);
        String offer_msg = walletList.get(position).getOfferMsg();
        // Offer text is set when a non-empty message exists, and cleared otherwise.
        if(offer_msg != null && !StringUtils.isEmpty(offer_msg)){
        	offer_message.setText(offer_msg);
        } else {
        	// Clearing is needed because a recycled row may still hold the previous wallet's
        	// message.
        	offer_message.setText("");
        }

        Wallet selected = (Wallet) getItem(position);
        // INVISIBLE rather than GONE keeps the tick's space, so rows line up whether or not they
        // are selected.
        imgSelected.setVisibility(selected.getSelected() ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    static class ViewHolder {
        ImageView icon;
    }
}
