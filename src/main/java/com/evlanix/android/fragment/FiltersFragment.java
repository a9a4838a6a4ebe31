/*
 * Builds a filter screen with one tab per filter name taken from a host feed view, and keeps each
 * option's on/off state in the host's own map, keyed as tab name, underscore, option id.
 * onViewCreated asks the host for its filter names and JSON options. addTab inflates a header and
 * a content panel for each: colour swatches, a searchable brand list, or plain checkboxes.
 * selectTab then shows one panel. A single onClick handles everything: tab headers switch panels,
 * option views flip their map entry, and the clear and apply buttons reset the state or pass it,
 * with the price range map, back to the host.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.view.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced because of the constructors that take the host. A
 * fragment recreated by the system goes through the no-argument constructor, which leaves feedView
 * null.
 */
@SuppressLint("ValidFragment")
public class FiltersFragment extends SelbedexFragment implements View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener {
    /**
     * Host that supplies the filter names, their options, the shared state map, feedUrl and
     * applyFilter; the tab and click code dereferences it directly.
     */
    FeedViewBaseFragment feedView;

    public static final String SCREEN_NAME = "Filter";

    View cachedView;
    LayoutInflater inflater;
    /**
     * Tab to show first; if it is not one of the host's filter names, selectTab picks a fallback.
     */
    String selectedTab;
    /**
     * Scratch map for analytics events, cleared before each event is filled.
     */
    Map<String, String> values = new HashMap<String, String>();
    /**
     * Price slider found by the most recent addTab call, since each call overwrites it, or the
     * slider that last reported a change.
     */
    RangeSeekBar<Integer> rangeSeekBar = null;
    /**
     * Holds at most the "filter_price_range" entry as {min, max}; it is emptied whenever an option
     * view is clicked and is passed to applyFilter.
     */
    public Map<String, Integer[]> rangeFiltersState = new HashMap<String, Integer[]>();



    int minPrice;
    /**
     * Reset to 0 at the start of each addTab and overwritten by every option carrying avg_price,
     * so the last such option in a tab wins.
     */
    int avgPrice;

    /**
     * With no host, onViewCreated takes its else branch and builds no tabs.
     */
    public FiltersFragment() {
    }

    /**
     * Both host constructors store the host in the same FeedViewBaseFragment field.
     */
    public FiltersFragment(FeedView feedView) {
        this.feedView = feedView;
    }
    public FiltersFragment(TinderViewFragment feedView) {
        this.feedView = feedView;
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(null, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(null, "onCreateView");

        View v = inflater.inflate(R.layout.fragment_filters, container, false);
        // Kept because addTab and the option helpers inflate layouts after this method returns.
        this.inflater = inflater;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(null, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);
        // Without a host none of the tabs or button listeners below are set up.
        if (feedView != null) {
            // Tabs are appended in getFilters order, so header i and content panel i belong
            // together, which selectTab relies on.
            for (int i = 0; i < feedView.getFilters().size(); i++) {
                String filterName = feedView.getFilters().get(i);
                addTab(filterName, feedView.getFilterOptions().get(filterName));
            }
            // Runs only after every tab exists, because it walks the content panels.
            selectTab(selectedTab);

            // onClick handles these two buttons in its last branch, which is reached only when the
            // clicked view's tag is null.
            getView().findViewById(R.id.apply_filter).setOnClickListener(this);
            getView().findViewById(R.id.clear_filter).setOnClickListener(this);
        } else {
            getActivity().getSupportFragmentManager().a().a(this).c();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not only on first display.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    /**
     * Adds a header to the tabs strip and a content panel to tabContents for one filter. It fills
     * the panel from filterOptions: colour swatches for "Color", a search box plus brandsData
     * records for "Brand", and checkboxes for everything else. It also registers each option in
     * the shared state map and configures a price slider from the options' avg_price.
     */
    private void addTab(String tabName, JSONArray filterOptions) {
        AQuery $ = new AQuery(getView());

// ADD TAB
        ViewGroup tabs = (ViewGroup) $.b(R.id.tabs).b();
        // Inflated with the parent for layout params but not attached; it is added explicitly
        // further down.
        View tab = inflater.inflate(R.layout.partial_filter_tab, tabs, false);
        TextView filterName = (TextView) tab.findViewById(R.id.filter_name);

        String featureColor = AppConfig.getInstance().get("filter_color", getResources().getString(R.string.filter_color));
        String color_love_colors = AppConfig.getInstance().get("filter_color_text_colors", "");

        // Only the visible label changes; the tag keeps the raw name, so state keys and tab
        // matching still use "category".
        if (tabName.equalsIgnoreCase("category")) {
            filterName.setText("Subcategory");
        } else {
            filterName.setText(tabName);
        }
        // onClick recognises a header by finding this tag among the host's filter names.
        tab.setTag(tabName);
        tab.setOnClickListener(this);
        tabs.addView(tab);
// ADD TAB IN CONTENT
        ViewGroup contentRoot = (ViewGroup) $.b(R.id.tabContents).b();
        View tabContent = inflater.inflate(R.layout.partial_filter_tab_content, contentRoot, false);
        try {

            ViewGroup filterValues = (ViewGroup) tabContent.findViewById(R.id.filter_tab_content_selection_list);
            // Lets showSuggestionsForFilter find the Brand list by its tab name.
            filterValues.setTag(tabName);

            JSONObject jobj = new JSONObject(featureColor);

            int filterOptionsJSONArrayLen = 0;

            int brandsSearchBoxAdded = 0;

            filterOptionsJSONArrayLen = filterOptions.length();
            avgPrice = 0;

            // For the price slider
            View priceLayoutItem = inflater.inflate(R.layout.filter_price_slider, filterValues, false);
            int brandIndex = 0;

            int colorIndex = 0;

            for (int i = 0; i < filterOptions.length(); i++) {
                JSONObject filterOptionValue = filterOptions.getJSONObject(i);
                String id = null;
                String label = null;
                // Keys arrive in the object's own order, so label may be read before id. In that
                // case a "null" label is set to a still-null id, which is why the check after the
                // loop repeats the fallback.
                Iterator<String> iterator = filterOptionValue.keys();
                String image = null;
                // optString gives the text "null" for a JSON null. Such a label, or a missing one,
                // is replaced by the option's id.
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key.equals("id")) {
                        id = filterOptionValue.optString(key);
                    } else if (key.equals("label")) {
                        label = filterOptionValue.optString(key);
                        if (label.equals("null"))
                            label = id;
                    } else if (key.equals("image")) {
                        image = filterOptionValue.optString(key);
                        if (image != null && !image.equals("null")) {
                        }
                    } else if (key.equals("avg_price")) {
                        avgPrice = filterOptionValue.optInt("avg_price");
                    } else if (key.equals("slug")) {
                        String slug = filterOptionValue.optString("slug");
                        if (!slug.equals("null"))
                            slug = filterOptionValue.optString("slug");
                    } else if (key.equals("sub_categories")) {

                    } else if (key.equals("brand")) {

                    }


                }
                // Final fallback: an absent or "null" label shows the option id.
                if (label == null || label.equals("null"))
                    label = id;
                // State key for this option; for example tab "Color" with id "12" gives
                // "Color_12".
                String filterOptionValuesTag = tabName + "_" + id;

                // A colour gets a swatch only if its trimmed label is a key in the colour config;
                // other colours get no view but still get a state entry below.
                if (tabName.equals("Color")) {
                    if (jobj.has(label.trim())) {

                        Activity activity = getActivity();
                        // Each swatch sits in its own LinearLayout row, which is why
                        // clearAllFilters looks inside LinearLayout children.
                        LinearLayout colorRows = new LinearLayout(activity);
                        filterValues.addView(colorRows);

                        addFilterOptionColor(label, filterOptionValuesTag, colorRows, jobj, null);
                        colorIndex++;
                    }
                } else if (tabName.equals("Brand")) {

                    // The search box is added once, before the first brand, making it child 0 of
                    // the list.
                    if (brandsSearchBoxAdded == 0) {
                        View brandSearch = inflater.inflate(R.layout.brand_search_layout, filterValues, false);
                        brandSearch.setTag(tabName);
                        EditText mEt = (EditText)(EditText)brandSearch.findViewById(R.id.textToSearch);

                        mEt.addTextChangedListener(new TextWatcher() {
                            private Timer timer;
                            private final long DELAY = 2000; // milliseconds

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Each keystroke cancels the pending hide, so the keyboard is
                                // hidden only after typing pauses for DELAY.
                                if (timer != null)
                                    timer.cancel();
                            }

                            @Override
                            public void afterTextChanged(final Editable s) {
                                // The brand list is rebuilt on every change of the search text.
                                showSuggestionsForFilter(s.toString(), "Brand", brandsData);

                                final Timer hideTimer = new Timer(true);
                                timer = hideTimer;
                                // The task runs on the timer's own daemon thread, and
                                // hideTimer.cancel() ends that thread after this one run.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        hideTimer.cancel();
                                        hideKeyBoard();
                                    }
                                }, DELAY);

                            }
                        });

                        mEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                // Done hides the keyboard and reports the action as handled; any
                                // other action is left to the default handling.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    hideKeyBoard();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        filterValues.addView(brandSearch);
                        brandsSearchBoxAdded = 1;
                    }

                    // Brands get no view here; they are recorded and later drawn by
                    // showSuggestionsForFilter, first at the end of this method.
                    brandsData.add(new BrandData(filterValues, label, filterOptionValuesTag));

                    brandIndex ++;

                } else {
                    addCheckBox(label, filterOptionValuesTag, filterValues);
                }

                // Each listed option gets an entry defaulting to false, and earlier selections are
                // left intact. onClick unboxes this entry, so it must exist before the option can
                // be clicked.
                if (!getFilterState().containsKey(filterOptionValuesTag)) {
                    getFilterState().put(filterOptionValuesTag, false);
                }

            }


            /***** ADD SLIDER LAYOUT *****/
            rangeSeekBar = (RangeSeekBar) priceLayoutItem.findViewById(R.id.price_range_bar);

            // The range is 60% to 140% of the average price: avgPrice 1000 gives 600..1400, and
            // avgPrice 0 gives 0..0.
            rangeSeekBar.setRangeValues((int)(avgPrice * 0.60), (int)(avgPrice * 1.40));
            rangeSeekBar.setOnRangeSeekBarChangeListener(this);

            // Double arithmetic puts a decimal in the tag: avgPrice 1000 gives
            // "price_range_600.0".
            rangeSeekBar.setTag(R.id.price_range_bar, "price_range_" + avgPrice * 0.60);
            rangeSeekBar.setTag(R.id.price, "price_range_" + avgPrice * 0.60);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // selectTab shows or hides this panel by comparing this tag with the tab name.
        tabContent.setTag(tabName);

        contentRoot.addView(tabContent);

        // Runs after the panel is attached, because showSuggestionsForFilter searches tabContents
        // for the list.
        if (tabName.equals("Brand")) {
            showSuggestionsForFilter("", "Brand", brandsData);
        }
    }

    /**
     * Writes straight into the host's map, so the change outlives this fragment.
     */
    private void storeFilterState(String filterOptionKey, boolean value) {
        getFilterState().put(filterOptionKey, value);
    }

    /**
     * Adds one colour swatch, tagged with the option's state key, to the given row. Its background
     * comes from the RGB array stored under the trimmed title; for example [255,0,0] paints red,
     * and a missing component reads as 0. Callers check jobj.has first, so the lookup is expected
     * to find an array.
     */
    private void addFilterOptionColor(String title, String filterOptionValuesTag, ViewGroup layout, JSONObject jobj, JSONObject jobj1) {

        View filterOption = inflater.inflate(R.layout.partial_filter_item_with_image, layout, false);
        filterOption.setOnClickListener(this);
        filterOption.setTag(filterOptionValuesTag);


        JSONArray rgbValues = jobj.optJSONArray(title.trim());
        int r = 0;
        int g = 0;
        int b = 0;
        int rgb = 0;

        r = rgbValues.optInt(0);
        g = rgbValues.optInt(1);
        b = rgbValues.optInt(2);

        filterOption.findViewById(R.id.filter_option_image).setBackgroundColor(rgb = Color.rgb(r, g, b));

        TextView filterName = (TextView) filterOption.findViewById(R.id.filter_option_title);
        filterName.setText(title.trim());

        // Any title containing "White" gets the border drawable, which replaces the solid colour
        // set just above.
        if (title.contains("White")) {
            filterOption.findViewById(R.id.filter_option_image).setBackgroundResource(R.drawable.border);
        }

        String colorText[] = {"Beige", "White", "Yellow"};

        if (Arrays.asList(colorText).contains(title.trim())) {
        }
        filterName.setBackgroundColor(Color.TRANSPARENT);

        layout.addView(filterOption);

        // Restores a previous selection by showing the tickmark when the stored state is true.
        if (getFilterState().containsKey(filterOptionValuesTag)) {

            boolean isFilterSelected = getFilterState().get(filterOptionValuesTag);


            if (isFilterSelected && filterOption != null) {

                filterOption.findViewById(R.id.filter_option_tickmark).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds an image option to a grid row. Indices 0, 5, 10 and so on each start a new LinearLayout
     * row inside imageLayout, and the image in that first slot gets match-parent width; other
     * indices use the layout passed in. The tag is value, or value_text when text is given.
     */
    private void addFilterOptionImage(String value, String filterImageUrl, final String title, int index, ViewGroup layout, ViewGroup imageLayout, String text) {
        View filterOption = inflater.inflate(R.layout.partial_filter_item_with_image, layout, false);
        filterOption.setOnClickListener(this);
        AQuery filterOptionAQ = new AQuery(filterOption);
        if (index % 5 == 0) {
            layout = new LinearLayout(getActivity());
            imageLayout.addView(layout);
            LinearLayout.LayoutParams imgViewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            filterOptionAQ.b(R.id.filter_option_image).b().setLayoutParams(imgViewLayout);
        }
        ((AQuery) filterOptionAQ.b(R.id.filter_option_title)).a(title.trim());
        ((AQuery) filterOptionAQ.b(R.id.filter_option_image)).d();

        if (getFilterState().containsKey(value)) {

            boolean isFilterSelected = getFilterState().get(value);


            if (isFilterSelected && filterOption != null) {

                ((AQuery) filterOptionAQ.b(R.id.filter_option_tickmark)).f();
            }
        }

        filterOption.setTag(text != null ? value + "_" + text : value);
        layout.addView(filterOption);
    }


    /**
     * Creates a checkbox tagged with its state key, adds it to layout and restores its checked
     * state from the shared map. It returns the box so addBrandCheckBox can inspect it.
     */
    private CheckBox addCheckBox(String title, String tag, ViewGroup layout) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setButtonDrawable(R.drawable.arrow_shape);
        checkBox.setOnClickListener(this);

        int padding_px = DisplayUtils.dpToPixel(5, getActivity());
        checkBox.setText(title.trim());
        // On API 17 and later the padding is uniform. Older versions pull the left padding back by
        // twice padding_px and halve the vertical padding.
        if (android.os.Build.VERSION.SDK_INT > 16)
            checkBox.setPadding(padding_px, padding_px, padding_px, padding_px);
        else
            checkBox.setPadding(checkBox.getPaddingLeft() - padding_px * 2, padding_px / 2, padding_px, padding_px / 2);
        checkBox.setTag(tag);
        layout.addView(checkBox);

        if (getFilterState().containsKey(tag)) {
            if (checkBox != null) {
                checkBox.setChecked(getFilterState().get(tag));
            }
        }
        return checkBox;
    }

    /**
     * Routes every click in the screen by the view's tag. A tag equal to a filter name switches
     * tabs. Any other tag is an option state key to toggle. No tag means the clear or apply
     * button.
     */
    @Override
    public void onClick(View rootView) {
        String tag = null;
        if (rootView.getTag() != null && feedView.getFilters().contains(rootView.getTag().toString())) {
            tag = rootView.getTag().toString();
            selectTab(tag);
            GoogleAPIUtil.getInstance().trackEvent("Filter", "Select Tab", tag);
            values.clear();
            values.put("Filter Select Tab", tag);
            CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME, values);
        } else if (rootView.getTag() != null) {
            rangeSeekBar.resetSelectedValues();
            rangeFiltersState.clear();

            tag = rootView.getTag().toString();
            String feedUrlsForColoredFilterOptions = AppConfig.getInstance().get("filter_feed_urls",
                    "sellers,brands,online-store,shopping,collection,recommendations");
            String[] url_array = feedUrlsForColoredFilterOptions.split(",");
            boolean isTrue = false;
            for (int i=0; i<url_array.length; i++) {
                if (feedView.feedUrl.contains(url_array[i])) {
                    isTrue = true;
                    break;
                }
            }

            int num_filters = 0;

            if (tag.contains("Category_")) {
                num_filters = 1;
            }

            // Keeps only the first two underscore parts, so "Category_5_extra" becomes
            // "Category_5", matching the key addTab stored.
            if (tag.contains("Category_")) {
                String[] text = tag.split("_");
                tag = text[0]+"_"+text[1];
            }

            // The key must already be in the map, as addTab ensures for each option it lists,
            // because the stored Boolean is unboxed here.
            boolean newFilterState = !getFilterState().get(tag);

            getFilterState().put(tag, newFilterState);
            // Only image containers need their tickmark toggled by hand; checkboxes redraw their
            // own checked state.
            if (rootView.getId() == R.id.filter_option_image_container) {
                AQuery imgContainer = new AQuery(rootView);

                if (newFilterState) {
                    ((AQuery) imgContainer.b(R.id.filter_option_tickmark)).f();
                } else {
                    ((AQuery) imgContainer.b(R.id.filter_option_tickmark)).d();
                }

            }

        } else {
            switch (rootView.getId()) {
                case R.id.clear_filter:
                    clearAllFilters();
                    hideKeyBoard();
                    CharSequence text = "All filters cleared. Click Apply";
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);

                    toast.show();
                    GoogleAPIUtil.getInstance().trackEvent("Filter", "Clear", null);
                    values.clear();
                    values.put("Filter Clear", "Clear Filter");
                    CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME, values);
                    break;
                case R.id.apply_filter:
                    hideKeyBoard();
                    // The host receives both maps. On false the screen stays open with the
                    // brand-limit message; on true it is closed through onBackPressed.
                    boolean isSuccess = feedView.applyFilter(getFilterState(), rangeFiltersState);

                    if (!isSuccess) {
                        showErrorMessage();
                    } else {
                        getActivity().onBackPressed();
                        GoogleAPIUtil.getInstance().trackEvent("Filter", "Apply", null);
                    }
                    break;
            }
        }

    }

    @Override
    public String getScreenName() {
        return "Filter";
    }

    /**
     * Unchecks every option and sets its entry in the shared map to false. It checks checkboxes
     * placed directly in each panel's list, and the checkboxes and RelativeLayout swatches one
     * level down inside LinearLayout rows. Swatch tags are cut to their first two underscore parts
     * before the map write. The price range map is not touched.
     */
    private void clearAllFilters() {
        ViewGroup contentRoot = (ViewGroup) getView().findViewById(R.id.tabContents);
        int contentRootViews = contentRoot.getChildCount();
        for (int i = 0; i < contentRootViews; i++) {
            ViewGroup container = (ViewGroup) contentRoot.getChildAt(i).findViewById(R.id.filter_tab_content_selection_list);
            int containerViews = container.getChildCount();
            for (int j = 0; j < containerViews; j++) {
                View v = container.getChildAt(j);
                if (v instanceof CheckBox) {
                    ((CheckBox) v).setChecked(false);
                    getFilterState().put(v.getTag().toString(), false);

                } else if (v instanceof LinearLayout) {
                    for (int parentLContainer = 0; parentLContainer < ((LinearLayout) v).getChildCount(); parentLContainer++) {
                        View view = ((LinearLayout) v).getChildAt(parentLContainer);
                        if (view instanceof CheckBox){
                            ((CheckBox) view).setChecked(false);

                            getFilterState().put(view.getTag().toString(), false);

                        } else if (view instanceof RelativeLayout) {
                            for (int relLContainer = 0; relLContainer < ((RelativeLayout) view).getChildCount(); relLContainer++) {
                                View relativeLayout1 = view.findViewById(R.id.filter_option_tickmark);
                                relativeLayout1.setVisibility(View.INVISIBLE);

                                if (view.getTag() != null) {
                                    String[] text = view.getTag().toString().split("_");

                                    getFilterState().put(text[0] + "_" + text[1], false);
                                }

                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Shows the content panel whose tag equals tab and hides the rest. An unknown tab falls back
     * to index min(2, size-1): with 5 filters that is the third, with 2 filters the second, and
     * with none the method returns.
     */
    private void selectTab(String tab) {
        if (!feedView.getFilters().contains(tab)) {
            if (feedView.getFilters().size() == 0)
                return;
            tab = feedView.getFilters().get( Math.min(2, feedView.getFilters().size() - 1));
        }
        ViewGroup contentRoot = (ViewGroup) getView().findViewById(R.id.tabContents);
        ViewGroup tabRoot = (ViewGroup) getView().findViewById(R.id.tabs);
        int contentRootViews = contentRoot.getChildCount();
        for (int i = 0; i < contentRootViews; i++) {
            View v = contentRoot.getChildAt(i);
            View t = tabRoot.getChildAt(i);
            // Header i is styled alongside content panel i, relying on addTab adding both in the
            // same order.
            if (tab.equals(v.getTag().toString())) {
                v.setVisibility(View.VISIBLE);
                // The selected header gets a white background and the others a light grey one; the
                // text is black in both cases.
                t.setBackgroundColor(Color.parseColor("#ffffff"));
                ((TextView)t.findViewById(R.id.filter_name)).setTextColor(0xff000000);
            } else {
                v.setVisibility(View.GONE);
                t.setBackgroundColor(Color.parseColor("#f3f3f0"));
                ((TextView)t.findViewById(R.id.filter_name)).setTextColor(0xff000000);
            }
        }

    }

    /**
     * The host owns this map, so selections persist across openings of this fragment.
     */
    public Map<String, Boolean> getFilterState() {
        return feedView.getFiltersState();
    }

    /**
     * Stores the slider's chosen bounds under "filter_price_range" and then unchecks option
     * checkboxes, so choosing a price clears them. Only checkboxes that are direct children of a
     * panel's list are cleared; boxes inside rows and the colour swatches keep their state.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Object minValue, Object maxValue) {
        this.rangeSeekBar = rangeSeekBar;
        Integer i[] = new Integer[] {rangeSeekBar.getSelectedMinValue().intValue(), rangeSeekBar.getSelectedMaxValue().intValue()};
        rangeFiltersState.put("filter_price_range", i);

        ViewGroup contentRoot = (ViewGroup) getView().findViewById(R.id.tabContents);
        int contentRootViews = contentRoot.getChildCount();
        for (int i1 = 0; i1 < contentRootViews; i1++) {
            ViewGroup container = (ViewGroup) contentRoot.getChildAt(i1).findViewById(R.id.filter_tab_content_selection_list);
            int containerViews = container.getChildCount();
            for (int j = 0; j < containerViews; j++) {
                View v = container.getChildAt(j);
                if (v instanceof CheckBox) {
                    ((CheckBox) v).setChecked(false);
                    getFilterState().put(v.getTag().toString(), false);

                }
            }
        }
    }

    /**
     * Every Brand option seen by addTab is appended here; nothing in this class removes entries.
     */
    ArrayList<BrandData> brandsData = new ArrayList<BrandData>();

    /**
     * One brand option: the list it is drawn in, its display label and its state key.
     */
    class BrandData {
        ViewGroup filterOptionValuesView;
        String filterOptionValueLabel;
        String tag;
        boolean isChecked;

        public BrandData( ViewGroup filterOptionValuesView,
        String filterOptionValueLabel, String tag) {
            this.filterOptionValuesView = filterOptionValuesView;
            this.filterOptionValueLabel = filterOptionValueLabel;
            this.tag = tag;
            isChecked = false;

        }
    }


    /**
     * Rebuilds the list tagged filterName (case-insensitive) from brandsData. It first strips rows
     * through removeUnCheckedCheckBoxes. Then it adds brands whose label starts with text,
     * ignoring case, or, when text is empty, the default set from addBrandCheckBoxes.
     */
    private void showSuggestionsForFilter(String text, String filterName, ArrayList<BrandData> brandsData)  {
            ViewGroup contentRoot = (ViewGroup) getView().findViewById(R.id.tabContents);
            int contentRootViews = contentRoot.getChildCount();
            for (int i = 0; i < contentRootViews; i++) {
                ViewGroup container = (ViewGroup) contentRoot.getChildAt(i).findViewById(R.id.filter_tab_content_selection_list);
                if (container.getTag().toString().equalsIgnoreCase(filterName)) {

                    int length = brandsData.size();
                    removeUnCheckedCheckBoxes(container, text);

                    if (text!= null && !text.isEmpty()) {
                        for (int j = 0; j < length; j++) {

                            BrandData filterData = brandsData.get(j);

                            // For example "ad" matches "Adidas" and "ADX" but not "Nomad".
                            if (filterData.filterOptionValueLabel.toLowerCase().startsWith(text.toLowerCase())) {
                                addBrandCheckBox(filterData.filterOptionValueLabel, filterData.tag, filterData.filterOptionValuesView);

                            }

                        }
                    } else {
                        addBrandCheckBoxes(brandsData, container);
                    }
                }
            }

    }

    // Child 0 is the search box and is never removed.
    private void removeUnCheckedCheckBoxes(ViewGroup container, String text) {
        // Removes each box whose text, lower-cased, starts with text (text itself is not
        // lower-cased) or which is unchecked. Walking backward keeps the remaining indices valid
        // after each removal. The first index equals the child count, where getChildAt returns
        // null, so that step does nothing.
        int containerViews = container.getChildCount();
        for (int j = containerViews; j > 0; j--) {
            CheckBox v = (CheckBox) container.getChildAt(j);
            if (v != null ) {
                if (v.getText().toString().toLowerCase().startsWith(text) || !v.isChecked()) {
                    container.removeViewAt(j);
                }
            }
        }

    }

    /**
     * Moves the view to index 1, just below the search box at index 0.
     */
    private void bringChildOnTop(ViewGroup containerView, View viewToBringOnTop) {
        containerView.removeView(viewToBringOnTop);
        containerView.addView(viewToBringOnTop, 1);
    }


    /**
     * Hides the soft keyboard for the brand search field if that field exists; any exception is
     * printed and swallowed.
     */
    private void hideKeyBoard() {
        AQuery $ = new AQuery(getView());

        try {
            if ($.a(R.id.textToSearch) != null) {
                EditText brandTypingEditText = $.a(R.id.textToSearch).k();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null !=  brandTypingEditText)
                    imm.hideSoftInputFromWindow(brandTypingEditText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the first 100 brands plus any brand beyond them whose stored state is true.
     */
    private void addBrandCheckBoxes(ArrayList<BrandData> brandsData, ViewGroup container) {
        final  int length = brandsData.size();
        for (int j = 0; j < length; j++) {
            BrandData filterData = brandsData.get(j);
            if (j < 100 || (getFilterState().containsKey(filterData.tag) && getFilterState().get(filterData.tag))) {
                addBrandCheckBox(filterData.filterOptionValueLabel, filterData.tag, container);
            }
        }

    }

    /**
     * Reuses a box already in the container with this tag, so no brand is added twice. A checked
     * box is moved to the top, so the last checked brand processed ends up first.
     */
    private void addBrandCheckBox(String filterOptionValueLabel, String tag, ViewGroup container) {
        CheckBox checkBox = null;

        if (container.findViewWithTag(tag) != null) {
            checkBox = (CheckBox)container.findViewWithTag(tag);
        }  else {
            checkBox = addCheckBox(filterOptionValueLabel, tag, container);
        }

        if (checkBox.isChecked()) {
            bringChildOnTop((ViewGroup)checkBox.getParent(), checkBox);
        }
    }

    /**
     * Shown when applyFilter returns false; the message text is fixed.
     */
    private void showErrorMessage() {
        Toast.makeText(getActivity(), "Can't select more than 10 brands", Toast.LENGTH_LONG).show();
    }

}
