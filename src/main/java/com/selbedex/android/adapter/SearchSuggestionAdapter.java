/*
 * Binds search-suggestion rows from a cursor, styling each one by its SUGGEST_COLUMN_INTENT_DATA
 * value. "Head" rows become bold gray headings at size 17 with no image, "Search" rows plain dark
 * text at size 16 with no image, and any other value a size-16 row with its image shown. Each of
 * the three branches sets typeface, size, colour and image visibility, because a recycled view can
 * come from a row of another type and would otherwise keep its old style.
 */
package com.selbedex.android.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class SearchSuggestionAdapter extends SimpleCursorAdapter {

    public SearchSuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The suggestion text comes from the query column, and the intent-data column selects the
        // style below.
        String text = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));

        AQuery query = new AQuery(view);
        // Every "span" substring becomes "strong", so span-marked parts of the text render bold
        // through Html.fromHtml; the replace applies to any occurrence, not just tags.
        query.id(R.id.search_suggestion_item_title).text(Html.fromHtml(text.replace("span", "strong")));
        query.id(R.id.search_suggestion_item_image).image(cursor.getString(cursor.getColumnIndex("image")));
        query.id(R.id.search_suggestion_item_image).image(cursor.getString(cursor.getColumnIndex("image")));
        // A new branch must set all four style properties, as the existing ones do, or rows reused
        // from other types show stale styling.
        if (cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)).equals("Head")) {
            Log.d(null, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            query.id(R.id.search_suggestion_item_title).typeface(Typeface.DEFAULT_BOLD);
            query.id(R.id.search_suggestion_item_title).textSize(17);
            query.id(R.id.search_suggestion_item_title).textColor(Color.GRAY);
            query.id(R.id.search_suggestion_item_image).gone();
        } else if(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)).equals("Search")) {
            query.id(R.id.search_suggestion_item_image).gone();
            query.id(R.id.search_suggestion_item_title).textSize(16);
            query.id(R.id.search_suggestion_item_title).textColor(Color.rgb(17,17,17));
            query.id(R.id.search_suggestion_item_title).typeface(Typeface.DEFAULT);
        } else {
            Log.d(null, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            query.id(R.id.search_suggestion_item_image).visible();
            query.id(R.id.search_suggestion_item_title).textSize(16);
            query.id(R.id.search_suggestion_item_title).textColor(Color.rgb(17,17,17));
            query.id(R.id.search_suggestion_item_title).typeface(Typeface.DEFAULT);
        }
    }
}
