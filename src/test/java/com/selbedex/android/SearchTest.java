package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selbedex.android.fragment.FeedView;
import com.selbedex.android.search.MaterialSearchActivity;
import com.selbedex.android.search.NewSearchActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/** Typing shows suggestions from the server; choosing one opens its feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void typingShowsTheServersSuggestionsAndChoosingOneOrSearchingOpensItsFeed() {
        AppDriver app = new AppDriver();
        NotificationsTest.freshProcess();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        home.showSearchActivity();
        MaterialSearchActivity search = (MaterialSearchActivity) app.follow(3000);
        assertNotNull(search);
        app.settle(500);
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();

        searchView.setQuery("kurta", false);
        CursorAdapter suggestions = searchView.getSuggestionsAdapter();
        for (int i = 0; i < 50 && suggestions.getCount() == 0; i++) app.settle(100);
        app.snap("search-suggestions");
        int category = -1;
        for (int i = 0; i < suggestions.getCount(); i++) {
            Cursor row = (Cursor) suggestions.getItem(i);
            if ("Category".equals(row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))) category = i;
        }
        assertTrue(category >= 0);
        TextView shown = (TextView) suggestions.getView(category, null, new FrameLayout(search)).findViewById(R.id.search_suggestion_item_title);
        assertTrue(shown.getText().toString().startsWith("Kurtas"));

        // Choosing a suggestion: the search view hands the row to the app's suggestion listener.
        searchView.setQuery("tara", false);
        int brand = -1;
        for (int i = 0; i < 50 && brand < 0; i++) {
            app.settle(100);
            for (int r = 0; r < suggestions.getCount(); r++) {
                Cursor row = (Cursor) suggestions.getItem(r);
                if ("Tara".equals(row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)))) brand = r;
            }
        }
        SearchView.SearchAutoComplete field = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        field.getOnItemClickListener().onItemClick(null, null, brand, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        app.current = home;
        shadowOf(home).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        app.settle(3000);
        app.snap("search-feed");
        assertTrue(FeedTest.titles((FeedView) home.getSupportFragmentManager().findFragmentByTag("search_terms/search_for_user.json?term=Tara")).contains("Oxidised Jhumkas"));

        // A typed search, sent with the search key, lists what matches it.
        home.showSearchActivity();
        search = (MaterialSearchActivity) app.follow(3000);
        app.settle(500);
        searchView = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        searchView.setQuery("silk", true);
        app.current = home;
        shadowOf(home).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        app.settle(3000);
        assertEquals("[Red Silk Saree]", FeedTest.titles((FeedView) home.getSupportFragmentManager().findFragmentByTag("search_terms/search_for_user.json?term=silk")).toString());
    }

    @Test
    public void theAdvancedSearchSuggestsFromTheServerAndHandsBackTheChosenSearch() {
        AppDriver app = new AppDriver();
        app.startSignedIn();
        NewSearchActivity search = app.open(NewSearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.etSearch)).setText("jhum");
        RecyclerView suggestions = (RecyclerView) search.findViewById(R.id.suggestions_recycler);
        for (int i = 0; i < 50 && (suggestions.getAdapter().getItemCount() == 0 || suggestions.getChildCount() == 0); i++) app.settle(100);
        View row = HomeTest.find(suggestions, "Oxidised Jhumkas");
        assertNotNull(HomeTest.texts(suggestions).toString(), row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the search goes 100 ms after the tap
        assertTrue(search.isFinishing());
        assertTrue(shadowOf(search).getResultIntent().getStringExtra("url").endsWith("search_for_user.json?term=Oxidised%2BJhumkas"));
    }
}
