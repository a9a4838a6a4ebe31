/*
 * Builds a filter screen from the tabs and option lists that a FeedView supplies, lets the user
 * tick options or pick a price range, and hands the result back to that FeedView. onViewCreated
 * calls addFilterTab once for each filter name. That adds a tab button and a content panel laid
 * out as colour swatches, image tiles or checkboxes, and selectTab then shows one panel. Ticked
 * state is never held here: every read and write goes through getFilterState, the FeedView's map,
 * while the price range lives in rangeFiltersState. The one onClick handler tells tab switches,
 * option toggles and the clear and apply buttons apart by view tag and id, and the Brand tab's
 * search box rebuilds its checkbox list through filterOptions, removeOptions and addOption.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.RangeSeekBar;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for tabs, options and buttons, and as the listener for the price
 * seek bar. Tabs and panels are added in the same order, so child i of the tab strip matches child
 * i of the tab contents container, which selectTab relies on.
 */
@EvdezoInclude
public class FiltersFragment extends SelbedexFragment implements
        View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener {

    public static final String SCREEN_NAME = "Filter";
    /**
     * Kept from onCreateView so addFilterTab and the option builders can inflate layouts after the
     * view exists.
     */
    LayoutInflater inflater;
    /**
     * Source of the filter names, their option arrays, the shared ticked-state map and the apply
     * call. It is null when the no-argument constructor was used, and then onViewCreated removes
     * the fragment.
     */
    FeedView feedView;
    /**
     * Name of the tab to show first; if it is not one of the feed's filters, selectTab falls back
     * to another one.
     */
    String selectedTab;
    /**
     * Reused for each tab-switch analytics event and cleared before every put, so only the current
     * tab name is sent.
     */
    Map<String, String> analyticsParams = new HashMap<String, String>();
    /**
     * Reset to 0 at the start of each addFilterTab and overwritten by every option carrying
     * avg_price, so the last such option in a tab decides the seek bar range.
     */
    int avgPrice;
    /**
     * Points at the seek bar built by the most recent addFilterTab call, or the one last reported
     * by a range change; onClick resets it whenever an option is toggled.
     */
    RangeSeekBar<Integer> priceSeekBar = null;
    /**
     * Holds at most the key filter_price_range, mapped to the selected minimum and maximum, and is
     * passed to applyFilter together with the ticked-state map.
     */
    public Map<String, Integer[]> rangeFiltersState = new HashMap<String, Integer[]>();
    /**
     * Every Brand option collected while the Brand tab is built. The search box filters this list
     * rather than the views, so items removed from the panel can be added back.
     */
    ArrayList<FilterItem> brandItems = new ArrayList<FiltersFragment.FilterItem>();

    /**
     * Leaves feedView null; a fragment made this way removes itself in onViewCreated instead of
     * building any tabs.
     */
    public FiltersFragment() {
    }

    /**
     * Supplies the FeedView whose filters and state map every other method reads.
     */
    public FiltersFragment(FeedView feedView) {
        this.feedView = feedView;
    }

    public void setSelectedTab(String tabName) {
        selectedTab = tabName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(null, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(null, "onCreateView");
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_filters, container,
                false);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(null, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Without a FeedView there is nothing to show, so the else branch removes this fragment in
        // a new transaction.
        if (feedView != null) {
            // Add tabs and their contents
            for (int i = 0; i < feedView.getFilters().size(); i++) {
                // Iterating in getFilters order sets the tab order and, through selectTab's
                // fallback index, which tab is shown by default.
                String filterName = feedView.getFilters().get(i);
                JSONArray filterValue = feedView.getFilterOptions().get(
                        filterName);
                addFilterTab(filterName, filterValue);
            }

            // Runs only after every panel exists, because selectTab shows or hides panels by
            // walking the children just added.
            selectTab(selectedTab);
            // Only these two buttons are wired here; tab and option views register this listener
            // as they are built.
            getView().findViewById(R.id.apply_filter).setOnClickListener(this);
            getView().findViewById(R.id.clear_filter).setOnClickListener(this);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked on each resume, not only on creation, so returning to the
        // screen counts again.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    /**
     * Adds one tab button to the tab strip and one content panel to tabContents, both tagged with
     * filterName so onClick and selectTab can match them. Each JSON option becomes a colour swatch
     * when the tab is Color, an image tile once any option in the tab has had an image, a Brand
     * search item, or a plain checkbox. Every option's key, filterName plus "_" plus id, is put
     * into the shared state map as false unless it is already present.
     */
    @SuppressWarnings("deprecation")
    private void addFilterTab(final String filterName,
            final JSONArray filterValue) {
        AQuery filtersUI = new AQuery(getView());
        View filterTab = null;
        ViewGroup tabs = (ViewGroup) filtersUI.id(R.id.tabs).getView();
        filterTab = inflater.inflate(R.layout.partial_filter_tab, tabs, false);
        // A JSON object mapping colour labels to RGB arrays, read from app config with a string
        // resource as the default; the try block catches the JSONException if it does not parse.
        String filter_color = AppConfig.getInstance().get("filter_color",
                getResources().getString(R.string.filter_color));
        String filterColorText = AppConfig.getInstance().get(
                "filter_color_text_colors", "");
        // The match ignores case, so a tab named category or Category is labelled Subcategory
        // while its tag keeps the original name.
        if (filterName.equalsIgnoreCase("category")) {
            ((Button) filterTab).setText("Subcategory");
        } else {
            ((Button) filterTab).setText(filterName);
        }
        filterTab.setTag(filterName);
        filterTab.setOnClickListener(this);
        tabs.addView(filterTab);

        // Set once any option carries an image and never reset inside this call, so every option
        // after the first imaged one is drawn as a tile.
        boolean hasImageOption = false;

        // The current row, shared across loop iterations. Swatches and tiles are placed two to a
        // row, so a new row is only created on odd counts.
        LinearLayout row = null;

        // Add content for tab
        ViewGroup tabContents = (ViewGroup) filtersUI.id(R.id.tabContents)
                .getView();
        View filterTabContent = inflater.inflate(
                R.layout.partial_filter_tab_content, tabContents, false);
        try {
            ViewGroup tabContentSelectionList = (ViewGroup) filterTabContent
                    .findViewById(R.id.filter_tab_content_selection_list);
            tabContentSelectionList.setTag(filterName);
            JSONObject jsonobject = new JSONObject(filter_color);
            int imageOptionsCount = 0;
            int colorOptionsCount = 0;
            boolean brandSearchInitialized = false;
            int itemCount = 0;
            // Reset for each tab so one tab's average price does not carry into the next tab's
            // range.
            avgPrice = 0;
            View priceSeekBarItem = inflater.inflate(
                    R.layout.filter_price_slider, tabContentSelectionList,
                    false);

            for (int j = 0; j < filterValue.length(); j++) {
                JSONObject options = filterValue.getJSONObject(j);
                Iterator<String> keys = options.keys();
                // Fields absent from an option stay null; keys such as sub_categories or brand are
                // read and ignored.
                String id = null, label = null, slug = null, image = null;
                while (keys.hasNext()) {
                    String currentKey = (String) keys.next();
                    if (currentKey.equals("id")) {
                        id = options.optString(currentKey);
                    } else if (currentKey.equals("label")) {
                        label = options.optString(currentKey);
                    } else if (currentKey.equals("image")) {
                        image = options.optString(currentKey);
                        // optString yields the text "null" for a JSON null, so that text is not
                        // counted as an image.
                        if (image != null && !image.equals("null")) {
                            hasImageOption = true;
                        }
                    } else if (currentKey.equals("avg_price")) {
                        avgPrice = options.optInt("avg_price");
                    } else if (currentKey.equals("slug")) {
                        if (!options.optString("slug").equals("null")) {
                            slug = options.optString("slug");
                        }
                    } else if (currentKey.equals("sub_categories")) {

                    } else if (currentKey.equals("brand")) {

                    }
                }
                // org.json's optString returns the text "null" for a JSON null, so that text is
                // treated as absent, like a missing label.
                if (label == null || label.equals("null"))
                    label = id;

                // The key under which this option's ticked state is stored, for example Brand_42
                // for a Brand option with id 42.
                String optionTag = filterName + "_" + id;

                if (filterName.equals("Color")) {
                    // Colours missing from the config object get no view, though their key is
                    // still added to the state map below.
                    if (jsonobject.has(label.trim())) {
                        // Color option
                        colorOptionsCount++;
                        // Odd counts open a new row, so swatches 1 and 2 share a row, 3 and 4 the
                        // next, and so on.
                        if (colorOptionsCount % 2 == 1) {
                            // Start a new row
                            Context context = getActivity();
                            row = new LinearLayout(context);
                            tabContentSelectionList.addView(row);

                        }
                        addColorOption(label, optionTag, row, jsonobject, null);
                    }
                } else if (hasImageOption) {
                    // Image filter
                    imageOptionsCount++;
                    // Opens a row at counts whose remainder modulo 5 is 1 or 3. For counts 1 to 6
                    // that gives new rows at 1, 3 and 6, with 2 and 4 joining them, and count 5 is
                    // handled inside addImageOption.
                    if (imageOptionsCount % 5 != 0
                            && imageOptionsCount % 5 % 2 == 1) {
                        // Start a new row
                        Context context = getActivity();
                        row = new LinearLayout(context);
                        tabContentSelectionList.addView(row);

                    }
                    // slug is passed so the tile's tag can carry it, which onClick later splits
                    // off for Category tiles.
                    addImageOption(optionTag, image, label, imageOptionsCount,
                            row, tabContentSelectionList, slug);
                } else {
                    // Checkbox option
                    if (filterName.equals("Brand")) {
                        // The search box is inserted once, as the first child of the panel and
                        // before any brand checkbox; removeOptions and moveViewToFront rely on it
                        // sitting at index 0.
                        if (!brandSearchInitialized) {
                            View brandSearchBox = inflater.inflate(
                                    R.layout.brand_search_layout,
                                    tabContentSelectionList, false);
                            brandSearchBox.findViewById(R.id.ll_my_profile)
                                    .setVisibility(View.VISIBLE);
                            brandSearchBox.setTag(filterName);
                            EditText searchText = (EditText) brandSearchBox
                                    .findViewById(R.id.textToSearch);
                            searchText
                                    .addTextChangedListener(new TextWatcher() {
                                        // Pending keyboard-hide timer; onTextChanged cancels it,
                                        // so each new keystroke restarts the two-second wait.
                                        private Timer timer;
                                        private final long delay = 2000L;

                                        @Override
                                        public void beforeTextChanged(
                                                CharSequence s, int start,
                                                int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(
                                                CharSequence s, int start,
                                                int before, int count) {

                                            // Cancelling here drops the hide scheduled after the
                                            // previous keystroke.
                                            if (timer != null)
                                                timer.cancel();
                                        }

                                        @Override
                                        public void afterTextChanged(
                                                Editable et) {
                                            // The list is rebuilt at once on every change; only
                                            // the keyboard hide is delayed.
                                            filterOptions(et.toString(),
                                                    "Brand", brandItems);
                                            // Created as a daemon timer so it does not keep the
                                            // process alive, and the task cancels its own timer
                                            // after running once.
                                            final Timer hideTimer = new Timer(true);
                                            timer = hideTimer;
                                            timer.schedule(
                                                    new TimerTask() {

                                                        @Override
                                                        public void run() {
                                                            hideTimer.cancel();
                                                            stopAppIndexing();
                                                        }
                                                    },
                                                    delay

                                            );

                                        }
                                    });
                            searchText
                                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                        @Override
                                        public boolean onEditorAction(
                                                final TextView v,
                                                final int actionId,
                                                final KeyEvent event) {
                                            boolean handled = false;
                                            // When the editor action id equals 6, the keyboard is
                                            // hidden and the event is reported as handled; any
                                            // other action falls through to default handling.
                                            if (actionId == 6) {
                                                stopAppIndexing();
                                                handled = true;
                                            }
                                            return handled;
                                        }
                                    });
                            tabContentSelectionList.addView(brandSearchBox);
                            brandSearchInitialized = true;
                        }
                        // Each item remembers this panel as its container, which addOption
                        // receives when a search matches the item.
                        brandItems.add(new FilterItem(tabContentSelectionList,
                                label, optionTag));
                        itemCount++;
                    } else {
                        addCheckBoxOption(label, optionTag, tabContentSelectionList);

                    }
                }
                // Registers every option as unticked the first time it is seen, so later toggles
                // in onClick find a value; existing entries, such as ones ticked earlier, are
                // kept.
                if (!getFilterState().containsKey(optionTag)) {
                    getFilterState().put(optionTag, false);
                }
            }
            priceSeekBar = (RangeSeekBar<Integer>) priceSeekBarItem
                    .findViewById(R.id.price_range_bar);
            // The range spans 60 to 140 percent of avgPrice, truncated to int. An avgPrice of 1000
            // gives 600 to 1400, and a tab with no avg_price gives 0 to 0.
            priceSeekBar.setRangeValues((int) (avgPrice * 0.60),
                    (int) (avgPrice * 1.40));
            priceSeekBar.setOnRangeSeekBarChangeListener(this);
            // Both tags use the unrounded double, so an avgPrice of 1000 gives the text
            // price_range_600.0.
            priceSeekBar.setTag(R.id.price_range_bar, "price_range_"
                    + (avgPrice * 0.60));
            priceSeekBar.setTag(R.id.price, "price_range_"
                    + (avgPrice * 0.60));
            // When the last swatch or tile row holds a single item, an empty item layout is added
            // to it. For example, three colours leave the second row with one swatch, since 3 % 2
            // is 1.
            if (((hasImageOption && imageOptionsCount % 5 % 2 == 1))
                    || (colorOptionsCount % 2 == 1)) {
                row.addView(inflater.inflate(
                        R.layout.partial_filter_item_with_image, row, false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The panel tag is what selectTab compares with the requested tab name.
        filterTabContent.setTag(filterName);
        tabContents.addView(filterTabContent);

        // Draws the Brand checkboxes once the panel is attached, using an empty search so the
        // first hundred items and any ticked ones beyond them appear.
        if (filterName.equals("Brand")) {
            filterOptions("", "Brand", brandItems);
        }

    }

    /**
     * Builds one swatch whose background colour comes from the config entry for the trimmed label,
     * read as red, green and blue at indexes 0, 1 and 2 of its array; optInt yields 0 for a
     * missing index.
     */
    private void addColorOption(String label, String tag, ViewGroup parent,
            JSONObject jsonobject, JSONObject options) {
        View imageView = inflater.inflate(
                R.layout.partial_filter_item_with_image, parent, false);
        imageView.setOnClickListener(this);
        imageView.setTag(tag);
        JSONArray colorValue = jsonobject.optJSONArray(label.trim());
        int color_code = android.graphics.Color.rgb(colorValue.optInt(0),
                colorValue.optInt(1), colorValue.optInt(2));
        View filterBgImg = imageView.findViewById(R.id.filter_option_image);
        filterBgImg.setBackgroundColor(color_code);
        TextView filterBgTitle = (TextView) imageView
                .findViewById(R.id.filter_option_title);
        filterBgTitle.setText(label.trim());
        filterBgTitle.setTextColor(Color.WHITE);

        // These light colours get black text so the title stays readable; every other swatch keeps
        // white text.
        List<String> whiteTextColors = Arrays.asList("Beige", "White", "Yellow");
        if (whiteTextColors.contains(label.trim())) {
            filterBgTitle.setTextColor(Color.BLACK);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterBgTitle
                .getLayoutParams();
        // Centres the title over the swatch and clears the title's background, so only the colour
        // shows behind it.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        filterBgTitle.setLayoutParams(layoutParams);
        filterBgTitle.setBackgroundColor(0);
        parent.addView(imageView);
        // A swatch ticked earlier shows its tick mark when the panel is rebuilt, because the state
        // survives in the FeedView's map.
        if (getFilterState().containsKey(tag)
                && getFilterState().get(tag) == true && imageView != null) {
            View filterTickMark = imageView
                    .findViewById(R.id.filter_option_tickmark);
            filterTickMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one tile whose image AQuery loads, and adds it to row, except that every fifth tile
     * gets a fresh full-width row of its own. The row parameter is reassigned only locally, so the
     * caller's row is unchanged and the tile at count 6 opens its own new row.
     */
    private void addImageOption(String key, String imgUrl, String title,
            int imageOptionsCount, ViewGroup row, ViewGroup tabContents,
            String slug) {
        View imageView = inflater.inflate(
                R.layout.partial_filter_item_with_image, row, false);
        imageView.setOnClickListener(this);
        AQuery imageViewUI = new AQuery(imageView);
        imageViewUI.id(R.id.filter_option_image).image(imgUrl, false, true, 0,
                0, null, 0, Float.MAX_VALUE);

        // At counts 5, 10 and so on, the tile's image is set to match the parent width, so the
        // tile spans its row alone.
        if (imageOptionsCount % 5 == 0) {
            // Start a new row
            Context context = getActivity();
            row = new LinearLayout(context);
            tabContents.addView(row);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageViewUI.id(R.id.filter_option_image).getView()
                    .setLayoutParams(layoutParams);
        }

        imageViewUI.id(R.id.filter_option_title).text(title.trim());
        // The tick is shown from the state map entry for key, which does not include the slug.
        if (getFilterState().containsKey(key)
                && getFilterState().get(key) == true && imageView != null) {
            imageViewUI.id(R.id.filter_option_tickmark).visible();
        }
        // With a slug the tag becomes key plus "_" plus slug, so Category_12 with the slug shoes
        // gives Category_12_shoes, which onClick splits on underscores.
        imageView.setTag(slug != null ? key + "_" + slug : key);
        row.addView(imageView);
    }

    /**
     * Creates a checkbox tagged with key, adds it to the panel and sets its tick from the state
     * map; addOption reuses an existing one instead of calling this again.
     */
    private CheckBox addCheckBoxOption(String value, String key,
            ViewGroup tabContentSelectionList) {
        CheckBox checkboxOption = new CheckBox(getActivity());
        checkboxOption.setButtonDrawable(R.drawable.arrow_shape);
        checkboxOption.setOnClickListener(this);
        // Five density-independent pixels in device pixels. At a density factor of 2 this is 10
        // px, and the older branch's top and bottom padding is then 5 px after integer division.
        int _5_dp = DisplayUtils.dpToPixel(5, getActivity());
        checkboxOption.setText(value.trim());
        // Above JELLY_BEAN every side gets 5 dp. Otherwise the existing left padding is reduced by
        // 10 dp and the top and bottom get half of 5 dp.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            checkboxOption.setPadding(_5_dp, _5_dp, _5_dp, _5_dp);
        } else {
            checkboxOption.setPadding(
                    checkboxOption.getPaddingLeft() - _5_dp * 2, _5_dp / 2,
                    _5_dp, _5_dp / 2);
        }
        checkboxOption.setTag(key);
        tabContentSelectionList.addView(checkboxOption);
        // Keys registered by addFilterTab start false, so a fresh checkbox is unticked unless the
        // user ticked it before.
        if (getFilterState().containsKey(key) && checkboxOption != null) {
            checkboxOption.setChecked(getFilterState().get(key));
        }
        return checkboxOption;
    }

    /**
     * Dispatches on the clicked view's tag. A tag equal to a filter name switches tabs, any other
     * tag toggles that option, and untagged views are the clear and apply buttons. Any exception
     * thrown inside is caught and dropped, so a failing click has no visible effect.
     */
    @Override
    public void onClick(final View v) {
        try {
            if (v.getTag() != null
                    && (feedView.getFilters().contains(v.getTag().toString()))) {
                // Tab switch
                final String tabName = v.getTag().toString();
                selectTab(tabName);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,
                        "Select Tab", tabName);
                // Analytics
                analyticsParams.clear();
                analyticsParams.put("Filter Select Tab", tabName);
                CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME,
                        analyticsParams);
            } else if (v.getTag() != null) {
                // Toggling any option discards a chosen price range, both on the bar and in
                // rangeFiltersState.
                priceSeekBar.resetSelectedValues();
                rangeFiltersState.clear();
                String tag = v.getTag().toString();
                // A Category tile outside feeds whose URL contains shopping, collection or
                // recommendations navigates at once instead of toggling. The third tag segment,
                // the slug, builds the redirect, so Category_12_shoes opens /latest/ followed by
                // the redirect for shoes.
                if (tag.contains("Category_")
                        && !feedView.feedUrl.contains("shopping")
                        && !feedView.feedUrl.contains("collection")
                        && !feedView.feedUrl.contains("recommendations")) {
                    HomeActivity activity = (HomeActivity) getActivity();
                    String filteredTag = "";
                    String[] categoryTagKeys = tag.split("_");
                    filteredTag += categoryTagKeys[2];
                    UrlUtil.openUrl(
                            "/latest/" + feedView.getRedirectUrl(new StringBuilder(
                                    filteredTag)), activity);
                } else {
                    // Other Category tiles have their slug dropped, so Category_12_shoes becomes
                    // Category_12 and matches the key stored by addFilterTab.
                    if (tag.contains("Category_")) {
                        String[] categoryTagKeys = tag.split("_");
                        tag = categoryTagKeys[0] + "_" + categoryTagKeys[1];
                    }
                    // Flips the stored value. Checkboxes toggle their own tick, so only image
                    // tiles need their tick mark updated by hand below.
                    Boolean state = !getFilterState().get(tag);
                    getFilterState().put(tag, state);

                    if (v.getId() == R.id.filter_option_image_container) {
                        AQuery vQueryUI = new AQuery(v);
                        if (state) {
                            vQueryUI.id(R.id.filter_option_tickmark).visible();
                        } else {
                            vQueryUI.id(R.id.filter_option_tickmark).gone();
                        }
                    }
                }
            } else {
                // Other buttons
                Map<String, CharSequence> map = new HashMap<String, CharSequence>();
                // Clear reports the ticked keys, then unticks every view and sets every state
                // entry to false; as the toast says, nothing is re-queried until Apply is pressed.
                switch (v.getId()) {
                case R.id.clear_filter:
                    Map<String, String> mp = new HashMap<String, String>();
                    Map<String, Boolean> filterState = getFilterState();
                    for (Map.Entry<String, Boolean> entry : filterState
                            .entrySet()) {
                        if (entry.getValue() == true) {
                            mp.put(entry.getKey(), ((Boolean) entry.getValue())
                                    .toString());
                        }
                    }
                    String feedTitle = CommonAnalyticsUtil.getInstance()
                            .getSourceofPDP();
                    // Feeds reached from notifications, hot offers, favourite deals, search or
                    // deep links also report the feed URL.
                    if (feedTitle != null
                            && (feedTitle.toLowerCase().contains("notification")
                                    || feedTitle.toLowerCase().contains(
                                            "hot offer")
                                    || feedTitle.toLowerCase().contains(
                                            "favourite deal")
                                    || feedTitle.toLowerCase().contains(
                                            "search") || feedTitle
                                    .toLowerCase().contains("deeplink"))) {
                        mp.put("feed_url", feedView.feedUrl);
                    }
                    // A source such as Search:shoes is reported as the search_query shoes with the
                    // feed title Search.
                    if (feedTitle != null && feedTitle.contains("Search:")) {
                        mp.put("search_query",
                                feedTitle.replace("Search:", ""));
                        feedTitle = "Search";
                    }
                    mp.put("feed_title", feedTitle);
                    // Clear the filters
                    startAppIndexing();
                    stopAppIndexing();

                    Toast.makeText(getActivity().getApplicationContext(),
                            "All filters cleared. Click Apply",
                            Toast.LENGTH_SHORT).show();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,
                            "Clear", null);
                    CommonAnalyticsUtil.getInstance().trackEvent(
                            "Clear Filter", mp);
                    mp.clear();
                    map.clear();
                    // Sets every remaining key to false, including options whose views
                    // startAppIndexing could not reach, such as Brand items a search removed from
                    // the panel.
                    for (String key : filterState.keySet()) {
                        filterState.put(key, false);
                    }
                    break;

                // Apply reports the ticked keys with the same feed details, then passes the state
                // map and the price range to the FeedView.
                case R.id.apply_filter:
                    Map<String, String> map1 = new HashMap<String, String>();
                    for (Map.Entry<String, Boolean> entry : getFilterState()
                            .entrySet()) {
                        if (entry.getValue() == true) {
                            map1.put(entry.getKey(),
                                    ((Boolean) entry.getValue()).toString());
                        }
                    }
                    String feedTitle1 = CommonAnalyticsUtil.getInstance()
                            .getSourceofPDP();
                    if (feedTitle1 != null
                            && (feedTitle1.toLowerCase()
                                    .contains("notification")
                                    || feedTitle1.toLowerCase().contains(
                                            "hot offer")
                                    || feedTitle1.toLowerCase().contains(
                                            "favourite deal")
                                    || feedTitle1.toLowerCase().contains(
                                            "search") || feedTitle1
                                    .toLowerCase().contains("deeplink"))) {
                        map1.put("feed_url", feedView.feedUrl);
                    }
                    if (feedTitle1 != null && feedTitle1.contains("Search:")) {
                        map1.put("search_query",
                                feedTitle1.replace("Search:", ""));
                        feedTitle1 = "Search";
                    }
                    map1.put("feed_title", feedTitle1);
                    CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME,
                            map1);
                    // Apply the filters
                    stopAppIndexing();
                    boolean processed = feedView.applyFilter(getFilterState(),
                            rangeFiltersState);
                    // When applyFilter returns false, the screen stays open and the brand limit
                    // toast is shown; otherwise the fragment is left through back navigation.
                    if (!processed) {
                        showBrandLimitToast();
                    } else {
                        getActivity().onBackPressed();
                        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,
                                "Apply", null);
                    }

                    break;
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Walks every panel and unticks its checkboxes, including those inside rows, and hides the
     * tick mark on each RelativeLayout item, writing false to the matching state entry. An item's
     * key is rebuilt from the first two underscore segments of its tag, which drops any slug;
     * untagged items only have their tick hidden.
     */
    @SuppressLint("DefaultLocale")
    @SuppressWarnings("deprecation")
    private void startAppIndexing() {
        ViewGroup vgroup = (ViewGroup) getView().findViewById(
                R.id.tabContents);
        int tabs = vgroup.getChildCount();
        for (int i = 0; i < tabs; i++) {
            ViewGroup selectionList = (ViewGroup) vgroup.getChildAt(i)
                    .findViewById(R.id.filter_tab_content_selection_list);
            int count = selectionList.getChildCount();
            for (int j = 0; j < count; j++) {
                View filterTab = selectionList.getChildAt(j);
                if (filterTab instanceof CheckBox) {
                    ((CheckBox) filterTab).setChecked(false);
                    getFilterState().put(filterTab.getTag().toString(), false);
                } else if (filterTab instanceof LinearLayout) {
                    for (int k = 0; k < ((LinearLayout) filterTab)
                            .getChildCount(); k++) {
                        View subOption = ((LinearLayout) filterTab)
                                .getChildAt(k);
                        if (subOption instanceof CheckBox) {
                            ((CheckBox) subOption).setChecked(false);
                            getFilterState().put(subOption.getTag().toString(),
                                    false);
                        } else if (subOption instanceof RelativeLayout) {
                            for (int l = 0; l < ((RelativeLayout) subOption)
                                    .getChildCount(); l++) {
                                View tickMark = subOption
                                        .findViewById(R.id.filter_option_tickmark);
                                tickMark.setVisibility(View.INVISIBLE);
                                if (subOption.getTag() != null) {
                                    String tagKey = subOption.getTag()
                                            .toString();
                                    String[] tagKeys = tagKey.split("_");
                                    tagKey = tagKeys[0] + "_" + tagKeys[1];
                                    getFilterState().put(tagKey, false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the panel whose tag equals tabName, hides the others, and colours the matching tab
     * white and the rest light grey. An unknown name falls back to the filter at index min(2, size
     * minus 1), which is the third of five filters or the only one of one; with no filters nothing
     * changes.
     */
    private void selectTab(String tabName) {
        // Select tab by default
        if (!feedView.getFilters().contains(tabName)) {
            if (feedView.getFilters().size() == 0) {
                return;
            }
            tabName = feedView.getFilters().get(
                    Math.min(2, feedView.getFilters().size() - 1));
        }
        ViewGroup tabContents = (ViewGroup) getView().findViewById(
                R.id.tabContents);
        ViewGroup tabList = (ViewGroup) getView().findViewById(R.id.tabs);
        int tabs = tabContents.getChildCount();

        // Relies on tab i and panel i having been added together by addFilterTab.
        for (int i = 0; i < tabs; i++) {
            View tabContentSelectionList = tabContents.getChildAt(i);
            View tab = tabList.getChildAt(i);
            if (tabName
                    .equals(tabContentSelectionList.getTag().toString())) {
                tabContentSelectionList.setVisibility(View.VISIBLE);
                tab.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                tabContentSelectionList.setVisibility(View.GONE);
                tab.setBackgroundColor(Color.parseColor("#f3f3f0"));
            }
        }
    }

    /**
     * Stores the new bounds under filter_price_range and unticks every checkbox that is a direct
     * child of a panel, setting its state to false, so choosing a price range clears those
     * selections. Swatches and tiles in rows are left as they are.
     */
    @SuppressLint({ "DefaultLocale", "DefaultLocale", "DefaultLocale",
            "DefaultLocale", "DefaultLocale" })
    @SuppressWarnings("deprecation")
    @Override
    /**
     * Handles the price range selection
     */
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar,
            Object minValue, Object maxValue) {
        priceSeekBar = bar;
        rangeFiltersState.put("filter_price_range", new Integer[] {
                priceSeekBar.getSelectedMinValue(),
                priceSeekBar.getSelectedMaxValue() });

        ViewGroup vgroup = (ViewGroup) getView().findViewById(
                R.id.tabContents);
        int tabs = vgroup.getChildCount();
        for (int i = 0; i < tabs; i++) {
            ViewGroup selectionList = (ViewGroup) vgroup.getChildAt(i)
                    .findViewById(R.id.filter_tab_content_selection_list);
            int count = selectionList.getChildCount();
            for (int j = 0; j < count; j++) {
                View filterTab = selectionList.getChildAt(j);
                if (filterTab instanceof CheckBox) {
                    ((CheckBox) filterTab).setChecked(false);
                    getFilterState().put(filterTab.getTag().toString(), false);
                }
            }
        }

    }

    /**
     * Filters through the names of the brands and picks only those that start
     * with a particular substring. Adds the selected brands that match the
     * filter to the top.
     * 
     * 
     * @param substring
     * @param tabTag
     * @param items
     */
    private void filterOptions(String substring, String tabTag,
            ArrayList<FilterItem> items) {
        // Only the panel whose tag matches tabTag, ignoring case, is changed. Non-empty text keeps
        // ticked items and adds the items whose label starts with it, ignoring case, moving ticked
        // ones just below the search box; empty text redraws the full list through addOptions.
        ViewGroup vgroup = (ViewGroup) getView().findViewById(
                R.id.tabContents);
        int tabs = vgroup.getChildCount();
        for (int i = 0; i < tabs; i++) {
            ViewGroup selectionList = (ViewGroup) vgroup.getChildAt(i)
                    .findViewById(R.id.filter_tab_content_selection_list);
            if (selectionList.getTag().toString().equalsIgnoreCase(tabTag)) {
                int count = items.size();
                removeOptions(selectionList, substring);
                // Null or empty text shows the whole list instead of filtering.
                if (substring != null && !substring.isEmpty()) {
                    // Add only the search items
                    for (int j = 0; j < count; j++) {
                        FilterItem item = items.get(j);
                        if (item.label.toLowerCase().startsWith(
                                substring.toLowerCase())) {
                            addOption(item.label, item.key, item.container);
                        }
                    }
                } else {
                    // No substring available, then add all
                    addOptions(items, selectionList);
                }
            }
        }
    }

    private void removeOptions(ViewGroup optionsGroup, String substring) {
        // Removes the unticked options and those whose text starts with the
        // substring; the first child (the search box) is kept.
        for (int i = optionsGroup.getChildCount(); i > 0; i--) {
            // Index 0, the search box, is never visited. Removal runs from the end, so lower
            // indexes stay valid after each removeViewAt, and an empty substring matches every
            // label, removing all the checkboxes before addOptions redraws them.
            CheckBox child = (CheckBox) optionsGroup.getChildAt(i);
            if (child != null
                    && (child.getText().toString().toLowerCase()
                            .startsWith(substring) || !child.isChecked())) {
                optionsGroup.removeViewAt(i);
            }
        }

    }

    /**
     * Moves certain view to the front of the list of views, right after the
     * search box
     * 
     * @param optionsGroup
     * @param view
     */
    private void moveViewToFront(ViewGroup optionsGroup, View view) {
        // Index 1 places the view directly after the search box at index 0.
        optionsGroup.removeView(view);
        optionsGroup.addView(view, 1);
    }

    /**
     * Hides the virtual keyboard.
     */
    private void stopAppIndexing() {
        // Looks up the search field anywhere in the fragment's view and asks the input method
        // manager to hide the keyboard from its window. With no search field nothing happens, and
        // any exception is printed, not thrown.
        AQuery filterTabContent = new AQuery(getView());
        try {
            if (filterTabContent.find(R.id.textToSearch) != null) {
                EditText searchText = filterTabContent
                        .find(R.id.textToSearch).getEditText();
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (searchText != null) {
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(),
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All ticked state lives in the FeedView, so it outlives this fragment and is exactly what
     * applyFilter receives.
     */
    public Map<String, Boolean> getFilterState() {
        return feedView.getFiltersState();
    }

    private void addOptions(ArrayList<FilterItem> items, ViewGroup optionsGroup) {
        // For example, with 150 brands, items 0 to 99 are all added, but of items 100 to 149 only
        // those ticked in the state map.
        for (int i = 0, count = items.size(); i < count; i++) {
            FilterItem item = items.get(i);
            // Beyond the first 100 items, only the selected ones are added
            if (i < 100 || getFilterState().containsKey(item.key)
                    && getFilterState().get(item.key)) {
                addOption(item.label, item.key, optionsGroup);
            }

        }
    }

    private void addOption(String value, String key, ViewGroup optionsGroup) {
        CheckBox checkBoxItem;
        // On substring filtering, the item might not be there
        if (optionsGroup.findViewWithTag(key) != null) {
            checkBoxItem = (CheckBox) optionsGroup.findViewWithTag(key);
        } else {
            checkBoxItem = addCheckBoxOption(value, key, optionsGroup);
        }

        // Each ticked item is moved to index 1, so a ticked item added later lands above ticked
        // items added before it.
        if (checkBoxItem.isChecked()) {
            moveViewToFront((ViewGroup) checkBoxItem.getParent(), checkBoxItem);
        }
    }

    /**
     * Shows a toast if the limit of brands selection is surpassed
     */
    private void showBrandLimitToast() {
        // Shown when applyFilter returns false, so the filters are not left as applied.
        Toast.makeText(getActivity(), "Can't select more than 10 brands",
                Toast.LENGTH_LONG).show();
    }

    /**
     * A single unit of filter. Used to wrap a key, label and container for use
     * with search filter
     */
    class FilterItem {
        /**
         * The panel the item's checkbox belongs to, used as the parent when addOption creates that
         * checkbox.
         */
        ViewGroup container;
        String label, key;
        /**
         * Starts false; whether an item is ticked is tracked by key in the shared state map.
         */
        boolean selected;

        public FilterItem(ViewGroup container, String label, String key) {
            this.container = container;
            this.label = label;
            this.key = key;
            selected = false;
        }
    }
}
