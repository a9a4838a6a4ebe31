/*
 * Renders a section title row in the navigation drawer. The constructor snapshots the layout's
 * original background and text colours. bind uses that snapshot to switch each recycled row
 * between the original look, used when the item's position is "1", and the drawer's standard
 * colours with a visible divider for every other position.
 */
package com.selbedex.android.slidingmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class TittleViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    LinearLayout titleContainer;
    View divider;
    private Drawable.ConstantState layoutBackgroundState;
    private ColorStateList layoutTitleColors;

    public TittleViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);
        divider = (View) itemView.findViewById(R.id.divider);
        Drawable background = titleContainer.getBackground();
        // Keeping the ConstantState rather than the Drawable lets each bind create a fresh
        // drawable. A null background stays null.
        layoutBackgroundState = background == null ? null : background.getConstantState();
        layoutTitleColors = title.getTextColors();
    }

    public void bind(NavDrawerItem navDrawerItem, Context context)
    {
        title.setText(navDrawerItem.getTitle());
        TypefaceHelper.getInstance().setTypeface(title, "mon-reg.otf");
        // getPosition() must not return null, because equals is called on it. Both branches reset
        // the divider, background and text colour, because a recycled row may carry the other
        // branch's look.
        if(navDrawerItem.getPosition().equals("1"))
        {
            divider.setVisibility(View.INVISIBLE);
            titleContainer.setBackgroundDrawable(layoutBackgroundState == null ? null : layoutBackgroundState.newDrawable());
            title.setTextColor(layoutTitleColors);
        }
        else {
            divider.setVisibility(View.VISIBLE);
            titleContainer.setBackgroundColor(context.getResources().getColor(R.color.nav_drawer_bg));
            title.setTextColor(context.getResources().getColor(R.color.nav_drawer_title));
        }
    }


}
