package com.selbedex.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.TypefaceHelper;

/**
 * Holder of a drawer row that has sub-categories: its title and an arrow that points down while
 * the row is expanded. The adapter expands or collapses the row when it is tapped.
 */
public class NavDrawerItemHolder extends RecyclerView.ViewHolder {

    TextView title;
    ImageView arrow;

    public NavDrawerItemHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        arrow = (ImageView) itemView.findViewById(R.id.arrow);
    }

    public void bind(NavDrawerItem navDrawerItem) {
        title.setText(navDrawerItem.getTitle());
        TypefaceHelper.getInstance().setTypeface(title, "mon-reg.otf");
    }

    public void setExpanded(boolean expanded) {
        if (arrow != null) {
            arrow.setRotation(expanded ? 90f : 0f);
        }
    }
}
