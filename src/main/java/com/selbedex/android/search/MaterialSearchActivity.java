/*
 * Hosts a search screen: onCreate turns the toolbar into the action bar with an up arrow that acts
 * as back, onCreateOptionsMenu inflates the menu and sets up its SearchView, and onNewIntent
 * receives the ACTION_SEARCH intent that the SearchView's searchable configuration sends back to
 * this activity. handleSearchIntent then records the query in two analytics helpers and a shared
 * preference, sets the intent as the activity result and finishes. The searchListener field is
 * built once the menu exists and serves as both the query-text and the suggestion listener.
 */
package com.selbedex.android.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.selbedex.android.R;
import com.selbedex.android.adapter.SearchSuggestionAdapter;
import com.selbedex.android.listener.SearchListener;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.Map;

/**
 * Search screen that shows a SearchView in the toolbar and hands a submitted search intent back to
 * its caller. Each method first asks EvdezoCrashReporter for a patch. When one exists, it runs in
 * place of the whole body, super calls included.
 */
@EvdezoInclude
public class MaterialSearchActivity extends AppCompatActivity {

    /**
     * Null until onCreateOptionsMenu has run; one instance receives both query-text and suggestion
     * events.
     */
    SearchListener searchListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The lookup key is the declaring class, the method name and the parameter types; a
        // non-null patch gets this activity and the arguments, and its return value is ignored
        // here.
        Patch patch = EvdezoCrashReporter.getPatch(MaterialSearchActivity.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.material_search_activity);

            // findViewById returns null when the layout lacks this id; the check below guards only
            // the navigation listener.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (toolbar != null) {
                // The anonymous listener does its own lookup keyed on getClass(), which here is
                // the listener's class, and passes the listener rather than the activity as the
                // patch target.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                        if (patch != null) {
                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
                        } else {
                            // The navigation arrow behaves like the system back key, so leaving by
                            // either route takes the same path.
                            onBackPressed();
                        }
                    }
                });
            }

            // Reflects the toolbar installed above; hiding the title leaves the bar's space to the
            // search view.
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowHomeEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The patch returns an Object; Conversions.booleanValue turns it into the boolean this
        // method must return.
        Patch patch = EvdezoCrashReporter.getPatch(MaterialSearchActivity.class, "onCreateOptionsMenu", Menu.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{menu}).toPatchJoinPoint()));
        }
        getMenuInflater().inflate(R.menu.material_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // findItem returns null if the inflated menu has no R.id.search item, and getActionView
        // would then throw, so the menu resource and this id must stay in step.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Expanded rather than iconified, and focused, so the field is ready for typing as soon as
        // the menu is built.
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchListener = new SearchListener(this, searchView);

        // Binds to this activity's searchable configuration, so submits come back as ACTION_SEARCH
        // intents that handleSearchIntent reads.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The adapter starts without a cursor; three column names are paired with two view ids,
        // and how they match up is left to SearchSuggestionAdapter.
        searchView.setSuggestionsAdapter(new SearchSuggestionAdapter(
                getApplicationContext(),
                R.layout.search_suggestion_item,
                null,
                new String[] { SearchManager.SUGGEST_COLUMN_QUERY, SearchManager.SUGGEST_COLUMN_INTENT_DATA, "image"},
                new int[] { R.id.search_suggestion_item_title, R.id.search_suggestion_item_image }
        ));
        searchView.setSubmitButtonEnabled(true);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // search_src_text, search_go_btn and search_mag_icon are child views inside the support
        // SearchView's own layout, looked up to restyle them.
        SearchView.SearchAutoComplete searchAutoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        searchAutoCompleteTextView.setHintTextColor(Color.GRAY);
        searchAutoCompleteTextView.setTextColor(Color.BLACK);
        // Integer.MAX_VALUE removes the width cap so the field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        ImageView icon = searchView.findViewById(R.id.search_go_btn);
        icon.setImageResource(R.drawable.ic_search_black_24dp);

        ImageView icon2 = searchView.findViewById(R.id.search_mag_icon);
        // GONE takes the magnifier out of layout entirely, so it leaves no gap; the go button
        // shows the search icon instead.
        icon2.setVisibility(View.GONE);

        searchView.setOnQueryTextListener(searchListener);
        searchView.setOnSuggestionListener(searchListener);

        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Patch patch = EvdezoCrashReporter.getPatch(MaterialSearchActivity.class, "onNewIntent", Intent.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{intent}).toPatchJoinPoint());
        } else {
            // handleSearchIntent is reached only from here; onCreate does not read getIntent().
            super.onNewIntent(intent);
            handleSearchIntent(intent);
        }
    }

    // Tracks a submitted search query and returns the intent as the result.
    private void handleSearchIntent(Intent intent) {
        Patch patch = EvdezoCrashReporter.getPatch(MaterialSearchActivity.class, "handleSearchIntent", Intent.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{intent}).toPatchJoinPoint());
        } else {
            // A null intent or any other action is ignored and the activity stays open.
            if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
                if (intent.hasExtra(SearchManager.QUERY)) {
                    // Html.fromHtml turns markup and entities into plain text, so a query of "a
                    // &amp; b" is tracked as "a & b".
                    String query = Html.fromHtml(intent.getStringExtra(SearchManager.QUERY)).toString();
                    GoogleAPIUtil.getInstance().trackEvent("Search", "Submit", query);
                    // Suggestion picks carry the suggestion's intent data; typed submits do not.
                    boolean fromSuggestion = intent.getData() != null;
                    if (fromSuggestion) {
                        GoogleAPIUtil.getInstance().trackEvent("Search", "Suggestion Click", query);
                    }

                    // The second helper gets one event whose map holds the query under one key for
                    // a typed submit and under two keys for a suggestion pick.
                    Map<String, String> stringValues = new HashMap<>();
                    stringValues.put("Search Submit", query);
                    if (fromSuggestion) {
                        stringValues.put("Search Suggestion Click", query);
                    }

                    CommonAnalyticsUtil.getInstance().trackEvent("Search", stringValues);
                    // Stores the same plain-text query under search_query, replacing any earlier
                    // value.
                    SharedPref.getInstance().setPref("search_query", Html.fromHtml(intent.getStringExtra(SearchManager.QUERY)).toString());
                }
                // Runs even without a QUERY extra: any ACTION_SEARCH intent is handed back as the
                // result and the screen closes.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

}
