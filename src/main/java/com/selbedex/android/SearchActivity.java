/*
 * Search screen whose action bar hosts a SearchView, kept only while a search is being typed.
 * onCreateOptionsMenu wires the SearchView to a SearchListener, a suggestion adapter and the
 * system searchable configuration, and prefills it with the last stored query. A submitted search
 * arrives through onNewIntent. That method records analytics events, stores the query for the next
 * prefill, sets the source labels, and returns the intent as an OK result before finishing.
 */
package com.selbedex.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.selbedex.android.adapter.SearchSuggestionAdapter;
import com.selbedex.android.listener.SearchListener;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.SharedPref;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends AppCompatActivity {
	
	boolean extended = false;
    SearchView searchView;
    MenuItem searchMenuItem;
	public SearchActivity() {
		super();
	}
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
		return view;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		// Finishing on stop drops the screen as soon as it is hidden, so a later search opens a
		// new instance.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only ACTION_SEARCH intents are handled; any other intent is ignored and leaves the
		// screen open.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			if(intent.hasExtra(SearchManager.QUERY)){
				// Html.fromHtml decodes markup and entities, so a query of "a&amp;b" is tracked as
				// "a&b".
				String searchTerm = Html.fromHtml(intent.getStringExtra(SearchManager.QUERY)).toString();
				GoogleAPIUtil.getInstance().trackEvent("Search", "Submit", searchTerm);
				// Suggestion picks carry the suggestion's intent data; typed submits do not.
				boolean fromSuggestion = intent.getData() != null;
				if (fromSuggestion) {
					GoogleAPIUtil.getInstance().trackEvent("Search", "Suggestion Click", searchTerm);
				}
				Map<String, String> eventMap = new HashMap<String, String>();
				eventMap.put("Search Submit", searchTerm);
				if (fromSuggestion) {
					eventMap.put("Search Suggestion Click", searchTerm);
				}
				eventMap.put("Traffic_Source",HomeActivity.getAppSource());
				eventMap.put("Notification_Source",CommonAnalyticsUtil.getInstance().getNotification());
				CommonAnalyticsUtil.getInstance().trackEvent("Search", eventMap);
				// The stored query is read back in onCreateOptionsMenu to prefill the SearchView
				// the next time the menu is built.
				SharedPref.getInstance().setPref("search_query", Html.fromHtml(intent.getStringExtra(SearchManager.QUERY)).toString());
				CommonAnalyticsUtil.getInstance().setSourceofPDP("SEARCH RESULT : " + searchTerm);
				CommonAnalyticsUtil.getInstance().setFeedSource("SEARCH RESULT : " + searchTerm);
			}			
			// The result and finish happen even when the search intent has no query extra.
			setResult(RESULT_OK, intent);
			finish();
		}

	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_activity_menu, menu);
        com.androidquery.AQuery aq = new com.androidquery.AQuery(this);
        searchMenuItem = menu.findItem(R.id.action_search);
        
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        
        // Without the action_search item the menu is still shown, but no SearchView is configured.
        if(searchMenuItem != null){
	        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
	
	
	        SearchListener searchListener = new SearchListener(this, searchView);
	
	        // Getting adapter for suggestions
	        SearchSuggestionAdapter suggestionAdapter = new SearchSuggestionAdapter(
	                this.getApplicationContext(),
	                R.layout.search_suggestion_item,
	                null,
	                new String[]{SearchManager.SUGGEST_COLUMN_QUERY , SearchManager.SUGGEST_COLUMN_INTENT_DATA, "image"},
	                new int[]{R.id.search_suggestion_item_title, R.id.search_suggestion_item_image});
	
	        if (null != searchView) {
	
	            searchView.setSubmitButtonEnabled(true);
	            searchView.setOnQueryTextListener(searchListener);
	            searchView.setOnClickListener(searchListener);
	            searchView.setSuggestionsAdapter(suggestionAdapter);
	            // Assumes current activity is the searchable activity
	            SearchManager searchManager = (SearchManager) SearchActivity.this.getSystemService(Context.SEARCH_SERVICE);
	            // Linking the view to this activity's searchable configuration makes submits come
	            // back as ACTION_SEARCH intents, which onNewIntent handles.
	            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	            searchView.setQuery(SharedPref.getInstance().getPrefString("search_query"), false);
	            searchView.setFocusable(true);
	            // Expanding the view, taking focus from touch and showing the soft keyboard
	            // together open the screen ready for typing.
	            searchView.setIconified(false);
	            searchView.requestFocusFromTouch();
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.showSoftInput(searchView, 0);
	    		actionBar.setIcon(android.R.color.transparent);
	    		actionBar.setDisplayShowTitleEnabled(false);
	    		searchView.setIconifiedByDefault(false);
	    		
	    		// Sizes the SearchView to the full display width and the parent's height.
	    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
	    		searchView.setLayoutParams(params);
	        }
        }
        // Returning true makes the menu display.
        return true;
    }

	@Override 
	public void onStart(){
		super.onStart();
	}	
}
