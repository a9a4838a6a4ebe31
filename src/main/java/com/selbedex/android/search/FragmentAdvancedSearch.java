/*
 * Drives a search screen with three parts: suggestions fetched from the server as the user types,
 * a list of recent searches kept in shared preferences (or a fixed trending set when none are
 * stored), and a horizontal carousel of recently viewed products. A search can be started from the
 * search button, the keyboard search action or a tapped row. Each one passes a search-result URL
 * back to the hosting activity as its result, logs analytics and finishes the activity. The stored
 * list is read in onCreate, before any view exists, and the adapters are built in onViewCreated,
 * after onCreateView has found every view. The clear button and TextWatcher read
 * suggestionadapter, so they depend on onViewCreated having run.
 */
package com.selbedex.android.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.adapter.FeedCarouselAdapter;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.view.CrashLessLinearLayoutManager;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.Request;

import especial.core.analytics.BranchTracker;
import especial.core.model.AdvancedSearchSuggestion;
import especial.core.model.ProductList;
import especial.core.model.SuggestionList;
import especial.core.model.Term;
import especial.core.okhttp.HttpCon;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAdvancedSearch extends SelbedexFragment {

    private static final String TAG = "FragmentAdvancedSearch";
    private View toggledView;
    private SearchAdapter suggestionadapter, recentadapter;
    private Toolbar toolbar;
    private EditText searchEditText;
    private ImageView imgClear;
    private ImageView searchBtn, backBtn;
    private Moshi moshi = new Moshi.Builder().build();
    private RecyclerView suggestionsRecycler, suggestionsRecyclerRecent;
    /**
     * Holds the parsed recent searches or the trending fallback; loaded in onCreate and handed to
     * recentadapter in renderRecentAndPopularSearches.
     */
    private AdvancedSearchSuggestion suggestionListRecent = null;

    public FragmentAdvancedSearch() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suggestionListRecent = initRecentAndPopularSearches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_search, null);


        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Removes the toolbar's default start and end content insets so the custom search views
        // span its full width.
        toolbar.setContentInsetsAbsolute(0, 0);
        searchEditText = (EditText) view.findViewById(R.id.etSearch);
        imgClear = (ImageView) view.findViewById(R.id.imgClear);
        searchBtn = (ImageView) view.findViewById(R.id.btnSearch);
        backBtn = (ImageView) view.findViewById(R.id.btnBack);
        suggestionsRecycler = (RecyclerView) view.findViewById(R.id.suggestions_recycler);
        suggestionsRecyclerRecent = (RecyclerView) view.findViewById(R.id.suggestions_recycler_recent);
        toggledView = view.findViewById(R.id.content_container);

        imgClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchEditText.setText("");
                suggestionsRecycler.setVisibility(View.GONE);
                // The adapter's own term list is emptied in place rather than replaced; the null
                // checks cover the case where no suggestion response has arrived yet and the
                // adapter has no data.
                if(suggestionadapter.getData()!= null && suggestionadapter.getData().getResults()!= null && suggestionadapter.getData().getResults().getTerms()!= null){
	                	suggestionadapter.getData().getResults().getTerms().clear();
	                	suggestionadapter.notifyDataSetChanged();
	                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored, but the untrimmed text is what gets
                // submitted.
                if (searchEditText.getText() != null && searchEditText.getText().toString().trim().length() > 0) {

                    searchClicked(searchEditText.getText().toString(), 1, "search button");
                    // The analytics event flags the query as typed (is_suggestion 0), while the 1
                    // passed to searchClicked is what saves the term to recent searches.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("event_action", "SearchButtonClick");
                        jsonObject.put("is_suggestion", 0);
                        jsonObject.put("search_text", searchEditText.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("SearchPage", jsonObject);

                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the call when the fragment is detached or the activity is already closing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false so
                // default handling runs, and blank text is consumed without starting a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        searchClicked(searchEditText.getText().toString(), 1, "search keyboard button");
                    }
                    handled = true;
                }
                return handled;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Every non-blank change fires its own request; fetchSuggestions drops replies
                // whose text no longer matches the field.
                if (s.toString().trim().length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                    fetchSuggestions(s.toString());
                } else {
                    imgClear.setVisibility(View.GONE);
                    suggestionsRecycler.setVisibility(View.GONE);
                    if(suggestionadapter.getData()!= null && suggestionadapter.getData().getResults()!= null && suggestionadapter.getData().getResults().getTerms()!= null){
                    	suggestionadapter.getData().getResults().getTerms().clear();
                    	suggestionadapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText.requestFocus();

        // The adapter is built here, after onCreateView, so the clear button and TextWatcher set
        // up there depend on this step having run before they fire.
        suggestionadapter = new SearchAdapter(getActivity());
        suggestionadapter.setCallBack(searchItemCallBack);
        suggestionsRecycler.setAdapter(suggestionadapter);
        suggestionsRecycler.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
        // Both render methods find their views through getView(), which returns the inflated
        // layout from onViewCreated onward.
        renderCarousels();
        renderRecentAndPopularSearches();
    }

    /**
     * Returns the stored recent searches parsed from JSON or, when nothing is stored, five fixed
     * trending terms wrapped in the same model, so one adapter type can show either. If parsing
     * throws an IOException, the empty AdvancedSearchSuggestion created first is returned instead.
     */
    private AdvancedSearchSuggestion initRecentAndPopularSearches() {

        AdvancedSearchSuggestion recentSearchSuggestions = new AdvancedSearchSuggestion();
        // This preference key is read and written throughout the file, and whether it is present
        // alone decides between recent and trending.
        String lastSearch = SharedPref.getInstance().getPrefString("fus_ro_dah");

        if (lastSearch == null) {
            List<Term> popularSearches = new ArrayList<>();
            String popularSearchText[] = {"Sarees", "Kurta", "Dresses", "Designer sarees", "Dress materials"};

            for (int i = 0; i < popularSearchText.length; i++) {
                popularSearches.add(new Term(popularSearchText[i], false));
            }

            SuggestionList listSuggestions = new SuggestionList(popularSearches);
            recentSearchSuggestions = new AdvancedSearchSuggestion(listSuggestions);

        } else {

            String recentSearches;
            try {
                recentSearches = SharedPref.getInstance().getPrefString("fus_ro_dah");
                recentSearchSuggestions = moshi.adapter(AdvancedSearchSuggestion.class).fromJson(recentSearches);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return recentSearchSuggestions;
    }

    private void renderRecentAndPopularSearches() {

        // This repeats the null check from initRecentAndPopularSearches, so the heading matches
        // the list loaded in onCreate unless the preference changed in between.
        String val = SharedPref.getInstance().getPrefString("fus_ro_dah");
        if (val != null) {
            TextView recentSearchTitle = ((TextView) getView().findViewById(R.id.trending));
            recentSearchTitle.setText("RECENT SEARCHES");
        } else {
            TextView recentSearchTitle = ((TextView) getView().findViewById(R.id.trending));
            recentSearchTitle.setText("TRENDING SEARCHES");
        }

        // A maxCount of 5 (below 100) selects the recent-row layout and slide-in animation in
        // SearchAdapter; it does not limit how many terms are shown.
        recentadapter = new SearchAdapter(getActivity(), 5);
        recentadapter.setData(suggestionListRecent);
        recentadapter.setCallBack(searchItemCallBack);
        suggestionsRecyclerRecent.setAdapter(recentadapter);
        suggestionsRecyclerRecent.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));


    }

    private void renderCarousels() {
        View carouselViewRecentlyViewed = getView().findViewById(R.id.recently_viewed_card);
        RecyclerView carouselRecyclerViewRecentlyViewed = (RecyclerView) getView().findViewById(R.id.recyclerRecentlyViewed);
        View progressBarRecentlyViewed = getView().findViewById(R.id.progressbar_recently_viewed);
        // Only the exact string "false" hides the card; any other value, including the default
        // "true", fetches it.
        if (AppConfig.getInstance().get("show_recently_viewed_in_search", "true").equals("false")) {
            carouselViewRecentlyViewed.setVisibility(View.GONE);
        } else {
            // Requests 12 recently viewed products; the card keeps its layout state until the
            // response shows or hides it.
            fetchCarousels(Uri.parse(URLs.HOST + "recently-viewed.json?per_page=12"), carouselRecyclerViewRecentlyViewed, progressBarRecentlyViewed, carouselViewRecentlyViewed, "Recently Viewed - Search");
        }
    }

    /**
     * Taps from both lists arrive here. The suggestion list sends isSuggestion 1 and the recent
     * list sends 0, so only tapped suggestions are added to recent searches.
     */
    private SearchAdapter.SearchItemCallBack searchItemCallBack = new SearchAdapter.SearchItemCallBack() {
        @Override
        public void searchTerm(final String term, final int isSuggestion, final String source) {

            // The Handler binds to the calling thread's looper (the main thread for click events)
            // and runs the search and its analytics 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchClicked(term, isSuggestion, source);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("event_action", "SearchSuggestionClick");
                        jsonObject.put("term", term);
                        jsonObject.put("search_text", searchEditText.getText().toString());
                        jsonObject.put("is_suggestion", isSuggestion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("SearchPage", jsonObject);
                }
            }, 100);
        }
    };

    /**
     * The raw text is passed as the term parameter, and appendQueryParameter does the encoding.
     */
    private void fetchSuggestions(final String text) {
        Uri.Builder builder = Uri.parse(URLs.ADVANCED_SEARCH).buildUpon();
        builder.appendQueryParameter("term", text);
        HttpCon.getInstance().get(builder.build(), new HttpCon.HttpConCallback<AdvancedSearchSuggestion>() {
            @Override
            public void success(int statusCode, AdvancedSearchSuggestion data, Request response) {
                // For example, a reply to a request for "sar" that arrives after the field reads
                // "sare" returns here without touching the list.
                if (!searchEditText.getText().toString().equals(text)) {
                    return;
                }
                // Suggestions are shown only if the field still holds the requested (non-blank)
                // text when the response arrives. When no terms come back, the list is hidden and
                // emptied.
                if (data.getResults().getTerms().size() > 0) {
                    suggestionsRecycler.setVisibility(View.VISIBLE);
                    // setData replaces the adapter's model and notifies the RecyclerView, so this
                    // response becomes the list that the clear paths later empty.
                    suggestionadapter.setData(data);
                } else {
                    suggestionsRecycler.setVisibility(View.GONE);
                    if(suggestionadapter.getData()!= null && suggestionadapter.getData().getResults()!= null && suggestionadapter.getData().getResults().getTerms()!= null){
                    	suggestionadapter.getData().getResults().getTerms().clear();
                    	suggestionadapter.notifyDataSetChanged();
                    }
                }

            }

            // Server errors and failed requests leave the current suggestions as they are.
            @Override
            public void error(int statusCode) {

            }

            @Override
            public void failed() {

            }
        }, AdvancedSearchSuggestion.class);

    }


    /**
     * Fills carouselRecyclerView with the product list from uri. widgetType becomes the adapter's
     * source and is sent with each analytics event.
     */
    private void fetchCarousels(Uri uri, final RecyclerView carouselRecyclerView, final View progressBar, final View carouselView, final String widgetType) {
        HttpCon.getInstance().get(uri, new HttpCon.HttpConCallback<ProductList>() {
            @Override
            public void success(int statusCode, ProductList data, Request response) {

                // 0 is the horizontal orientation
                CrashLessLinearLayoutManager layoutManager = new CrashLessLinearLayoutManager(getContext(), 0, false);
                FeedCarouselAdapter adapter = new FeedCarouselAdapter(getContext(), data.getResults(), widgetType);
                adapter.setSource(widgetType);

                // One WidgetView event is sent per returned product, with its index as position,
                // before the empty check below.
                for (int i = 0; i < data.getResults().size(); i++) {

                    JSONObject jsonObject = CommonAnalyticsUtil.getInstance().eventObjectData(data.getResults().get(i));

                    try {
                        jsonObject.put("event_action", "WidgetView");
                        jsonObject.put("message", "fetch success");
                        jsonObject.put("widget_type", widgetType);
                        jsonObject.put("position", i);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    CommonAnalyticsUtil.getInstance().sendVtapEvent("SearchPage", jsonObject);
                }

                // An empty result hides both the card and its progress bar. Otherwise the card is
                // shown with the layout manager and adapter built above.
                if (data.getResults() != null && data.getResults().size() < 1) {
                    carouselView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    carouselView.setVisibility(View.VISIBLE);
                    carouselRecyclerView.setLayoutManager(layoutManager);
                    carouselRecyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void error(int statusCode) {
                // A server error hides the card; the progress bar's visibility is left unchanged.
                carouselView.setVisibility(View.GONE);
            }

            @Override
            public void failed() {
                // A failed request is handled the same way as a server error.
                carouselView.setVisibility(View.GONE);
            }
        }, ProductList.class);
    }

    /**
     * Encodes the term into a search-result URL and returns it to the hosting activity. Then it
     * sends analytics, stores the term when isSuggestion is 1, and finishes the activity.
     */
    private void searchClicked(String term, int isSuggestion, String source) {
        Intent intent = new Intent();
        String encodedTerm;
        try {
            // The term is encoded here and appendQueryParameter encodes it again, so "red saree"
            // becomes "red+saree" and then "red%2Bsaree" in the URL.
            encodedTerm = URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this fallback to the raw term is not
            // expected to run.
            Log.e(TAG, "" + ex);
            encodedTerm = term;
        }
        Uri.Builder builder = Uri.parse(URLs.SEARCH_RESULT).buildUpon();
        builder.appendQueryParameter("term", encodedTerm);
        // The result carries the full URL under "url" and a source marker under "from".
        intent.putExtra("url", builder.toString());
        intent.putExtra("from", "Search_Fragment");

        // Both the Submit and Suggestion Click events fire for every search, whatever its source.
        GoogleAPIUtil.getInstance().trackEvent("Search", "Submit", term);
        GoogleAPIUtil.getInstance().trackEvent("Search", "Suggestion Click", term);

        Map<String, String> params = new android.support.v4.util.ArrayMap<String, String>();
        params.put("Search Submit", term);
        params.put("Search Suggestion Click", term);
        params.put("Source", source);
        CommonAnalyticsUtil.getInstance().trackEvent("Search", params);
        BranchTracker.getInstance().search(term);
        params.clear();

        // The result is set before finish() so it is delivered when the activity closes.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        // Typed searches and tapped server suggestions are stored; taps on the recent list pass 0
        // and are not added again.
        if (isSuggestion == 1) {
            addToRecentSearches(term);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Prepends newSearch to the stored list and writes it back. Duplicates are not checked, and
     * the trending fallback is never stored, so the first saved search starts a fresh one-item
     * list. A parse IOException leaves the preference unchanged.
     */
    private void addToRecentSearches(String newSearch) {
        JsonAdapter<AdvancedSearchSuggestion> jsonAdapter = moshi.adapter(AdvancedSearchSuggestion.class);
        try {
            if (SharedPref.getInstance().getPrefString("fus_ro_dah") != null) {

                AdvancedSearchSuggestion lastSearchesSuggestions = jsonAdapter.fromJson(SharedPref.getInstance().getPrefString("fus_ro_dah"));
                List<Term> lastSearches = lastSearchesSuggestions.getResults().getTerms();
                // This keeps a full list at five entries: with 5 stored, the last is removed
                // (leaving 4) and the new term is added at the front (back to 5). With 3 stored,
                // nothing is removed and the list grows to 4.
                if (lastSearches.size() > 4) {
                    lastSearches.remove(lastSearches.size() - 1);
                }
                lastSearches.add(0, new Term(newSearch, false));
                lastSearchesSuggestions.getResults().setTerms(lastSearches);
                String lastSearchesJson = jsonAdapter.toJson(lastSearchesSuggestions);
                SharedPref.getInstance().setPrefString("fus_ro_dah", lastSearchesJson);

            } else {
                // With nothing stored, the list starts with this single term in the same wrapper
                // shape that initRecentAndPopularSearches parses.
                List<Term> latestSearches = new ArrayList<Term>();
                latestSearches.add(new Term(newSearch, false));
                SuggestionList listSuggestions = new SuggestionList(latestSearches);
                AdvancedSearchSuggestion recentSearchSuggestions = new AdvancedSearchSuggestion(listSuggestions);
                String lastSearchesJson = jsonAdapter.toJson(recentSearchSuggestions);
                SharedPref.getInstance().setPrefString("fus_ro_dah", lastSearchesJson);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
