/*
 * Wraps a RecyclerView row View by handing it to the base ViewHolder, adding no fields or
 * behaviour of its own.
 */
package com.selbedex.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CouponsViewHolder extends RecyclerView.ViewHolder {

    /**
     * CouponsViewHolder constructor.
     *
     * @param itemView CouponsViewHolder <code>View</code>.
     */
    public CouponsViewHolder(View itemView) {
        super(itemView);
    }
}
