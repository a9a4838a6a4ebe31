/*
 * Shows one paged feed of products and promotions in a header grid, and turns taps on filter,
 * sort, discovery and chip views into new feed URLs. The feed URL is the shared state: the
 * constructor reads its filter_ parameters, the click handlers rewrite it and pass it to
 * HomeActivity.openFeedView, applyFilter rewrites it and reloads in place, and setPageCountInURL
 * adds the page number for each fetch. onViewCreated builds the adapter and header that
 * renderNextPage later fills. Any response carrying filter or sort data refreshes the filter
 * buttons and sort options, while page 1 also sets the title, chips and empty message. Scrolling
 * drives both paging and per-item view timing sent to StatsManager, and onError offers a retry
 * snackbar.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.adapter.FeedViewAdapter;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.listener.FeedViewItemClickListener;
import com.selbedex.android.listener.SnackBarButtonListener;
import com.selbedex.android.listener.SelbedexClickListener;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.Promotion;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.stats.StatsManager;
import com.selbedex.android.stats.ViewName;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.ThrottlingUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class FeedView extends FeedViewBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

  /**
   * Spinner shown while the first page loads; page-1 rendering or onError turns it off.
   */
  ProgressLayout progressLayout;
  /**
   * Capitalized names of the filter groups from the latest filters_new that have at least two
   * options, in server order; the filter buttons index into it by their tag minus one.
   */
  private ArrayList<String> filters = new ArrayList<String>();
  private String seoTitle;
  private FiltersFragment filtersFragment;
  /**
   * Option arrays for the same groups, keyed by the names in filters, and replaced whole on each
   * filters_new.
   */
  private Map<String, JSONArray> filterOptions;
  private SelbedexClickListener clickListener;
  public Fragment productDetailsFragment;
  private Activity hostActivity;
  /**
   * Selected filter flags keyed "TYPE_id" with the type upper-cased, the same shape applyFilter
   * splits on "_"; filled from selected_filters_new and handed to SortFragment.
   */
  private Map<String, Boolean> filtersState = new HashMap<>();
  public static final String SCREEN_NAME = "Category Page";
  /**
   * Per-instance screen name that the constructor extends with " - " and the feed path or
   * "Search"; getScreenName returns it.
   */
  public String SCREEN_NAME_WITH_CATEGORY = "Category Page";
  /**
   * Maps each filter value to its filter name, read from the URL given to the constructor, so
   * getRedirectUrl can add those filters back after the user changes filters.
   */
  private Map<String, String> filterKeysByValue;
  /**
   * Index range from the previous scroll callback; calculateViewTime compares against it to find
   * rows that entered or left.
   */
  private int firstVisibleItem = 0;
  private int lastVisibleItem = 0;
  /**
   * Ring of 12 enter times indexed by (item index - 1) mod 12, so items 12 apart share a slot.
   */
  private long[] pageEnterTimes = new long[12];
  /**
   * Sort labels mapped to values; LinkedHashMap keeps the server's order.
   */
  private Map<String, String> sortOptions;
  public boolean isSortEnabled = true;
  private LayoutInflater layoutInflater;
  /**
   * Set back to -1 on each reload.
   */
  private int lastRequestedPage = -1;


  /**
   * Leaves feedUrl and hostActivity null.
   */
  public FeedView() {
    super();
  }

  @SuppressLint("ValidFragment")
  public FeedView(String feedUrl, Activity activity) {
    super();
    this.feedUrl = feedUrl;
    this.hostActivity = activity;
    if (feedUrl != null) {
      // Only the parameter loses ".json"; the field keeps it, and only the screen name below uses
      // the stripped form.
      feedUrl = feedUrl.replace(".json", "");
      try {
        // Each piece after the first "filter_" holds one name[]=value pair. Example:
        // "/tops.json?filter_color[]=red&filter_size[]=m" gives "color[]=red&" and "size[]=m",
        // stored as red→color and m→size.
        String[] parsedFeedUrl = this.feedUrl.split("filter_");
        if (parsedFeedUrl.length > 1) {
          filterKeysByValue = new HashMap<>();
          for (int i = 1; i < parsedFeedUrl.length; i++) {
            String[] keyAndValue = parsedFeedUrl[i].replace("filter_", "").replace("[]", "").split("=");
            // Keyed by value, so two filters that share a value keep only the last name.
            filterKeysByValue.put(keyAndValue[1].replace("&", ""), keyAndValue[0]);
          }
        }
      } catch (Exception ex) {
        // A piece without "=" throws on the index; pairs parsed before it stay in the map, and the
        // error is logged rather than raised.
        ex.printStackTrace();
        GoogleAPIUtil.getInstance().logCaughtException(ex);
      }

      // Search feeds get a fixed name rather than the raw URL.
      String screenName = feedUrl.contains("search_for_user") ? "Search" : feedUrl;
      SCREEN_NAME_WITH_CATEGORY += " - ";
      SCREEN_NAME_WITH_CATEGORY += screenName;
    }

  }

  protected boolean appIndexingEnabled() {
    return true;
  }

  /**
   * Null until a page-1 response with a title key sets it.
   */
  protected String getSeoTitle() {
    return seoTitle;
  }

  @Override
  protected String getRelativeUrl() {
    // Strips the server root, ".json", the query and a leading slash. Example: root plus
    // "/dresses.json?page=2" gives "dresses". replaceAll reads the root as a regex, so a dot in it
    // matches any character.
    String relativeUrl = "";

    if (feedUrl != null) {
      relativeUrl = feedUrl.replaceAll(HttpClientHelper.getServerRootUrl(), "").replaceAll("\\.json", "").split("\\?")[0];
      if (relativeUrl.startsWith("/")) {
        relativeUrl = relativeUrl.substring(1);
      }
    }

    return relativeUrl;
  }

  /**
   * Replaces the whole query with one occasion or subcategory filter, also overwriting this
   * fragment's feedUrl, and opens the result as a new feed; any other type opens the bare path.
   * Example: "/tops.json?page=2", id 7, "occasion" gives "/tops.json?filter_occasion[]=7&".
   */
  public void discoverySubCatgetory(String id, String type) {
    HomeActivity activity = (HomeActivity) getActivity();
    feedUrl = feedUrl.split("\\?")[0];
    if (type.equals("occasion")) {
      feedUrl = feedUrl + "?filter_occasion[]=" + id + "&";
    } else if (type.equals("subcategory")) {
      feedUrl = feedUrl + "?filter_subcategory[]=" + id + "&";
    }
    HashMap<String, String> data = new HashMap<>();
    data.put("disableBackstack", "false");
    data.put("clickFromTab", "false");
    activity.openFeedView(feedUrl, true, data);
  }

  /**
   * A numeric price is normalised, so "0500" becomes "500", and used as the only filter. Any text
   * parseInt rejects, null included, replaces feedUrl outright and is opened as the feed.
   */
  public void discoveryUnderPrice(String price) {
    HomeActivity activity = (HomeActivity) getActivity();

    try {
      int underPrice = Integer.parseInt(price);
      price = "" + underPrice;
      feedUrl = feedUrl.split("\\?")[0];
      feedUrl = feedUrl + "?filter_price[]=" + price + "&";
    } catch (NumberFormatException ex) {
      feedUrl = price;
    }
    HashMap<String, String> data = new HashMap<>();
    data.put("disableBackstack", "false");
    data.put("clickFromTab", "false");
    activity.openFeedView(feedUrl, true, data);
  }

  /**
   * Keys of filterMap are "TYPE_value", and only entries mapped to true count; a value containing
   * "_" keeps only the part before its next underscore. Returns false with feedUrl unchanged when
   * any type has more than 10 values. Each range adds a min and max pair, e.g. price [100, 500]
   * gives "price[]=100&price[]=500&".
   */
  public boolean applyFilter(Map<String, Boolean> filterMap, Map<String, Integer[]> rangeMap) {
    Map<String,ArrayList<String>> filtersHash = new HashMap<>();
    StringBuilder filterURLs = new StringBuilder();
    for (String key : filterMap.keySet()) {
      if (filterMap.get(key)) {
        String[] keyArr = key.split("_");
        if (filtersHash.containsKey(keyArr[0])) {
          filtersHash.get(keyArr[0]).add(keyArr[1]);
        } else {
          ArrayList<String> temp = new ArrayList<>();
          temp.add(keyArr[1]);
          filtersHash.put(keyArr[0], temp);
        }
        // Type is lower-cased: COLOR_red gives "filter_color[]=red&".
        filterURLs.append("filter_" + keyArr[0].toLowerCase() + "[]=" + keyArr[1] + "&");
      }
    }

    for(String key : filtersHash.keySet()) {

      ArrayList<String> temp = filtersHash.get(key);
      Log.w("filtersHash", "" + temp);
      if (temp.size() > 10){
        // allow at most 10 filters for a single type
        return false;
      }

    }
    for (String key : rangeMap.keySet()) {
      Integer[] temp = rangeMap.get(key);
      filterURLs.append(key + "[]=" + temp[0] + "&" + key + "[]=" + temp[1] + "&");

    }

    // On an empty builder getRedirectUrl puts "?" first whenever it adds anything; deleteCharAt
    // drops it so the original-URL filters follow the new ones directly. Without such filters
    // param stays empty and nothing is deleted.
    StringBuilder param = getRedirectUrl(new StringBuilder());
    if (param.length() > 0)
      param.deleteCharAt(0);
    param.insert(0, filterURLs);

    // Keeps everything before the first "filter_", dropping every old filter parameter. Example:
    // "/tops.json?sort=new&filter_color[]=red&" with COLOR_blue chosen becomes
    // "/tops.json?sort=new&filter_color[]=blue&", followed by any filters from the original URL.
    String url = feedUrl.split("filter_")[0];
    if (url.contains("?")) {
      feedUrl = (url.endsWith("&") ? url.substring(0, url.length() - 1) : url) + "&" + param.toString();
    } else {
      feedUrl = url + "?" + param.toString();
    }
    clearViewsStoreAndDeal();
    reload();

    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Filter Applied", param.toString());
    return true;
  }

  /**
   * The base reload runs first; lastRequestedPage is reset after it.
   */
  public void reload() {
    super.reload();
    lastRequestedPage = -1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_feed_view, container, false);
    progressLayout = (ProgressLayout) view.findViewById(R.id.progressSpinner);
    progressLayout.setColorSchemeResources(R.color.material_tab_color);
    // Spinner starts on; page-1 rendering or onError turns it off.
    progressLayout.setRefreshing(true);
    String enable_filter_sort = AppConfig.getInstance().get("enable_filter_sort", "false");
    if (enable_filter_sort.equalsIgnoreCase("true")) {
      isSortEnabled = true;
    }
    // Kept for the header, the adapter and the filter chips, since onViewCreated and
    // renderNextPage get no inflater.
    layoutInflater = inflater;
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Built over the new view, before the base setup, for loading the filter and sort icons below.
    AQuery aQuery = new AQuery(view);
    super.onViewCreated(view, savedInstanceState);

    // Four-feed categories show two columns; other feeds keep the layout's column count.
    if (UrlUtil.isFourFeedCategory(feedUrl)) {
      getListView().setNumColumns(2);
    }

    View header = layoutInflater.inflate(R.layout.feed_list_header, null);
    getListView().addHeaderView(header);

    // hostActivity is set only by the two-argument constructor.
    activity = (FragmentActivity) hostActivity;
    adapter = new FeedViewAdapter(layoutInflater, getListView(), activity, feedUrl);
    getListView().setAdapter(adapter);
    getListView().setOnScrollListener(this);
    // A response supplied before any page was counted is rendered as page 1 without a request;
    // otherwise the first page is fetched.
    if (initialJson != null && current_page == 0) {
      current_page = 1;
      adapter.setIsLoadingData(false);
      renderData(initialJson, view);
      getListView().setSelection(0);
    } else {
      loadNextPage();
    }

    getListView().setOnItemClickListener(new FeedViewItemClickListener(this));
    clickListener = new SelbedexClickListener(this);

    getView().findViewById(R.id.filtered_items).setOnClickListener(this);

    getView().findViewById(R.id.filter).setOnClickListener(this);
    // Sort mode wires the combined filter button and the sort button; otherwise four separate
    // filter buttons, whose tags onClick parses as tab numbers.
    if (isSortEnabled) {
      getView().findViewById(R.id.filter_with_sort).setOnClickListener(this);
      getView().findViewById(R.id.sort_app).setOnClickListener(this);
      ImageUtil.loadImage(aQuery.id(R.id.filter_with_sort_icon), R.drawable.filter_icon);
      ImageUtil.loadImage(aQuery.id(R.id.sort_app_icon), R.drawable.sort_icon);
    } else {
      getView().findViewById(R.id.filter1).setOnClickListener(this);
      getView().findViewById(R.id.filter2).setOnClickListener(this);
      getView().findViewById(R.id.filter3).setOnClickListener(this);
      getView().findViewById(R.id.filter4).setOnClickListener(this);
    }
    ((HomeActivity) getActivity()).showDynamicPopup("ProductListing");
  }

  @Override
  public void onResume() {
    super.onResume();
    CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);

  }

  public GridViewWithHeaderAndFooter getListView() {
    // Looked up on every call through getView, so it throws while the fragment has no view.
    return (GridViewWithHeaderAndFooter) findViewById(R.id.feedView);
  }

  public View findViewById(int resourceId) {
    return getView().findViewById(resourceId);
  }

  @Override
  public void renderNextPage(List<FeedItem> pageItems, JSONObject response) {
    View view = getView();
    TextView productCount;
    AQuery aView = new AQuery(view);
    aView.id(R.id.feed_view_no_items_message).visibility(View.GONE);
    if (response.has("filters_new")) {
      try {
        filters.clear();
        filterOptions = new HashMap<>();
        JSONArray filters_new = response.getJSONArray("filters_new");
        // Each entry is a one-key object, group name to options; groups with fewer than two
        // options are left out of filters and filterOptions.
        for (int i = 0; i < filters_new.length(); i++) {
          JSONObject jsonObject = filters_new.getJSONObject(i);
          String key = jsonObject.keys().next().toString();
          JSONArray jsonArray = jsonObject.getJSONArray(key);
          key = StringUtils.capitalize(key);

          if (jsonArray.length() > 1) {
            filters.add(key);
            filterOptions.put(key, jsonArray);
          }
        }

        // There may be no filter with two or more options at this point.
        if (!filters.isEmpty()) {
          // The first group labels filter2, shown as "Subcategory" when it is the category group;
          // the second labels filter3; a missing group hides its button.
          aView.id(R.id.filter2).text(filters.get(0));
          if (filters.get(0).equalsIgnoreCase("category")) {
            aView.id(R.id.filter2).text("Subcategory");
          }
        } else {
          aView.id(R.id.filter2).gone();
        }
        if (filters.size() >= 2) {
          aView.id(R.id.filter3).text(filters.get(1));
        } else {
          aView.id(R.id.filter3).gone();
        }
        if (!isSortEnabled) {
          aView.id(R.id.feed_list_footer).visible();
        } else {
          aView.id(R.id.feed_list_footer_with_sort).visible();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if (response.has("sort")) {

      try {
        // Options sit at sort[0].sort as one-key objects, label to value.
        JSONArray sortArray = response.getJSONArray("sort").getJSONObject(0).getJSONArray("sort");
        sortOptions = new LinkedHashMap<>();
        for (int i = 0; i < sortArray.length(); i++) {
          JSONObject jsonObject = sortArray.getJSONObject(i);
          String key = (String) jsonObject.keys().next();
          sortOptions.put(key, jsonObject.getString(key));
          Log.i("FeedView", "sort key: " + key + " value: " + jsonObject.getString(key));
        }
      } catch (Exception ex) {
        // If the path fails, the previous sortOptions stay; if a later entry fails, the new map
        // keeps the entries read before it.
        ex.printStackTrace();
      }
    }

    try {
      if (current_page == 1) {
        Log.d(null, "First page loaded");
        if (response.has("header_image")) {
          String headerImageURL = response.optString("header_image");
          aView.id(R.id.feed_list_header).visible();
          aView.id(R.id.header_image).visible();
          // setting image title in place of feed view title...
          aView.id(R.id.feed_title).gone();
          ImageUtil.loadImage(aView.id(R.id.header_image), headerImageURL);
        }

        // Each later key present overwrites the title text and seoTitle in turn: title, then
        // blog_title, then bollywood_check_title; a non-empty seo_title replaces only seoTitle.
        if (response.has("title")) {
          seoTitle = response.optString("title");

          aView.id(R.id.feed_list_header).visible();
          aView.id(R.id.feed_title).text(seoTitle);
          aView.id(R.id.feed_title).visible();
          String temp = response.optString("seo_title");
          if (!StringUtils.isEmpty(temp)) {
            seoTitle = temp;
          }
        }
        if (response.has("blog_title")) {
          seoTitle = response.optString("blog_title");
          aView.id(R.id.feed_title).text(response.optString("blog_title"));
          aView.id(R.id.feed_list_header).visible();


        }
        if (response.has("bollywood_check_title")) {
          seoTitle = response.optString("blog_title");
          aView.id(R.id.feed_title).text(response.optString("bollywood_check_title"));
          aView.id(R.id.feed_list_header).visible();

        }
        // Set Product Count on top of ListView
        if (response.has("products_count") && getView() != null) {
          productCount = (TextView) getView().findViewById(R.id.products_count);
          if (productCount != null) {
            // Example: a count of 240 shows " Scroll down for 240 Products".
            String productsCount = " Scroll down for " + response.optInt("products_count") + " Products";
            productCount.setText(productsCount);
            productCount.setVisibility(View.VISIBLE);
          }
        }
        if (response.has("filter_search_top") &&  response.optBoolean("filter_search_top")) {
          // Search-style header: the normal header is hidden and the chip bar shown.
          getView().findViewById(R.id.feed_list_header).setVisibility(View.INVISIBLE);
          if (isSortEnabled) {
            getView().findViewById(R.id.feed_list_footer_with_sort).setVisibility(View.VISIBLE);
          } else {
            getView().findViewById(R.id.feed_list_footer).setVisibility(View.INVISIBLE);
          }
          getView().findViewById(R.id.feed_list_search_header).setVisibility(View.VISIBLE);
          ImageUtil.loadImage(aView.id(R.id.feed_list_search_header_filter_icon), R.drawable.filter_icon);
          // container for the selected filter items
          ViewGroup container = (ViewGroup) aView.id(R.id.filtered_items).getView();


          // Drops chips from an earlier render so they are not shown twice.
          container.removeAllViews();


          if (response.has("category_url_link")) {
            getView().findViewById(R.id.feed_view_empty_response_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tags_containter).setVisibility(View.GONE);
            final String link = response.optString("category_url_link");

            String urllabel = response.optString("url_label");

            if (urllabel != null) {
              getView().findViewById(R.id.go_to_category).setVisibility(View.VISIBLE);
              Button gotoCategoryBtn = (Button) getView().findViewById(R.id.go_to_category);
              gotoCategoryBtn.setText(urllabel);
              gotoCategoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  HomeActivity activity = (HomeActivity) getActivity();
                  // Opens the linked feed, adding ".json" when the link lacks it.
                  if (link.contains(".json")) {
                    activity.openFeedView(link);
                  } else {
                    activity.openFeedView(link + ".json");
                  }
                }
              });
            }
          }

          if (response.has("empty_response_handled")) {
            getView().findViewById(R.id.feed_view_empty_response_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tags_containter).setVisibility(View.GONE);

            String message = response.optString("empty_response_handled");
            if (message != null) {
              getView().findViewById(R.id.message).setVisibility(View.VISIBLE);
              ((TextView) getView().findViewById(R.id.message)).setText(message);
            }
          }
          if (response.has("search_term")) {

            // One chip per search word, tagged removefilterTerm; onClick removes that word from
            // the term parameter.
            JSONArray searterm_array = response.optJSONArray("search_term");

            for (int i = 0; i < searterm_array.length(); i++) {


              String term = searterm_array.getString(i);
              JSONObject tag = new JSONObject();
              tag.put("tagname", "removefilterTerm");
              tag.put("removeTerm", term);

              View view1 = layoutInflater.inflate(R.layout.partial_filter_selected_item, container, false);
              view1.setOnClickListener(this);
              view1.setTag(tag);
              AQuery aQuery1 = new AQuery(view1);
              aQuery1.id(R.id.selectedItem).text(term);
              container.addView(view1);
            }
          }

          if (response.has("selected_filters_new")) {
            // One chip per selected value, tagged with the remove_ query name and id that onClick
            // appends to the URL; each also marks TYPE_id true in filtersState.
            JSONObject object = response.optJSONObject("selected_filters_new");
            Iterator<String> iterator = object.keys();
            Log.d("selectedfilter", "" + object);
            while (iterator.hasNext()) {
              String s = iterator.next();
              JSONArray jsonArray = object.optJSONArray(s);
              Log.d("selected filter", "" + container);
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                JSONObject tag = new JSONObject();

                tag.put("tagname", "removefilter");
                tag.put("removeQuery", "remove_" + s);
                tag.put("value", jsonObject.optString("id"));
                View view1 = layoutInflater.inflate(R.layout.partial_filter_selected_item, container, false);


                view1.setOnClickListener(this);
                view1.setTag(tag);

                AQuery aQuery1 = new AQuery(view1);
                aQuery1.id(R.id.selectedItem).text(jsonObject.optString("label"));
                container.addView(view1);
                filtersState.put(s.toUpperCase() + "_" + jsonObject.optString("id"), true);
              }
            }
          }

        } else {
          getView().findViewById(R.id.feed_list_search_header).setVisibility(View.INVISIBLE);
        }

        if (response.has("description")) {
          aView.id(R.id.description).text(response.optString("description"));
          aView.id(R.id.description).visibility(View.VISIBLE);
        }

        if (pageItems.isEmpty()) {
          aView.id(R.id.feed_view_no_items_message).visibility(View.VISIBLE);

        }
        progressLayout.setRefreshing(false);
        ((ViewManager) getView()).removeView(aView.id(R.id.feed_view_initial_loading).getView());
        onDataLoaded();
      }
      GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "next_page_load", current_page + "");
    } catch (JSONException e) {
      // A JSON error in the chips skips the rest of page-1 setup, including stopping the spinner
      // and onDataLoaded.
      e.printStackTrace();
    }

  }

  @Override
  public String setPageCountInURL() {
    // Example: "/tops.json" on page 2 gives "/tops.json?page=2"; "/tops.json?sort=new" gives
    // "/tops.json?sort=new&page=2".
    return feedUrl + (feedUrl.contains("?") ? "&" : "?") + "page=" + current_page;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Timing errors are swallowed so paging still runs; the adapter decides when the next page is
    // due, and noMoreItems stops requests after the last page.
    if (visibleItemCount > 0) {
      try {
        calculateViewTime(firstVisibleItem, visibleItemCount);
      } catch (Exception ex) {
      }
    }

    if (!noMoreItems && adapter.shouldRequestNextPage(firstVisibleItem, visibleItemCount, totalItemCount)) {
      loadNextPage();
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  public void onBackPressed() {
    getActivity().onBackPressed();
  }

  @Override
  public void onClick(View v) {
    final HomeActivity activity = (HomeActivity) getActivity();
    JSONObject tag = null;
    // Chips carry JSONObject tags and are handled first; all other views go to the switch by id.
    if (v.getTag() instanceof JSONObject) {
      tag = (JSONObject) v.getTag();
    }
    if (tag != null) {
      if (tag.optString("tagname").equals("removefilter")) {
        // Appends a remove_ parameter rather than deleting the filter_ one. optInt turns the
        // stored id string into a number, and a non-numeric id gives 0. Example: type color, id
        // "4" adds "remove_color[]=4".
        feedUrl += ((feedUrl.contains("?") ? "&" : "?") + tag.optString("removeQuery") + "[]=" + tag.optInt("value"));
        activity.openFeedView(feedUrl);
        return;
      } else if (tag.optString("tagname").equals("removefilterTerm")) {

        String url,filteredUrl;
        url= feedUrl;
        // Takes the text between "term=" and the first "&", or the end, so term must come before
        // every other parameter. Every occurrence of the chip's word is removed, ends trimmed and
        // one double space collapsed. Example: "/search.json?term=red dress&page=1" without "red"
        // becomes "/search.json?term=dress&page=1".
        if(url.contains("&")) {
          url = url.substring(url.indexOf("term=") + 5, url.indexOf("&"));
        }
        else {
          url = url.substring(url.indexOf("term=") + 5);
        }
         filteredUrl =url.replace(tag.optString("removeTerm"),"").trim().replace("  "," ");
        SharedPref.getInstance().setPref("search_query",filteredUrl);

        filteredUrl = feedUrl.substring(0, feedUrl.indexOf("term=") + 5) + filteredUrl + (feedUrl.contains("&") ? feedUrl.substring(feedUrl.indexOf("&")) : "");

        feedUrl =filteredUrl;
        activity.openFeedView(feedUrl);
        return;
      }
    }
    HashMap<String, String> params = new HashMap<>();
    final String[] screenNames = SCREEN_NAME_WITH_CATEGORY.split("/");
    final String pageName = screenNames[screenNames.length - 1]; // last segment of the screen name
    String label = null;
    switch (v.getId()) {
      case R.id.view_more_subcategory:
      case R.id.occassion_view_more:
        try {
          // The tag holds the current state text and the panel; a new tag with the flipped state
          // replaces it, so the next tap does the opposite. Collapsing also scrolls the grid to
          // the top.
          JSONObject object = (JSONObject) v.getTag();
          String name = (String) object.get("view_more");
          LinearLayout view = (LinearLayout) object.get("moreSubCategoryView");
          JSONObject object2 = new JSONObject();
          object2.put("moreSubCategoryView", view);

          ImageView viewAllState;
          if (v.getId() == R.id.occassion_view_more) {
            viewAllState = (ImageView) v.findViewById(R.id.occassion_view_more_image);
          } else {
            viewAllState = (ImageView) v.findViewById(R.id.view_more_subcategory_image);
          }

          if (name.equals("view_more")) {
            DisplayUtils.expand(view);
            object2.put("view_more", "view_less");
            viewAllState.setImageResource(R.drawable.view_less);
          } else {
            DisplayUtils.collapse(view);
            object2.put("view_more", "view_more");
            viewAllState.setImageResource(R.drawable.view_all);
            getListView().smoothScrollToPosition(0);
          }
          v.setTag(object2);
          break;
        } catch (JSONException e) {
          e.printStackTrace();
          break;
        }
      case R.id.filter_with_sort:
      case R.id.filter2:
      case R.id.filter1:
      case R.id.filter3:
      case R.id.filter4:
      case R.id.filter:
        FiltersFragment ff = new FiltersFragment(this);
        if (filtersFragment != null) {
        }
        // Tag is a 1-based tab number: tag 1 preselects filters[0], and a number past the list
        // opens with no tab chosen. A non-numeric tag throws NumberFormatException.
        int tabPosition = Integer.parseInt(v.getTag().toString());
        tabPosition = tabPosition - 1;
        if (tabPosition < filters.size()) {
          ff.setSelectedTab(filters.get(tabPosition));
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom,
            R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        // Added over frame_container and put on the back stack so Back closes it;
        // commitAllowingStateLoss lets the commit run even after state is saved, at the cost of
        // losing it on restore.
        transaction.add(R.id.frame_container, ff, "filter");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        filtersFragment = ff;
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Filter Opened", "Selection: " + tabPosition);
        break;
      case R.id.sort_app:
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.button_click));
        SortFragment sortFragment = new SortFragment(filtersState, this);
        sortFragment.setFullWidth(true);
        int[] pos = new int[2];
        v.getLocationInWindow(pos);
        Log.d(null, "Position: x " + pos[0] + " y " + pos[1]);

        // anchor the sort popup at the origin
        pos[0] = 0;
        pos[1] = 0;

        Log.d(null, "Position: x " + pos[0] + " y " + pos[1]);
        sortFragment.setLocation(pos);

        DisplayUtils.showDialogFragment(sortFragment, getActivity(), "Sort_dialog");
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Sort", "App Sort");
        break;
      case R.id.filtered_items:
        activity.showSearchActivity();
        break;
      case R.id.occassion_item_1:
      case R.id.occassion_item_2:
      case R.id.occassion_item_3:

        // Tag supplies id and label; on a JSON error the id stays null and is still passed on.
        JSONObject json = (JSONObject) v.getTag();
        String id = null;
        try {
          id = json.getString("id");
          label = json.getString("label");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        discoverySubCatgetory(id, "occasion");
        discoveryEvents(label, "Occasion");
        break;
      case R.id.category_item_1:
      case R.id.category_item_2:
      case R.id.category_item_3:
        JSONObject json1 = (JSONObject) v.getTag();
        String id1 = null;
        try {
          id1 = json1.getString("id");
          label = json1.getString("label");

        } catch (JSONException e) {
          e.printStackTrace();
        }
        discoverySubCatgetory(id1, "subcategory");

        discoveryEvents(label, "SubCategory");
        break;

      case R.id.under_1:
      case R.id.under_2:
        Log.w("Jordan", "discovery Under Before : " + feedUrl);
        // Tag id is the price passed to discoveryUnderPrice.
        JSONObject json2 = (JSONObject) v.getTag();
        id = null;
        try {
          id = json2.getString("id");
          label = json2.getString("label");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        discoveryUnderPrice(id);
        discoveryEvents(label, "Under");
        break;
      case R.id.left_arrow_looks_offers:
        params.put("Left Arrow Favourite Deals Button Clicked", "");
        String source = CommonAnalyticsUtil.getInstance().getSourceofPDP();
        // feed_url is sent only for sources naming those entry points; a "Search:" prefix moves
        // into search_query and the title becomes "Search". Example: "Search:red dress" gives
        // search_query "red dress", feed_title "Search".
        if (source != null && (source.toLowerCase().contains("notification") || source.toLowerCase().contains("hot offer") || source.toLowerCase().contains("favourite deal") || source.toLowerCase().contains("search") || source.toLowerCase().contains("deeplink"))) {
          params.put("feed_url", feedUrl);
        }
        if (source != null && source.contains("Search:")) {
          params.put("search_query", source.replace("Search:", ""));
          source = "Search";
        }
        params.put("feed_title", source);
        CommonAnalyticsUtil.getInstance().trackEvent("Side Arrow Clicked", params);
        // Cleared after tracking; the same map is shared by every case.
        params.clear();
        // Direction -1 here and +1 for the right arrow.
        slideImage(-1, mPager1, dealsArrayLength / 2);
        break;
      case R.id.right_arrow_looks_offers:
        params.put("Right Arrow Favourite Deals Button Clicked", "");
        source = CommonAnalyticsUtil.getInstance().getSourceofPDP();
        if (source != null && (source.toLowerCase().contains("notification") || source.toLowerCase().contains("hot offer") || source.toLowerCase().contains("favourite deal") || source.toLowerCase().contains("search") || source.toLowerCase().contains("deeplink"))) {
          params.put("feed_url", feedUrl);
        }
        if (source != null && source.contains("Search:")) {
          params.put("search_query", source.replace("Search:", ""));
          source = "Search";
        }
        params.put("feed_title", source);
        CommonAnalyticsUtil.getInstance().trackEvent("Side Arrow Clicked", params);
        params.clear();
        slideImage(1, mPager1, dealsArrayLength / 2);
        break;
    }
  }

  public void discoveryEvents(String label, String type) {
    // Event name is type plus "Click", e.g. "OccasionClick" with {Occasion: label}.
    Log.d("Jordan", "label : " + label + "categoryType : " + type);
    Map<String, String> hashMap = new HashMap<>();
    hashMap.put(type, label);
    CommonAnalyticsUtil.getInstance().trackEvent(type + "Click", hashMap);

  }

  @Override
  protected void addExtraItems(List<FeedItem> pageItems, JSONObject data) {
    try {
      // Without results, promotion i goes to index i; with results, to its own position, and past
      // the end it is appended. Example with 10 items: position 4 inserts before item 4, position
      // 15 appends at index 10. Earlier insertions shift later ones, and any exception, such as a
      // negative position, leaves the remaining promotions out.
      JSONArray adDeals = data.optJSONArray("promotions");
      JSONArray toutesObj = data.optJSONArray("results");
      if (adDeals != null) {
        Log.d("promotions count", "" + adDeals.length());
        for (int i = 0; i < adDeals.length(); i++) {
          Promotion promotion = JsonParserUtil.parsePromotion(adDeals.getString(i));
          int position = i;
          if (toutesObj != null && toutesObj.length() > 0) {
            position = promotion.getPosition();
          }
          if (position <= pageItems.size()) {
            pageItems.add(position, promotion);
          } else {
            pageItems.add(promotion);
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * These getters return the live objects, not copies.
   */
  public ArrayList<String> getFilters() {
    return filters;
  }

  public Map<String, JSONArray> getFilterOptions() {
    return filterOptions;
  }

  public Map<String, Boolean> getFiltersState() {
    return filtersState;
  }

  @Override
  public void onDestroy() {
    Log.d(null, "onDestroy: " + feedUrl);
    // Clears the adapter and drops references, so getFilters and getFilterOptions return null
    // afterwards.
    super.onDestroy();
    adapter.clear();
    productDetailsFragment = null;
    clickListener = null;
    filters = null;
    filterOptions = null;
    filtersFragment = null;

  }

  @Override
  public void onDetach() {
    ((HomeActivity) getActivity()).hideSnackBar();
    super.onDetach();
  }

  @Override
  public String getScreenName() {
    return SCREEN_NAME_WITH_CATEGORY;
  }

  public StringBuilder getRedirectUrl(StringBuilder param) {
    // Starts with "?" when param has none yet, else "&", then adds "filter_name[]=value&" per
    // stored pair. Example: {red→color} on an empty builder gives "?filter_color[]=red&". Pair
    // order follows HashMap iteration; a null map leaves param unchanged.
    if (filterKeysByValue != null) {
      if (param.toString().contains("?")) {
        param.append("&");
      } else {
        param.append("?");
      }
      for (String key : filterKeysByValue.keySet()) {
        param.append("filter_" + filterKeysByValue.get(key) + "[]=" + key + "&");
      }
    }
    return param;
  }

  public Map<String, String> getSortOptions() {
    return sortOptions;
  }

  public void calculateViewTime(int firstVisibleItem, int visibleItemCount) {
    // Scrolling up enters each newly exposed index and exits the one two below it; scrolling down
    // enters each new index and, from index 3, exits the one two above. Example: from range 0..0
    // to first 0 with count 4, indices 1 to 3 enter and index 1 exits at once, too soon to record.
    if (firstVisibleItem < this.firstVisibleItem) {
      for (int i = firstVisibleItem; i < this.firstVisibleItem; i++) {
        onEnter(i);
        onExit(i + 2);
      }
    }

    int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

    if (lastVisibleItem > this.lastVisibleItem) {
      for (int i = this.lastVisibleItem + 1; i <= lastVisibleItem; i++) {
        onEnter(i);
        if ((i - 1) >= 2) {
          onExit(i - 2);
        }
      }
    }
    this.firstVisibleItem = firstVisibleItem;
    this.lastVisibleItem = lastVisibleItem;
  }

  public void onEnter(int index) {//enter time in milis
    // Only indices of 1 or more map to a slot; index 0 gives -1 and an
    // ArrayIndexOutOfBoundsException, which onScroll catches.
    pageEnterTimes[(index - 1) % 12] = System.currentTimeMillis();
  }

  public void onExit(int index) {
    long exitTime = System.currentTimeMillis();
    long enterTime = pageEnterTimes[(index - 1) % 12];
    // Integer division, so 1999 ms counts as 1 second; under a second nothing is recorded, and
    // only Product items, fetched at getItem(index - 1), get a stat.
    long seconds = (exitTime - enterTime) / 1000;
    // only views lasting at least one second are recorded
    if (seconds >= 1) {
      FeedItem feedItem = getItem(index - 1);
      if (feedItem instanceof Product)
        StatsManager.addStat(((Product) feedItem).getActivityObjectId(), ViewName.FEED, (int) seconds);

    }
  }
  public void onError(Request request, String response, String message, int api) {
    // Returns early once the view or activity is gone; otherwise stops the spinner and, unless
    // throttling is off, shows a Retry snackbar.
    super.onError(request, response, message, api);
    final View view = getView();

    if (view == null || getActivity() == null || getActivity().isFinishing()) {
      return;
    }

    try {
      ProgressLayout progressLayout = (ProgressLayout) view.findViewById(R.id.progressSpinner);
      if (progressLayout != null) progressLayout.setRefreshing(false);

      final String errorMessage = ThrottlingUtils.getErrorMessage(api);

      // Both flags are strings compared with "true"; throttling defaults on, the immediate
      // snackbar mode off.
      if (AppConfig.getInstance().get("enable_feedview_throttling", "true").equals("true")) {
        if (AppConfig.getInstance().get("big_sale_ugly_snackbar_fix", "false").equals("true")) {
          final HomeActivity activity = (HomeActivity) getActivity();

          if (activity == null || !isVisible()) {
            return;
          }

          activity.showSnackBar(errorMessage, "Retry", new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
              Log.d("TAG", "Rery");
              Properties headers = new Properties();
              headers.setProperty("Content-Type", "application/json");
              // Retry re-sends the failed request's URL with a JSON content type, with this
              // fragment receiving the response.
              HttpClientHelper.getInstance().request(0, request.url().toString(), headers, null, FeedView.this);
            }
          });
        } else {
          Handler handler;
          handler = new Handler();
          // Shown after 500 ms; the runnable checks activity and visibility again since the
          // fragment may have left the screen by then.
          handler.postDelayed(new Runnable() {
            public void run() {
              if (getActivity() == null) return;

              final HomeActivity activity = (HomeActivity) getActivity();

              if (activity == null || !isVisible()) {
                return;
              }

              activity.showSnackBar(errorMessage, "Retry", new SnackBarButtonListener() {
                @Override
                public void onActionButtonClick() {
                  Log.d("TAG", "Rery");
                  Properties headers = new Properties();
                  headers.setProperty("Content-Type", "application/json");
                  HttpClientHelper.getInstance().request(0, request.url().toString(), headers, null, FeedView.this);
                }
              });
            }
          }, 500);
        }
      }
    } catch (NullPointerException ex) {
      // ignored
    }
  }

  @Override
  public void onFailed(Request request, int api) {
    super.onFailed(request, api);
  }

}
