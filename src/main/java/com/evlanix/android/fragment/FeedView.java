/*
 * Shows a paged product grid for one feed URL and the header, filter, sort and search controls
 * around it. The URL-taking constructors derive the screen label, loading text and predefined
 * filters from the URL. onViewCreated builds the header and footer views, binds a GridViewAdapter,
 * and then either renders a stored initialJson or requests the first page. Each page comes back
 * through renderNextPage, which rebuilds filter and sort options on every page and fills the
 * title, header image, count and selected-filter chips only on page 1. Scrolling requests further
 * pages and times how long each product stays on screen, while onClick mostly builds a new URL and
 * asks HomeActivity to open another feed.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.s;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.adapter.GridViewAdapter;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.FeedViewItemClickListener;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.listener.SelbedexClickListener;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.slidingmenu.NavDrawerItem;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.CustomGridView;
import com.evlanix.android.view.GridViewWithHeaderAndFooter;
import com.evlanix.android.view.ImageViewFresco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because the class has constructors with arguments; Android recreates a fragment
 * through the no-arg constructor, and that path sets none of the URL, activity or category state
 * those constructors pass in.
 */
@SuppressLint("ValidFragment")
public class FeedView extends FeedViewBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

  private static final int SUB_CAT = 10009;

  /**
   * Used unchanged for the screen tracked in onResume and as the category of every event sent from
   * this class.
   */
  public static final String SCREEN_NAME = "Category Page";

  private SelbedexClickListener clickListener;

  private FiltersFragment filtersFragment;

  public Fragment productDetailsFragment;
  private String categoryLabel = null;

  /**
   * Starts equal to SCREEN_NAME; the URL constructor appends the label, so a feedUrl of
   * "dresses.json" gives "Category Page - dresses", which getScreenName returns.
   */
  public String SCREEN_NAME_WITH_CATEGORY = SCREEN_NAME;

  /**
   * Reset to -1 on every reload so no earlier selection survives a fresh load.
   */
  private int selectedPosition = -1;

  HashMap<String, ArrayList<String>> subCategories;
  private ArrayList<NavDrawerItem> subMenuItems = null;
  boolean isSubCategoryPage = false;
  /**
   * The three slot ids in a sub-category row, in display order; expandSubCategory reuses them for
   * each extra row.
   */
  int res[] = { R.id.sub_cat_item1, R.id.sub_cat_item2, R.id.sub_cat_item3 };
  private String title;
  View listHeader;
  View topview;
  private Activity callingActivity;

  /**
   * The visible range seen on the previous scroll callback; calculateViewTime compares the new
   * range against it to find which positions entered or left the screen.
   */
  private int oldFirstVisibleItem = 0, oldLastVisibleItem = 0;
  /**
   * A ring of 12 entry timestamps indexed by (position - 1) % 12, so positions 12 apart share one
   * slot and the later entry overwrites the earlier one.
   */
  private long time_viewed[] = new long[12];
  protected ArrayList<HashMap<String, String>> menuItems = null;
  protected LinkedHashMap<String, ArrayList<NavDrawerItem>> categoryMap = null;
  public int subMenuItemCount = 0;

  public FeedView() {
    
  }

  /**
   * feedUrl must be non-null by the time onViewCreated runs, because onViewCreated calls
   * feedUrl.contains without a null check.
   */
  public FeedView(String feedUrl, Activity callingActivity) {
    super();
    this.feedUrl = feedUrl;
    this.callingActivity = callingActivity;

    if(feedUrl!=null) {
      // This local shadows the categoryLabel field, so the label derived here only feeds the
      // screen name; the six-argument constructor sets the field separately.
      String categoryLabel = feedUrl.replace(".json", "");
      try{
        // Example: "x.json?filter_brand[]=12&filter_color[]=3" splits into "x.json?",
        // "brand[]=12&" and "color[]=3". Dropping "[]", splitting on "=" and removing "&" gives
        // the map {"12":"brand","3":"color"}, keyed by value and mapping to the filter name.
        String []filterList = feedUrl.split("filter_");
        if(filterList.length > 1){
          predefinedFilters = new HashMap<String, String>();
          for(int i =1;i<filterList.length;i++){
            String filter = filterList[i];
            String quotedString = filter.replace("filter_", "");
            quotedString = quotedString.replace("[]", "");
            String[] filterlist = quotedString.split("=");
            predefinedFilters.put(filterlist[1].replace("&", ""), filterlist[0]);
          }
        }
      }catch (Exception e){
        // A piece without "=" throws on filterlist[1]. Entries parsed before that piece stay in
        // predefinedFilters, and the exception is logged instead of stopping construction.
        e.printStackTrace();
        GoogleAPIUtil.getInstance().logCaughtException(e);
      }
      
      // Search URLs replace the derived label with "Search", so the screen name becomes "Category
      // Page - Search".
      if (categoryLabel.contains("search_for_user")) {
        categoryLabel = "Search";
        Log.w("FeedDebug", "searchPage");
        loadingMessage = "Hang on! \n We’re searching the right products for you.";
      }
      // isHomePage is read here before any constructor in this class assigns it, so the value
      // comes from the base class field.
      if (!isHomePage)
        loadingMessage = "Hang on! \n We’re searching the right products for you.";

      SCREEN_NAME_WITH_CATEGORY += " - " + categoryLabel;
    }
  }

  /**
   * The home-page constructor sets no label, loading message or activity, so the screen name stays
   * plain SCREEN_NAME.
   */
  public FeedView(boolean isHomePage, String feedUrl) {
    this.isHomePage = isHomePage;
    this.feedUrl = feedUrl;

  }

  public FeedView(String feedUrl, Activity callingActivity, boolean isSubCategoryPage, LinkedHashMap<String, ArrayList<NavDrawerItem>> categoryMap,
      ArrayList<HashMap<String, String>> menuItems, String categoryLabel) {
    // Delegates first so the URL parsing and screen name run, then stores the navigation data and
    // sets the categoryLabel field, which the URL constructor left untouched.
    this(feedUrl, callingActivity);
    this.categoryMap = categoryMap;
    this.menuItems = menuItems;
    this.isSubCategoryPage = isSubCategoryPage;
    this.categoryLabel = categoryLabel;
  }

  @Override
  public void reload() {
    // The initial spinner and loading text are shown and the empty-list message is hidden before
    // super.reload starts the new load.
    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBarInitial).findViewById(R.id.progressSpinner);
    progressBar.setIndeterminate(true);
    getView().findViewById(R.id.progressBarInitial).setVisibility(View.VISIBLE);
    if(loadingMessage != null){
      TextView loadingMessageView = (TextView) getView().findViewById(R.id.progressBarInitial).findViewById(R.id.loading_text);
      loadingMessageView.setText(loadingMessage);
    }
    getView().findViewById(R.id.feed_view_no_items_message).setVisibility(View.INVISIBLE);
    super.reload();
    selectedPosition = -1;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.activity_feed_view, container, false);
    // The config flag is read once per view creation, and it decides which footer and which filter
    // buttons are wired in onViewCreated and renderNextPage.
    if (AppConfig.getInstance().get("enable_filter_sort", "false").equalsIgnoreCase("true")) {
      isSortEnabled = true;
    }
    // Kept for later inflation of headers, chips and sub-category rows after onCreateView returns.
    this.inflater = inflater;
    
    // 8 is View.GONE, so the load-more spinner stays hidden until onScroll requests another page.
    rootView.findViewById(R.id.progressBarLoadMore).setVisibility(8);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Wraps the root view so the filter and sort icons can be looked up by id near the end of this
    // method.
    a_2 aq = new a_2(view);

    super.onViewCreated(view, savedInstanceState);
    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBarInitial).findViewById(R.id.progressSpinner);
    progressBar.setIndeterminate(true);
    getView().findViewById(R.id.progressBarInitial).setVisibility(View.VISIBLE);
    getView().findViewById(R.id.progressBarInitial).setVisibility(View.INVISIBLE);
    if(loadingMessage != null){
      TextView loadingMessageView = (TextView) getView().findViewById(R.id.progressBarInitial).findViewById(R.id.loading_text);
      loadingMessageView.setText(loadingMessage);
    }

    CustomGridView listView = (CustomGridView) getListView();
    
    
    // The home page gets only a 1dp top and right padding and no list header, so any code that
    // reads listHeader must allow it to be null.
    if (isHomePage) {
      listView.setPadding(0, DisplayUtils.dpToPixel(1, getContext()), DisplayUtils.dpToPixel(1, getContext()), 0);
    } else {
      // The header starts GONE and is made visible only after the first page renders, so an empty
      // header never flashes.
      listHeader = inflater.inflate(R.layout.feed_list_header, null);
      listHeader.setPadding(0, 0, 0, 0);
      listHeader.setVisibility(View.GONE);
      listView.addHeaderView(listHeader);
      listView.updateHeaderView(listHeader, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      getView().findViewById(R.id.feed_list_footer).setTag("foot_filter");
      getView().findViewById(R.id.feed_list_footer_with_sort).setTag("foot_filter_sort");
      getView().findViewById(R.id.feed_list_search_header).setVisibility(View.GONE);

      topview = inflater.inflate(R.layout.partial_top_detail, null);
      topview.setVisibility(View.GONE);
      DisplayUtils.dpToPixel(5, getContext());

      RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) getListView().getLayoutParams();
      ((ViewGroup) getView()).addView(topview, 1);
      CommonAnalyticsUtil.getInstance().sendCategoryPageEvent(categoryLabel);
        
    }



    isSubCategoryPage = false;

    if (isSubCategoryPage) {
      subMenuItems = categoryMap.get(categoryLabel);
      subMenuItemCount = subMenuItems.size();

      View subCategory = listHeader.findViewById(R.id.sub_categories_view_container);
      View categoryItems = subCategory.findViewById(R.id.shop_by_subcategory);

      for (int i = 0; i < res.length; i++) {
        TextView titleView = (TextView) categoryItems.findViewById(res[i]).findViewById(R.id.subcat_title);
        titleView.setText(subMenuItems.get(i).getTitle());

        a_2 image = new a_2(categoryItems.findViewById(res[i]));

        String imgURL =
            "http://images1.catalog.example/sub-categories/"
                + subMenuItems.get(i).getImgUrl().replace("/latest/", "") + ".jpg";
        image.b(R.id.subcat_image).a(imgURL);
        categoryItems.findViewById(res[i]).findViewById(R.id.item_subcat_view).setTag(
            subMenuItems.get(i).getImgUrl());
        categoryItems.findViewById(res[i]).findViewById(R.id.item_subcat_view).setOnClickListener(this);
      }

      subCategory.findViewById(R.id.view_more_or_less).setOnClickListener(this);
      subCategory.findViewById(R.id.view_more_or_less).setVisibility(View.GONE);
      View categoryDeals = subCategory.findViewById(R.id.shop_by_deals);
      ((TextView) categoryDeals.findViewById(R.id.shop_by_deals_title1)).setText("Under 499");
      ((TextView) categoryDeals.findViewById(R.id.shop_by_deals_title2)).setText("Under 699");
      ((TextView) categoryDeals.findViewById(R.id.shop_by_deals_title3)).setText("Under 999");

      categoryDeals.findViewById(R.id.shop_by_item1).setOnClickListener(this);
      categoryDeals.findViewById(R.id.shop_by_item2).setOnClickListener(this);
      categoryDeals.findViewById(R.id.shop_by_item3).setOnClickListener(this);

      subCategory.setVisibility(View.VISIBLE);
    }

    View progressBarParent = getView().findViewById(R.id.progressBarInitial);
    progressBarParent.setVisibility(View.VISIBLE);
    
    // callingActivity is only set by the URL-taking constructors, so activity is null when this
    // fragment was built through the other two.
    activity = (j) callingActivity;

    // The adapter is bound before either render path below, so renderData or loadNextPage always
    // has somewhere to put items.
    adapter = new GridViewAdapter(inflater, getListView(), activity);
    getListView().setAdapter(adapter);     

    getListView().setOnScrollListener(this);

    View rlListviewWrapper = getView().findViewById(R.id.rlListviewWrapper);
    // The list wrapper and grid are raised over the loading layers, and the two footers are raised
    // above the grid a few lines later so they stay on top.
    rlListviewWrapper.bringToFront();
    getListView().bringToFront();
    TextView textViewFeedTitle = (TextView) getView().findViewById(R.id.feed_title);
    if(textViewFeedTitle != null){
      textViewFeedTitle.setGravity(Gravity.CENTER);
    }
    // These feed kinds show the grid with no padding at all.
    if(feedUrl.contains("exit_promotion_url") || feedUrl.contains("coupons-offers") || feedUrl.contains("recently-viewed") || feedUrl.contains("new-arrivals")){
      getListView().setPadding(0, 0, 0, 0);
    }
    getView().findViewById(R.id.feed_list_footer).bringToFront();
    getView().findViewById(R.id.feed_list_footer_with_sort).bringToFront();
    // With initialJson present and nothing loaded yet, current_page is set to 1 before rendering
    // so renderNextPage runs its first-page header logic; otherwise the first page is requested
    // over the network.
    if (initialJson != null && current_page == 0) {
      current_page = 1;
      adapter.setIsLoadingData(false);
      Log.d("JSON", "initial JSON  " + initialJson);
      renderData(initialJson);
      getListView().setSelection(0);
    }else{
      loadNextPage();
    }
    getListView().setOnItemClickListener(new FeedViewItemClickListener(this));
    clickListener = new SelbedexClickListener(this);
    getView().findViewById(R.id.filtered_items).setOnClickListener(this);
    getView().findViewById(R.id.filter).setOnClickListener(this);
    if (!isHomePage) {
      // With sorting on, one combined filter button and a sort button are used; otherwise four
      // filter tabs are used, whose numeric tags onClick turns into a filter index.
      if (isSortEnabled) {
        getView().findViewById(R.id.filter_with_sort).setOnClickListener(this);
        getView().findViewById(R.id.sort_app).setOnClickListener(this);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.filter_with_sort_icon).b(), R.drawable.filter_icon);
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.sort_app_icon).b(), R.drawable.sort_icon);
      } else {
        getView().findViewById(R.id.filter1).setOnClickListener(this);
        getView().findViewById(R.id.filter2).setOnClickListener(this);
        getView().findViewById(R.id.filter3).setOnClickListener(this);
        getView().findViewById(R.id.filter4).setOnClickListener(this);
      }
    }

    //Check if the view has lovelist, changing the loading text dynamically
    if(feedUrl.contains("wishlist")){
      // Wishlist feeds use their own loading text from resources instead of loadingMessage.
      TextView loadingText = (TextView) getView().findViewById(R.id.loading_text);
      loadingText.setText(R.string.loading_message_lovelist);
    }

    // When the first page is still being fetched, the grid is empty here, so the no-items message
    // shows until renderNextPage hides it.
    if(getListView().getCount() < 1){
      getView().findViewById(R.id.feed_view_no_items_message).setVisibility(View.VISIBLE);
    }
    
    


    //Vizury
    if(!isHomePage && feedUrl.contains("latest")) {
      // Extra analytics are sent only for non-home feeds whose URL contains "latest", with this
      // page's category label.
      CommonAnalyticsUtil.getInstance().vizuryContentViewed(null, null, categoryLabel, "Browse Category");
    }
    ((HomeActivity)getActivity()).showDynamicPopup("ProductListing");
  }

  @Override
  public void onResume() { 
    super.onResume();
    // The plain SCREEN_NAME is tracked here, not the per-category name that getScreenName returns.
    CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
  }

  public GridViewWithHeaderAndFooter getListView() {
    // Looks the grid up again on every call, so it only works while the fragment's view exists.
    return (GridViewWithHeaderAndFooter) findViewById(R.id.feedView);
  }

  public View findViewById(int id) {
    // Delegates to the fragment's root view, so callers must only use it between view creation and
    // view destruction.
    return getView().findViewById(id);
  }

  @Override
  public void renderNextPage(List<FeedItem> itemsFetched, JSONObject json, boolean parsedFromNetwork, boolean shouldLoadThreeColumns, boolean isLookFeed) {
    // Three-column feeds that come from cache rather than the network, and are not look feeds, are
    // shown with two columns.
    if(shouldLoadThreeColumns && !parsedFromNetwork && !isLookFeed) {
      GridViewWithHeaderAndFooter gridView = getListView();
      gridView.setNumColumns(2);
    }
    if(isFilterApplied){
      isFilterApplied = false;
    }
    a_2 aq = new a_2(getView());
    // The empty message is hidden first; on page 1 it is shown again only if that page brought no
    // items.
    aq.b(R.id.feed_view_no_items_message).e(View.GONE);

    // Expected shape is an array of single-key objects, e.g. [{"brand":[a,b]},{"size":[x]}]. This
    // keeps "Brand" with its two options and drops "size" because it has one option, so tab order
    // follows the array.
    if(json.has("filters_new")) {
      try {
        // Filters and their options are rebuilt from scratch on every page that carries them, so
        // the latest response wins.
        this.filters.clear();
        this.filterOptions = new HashMap<String, JSONArray>();

        JSONArray filters = json.getJSONArray("filters_new");
        for (int m = 0; m < filters.length(); m++) {
          JSONObject object = filters.getJSONObject(m);
          String key = object.keys().next().toString();
          JSONArray options = object.getJSONArray(key);
          String formatedKey = StringUtils.capitalize(key);
          if (options.length() > 1) {
            this.filters.add(formatedKey);
            this.filterOptions.put(formatedKey, options);
          }
        }

        // The first kept filter labels filter2 and the second labels filter3. When there is no
        // such filter, filter2 or filter3 is hidden.
        if (this.filters.isEmpty()) aq.b(R.id.filter2).d();
        else {
          aq.b(R.id.filter2).a((CharSequence) this.filters.get(0));
          // The stored key is capitalised, so the case-insensitive check matches "Category" and
          // shows it as "Subcategory".
          if(this.filters.get(0).equalsIgnoreCase("category")){
            aq.b(R.id.filter2).a((CharSequence) "Subcategory");
          }
        }
        if (this.filters.size() >= 2) aq.b(R.id.filter3).a((CharSequence) this.filters.get(1));
        else aq.b(R.id.filter3).d();

        // The footer appears only once filter data has arrived, and never on the home page.
        if (!isHomePage){
          if (!isSortEnabled) {
            aq.b(R.id.feed_list_footer).f();
          }else {
            aq.b(R.id.feed_list_footer_with_sort).f();
          }          
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // If Sort options are available
    if (json.has("sort")) {
      try {
        // Only the first element of the outer "sort" array is read, e.g.
        // {"sort":[{"sort":[{"price_asc":"Price Low"}]}]}. The LinkedHashMap keeps each
        // key-to-label pair in the server's order.
        JSONArray sortJson = json.getJSONArray("sort").getJSONObject(0).getJSONArray("sort");
        // The new map is assigned before parsing, so an error midway leaves sortOptions holding
        // only the entries parsed so far.
        sortOptions = new LinkedHashMap<String, String>();
        for (int m = 0; m < sortJson.length(); m++) {
          JSONObject obj = sortJson.getJSONObject(m);
          String sortKey = obj.keys().next();
          String value = obj.getString(sortKey);
          sortOptions.put(sortKey, value);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    try {
        // The header, title and chip work runs only for the first page; later pages only append
        // items.
        if (current_page == 1) {
          Log.d(null, "First page loaded");
           
          // A header image replaces the text title: the header and image are shown and feed_title
          // is hidden.
          if (json.has("header_image")) {
            String headerImage = json.optString("header_image");
            aq.b(R.id.feed_list_header).f();
            aq.b(R.id.header_image).f();
            aq.b(R.id.feed_title).d();
            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.header_image).b(), headerImage);
          }

          if (json.has("title")) {
            // The shown title always comes from "title"; a non-empty "seo_title" only replaces the
            // stored title that getSeoTitle returns.
            this.title = json.optString("title");
            if(listHeader != null){
              TextView titleView = ((TextView) listHeader.findViewById(R.id.feed_title));
              titleView.setText(this.title);
            }
            String seoTitle = json.optString("seo_title");
            if(!StringUtils.isEmpty(seoTitle )) {
              this.title = seoTitle;
            }
          }
          if (json.has("promotions") && !json.has("results")) {
          }
          if (json.has("blog_title")) {
            // A blog title overrides both the stored title and the shown title.
            this.title = json.optString("blog_title");
            aq.b(R.id.feed_title).a((CharSequence) json.optString("blog_title"));
            aq.b(R.id.feed_list_header).f();
          }
          if (json.has("bollywood_check_title")) {
            this.title = json.optString("blog_title");
            aq.b(R.id.feed_title).a((CharSequence) json.optString("bollywood_check_title"));
            aq.b(R.id.feed_list_header).f();
          }
          
          if (json.has("products_count") && listHeader != null) {
            ((TextView) listHeader.findViewById(R.id.products_count)).setText("  (" + json.optInt("products_count") + " Products)");
            listHeader.findViewById(R.id.products_count).setVisibility(View.VISIBLE);
          }

          // Search-style layout: the header and footer become INVISIBLE, so they keep their space,
          // the grid gets 40dp top padding for the search bar, and the filter chips are rebuilt.
          if (json.has("filter_search_top") && json.optBoolean("filter_search_top")) {

            View listHeader = getView().findViewById(R.id.feed_list_header);
            if (listHeader!=null){
              listHeader.setVisibility(View.INVISIBLE);
            }
            if (isSortEnabled) {
              getView().findViewById(R.id.feed_list_footer_with_sort).setVisibility(View.INVISIBLE);
            }
            else{
              getView().findViewById(R.id.feed_list_footer).setVisibility(View.INVISIBLE);
            }

            GridViewWithHeaderAndFooter gridview = getListView();
            gridview.setPadding(0, DisplayUtils.dpToPixel(40, getContext()), 0, 0);
            getView().findViewById(R.id.feed_list_search_header).setVisibility(View.VISIBLE);
            ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.feed_list_search_header_filter_icon).b(), R.drawable.filter_icon);
            ViewGroup atleastOneFilledContainer = (ViewGroup) aq.b(R.id.filtered_items).b();
            // Existing chips are removed first so re-rendering page 1 does not duplicate them.
            atleastOneFilledContainer.removeAllViews();
            // Search terms
            if (json.has("search_term")) {
              JSONArray searchTerms = json.optJSONArray("search_term");
              for (int m = 0; m < searchTerms.length(); m++) {
                String key = searchTerms.getString(m);
                JSONObject obj = new JSONObject();
                // Each term chip carries a JSON tag, e.g.
                // {"tagname":"removefilterTerm","removeTerm":"red"}; onClick reads this tag back
                // to drop that word from the search.
                obj.put("tagname", "removefilterTerm");
                obj.put("removeTerm", key);
                View item = inflater.inflate(R.layout.partial_filter_selected_item, atleastOneFilledContainer, false);
                item.setOnClickListener(this);
                item.setTag(obj);
                a_2 items = new a_2(item);
                items.b(R.id.selectedItem).a((CharSequence) key);
                atleastOneFilledContainer.addView(item);
              }
            }

            // Filters
            if (json.has("selected_filters_new")) {
              // Expected shape is {key:[{"id":..,"label":..}]}; each chip is tagged
              // {"tagname":"removefilter","removeQuery":"remove_"+key,"value":id}, which onClick
              // turns into a removal query.
              JSONObject select = json.optJSONObject("selected_filters_new");

              Iterator<String> iter = select.keys();
              Log.d("selectedfilter", "" + select);
              while (iter.hasNext()) {
                String key = iter.next();
                JSONArray arr = select.optJSONArray(key);
                Log.d("selected filter",""+ atleastOneFilledContainer);
                for (int m = 0; m < arr.length(); m++) {
                  JSONObject obj = arr.optJSONObject(m);
                  JSONObject removefilter = new JSONObject();
                  removefilter.put("tagname", "removefilter");
                  removefilter.put("removeQuery", "remove_" + key);
                  removefilter.put("value", obj.optString("id"));
                  View item = inflater.inflate(R.layout.partial_filter_selected_item, atleastOneFilledContainer, false);
                  item.setOnClickListener(this);
                  item.setTag(removefilter);
                  a_2 items = new a_2(item);
                  items.b(R.id.selectedItem).a((CharSequence) obj.optString("label"));
                  atleastOneFilledContainer.addView(item);
                  // Records each selected filter as, e.g., "BRAND_12" mapped to true; filtersState
                  // is later handed to SortFragment.
                  filtersState.put(key.toUpperCase() + "_" + obj.optString("id"), true);
                }
              }
            }

          } else {
            getView().findViewById(R.id.feed_list_search_header).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.feed_list_search_header).setVisibility(View.INVISIBLE);
          }
          if (json.has("description")) {
            aq.b(R.id.description).a((CharSequence) json.optString("description"));
            aq.b(R.id.description).e(View.VISIBLE);
          }
          // An empty first page brings the no-items message to the front and shows it.
          if(itemsFetched.isEmpty() ){
            getView().findViewById(R.id.feed_view_no_items_message).bringToFront();
            getView().findViewById(R.id.feed_view_no_items_message).setVisibility(View.VISIBLE);
          }
          // The initial loading view is hidden and then removed from the root, which must
          // therefore be a ViewGroup acting as a ViewManager.
          aq.b(R.id.feed_view_initial_loading).d();
          ViewManager vm = (ViewManager) getView();
          vm.removeView(aq.b(R.id.feed_view_initial_loading).b());
          if(listHeader != null){
            listHeader.setVisibility(View.VISIBLE);
          }
          
          getView().findViewById(R.id.feed_list_search_header).bringToFront();
          // Called only after the header, title and chips are fully set for page 1.
          onDataLoaded();
      }
      // Sent for every page, with the current page number as the label.
      GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "next_page_load", "" + current_page);

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String setPageCountInURL() {
    // For example, "a.json" on page 2 gives "a.json?page=2", and "a.json?sort=x" gives
    // "a.json?sort=x&page=2"; a null feedUrl gives null.
    return feedUrl != null ? feedUrl + (feedUrl.contains("?") ? "&" : "?") + "page=" + current_page : null;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (visibleItemCount > 0) {
      try {
        // View-time tracking runs first, and its exceptions are swallowed so a tracking failure
        // never stops paging.
        calculateViewTime(firstVisibleItem, visibleItemCount);
      } catch (Exception ex) {

      }
    }

    
    // A new page is asked for only while more items remain and the adapter's threshold check
    // agrees; the load-more spinner and its text are shown before the request.
    if (!noMoreItems && adapter.shouldRequestNextPage(firstVisibleItem, visibleItemCount, totalItemCount)) {
        if (getView() != null && getView().findViewById(R.id.progressBarLoadMore) != null)
        {
          getView().findViewById(R.id.progressBarLoadMore).setVisibility(View.VISIBLE);
        }
        if(getView() != null && loadingMessage != null){
          TextView loadingMessageView = (TextView) getView().findViewById(R.id.progressBarLoadMore).findViewById(R.id.loading_text);
          loadingMessageView.setText(loadingMessage);
        }      
        loadNextPage();
      
    }

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  public void onBackPressed() {
    getActivity().onBackPressed();
  }

  public void likeDislike() {
    // Forwards to whichever of the two detail fragment types is stored; any other type, or null,
    // is ignored.
    if (productDetailsFragment != null && productDetailsFragment instanceof ProductDetailsFragment)
      ((ProductDetailsFragment) productDetailsFragment).likeDislike();
    else if (productDetailsFragment != null && productDetailsFragment instanceof NewProductDetailsFragment)
      ((NewProductDetailsFragment) productDetailsFragment).likeDislike();
  }

  @Override
  public void onClick(View currentView) {
    
    Log.w("coming","insideOnclick");
    Intent i = new Intent();
    HomeActivity parentActivity = (HomeActivity)getActivity();
    JSONObject obj = null;
    // Only filter chips carry a JSON tag, so they are handled first and return; every other view
    // falls through to the id switch.
    if(currentView.getTag() instanceof JSONObject ) {
        obj = (JSONObject) currentView.getTag();
    } else {
    	obj=null;
    }
    if(obj!=null){
      if(obj.optString("tagname").equals("removefilter") ) {
        String fr = this.feedUrl;
        // Example: "s.json?term=red" with removeQuery "remove_brand" and value 12 gives
        // "s.json?term=red&remove_brand[]=12". optInt turns a non-numeric id into 0.
        fr += (fr.contains("?") ? "&" : "?") + obj.optString("removeQuery") + "[]=" + obj.optInt("value");
        this.feedUrl = fr;
        parentActivity.openFeedView(fr);
        return;
      } else if (obj.optString("tagname").equals("removefilterTerm")){
        String fr = this.feedUrl;
        // Takes the text between "term=" and the first "&", e.g. "red shoes" from "s.json?term=red
        // shoes&page=2", which assumes "term=" comes before any "&". Removing "red" leaves "
        // shoes", which trims to "shoes".
        String searchTerm = fr.contains("&") ? fr.substring( fr.indexOf("term=")+5, fr.indexOf("&")) : fr.substring( fr.indexOf("term=")+5 );
        searchTerm = searchTerm.replace(obj.optString("removeTerm"), "").trim().replace("  ", " ");
        SharedPref.getInstance().setPref("search_query" , searchTerm);
        // Rebuilds the URL around the new term: the example becomes "s.json?term=shoes&page=2",
        // keeping everything from the first "&" on.
        fr = fr.substring(0, fr.indexOf("term=")+5) + searchTerm +  (fr.contains("&") ?  fr.substring( fr.indexOf("&")) : "");
        this.feedUrl = fr;
        // With no words left, a shared flag is set to "false" and the default feed is opened with
        // a null URL.
        if(searchTerm.isEmpty()){
          SharedPref.showTinderView="false";
          parentActivity.openFeedView(null);
          return;
        }
        parentActivity.openFeedView(fr);
        return;
      }
    }
    switch (currentView.getId()) {
      case R.id.item_subcat_view:
      case R.id.sub_cat_item1:
      case R.id.sub_cat_item2:
      case R.id.sub_cat_item3:
        ((HomeActivity) getActivity()).openFeedView(currentView.getTag() + ".json");
        break;

      case R.id.filter:
      case R.id.filter1:
      case R.id.filter2:
      case R.id.filter3:
      case R.id.filter4:
      case R.id.filter_with_sort:
        FiltersFragment fF = new FiltersFragment(this);
        if (filtersFragment != null) {
        }
        // Filter buttons carry 1-based numeric tags: tag "2" gives pos 1 and preselects
        // filters.get(1). A pos past the kept filters opens the fragment with no preselected tab.
        int pos = Integer.parseInt(currentView.getTag().toString()) - 1;
        if (pos < filters.size()) {
          fF.setSelectedTab(filters.get(pos));
        }
        s ft = getFragmentManager().a();
        ft.a(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        ft.a(R.id.frame_container, fF, "filter");
        ft.a((String) null);
        ft.d();
        // The newly opened filter fragment is remembered in filtersFragment; onDestroy clears it.
        filtersFragment = fF;
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Filter Opened", "Selection: " + pos);
        break;

      case R.id.sort_app:
        SortFragment sortFragment = new SortFragment(filtersState, this);
        sortFragment.setFullWidth(true);
        int[] positions = new int[2];
        currentView.getLocationInWindow(positions);
        Log.d(null, "Position: x " + positions[0] + " y " + positions[1]);
        // The measured window position is only logged; both coordinates are then set to 0 before
        // being passed to the sort dialog.
        positions[0] = positions[1] = 0;
        Log.d(null, "Position: x " + positions[0] + " y " + positions[1]);
        sortFragment.setLocation(positions);
        DisplayUtils.showDialogFragment(sortFragment, getActivity(), "Sort_dialog");
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Sort", "App Sort");
        break;

      case R.id.filtered_items:
        parentActivity.showSearchActivity();
        break;

      case R.id.left_arrow_looks:
        slideImage(-1, mPager, storesArrayLength);
        break;
      case R.id.right_arrow_looks:
        slideImage(1, mPager, storesArrayLength);
        break;
      case R.id.left_arrow_looks_offers:
        // The offers pager is given half the deal count, e.g. 10 deals gives a page count of 5.
        slideImage(-1, mPager1, dealsArrayLength / 2);
        break;
      case R.id.right_arrow_looks_offers:
        slideImage(1, mPager1, dealsArrayLength / 2);
        break;

      case R.id.view_more_or_less:
        ViewGroup subCategoryMore = (ViewGroup) getView().findViewById(R.id.shop_by_subcategory_more);
        // The tag records the state: "0" means collapsed, so this tap expands the rows and sets
        // "1"; the next tap collapses them and sets "0".
        if (currentView.getTag().equals("0")) {
          expandSubCategory(subMenuItemCount, subCategoryMore);
          ((ImageView) currentView).setImageResource(R.drawable.minus);
          currentView.setTag("1");
        } else {
          DisplayUtils.collapse(subCategoryMore);
          ((ImageView) currentView).setImageResource(R.drawable.plus);
          currentView.setTag("0");
        }

        break;
      case R.id.shop_by_item1:
      case R.id.shop_by_item2:
      case R.id.shop_by_item3:
        ((HomeActivity) getActivity()).openFeedView(this.feedUrl + "?" + currentView.getTag());
        break;
    }
  }

  /**
   * The first three sub-categories are already in the header, so extra rows start at index 3. For
   * example, 9 items give remaining 6: the row at j=3 holds items 3–5, and the row at j=6 holds
   * items 6–8.
   */
  private void expandSubCategory(int itemCount, ViewGroup subCategoryMore) {
    subCategoryMore.removeAllViews();
    int remaining = itemCount - 3;
    for (int j = 3; j < itemCount; j += 3) {

      if (remaining < 3) {
        View viewSM = inflater.inflate(R.layout.partial_sub_categories_more, null);
        View item_subcat_view;
        viewSM.findViewById(R.id.sub_cat_item2).setVisibility(View.GONE);
        viewSM.findViewById(R.id.sub_cat_item3).setVisibility(View.GONE);
        if (remaining % 3 == 1) {
          item_subcat_view = viewSM.findViewById(R.id.sub_cat_item1);
          ((TextView) item_subcat_view.findViewById(R.id.subcat_title)).setText(subMenuItems.get(j).getTitle());
          item_subcat_view.setVisibility(View.VISIBLE);
          item_subcat_view.setTag(subMenuItems.get(j).getImgUrl());
          item_subcat_view.setOnClickListener(this);
          subCategoryMore.addView(viewSM);
        }
        if (remaining % 3 == 2) {
          item_subcat_view = viewSM.findViewById(R.id.sub_cat_item2);
          ((TextView) item_subcat_view.findViewById(R.id.subcat_title)).setText(subMenuItems.get(j + 1).getTitle());
          item_subcat_view.setVisibility(View.VISIBLE);
          item_subcat_view.setTag(subMenuItems.get(j + 1).getImgUrl());
          item_subcat_view.setOnClickListener(this);
          subCategoryMore.addView(viewSM);
        }
      } else {
        View viewSM = inflater.inflate(R.layout.partial_sub_categories_more, null);
        for (int i = 0; i < 3; i++) {
          View item_subcat_view = viewSM.findViewById(res[i]);
          ((TextView) item_subcat_view.findViewById(R.id.subcat_title)).setText(subMenuItems.get(j + i).getTitle());
          item_subcat_view.setVisibility(View.VISIBLE);
          item_subcat_view.setTag(subMenuItems.get(j).getImgUrl());
          item_subcat_view.setOnClickListener(this);
        }
        subCategoryMore.addView(viewSM);
      }
      remaining -= 3;
      DisplayUtils.expand(subCategoryMore);
    }

  }

  /**
   * Promotions are inserted into the item list. When results exist, each goes at its own
   * getPosition(); otherwise promotion i goes at index i, so a promotion-only feed keeps the
   * server's order.
   */
  @Override
  protected void addExtraItems(List<FeedItem> feedItems, JSONObject json) {
    try {
      JSONArray promotions = json.optJSONArray("promotions");
      JSONArray results = json.optJSONArray("results");
      if(promotions != null){
        Log.d("promotions count", ""+promotions.length());
      for (int i = 0; i < promotions.length(); i++) {
        // A parse error stops the loop, so promotions after the failing one are not added.
        Promotion p = JsonParserUtil.parsePromotion(promotions.getString(i));
          feedItems.add(results != null && results.length() > 0 ? p.getPosition() : i, p);

      }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void returnToPosition(String identifier) {
    // A single character cannot be halved further, so the recursion stops there.
    if(identifier.length()>1){
      returnToPosition(identifier.substring(0, identifier.length()/2));
      returnToPosition(identifier.substring(identifier.length()/2, identifier.length()));
    }
  }
  @Override
  public void onDestroy() {
    Log.d(null, "onDestroy: "+this.feedUrl);
    super.onDestroy();
    // The base class is torn down first, then the adapter and the filter and fragment references
    // are cleared; filters is left null after this.
    adapter.clear();
    productDetailsFragment = null;
    clickListener = null;
    filters = null;
    filterOptions = null;
    filtersFragment = null;

  }

  
  @Override
  public String getScreenName(){
    return SCREEN_NAME_WITH_CATEGORY;
  }
  
  @Override
  protected boolean appIndexingEnabled() {
    // Turns on app indexing, which uses getSeoTitle and getRelativeUrl below.
    return true;
  }
  @Override
  protected String getSeoTitle() {
    // Holds the SEO title or the page title from page 1, or the blog title when present; it is
    // null before the first page renders.
    return title;
  }
  @Override
  protected String getRelativeUrl() {
    String uri = "";
    if (feedUrl != null) {
      // Example: "<root>/women/dresses.json?page=2" loses the root and ".json", then everything
      // from "?", then a leading "/", giving "women/dresses"; a null feedUrl gives "".
      uri = feedUrl.replaceAll(HttpClientHelper.getServerRootUrl(), "");
      uri = uri.replaceAll("\\.json", "");
      String[] split = uri.split("\\?");
      uri = split[0];
      if (uri.startsWith("/")) {
        uri = uri.substring(1);
      }
    }
    return uri;
  }
  
  public void calculateViewTime(int firstVisibleItem, int visibleItemCount) {
    int i = 0;
    // Scrolling up: each position from the new first up to the old first is entered, and the
    // position two below it is exited.
    if (firstVisibleItem < oldFirstVisibleItem) {
      for (i = firstVisibleItem; i < oldFirstVisibleItem; i++) {
        onEnter(i);
        onExit(i + 2);
      }
    }
    int newLastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    // Scrolling down: each newly visible position i is entered, and position i-2 is exited once i
    // is 3 or more. For example, old range 0–3 and new range 1–5 enter 4 and 5 and exit 2 and 3.
    if (newLastVisibleItem > oldLastVisibleItem) {
      for (i = oldLastVisibleItem + 1; i <= newLastVisibleItem; i++) {
        onEnter(i);
        if (i - 1 >= 2)
          onExit(i - 2);
      }
    }
    // The range is stored after both passes so the next callback compares against this one.
    oldFirstVisibleItem = firstVisibleItem;
    oldLastVisibleItem = newLastVisibleItem;
  }

  public void onEnter(int position) {
    // Records when a position came into view, in the ring slot that onExit reads for the same
    // position.
    time_viewed[(position - 1) % 12] = System.currentTimeMillis();
  }
  
  public void onExit(int position) {
    long diff = System.currentTimeMillis() - time_viewed[(position - 1) % 12];
    // Only whole seconds count: 2500ms gives 2, and any stay under 1s records nothing.
    long numOfSecs = diff / 1000;
    if (numOfSecs>=1) {
      // getItem is read at position - 1, and only Product items get a view-time stat under the
      // FEED view.
      Object object= getItem(position-1);
      if (object instanceof Product) {
        StatsManager.addStat(   
            ((Product)object).getActivityObjectId(), ViewName.FEED, (int)numOfSecs);
      }
    }
  }
  
  public void setAsHomePage(boolean homePage, int[] disableClick) {
    isHomePage = homePage;
  }
  
  public HashMap<String, String> findMenuItemByLabel(String category) { 
    // Returns the first menu entry whose "label" equals category, or null when none match or
    // menuItems is null; category must be non-null.
    if(menuItems!=null){
      for(int i=0;i<menuItems.size();i++) {
        if(category.equals((menuItems.get(i)).get("label"))) {
          return menuItems.get(i);
        }
      }
    }
    return null;
  }

  @Override
  public void onError(final String url, String object, c_2 status) {
    if (getView().findViewById(R.id.progressBarLoadMore) != null)
    {
      getView().findViewById(R.id.progressBarLoadMore).setVisibility(View.GONE);
    }
    // The value read here is used as the error code: a negative value gives a connection message,
    // 503 and 553 get their own texts, and anything else gets the generic text.
    int errorCode = status.g();
    Log.d("THROTTLELOG", "on error of feed view url " + url + " errorCode : " + errorCode);
    String message = "Looks like something went wrong";
    String actionText = "Retry";
    if(errorCode < 0){
      message = "Please check your internet connection ";
      actionText = "Retry";
    }else if(errorCode == 503){
      message = "Something went wrong.We are working on it";
      // A null action text makes the last argument false, so the 503 snackbar has no retry button.
      actionText = null;
    }else if (errorCode == 553){
        message = "Heavy traffic! we'll clear the queue for you";
        actionText = "Retry now";
    }else{
      message = "Looks like something went wrong";
      actionText = "Retry";
    }
      ((HomeActivity) getActivity()).showSnackBar(message, actionText, new SnackBarButtonListener() {
        @Override
        public void onActionButtonClick() {
          if (getView().findViewById(R.id.progressBarLoadMore) != null)
          {
            getView().findViewById(R.id.progressBarLoadMore).setVisibility(View.VISIBLE);
          }
          // Retry shows the load-more spinner again and re-requests the same failed URL, with this
          // fragment handling the response.
          HttpClientHelper.getInstance().request(0, url, null, null, FeedView.this);
        }
      },actionText != null ? true : false );
  }
}
