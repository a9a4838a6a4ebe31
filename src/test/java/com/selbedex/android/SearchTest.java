package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selbedex.android.search.MaterialSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import androidx.test.platform.app.InstrumentationRegistry;

/** J13: typing shows suggestions from the server; choosing one opens its feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void typingShowsTheServersSuggestionsAndChoosingACategoryOpensItsFeed() {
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

        // Choosing it: the platform's search view sends the row as a search intent to the search screen.
        Cursor row = (Cursor) suggestions.getItem(category);
        Intent chosen = new Intent(Intent.ACTION_SEARCH)
                .setData(Uri.parse(row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                .putExtra(SearchManager.EXTRA_DATA_KEY, row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)))
                .putExtra(SearchManager.QUERY, row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(search, chosen);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        app.current = home;
        shadowOf(home).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        app.settle(3000);
        app.snap("search-feed");
        assertTrue(NotificationsTest.texts(home.getWindow().getDecorView()).contains("Indigo Cotton Kurta"));
    }
}
