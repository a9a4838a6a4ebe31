/*
 * Supplies a list widget with one row per Wallet in the given list, which the adapter holds by
 * reference. Each row shows the wallet's logo, loaded from its image URL, and its offer text. A
 * checkmark appears only when the wallet reports itself as selected. Row count and items come
 * directly from the list.
 */
package com.selbedex.android.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;

@EvdezoInclude
public class WalletAdapter extends BaseAdapter {
    List<Wallet> wallets;
    Context context;
    View itemView;

    public WalletAdapter(List<Wallet> wallets, Context context) {
        this.wallets = wallets;
        this.context = context;
    }

    @Override
    public int getCount() {
        return wallets.size();
    }

    @Override
    public Object getItem(int position) {
        return wallets.get(position);
    }

    /**
     * Every position reports id 0, so row ids cannot tell wallets apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        itemView = layoutInflater.inflate(R.layout.wallet_item, parent, false);
        ImageUtil.loadImage((ImageView) itemView.findViewById(R.id.logo), wallets.get(position).getImageUrl());
        ((TextView)itemView.findViewById(R.id.offer)).setText(wallets.get(position).offer);
        // GONE rather than INVISIBLE, so an unselected row reserves no space for the checkmark.
        itemView.findViewById(R.id.btn_checkkmark).setVisibility(wallets.get(position).isSelected() ? View.VISIBLE : View.GONE);
        return itemView;
    }
}
