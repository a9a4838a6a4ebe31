/*
 * Binds each search suggestion row from a cursor. The query column's text is rendered as HTML, the
 * "image" column goes to the image view, and the intent-data column picks the row's style. "Head"
 * rows pass DEFAULT_BOLD, 17 and Color.GRAY for the title. "Search" rows and all other values pass
 * DEFAULT, 16 and rgb(17, 17, 17). Only the last case sets the image view VISIBLE directly.
 */
package com.evlanix.android.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.n;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.androidquery.a_2;
import com.evlanix.android.R;

public class SearchSuggestionAdapter extends n {
    public SearchSuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String suggestionText = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
        a_2 aq = new a_2(view);
        // String.replace is literal, so both "<span>" and "</span>" become strong tags, and
        // Html.fromHtml renders the matched part in bold.
        aq.b(R.id.search_suggestion_item_title).a(Html.fromHtml(suggestionText.replace("span", "strong")));
        aq.b(R.id.search_suggestion_item_image).a(cursor.getString(cursor.getColumnIndex("image")));
        aq.b(R.id.search_suggestion_item_image).a(cursor.getString(cursor.getColumnIndex("image")));
       
        // Rows are recycled across kinds, so each branch sets typeface, size and colour again
        // rather than relying on what the view last held.
        if (cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)).equals("Head")) {
            Log.d(null, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            aq.b(R.id.search_suggestion_item_title).a(Typeface.DEFAULT_BOLD);
            aq.b(R.id.search_suggestion_item_title).a(17.0F);
            aq.b(R.id.search_suggestion_item_title).c(Color.GRAY);
            aq.b(R.id.search_suggestion_item_image).d();
        }
        else if (cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)).equals("Search")) {
        	aq.b(R.id.search_suggestion_item_image).d();
            aq.b(R.id.search_suggestion_item_title).a(16.0F);
            aq.b(R.id.search_suggestion_item_title).c(Color.rgb(17, 17, 17));
            aq.b(R.id.search_suggestion_item_title).a(Typeface.DEFAULT);
        }
        else{
            Log.d(null, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            // Set explicitly because a recycled view may come from a "Head" or "Search" row, whose
            // branches made a different call on the image view.
            view.findViewById(R.id.search_suggestion_item_image).setVisibility(View.VISIBLE);
            aq.b(R.id.search_suggestion_item_title).a(16.0F);
            aq.b(R.id.search_suggestion_item_title).c(Color.rgb(17, 17, 17));
            aq.b(R.id.search_suggestion_item_title).a(Typeface.DEFAULT);
        }
    }
}
