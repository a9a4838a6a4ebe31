/*
 * Runs a paged feed screen. reload resets the adapter and page counter, loadNextPage advances the
 * page, and loadCurrentPage asks the subclass for that page's URL and sends the request through
 * HttpClientHelper with this fragment as the callback. callback hides the first spinner and hands
 * the body to renderData. renderData parses the JSON into FeedItem objects, choosing the parser by
 * which feed URL is active, runs the subclass hooks, adds the list to the adapter, and then calls
 * the abstract renderNextPage. applyFilter rewrites feedUrl with filter query parameters and
 * starts the feed again through reload. feedUrl, current_page, noMoreItems and the adapter's
 * loading flag are the state these calls share.
 */
package com.evlanix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.j;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.StylistChatActivity;
import com.evlanix.android.adapter.GridViewAdapter;
import com.evlanix.android.adapter.ImageSlidePagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.animation.ZoomOutPageTransformer;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply setPageCountInURL and renderNextPage, and may override addExtraItems and
 * removedViewedProducts. The fragment also serves as the click listener for the carousel arrow
 * views and as the target for HTTP responses.
 */
public abstract class FeedViewBaseFragment extends SelbedexFragment implements View.OnClickListener,
        CallbackWrapperStack.CallbackWrapper {

    public String loadingMessage;
    /**
     * Relative feed path. renderData picks its parsing branch by substrings of this value, and
     * applyFilter replaces everything from its first filter_ parameter onward.
     */
    public String feedUrl = "home.json";
    protected GridViewAdapter adapter;
    protected j activity;
    /**
     * Page counter starting at 1. reload sets it to 0 and loadNextPage increments it before
     * loading, so the first request after reload is page 1.
     */
    protected int current_page;
    /**
     * Set when a page yields no items, when the body is null, or when parsing fails; reload clears
     * it.
     */
    protected boolean noMoreItems;
    protected String initialJson = null;
    /**
     * Slide counts recorded when addDealItems and addStoreItems fill their carousels.
     */
    protected int dealsArrayLength;
    protected int storesArrayLength;
    public boolean isHomePage;
    /**
     * Makes sure the configured home banners are prepended only to the first page rendered; reload
     * does not reset it, so reloading does not add them again.
     */
    boolean isBannersAdded = false;
    /**
     * These three flags are only ever set to true in renderData and are then passed to
     * renderNextPage. Once set, they stay true for later pages and URLs.
     */
    boolean containsRecentlyViewedItems = false;
    boolean containsHomeFeed = false;
    boolean isInstanceOfProduct = false;
    protected Map<String, JSONArray> filterOptions;
    protected ArrayList<String> filters = new ArrayList<String>();
    protected Map<String, String> sortOptions;
    protected Map<String, String> predefinedFilters;
    protected boolean isSortEnabled = true;
    protected boolean isFilterApplied = false;
    protected Map<String, Boolean> filtersState = new HashMap<String, Boolean>();
    protected JSONArray viewedAOIDS = new JSONArray();
    protected LayoutInflater inflater;
    final int PAGE_SIZE = 10;
    /**
     * mPager holds the store carousel and mPager1 the deal carousel; both are assigned only when
     * their add methods run.
     */
    protected CustomViewPager mPager;
    protected CustomViewPager mPager1;


    /**
     * Empties the adapter and refreshes its views before marking it loading. Resetting
     * current_page to 0 and clearing noMoreItems lets loadNextPage fetch page 1 again.
     */
    public void reload() {
        adapter.clear();
        adapter.flushAndNotify();
        adapter.notifyDataSetChanged();
        adapter.setIsLoadingData(true);
        current_page = 0;
        noMoreItems = false;
        loadNextPage();
    }

    protected void loadNextPage() {
        current_page++;
        loadCurrentPage();
    }

    protected void loadCurrentPage() {
        adapter.setIsLoadingData(true);
        // The subclass builds the full URL for current_page, and exactly that string is requested.
        String url = setPageCountInURL();
        Log.d("TINDERLOG", "current page url : " + url);
        Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json");
        // Passing this fragment as the callback object routes the response into callback below.
        HttpClientHelper.getInstance().request(0, url, properties, null, this);
    }

    /**
     * Positions at or past the adapter's count return null instead of throwing; negative positions
     * are passed straight to the adapter.
     */
    public FeedItem getItem(int position) {
        if (position < adapter.getItemCount())
            return adapter.getItem(position);
        else
            return null;
    }

    /**
     * Called by renderData after the built-in parsing and before the items reach the adapter; it
     * does nothing by default.
     */
    protected void addExtraItems(List<FeedItem> items, JSONObject extra) {
    }

    /**
     * Lets a subclass drop entries from the parsed page before it is added; it does nothing here.
     */
    protected void removedViewedProducts(List<FeedItem> products){}

    /**
     * Appends one filter_<value>[]=<key>& pair per predefined filter, starting with ? or &
     * depending on whether the builder already holds a query. For example, an empty builder with
     * {"red" -> "color"} becomes "?filter_color[]=red&". With no predefined filters, the builder
     * is returned unchanged.
     */
    public StringBuilder getRedirectUrl(StringBuilder redirectUrl) {

        if (predefinedFilters != null) {
            if (redirectUrl.toString().contains("?"))
                redirectUrl.append("&");
            else
                redirectUrl.append("?");
            for (String attribute : predefinedFilters.keySet()) {
                redirectUrl.append("filter_" + predefinedFilters.get(attribute) + "[]=" + attribute + "&");
            }
        }

        return redirectUrl;
    }

    @Override
    public void callback(String url, String json, c_2 status, Properties props) {
        Log.d("TINDERLOG", "callback getting called");
        // When status.g() returns 401, the session is logged out, but the body below is still
        // processed.
        if (status.g() == 401) {
            final SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.logout((HomeActivity) this.getActivity());
        }
        // A null body is treated as a network failure: a toast is shown and noMoreItems stops
        // further paging until reload.
        if (json != null)
        {
            // Remove first progress bar
            if (getView().findViewById(R.id.progressBarInitial) != null) {
                getView().findViewById(R.id.progressBarInitial).setVisibility(View.GONE);
            }

            renderData(json);
        }
        else {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG);
            toast.show();
            noMoreItems = true;
        }
        // Runs on both branches, so the adapter's loading state is always cleared and the
        // activity's snackbar hidden.
        adapter.setIsLoadingData(false);
        ((HomeActivity)getActivity()).hideSnackBar();
    }

    @Override
    public void onError(String url, String data, c_2 status) {

    }

    /**
     * Builds one page of items in a fixed order: home banners (once), then the feed-specific
     * entries, then subclass additions, minus any removed entries.
     */
    protected void renderData(String json) {
        try {
            // Remove second progress bar
            if (getView().findViewById(R.id.progressBarLoadMore) != null) {
                getView().findViewById(R.id.progressBarLoadMore).setVisibility(View.GONE);
            }

            JSONObject resultJson = JSONObjectInstrumentation.init(json);
            List<FeedItem> items = new ArrayList<FeedItem>();

            // Each key/value pair of the home_feed_promotions config object becomes one banner
            // item. An empty config entry is replaced by an empty object, so no banners are added,
            // but the flag is still set.
            if (isHomePage && !isBannersAdded) {
                String promotions = AppConfig.getInstance().get("home_feed_promotions");
                JSONObject banners = StringUtils.isEmpty(promotions) ? new JSONObject() : JSONObjectInstrumentation.init(promotions);
                Iterator<String> iterator = banners.keys();
                while (iterator.hasNext()) {
                    final String bannerImage = iterator.next();
                    items.add(JsonParserUtil.parseHomePageBanner(banners.getString(bannerImage), bannerImage));
                }
                isBannersAdded = true;
            }

            // Only one branch runs. The blog and style-check feeds need both a matching URL and a
            // non-empty array; the generic results array is tried next, and the coupons URL last.
            // A response that matches none of them yields an empty list.
            if( feedUrl.contains("/blog-feed") && resultJson.optJSONArray("blog_data") != null && resultJson.optJSONArray("blog_data").length() > 0 ) {
                JSONArray blogJsonArray = resultJson.getJSONArray("blog_data");
                for (int i = 0; i < blogJsonArray.length(); i++) {
                    items.add(JsonParserUtil.parseBlogFeed(blogJsonArray.getJSONObject(i)));
                }
            }else if( feedUrl.contains("/get_bollywood_style") && resultJson.optJSONArray("bollywood_style_check_data") != null && resultJson.optJSONArray("bollywood_style_check_data").length() > 0 ) {
                JSONArray feedJsonArray = resultJson.getJSONArray("bollywood_style_check_data");
                for (int i = 0; i < feedJsonArray.length(); i++) {
                    items.add(JsonParserUtil.parseBollywoodStyleCheck(feedJsonArray.getJSONObject(i)));
                }
            }else if( resultJson.optJSONArray("results") != null && resultJson.optJSONArray("results").length() > 0 ) {
                JSONArray feedJsonArray = resultJson.getJSONArray("results");
                // A URL containing recently-viewed marks the page as a recently viewed feed for
                // renderNextPage.
                if( feedUrl.contains("recently-viewed")) {
                    containsRecentlyViewedItems = true;
                }
                // An empty URL, or one containing home.json, marks the page as the home feed.
                if( feedUrl == null || feedUrl.contains("home.json") || feedUrl.trim().equals("")){
                    containsHomeFeed = true;
                }
                isInstanceOfProduct = true;
                for (int i = 0; i < feedJsonArray.length(); i++) {
                    // Each results entry is handed to the product parser in its string form.
                    items.add(JsonParserUtil.parseProduct(feedJsonArray.getString(i)));
                }
            } else if (feedUrl.contains("coupons-offers")) {
                Log.d("PROMOTIONLOG", "url for promotions : " + feedUrl);
                // A coupons response with no promotions array adds nothing, which then counts as
                // an empty page below.
                JSONArray feedJsonArray = resultJson.optJSONArray("promotions");
                if (null != feedJsonArray) {
                    for (int i = 0; i < feedJsonArray.length(); i++) {
                        items.add(JsonParserUtil.parsePromotion(feedJsonArray.getString(i)));
                    }
                }
            }

            // Both hooks run before the adapter sees the list, so items they add or remove count
            // toward the empty-page check.
            addExtraItems(items, resultJson);

            removedViewedProducts(items);

            adapter.addAll(items, feedUrl);
            // An empty page, including one emptied by removedViewedProducts, stops further paging.
            if (items.size() == 0) {
                noMoreItems = true;
                GoogleAPIUtil.getInstance().trackEvent("Category Page", "No More Items", "Page: " + current_page);
            }

            ((HomeActivity) getActivity()).updateNotificationCountIndicator(resultJson.optInt("new_notification_count"));
            // If new_notification_count is missing, optInt gives 0, which resets both the
            // indicator and the stored count.
            SharedPref.getInstance().setPrefInt("notification_count",resultJson.optInt("new_notification_count"));

            // The subclass receives the same list that was just added, together with the feed-type
            // flags set above.
            renderNextPage(items, resultJson, containsRecentlyViewedItems,isInstanceOfProduct,containsHomeFeed);

            if (resultJson.has("in_app_notification")) {
                processInAppNotification(resultJson);
            }

            if (resultJson.has("stylist_chat")) {
                showStylistChatInvite(resultJson);
            }

        } catch (JSONException e) {
            // A JSON parse failure is handled like a null body: the same toast is shown and paging
            // stops.
            e.printStackTrace();
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG);
            toast.show();
            noMoreItems = true;
        }
    }

    /**
     * Called after the page's items are in the adapter; the flags describe the kind of feed that
     * was just parsed.
     */
    public abstract void renderNextPage(List<FeedItem> items, JSONObject resultJson, boolean isRecentlyViewedPage, boolean isProductFeed, boolean isHomeFeed);

    /**
     * Must return the complete request URL for current_page.
     */
    public abstract String setPageCountInURL();

    /**
     * Turns selected keys of the form category_value and numeric ranges into query parameters,
     * rebuilds feedUrl, and reloads from page 1. It returns false, leaving feedUrl and the feed
     * unchanged, when any one category has more than 10 selected values.
     */
    public boolean applyFilter(Map<String, Boolean> filtersSelected, Map<String, Integer[]> rangeSelected) {


        Log.d("TINDERLOG", "applyFilter called");
        Map<String, ArrayList<String>> selectedFilters = new HashMap<String, ArrayList<String>>();
        StringBuilder url = new StringBuilder();
        for (String key : filtersSelected.keySet()) {
            // Only entries mapped to true count. The category keeps its case as the grouping key
            // but is lower-cased in the URL, so "Color_red" adds "filter_color[]=red&".
            if (filtersSelected.get(key)) {
                String[] cateAttr = key.split("_");
                if (selectedFilters.containsKey(cateAttr[0])) {
                    selectedFilters.get(cateAttr[0]).add(cateAttr[1]);
                } else {
                    ArrayList<String> attrList = new ArrayList<String>();
                    attrList.add(cateAttr[1]);
                    selectedFilters.put(cateAttr[0], attrList);
                }
                url.append("filter_" + cateAttr[0].toLowerCase() + "[]=" + cateAttr[1] + "&");
            }
        }
        // Reject the filter when any category has more than 10 selected values
        for (String key : selectedFilters.keySet()) {
            if (selectedFilters.get(key).size() > 10) {
                return false;
            }
        }
        for (String key : rangeSelected.keySet()) {
            Integer[] values = rangeSelected.get(key);
            // For example, "price" with {100, 500} appends "price[]=100&price[]=500" with a
            // trailing '&'.
            url.append(key + "[]=" + values[0] + "&" + key + "[]=" + values[1] + "&");
        }

        // Predefined filters follow the user's own. The leading ? or & from getRedirectUrl is
        // dropped because the user's parameters are inserted in front of them.
        StringBuilder applied_filter_url = getRedirectUrl(new StringBuilder());
        if (applied_filter_url.length() > 0)
            applied_filter_url.deleteCharAt(0);
        applied_filter_url.insert(0, url);
        // Everything from the first filter_ onward is discarded, so new filters replace earlier
        // ones instead of stacking. For example, "c/shoes?sort=new&filter_color[]=red&" keeps
        // "c/shoes?sort=new&", the trailing & is trimmed, and "&" plus the new parameters is
        // appended.
        String[] feedParts = feedUrl.split("filter_");

        feedParts[0] = feedParts[0].contains("?") && feedParts[0].endsWith("&") ? feedParts[0].substring(0, feedParts[0].length() - 1) : feedParts[0];
        String appendSymbol = feedParts[0].contains("?") ? "&" : "?";
        feedUrl = feedParts[0] + appendSymbol + applied_filter_url.toString();
        // The store and deal strips are hidden before reloading. isFilterApplied stays true from
        // then on.
        clearViewsStoreAndDeal();
        isFilterApplied = true;
        reload();
        // Both analytics events record the combined parameter string, predefined filters included.
        GoogleAPIUtil.getInstance().trackEvent("Category Page", "Filter Applied", applied_filter_url.toString());
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("Filter Applied", applied_filter_url.toString());
        dataMap.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
        dataMap.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
        CommonAnalyticsUtil.getInstance().trackEvent("Filter", dataMap);
        return true;
    }

    /**
     * Fills the deal carousel from objects carrying image and url fields and wires both arrow
     * views to this fragment's onClick. Each deal's url is also sent as an analytics event. A
     * JSONException while reading the array is only logged.
     */
    private void addDealItems(final JSONArray dealItemList) {

        getView().findViewById(R.id.right_arrow_looks_offers).setOnClickListener(this);
        getView().findViewById(R.id.left_arrow_looks_offers).setOnClickListener(this);
        mPager1 = (CustomViewPager) getView().findViewById(R.id.looks_offers_layout);
        String[] urls = new String[dealItemList.length()];
        String[] baners = new String[dealItemList.length()];
        // Kept for slideImage callers as the wrap-around length of this carousel.
        dealsArrayLength = dealItemList.length();

        try {
            for (int i = 0; i < dealItemList.length(); i++) {
                JSONObject banerObject = (JSONObject) dealItemList.get(i);

                urls[i] = banerObject.optString("image");
                baners[i] = banerObject.optString("url");
                GoogleAPIUtil.getInstance().trackEvent("Category Page","CATEGORY DEAL", baners[i]);
            }

            ImageSlidePagerAdapter mPagerAdapter = new ImageSlidePagerAdapter(urls, baners, getChildFragmentManager());
            mPager1.setAdapter(mPagerAdapter);
            mPager1.setPageTransformer(true, new ZoomOutPageTransformer());

            mPager1.setVisibility(View.VISIBLE);
            mPager1.setOnPageChangeListener(new ViewPager.f_2() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public Map<String, String> getSortOptions() {
        return sortOptions;
    }

    /**
     * Works like addDealItems for the store carousel, but uses the other ImageSlidePagerAdapter
     * constructor with a true flag and logs any exception.
     */
    private void addStoreItems(JSONArray storeItemList) {

        getView().findViewById(R.id.right_arrow_looks).setOnClickListener(this);
        getView().findViewById(R.id.left_arrow_looks).setOnClickListener(this);
        mPager = (CustomViewPager) getView().findViewById(R.id.looks_layout);
        String[] urls = new String[storeItemList.length()];
        String[] baners = new String[storeItemList.length()];
        storesArrayLength = storeItemList.length();
        try{
            for (int i = 0; i < storeItemList.length(); i++) {
                JSONObject lookObject = (JSONObject) storeItemList.get(i);
                urls[i] = lookObject.optString("image");
                baners[i] = lookObject.optString("url");
                GoogleAPIUtil.getInstance().trackEvent("Category Page","CATEGORY STORE", baners[i]);
            }
            ImageSlidePagerAdapter mPagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager(),urls, true, baners);
            mPager.setAdapter(mPagerAdapter);
            mPager.setPageTransformer(true, new ZoomOutPageTransformer());

            mPager.setVisibility(View.VISIBLE);
            mPager.setOnPageChangeListener(new ViewPager.f_2() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves the carousel by direction and wraps around at both ends. The wrapping move uses
     * duration 1500, and 500 is set again afterwards. With length 4, moving +1 from 3 gives newPos
     * 4, which becomes 4 % 4 = 0; moving -1 from 0 gives -1, which becomes 4 - 1 = 3. A null pager
     * is ignored.
     */
    protected void slideImage(int direction, CustomViewPager layout, int length) {
        if (layout != null) {
            int newPos = layout.getCurrentItem() + direction;
            boolean isEdge = false;
            if (newPos < 0 || newPos >= length) {
                isEdge = true;
                layout.setAnimationDuration(1500);
            }
            if (newPos < 0)
                newPos = length + newPos;
            layout.setCurrentItem(newPos < length ? newPos : newPos % length);
            if (isEdge)
                layout.setAnimationDuration(500);
        }
    }

    private void showStylistChatInvite(JSONObject resultJson) {
        Intent intent;
        // The stylist_chat value is read as a string and parsed into its own object. All six
        // fields are required: if any one is missing, getString or getInt throws before
        // startActivity, so nothing launches.
        final Context context = getActivity().getApplicationContext();
        intent = new Intent(context, StylistChatActivity.class);
        try {
            JSONObject stylistJson = null;
            stylistJson = JSONObjectInstrumentation.init(resultJson.getString("stylist_chat"));
            Log.w("STYLIST_CHAT_JSON", resultJson.getString("stylist_chat"));
            intent.putExtra("stylistId", stylistJson.getString("stylist_id") );
            intent.putExtra("imageUrl", stylistJson.getString("image_url") );
            intent.putExtra("welcomeMessage", stylistJson.getString("welcome_message"));
            intent.putExtra("stylistName", stylistJson.getString("stylist_name"));
            intent.putExtra("DELAY", stylistJson.getInt("delay_time"));
            intent.putExtra("userName", stylistJson.getString("user_name"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the notification start_after seconds later, or immediately if the field is absent. It
     * is shown only if isMenuVisible() is true when the delay ends. The Handler posts to the
     * looper of the thread that called this method.
     */
    private void processInAppNotification(JSONObject resultJson) {
        final JSONObject inAppNotification = resultJson.optJSONObject("in_app_notification");
        final int startAfter = inAppNotification.optInt("start_after");
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isMenuVisible()) {
                    DisplayUtils.showInAppNotification(inAppNotification, FeedViewBaseFragment.this, getActivity());

                } else {
                    Log.d("InAppNotification", "Not shown as fragment is not visible");
                }
            }
        }, startAfter * 1000);

    }

    /**
     * Only hides the store and deal partial layouts, each if present; the views stay in the
     * hierarchy.
     */
    public void clearViewsStoreAndDeal() {
        View storeLayout = getView().findViewById(R.id.partial_layout_store);
        if (storeLayout != null) {
            storeLayout.setVisibility(View.GONE);
        }
        View dealsLayout = getView().findViewById(R.id.partial_layout_deal);
        if (dealsLayout != null) {
            dealsLayout.setVisibility(View.GONE);
        }
    }

    public String getInitialJson() {
        return initialJson;
    }

    public void setInitialJson(String initialJson) {
        this.initialJson = initialJson;
    }

    /**
     * Inflates a view for each promotions entry, but adds only the first maxBanners of them to the
     * given layout, which must be a ViewGroup. Each added banner opens its mapped value as a URL
     * when tapped. inflater must be set before this runs. Any exception ends the loop silently,
     * and the layout is returned with whatever banners were already added.
     */
    protected View addBannersToHomePage(View brontoMainLayout, int maxBanners) {
        String promotions = AppConfig.getInstance().get("home_feed_promotions");
        if( !StringUtils.isEmpty(promotions) ) {
            try {
                final JSONObject banners = JSONObjectInstrumentation.init(promotions);
                Iterator<String> iterator = banners.keys();
                int bannerCount = 0;
                while (iterator.hasNext()) {
                    final String bannerImage = iterator.next();
                    View bannerImageLayout = inflater.inflate(R.layout.banner_image_layout, null);
                    a_2 bannerAQ = new a_2(bannerImageLayout);
                    if (bannerCount < maxBanners) {
                        bannerAQ.b(R.id.banner_image).a(bannerImage);
                        bannerAQ.b(R.id.banner_image).a(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        UrlUtil.openUrl(banners.optString(bannerImage), (HomeActivity) getActivity());
                                    }
                                });
                        ((ViewGroup) brontoMainLayout).addView(bannerImageLayout);
                    }
                    bannerCount++;
                }
            }catch(Exception e){}
        }
        return brontoMainLayout;
    }


    /**
     * Returns the field itself, so changes a caller makes are seen by this fragment.
     */
    public ArrayList<String> getFilters() {
        return filters;
    }

    public Map<String, JSONArray> getFilterOptions() {
        return filterOptions;
    }

    /**
     * Returns the map itself; filter screens that change it change this fragment's state.
     */
    public Map<String, Boolean> getFiltersState() {
        return filtersState;
    }

}
