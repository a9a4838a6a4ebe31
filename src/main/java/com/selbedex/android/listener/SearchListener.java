/*
 * Handles a SearchView's query and suggestion events and fills its suggestion list from a server
 * lookup. Each text change sends the encoded term to HttpClientHelper with this object as
 * callback. onSucess turns the returned JSON array into a MatrixCursor of search, category or
 * product rows and swaps it into the suggestions adapter. Picking a suggestion writes its text
 * back into the box. Submitting stores the query, returns it to the calling activity as a result
 * intent and finishes that activity. Every overridden method first asks the crash reporter for a
 * patch and, if one exists, delegates to it and skips its own body.
 */
package com.selbedex.android.listener;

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

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SearchView listeners and CallbackWrapper together, so one instance can serve both
 * as the view's listener and as the HTTP callback for the requests it sends.
 */
@EvdezoInclude
public class SearchListener implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, View.OnClickListener, AdapterView.OnItemClickListener, CallbackWrapperStack.CallbackWrapper {

    SearchView searchView;
    Activity activity;
    Handler searchHandler = new Handler();
    Runnable searchRunnable;

    /**
     * Both references are kept for the listener's lifetime: searchView supplies the current query
     * and the suggestions adapter, and activity receives the result when a query is submitted.
     */
    public SearchListener(Activity activity, SearchView searchView){
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A hot patch, when present, replaces the method body
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onQueryTextChange", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{newText}).toPatchJoinPoint()));
        }

        // Empty text sends no request, so clearing the box leaves the last suggestion cursor in
        // place; true is still returned, telling SearchView the change was handled.
        if(newText.length()>0) {

            if(searchRunnable!=null) {
                searchHandler.removeCallbacks(searchRunnable);
            }

            // Uri.encode escapes the term for the query string, so typing red shoe requests
            // term=red%20shoe, and onSucess reads it back decoded through queryParameter.
            String url = "search_terms/search_suggestion.json?term=" + Uri.encode(newText);

            // Each text change issues its own request with this listener as callback, and
            // onSucess only shows results whose term still matches the text in the box.
            HttpClientHelper.getInstance().request(0, url, null, null,SearchListener.this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onQueryTextSubmit", String.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{query}).toPatchJoinPoint()));
        }
        // The result intent carries "Search" under the suggestion intent-data key and the raw text
        // under "query", the same pair whether the query was typed or came from a suggestion.
        Intent intent = new Intent();
        intent.putExtra(SearchManager.SUGGEST_COLUMN_INTENT_DATA, "Search");
        intent.putExtra("query", query);
        // Saved before finish so the query stays in SharedPref under search_query after this
        // activity closes.
        SharedPref.getInstance().setPref("search_query",query);
        GoogleAPIUtil.getInstance().trackEvent("Search", "Submit", query);
        // Setting RESULT_OK and finishing hands the query to the activity that started this one
        // for a result; returning true keeps SearchView from launching its own search intent.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v})
                    .toPatchJoinPoint());
            return;
        }
        // Without a patch the click is only logged.
        Log.d(null, "onClick");
    }

    @Override
    public boolean onSuggestionClick(int position) {
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onSuggestionClick", int.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{Integer.valueOf(position)}).toPatchJoinPoint()));
        }
        // The adapter item is the suggestions cursor moved to that row; SUGGEST_COLUMN_QUERY is
        // the suggest_intent_query column filled in onSucess, so this reads the row's display
        // term.
        final Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        String value = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
        // Passing true submits the query, which runs onQueryTextSubmit and so finishes the
        // activity with this term; setting the text also fires onQueryTextChange first.
        searchView.setQuery(value, true);
        GoogleAPIUtil.getInstance().trackEvent("Search", "Suggestion Click", value);
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onSuggestionSelect", int.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{Integer.valueOf(position)}).toPatchJoinPoint()));
        }
        final Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        String value = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
        Log.d("SearchActivity","onSuggestionSelect: "+value);
        // false only fills the box without submitting; the text change still triggers
        // onQueryTextChange and so a new suggestion request for the selected term.
        searchView.setQuery(value, false);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onItemClick", AdapterView.class, View.class,
                int.class, long.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{parent, view, Integer.valueOf(position), Long.valueOf(id)})
                    .toPatchJoinPoint());
            return;
        }
        // Without a patch the item click is only logged.
        Log.d(null, "onItemClick");
    }

    /**
     * Without a patch, request errors are dropped and the suggestion list keeps its previous
     * cursor.
     */
    @Override
    public void onError(Request request, String flrUrl, String errMessage, int rqtype) {
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onError", Request.class, String.class,
                String.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, flrUrl, errMessage, Integer.valueOf(rqtype)})
                    .toPatchJoinPoint());
        }
    }

    /**
     * As with onError, a failed request changes nothing unless a patch handles it.
     */
    @Override
    public void onFailed(Request request, int rqtype) {
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, Integer.valueOf(rqtype)}).toPatchJoinPoint());
        }
    }

    @Override
    public void onSucess(Request request, String response, int rqtype, Properties reqDetails) {
        Patch patch = EvdezoCrashReporter.getPatch(SearchListener.class, "onSucess", Request.class, String.class,
                int.class, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, response, Integer.valueOf(rqtype), reqDetails})
                    .toPatchJoinPoint());
            return;
        }
        // The term is read from the request's own URL and compared with the box text, so a late
        // response is dropped: with requests for red and red s in flight and the box reading red
        // s, the red response returns here unshown. A null request or a URL without term skips the
        // check.
        String requestedTerm = request != null ? request.url().queryParameter("term") : null;
        if (requestedTerm != null && !requestedTerm.equals(searchView.getQuery().toString())) {
            return;
        }
        try {
            // CursorAdapter requires the _id column and the click handlers read
            // suggest_intent_query; the other three columns hold the row type, a slug and an image
            // URL.
            String[] columns = {"suggest_intent_query", "_id", "suggest_intent_data", "suggest_intent_extra_data",
                    "image"};
            MatrixCursor mc = new MatrixCursor(columns);
            // A response that is not a JSON array throws JSONException, caught below, so the old
            // cursor stays shown.
            JSONArray jsonArray = JSONArrayInstrumentation.init(response);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);


                // Plain search terms carry no slug or image, so both last columns are null and the
                // row type is Search.
                if (jsonObject.has("search_term")) {
                    String term = jsonObject.optJSONObject("search_term").optString("term");
                    String url = null;
                    Object[] obs = new Object[]{term, i, "Search", url, url};
                    mc.addRow(obs);
                } else if (jsonObject.has("display_category")) {
                    JSONObject dcObject = jsonObject.optJSONObject("display_category");
                    String term = dcObject.optString("label");

                    // The image URL is built from the category slug on a fixed host; no image
                    // field is read from the response for categories.
                    String url= "http://images1.selbedex.com/sub-categories/"+dcObject.optString("slug")+".jpg";

                    // optString returns the text "null" for a JSON null, so this test excludes an
                    // explicit null ancestry as well as a missing key.
                    if(dcObject.has("ancestry") && !dcObject.optString("ancestry").equals("null")) {
                        // categories is flattened by string edits: ["women-tops","dresses"] loses
                        // its quotes, has hyphens turned to spaces, loses its brackets and then
                        // the word women, giving " tops,dresses", so a label Shirts becomes
                        // "Shirts  tops,dresses".
                        term += " " + new String(dcObject.optString("categories")).replaceAll("[\"]", "").replace("-", " ").replace("[", "").replace("]", "").replace("women", "");
                    }
                    Object[] obs = new Object[]{term, i, "Category", dcObject.optString("slug"), url};

                    mc.addRow(obs);
                } else {
                    // Any object without search_term or display_category is treated as a product:
                    // title as term, slug as extra data, m_image as image.
                    String term = jsonObject.optString("title");
                    Object[] obs = new Object[]{term, i, "Product", jsonObject.optString("slug"), jsonObject.optString("m_image")};
                    mc.addRow(obs);
                }

            }
            if (mc.getCount() > 0) {

            }

            Log.d("number of results",jsonArray.length()+"");
            Log.d("search cursor",mc+"");
            // changeCursor closes the previous cursor and rebinds the adapter to the new rows; an
            // empty array yields an empty cursor, which clears the list.
            searchView.getSuggestionsAdapter().changeCursor(mc);
           searchView.getSuggestionsAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            // Malformed JSON only prints a stack trace; the previous suggestions stay.
            e.printStackTrace();
        }

    }

}
