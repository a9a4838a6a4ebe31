/*
 * Binds a list of Item objects to rows that show an image loaded by AQuery from the item's URL and
 * a title rendered from HTML. getView reuses a recycled row when one is offered, keeping a
 * RecordHolder in the row's tag so the title view is looked up once per inflated row. The holder
 * also carries the Item currently bound, so the click listener set on every inflated row can reach
 * it through the clicked view's tag.
 */
package com.selbedex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;

@EvdezoInclude
public class ImageTextViewAdapter extends ArrayAdapter<Item> {
    View.OnClickListener clickListener;
    int layoutResource;
    Context context;
    ArrayList<Item> items = new ArrayList<Item>();

    /**
     * items holds the same list reference given to the superclass, so the positions ArrayAdapter
     * counts match what items.get(position) returns in getView.
     */
    public ImageTextViewAdapter(Context context, int layoutResource, ArrayList<Item> mItems, View.OnClickListener clickListener) {
        super(context, layoutResource, mItems);
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = mItems;
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        Item item = items.get(position);

        // A row is inflated only when no recycled view is offered. Its holder is kept as the row
        // tag so later binds skip looking up the title.
        if (row == null) {
            // The cast means context must be an Activity; any other Context fails here on the
            // first inflate.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);

            holder = new RecordHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
            // The white text colour is set only at inflate time; recycled rows keep it because
            // later binds change only the text.
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.white));
            row.setOnClickListener(clickListener);
            row.setTag(holder);

        } else {

            holder = (RecordHolder) row.getTag();
        }
        // A recycled row takes this position's image and item too.
        View image = row.findViewById(R.id.item_image);
        AQuery query = new AQuery(image);
        // Skips the memory cache but uses the file cache, with no target width, no fallback
        // resource and no preset bitmap.
        query.image(item.imageUrl, false, true, 0, 0, null, AbsListView.LayoutParams.MATCH_PARENT, Float.MAX_VALUE);
        // Replaced on every bind, so a recycled row never keeps the item of its earlier position.
        holder.item = item;
        holder.txtTitle.setText(Html.fromHtml(item.title));
        return row;
    }

    public static class RecordHolder {
        public TextView txtTitle;

        public Item item;
    }
}
