/*
 * Hosts the search screen. It initialises shared preferences and app config, then adds
 * FragmentAdvancedSearch to the container, but only on a fresh launch and only when the
 * enable_new_search_suggestion_app flag is exactly "true" (its default).
 */
package com.selbedex.android.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selbedex.android.R;
import com.selbedex.android.util.AppConfig;

import especial.core.util.SharedPref;

public class NewSearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // SharedPref must be initialised before the fragment's onCreate reads the stored searches.
        SharedPref.getInstance().init(this);
        if (!AppConfig.getInstance().isInitialized())
            AppConfig.getInstance().init(getApplicationContext());

        String val = AppConfig.getInstance().get("enable_new_search_suggestion_app", "true");
        // A non-null savedInstanceState means the fragment manager restores the earlier fragment,
        // and adding another here would create a duplicate.
        if (savedInstanceState == null && val.equals("true")) {
            FragmentAdvancedSearch fragmentAdvancedSearchBeta = new FragmentAdvancedSearch();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentAdvancedSearchBeta).commit();
        }
    }

}
