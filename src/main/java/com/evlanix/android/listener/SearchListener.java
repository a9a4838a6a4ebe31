/*
 * Drives a search box. Each non-empty text change requests suggestions for that term. The JSON
 * reply becomes a cursor of term, category and product rows for the SearchView's suggestion
 * adapter. Submitting a query hands it back to the calling activity and finishes it. Choosing a
 * suggestion copies its suggest_intent_query text into the box, and a click also submits it.
 * Replies whose term no longer matches the box are dropped, so a slow reply for an older keystroke
 * cannot replace newer suggestions.
 */
package com.evlanix.android.listener;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.b.c_2;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives query text, suggestion, click and item events, and is the callback for the suggestion
 * requests it sends.
 */
public class SearchListener implements SearchView.c_2, SearchView.d_2, View.OnClickListener, AdapterView.OnItemClickListener,
        CallbackWrapperStack.CallbackWrapper {

    Activity activity;
    SearchView searchView;


    Handler handler = new Handler();
    Runnable delay;
    static final int SEARCH_INTENT = 10001;


    public SearchListener(Activity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;

    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Empty text sends no request and leaves the current suggestions as they are.
        if (newText.length() > 0) {
            if (delay != null) handler.removeCallbacks(delay);
            // The term is URI-encoded, e.g. "gold ring" becomes term=gold%20ring, and callback
            // decodes it back to compare with the box.
            String url = "search_terms/search_suggestion.json?term=" + Uri.encode(newText);
            // 0 is a GET request
            HttpClientHelper.getInstance().request(0, url, null, null, this);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // The query travels in the result intent under SearchManager.QUERY with "Search" as intent
        // data, and it is also saved as search_query in shared preferences.
        Intent myIntent = new Intent();
        myIntent.putExtra(SearchManager.SUGGEST_COLUMN_INTENT_DATA, "Search");
        myIntent.putExtra(SearchManager.QUERY, query);
        SharedPref.getInstance().setPref("search_query", query);
        GoogleAPIUtil.getInstance().trackEvent("Search", "Submit", query);
        activity.setResult(
                Activity.RESULT_OK, myIntent);
        // Finishing with RESULT_OK returns the intent to whichever activity started this one for a
        // result.
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        Log.d(null, "onClick");
    }

    @Override
    public boolean onSuggestionClick(int i) {
        // The adapter item is a Cursor at row i, whose suggest_intent_query column holds the text
        // filled in by callback.
        Cursor cursor = (Cursor) this.searchView.getSuggestionsAdapter().getItem(i);
        int position = cursor.getColumnIndex("suggest_intent_query");
        String searchString = cursor.getString(position);

        this.searchView.setQuery(searchString, true);

        GoogleAPIUtil.getInstance().trackEvent("Search", "Suggestion Click", searchString);
        return true;

    }

    @Override
    public boolean onSuggestionSelect(int i) {
        Cursor cursor = (Cursor) this.searchView.getSuggestionsAdapter().getItem(i);
        int position = cursor.getColumnIndex("suggest_intent_query");
        String searchString = cursor.getString(position);
        Log.d("SearchActivity", "onSuggestionSelect: " + searchString);
        // Selecting only previews the text in the box; submit is false, unlike onSuggestionClick.
        this.searchView.setQuery(searchString, false);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d(null, "onItemClick");
    }

    /**
     * Builds the suggestion cursor from a reply, using each array element's index as its _id. A
     * search_term object gives its term. A display_category gives its label, plus an image URL
     * built from its slug. Anything else is treated as a product with title, slug and m_image.
     */
    @Override
    public void callback(String url, String json, c_2 status, Properties props) {
        JSONArray v = null;
        JSONObject o1 = null;
        String term = url != null ? Uri.parse(url).getQueryParameter("term") : null;
        // A null url, or one without a term, skips this check; otherwise a reply for "gol"
        // arriving after the box reads "gold" is discarded.
        if (term != null && !term.equals(this.searchView.getQuery().toString())) return;
        try {
            String[] strings = {"suggest_intent_query", "_id", "suggest_intent_data", "suggest_intent_extra_data", "image"};
            MatrixCursor cursor = new MatrixCursor(strings);


            v = JSONArrayInstrumentation.init(json);

            for (int i = 0; i < v.length(); i++) {
                JSONObject o = v.getJSONObject(i);
                if (o.has("search_term")) {
                    o1 = o.optJSONObject("search_term");
                    cursor.addRow(new Object[]{o1.optString("term"), i, "Search", null, null});
                } else if (o.has("display_category")) {
                    o1 = o.optJSONObject("display_category");
                    String label = o1.optString("label");
                    String categoryImage = "http://images1.shop.example/sub-categories/" + o1.optString("slug") + ".jpg";
                    // When ancestry is present and not "null", the categories text is stripped of
                    // quotes, brackets and "women", with hyphens turned into spaces. For example,
                    // ["rings","gold-rings"] is appended to the label as rings,gold rings.
                    if (o1.has("ancestry") && o1.optString("ancestry").equals("null") == false)
                        label += " " + o1.optString("categories")
                                .replaceAll("[\"]", "")
                                .replace("-", " ")
                                .replace("[", "")
                                .replace("]", "")
                                .replace("women", "");
                    cursor.addRow(new Object[]{label, i, "Category", o1.optString("slug"), categoryImage});

                } else {
                    cursor.addRow(new Object[]{o.optString("title"), i, "Product", o.optString("slug"), o.optString("m_image")});
                }

            }
            if (cursor.getCount() > 0) {


            }
            Log.d("number of results", v.length() + "");
            Log.d("search cursor", cursor + "");
            // changeCursor replaces the shown suggestions and closes the previous cursor.
            this.searchView.getSuggestionsAdapter().changeCursor(cursor);
            this.searchView.getSuggestionsAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failed requests are ignored, so the previous suggestions stay shown.
     */
    @Override
    public void onError(String url, String json, c_2 status) {

    }
}
