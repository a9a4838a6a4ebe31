package com.selbedex.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for a child row; adds nothing to the base RecyclerView holder.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    /**
     * ChildViewHolder constructor.
     *
     * @param itemView ChildViewHolder <code>View</code> as defined
     *                 using {@link MyAdapter#onCreateChildViewHolder}.
     */
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
