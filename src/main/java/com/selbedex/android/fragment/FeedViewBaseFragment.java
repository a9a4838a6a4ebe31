/*
 * Base for paged feed screens, showing a product grid with optional banner pagers and discovery
 * category rows. reload resets paging, loadNextPage advances the page counter, and loadCurrentPage
 * requests the subclass-built URL through HttpClientHelper with this fragment as the callback.
 * onSucess checks the view and session, then renderData parses the response into FeedItems
 * according to feedUrl, runs the subclass hooks, appends the items to the adapter and picks which
 * header sections to show. The adapter's loading flag, current_page, noMoreItems and the inflater
 * field are state shared across these steps. Every concrete method first asks EvdezoCrashReporter
 * for a Patch matching its class, name and parameter types, and runs that patch instead of its own
 * body when one is returned.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.LoginActivity;
import com.selbedex.android.R;
import com.selbedex.android.StylistChatActivity;
import com.selbedex.android.adapter.FeedViewAdapter;
import com.selbedex.android.adapter.ImageSlidePagerAdapter;
import com.selbedex.android.animation.CustomViewPager;
import com.selbedex.android.animation.ZoomOutPageTransformer;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JsonParserUtil;
import com.selbedex.android.view.CircleIndicator;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is the click listener for every tile, view-more row and banner arrow it wires
 * up, and the HTTP callback handed to HttpClientHelper, so taps and responses both arrive here.
 * Subclasses must supply setPageCountInURL and renderNextPage; addExtraItems and
 * removedViewedProducts are optional hooks.
 */
@EvdezoInclude
public abstract class FeedViewBaseFragment extends SelbedexFragment implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {

    /**
     * Property to store current feed URL, this can be updated by subclasses
     * if the feedURL is initialized based on some parameters
     */
    protected String feedUrl = "home.json";

    /**
     * initial json String which has the rendered response json as string
     */
    protected String initialJson = null;

    /**
     * Adapter for the grid view
     */
    protected FeedViewAdapter adapter;
    /**
     * expected number of items per page
     */
    final int pageSize = 10;

    /**
     * Page counter: 0 after reload, and incremented before each request, so the first request made
     * by reload is for page 1.
     */
    protected int current_page = 0;

    /**
     * Set to true when a page comes back empty, when the body is null, or when parsing fails;
     * reload clears it.
     */
    protected boolean noMoreItems;

    /**
     * Assigned in renderData from the application context; renderSubCategoryItems and
     * renderOccasionItems inflate rows with it, so they depend on renderData having run first.
     */
    private LayoutInflater inflater;
    /**
     * Deals pager, looked up in renderDeals; paired with dealsArrayLength when calling slideImage.
     */
    protected CustomViewPager mPager1;
    /**
     * Number of deals last rendered, which slideImage needs as its page count for wrap-around.
     */
    protected int dealsArrayLength;

    /**
     * Store banner pager, looked up in renderStoreBanners and bound to the circle indicator there.
     */
    protected CustomViewPager mPagerBanner;
    /**
     * Number of store banners last rendered, the page count for sliding mPagerBanner.
     */
    protected int storesArrayLength;
    protected FragmentActivity activity;

    /**
     * Json array of viewed AOIDs
     */
    protected JSONArray viewedAOIDS = new JSONArray();


    /**
     * refreshes the existing grid data and loads page 1
     */
    public void reload() {
        // Looks up a patch for this class under the name "reload" with no parameter types; a
        // non-null result is applied with this fragment as target and an empty argument array, and
        // the method returns without running its own body. The same lookup, apply and return shape
        // opens the methods below, with the argument array matching each method's parameters.
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "reload", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // clear, flushAndNotify and notifyDataSetChanged run in this order so the list redraws
        // empty before setIsLoadingData(true) marks a fetch in progress.
        adapter.clear();
        adapter.flushAndNotify();
        adapter.notifyDataSetChanged();
        adapter.setIsLoadingData(true);

        // The reset to 0 matters because loadNextPage increments first: reload leads to
        // current_page 1 and loadCurrentPage then requests page 1. Clearing noMoreItems lets a
        // feed that ended earlier page again.
        current_page = 0;
        noMoreItems = false;
        loadNextPage();
    }

    protected void loadNextPage() {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "loadNextPage", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // The increment comes before the request, so setPageCountInURL sees the page being
        // fetched; from page 3 this call requests page 4.
        current_page++;
        loadCurrentPage();
    }

    protected void loadCurrentPage() {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "loadCurrentPage", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // Raised here and lowered by onSucess once the response is rendered or found empty.
        adapter.setIsLoadingData(true);
        // The subclass builds the request URL; despite the name, its return value is used only as
        // the URL.
        String url = setPageCountInURL();
        Properties props = new Properties();
        props.setProperty("Content-Type", "application/json");

        // Sends the request with method code 0, a JSON content-type header and no body, passing
        // this fragment as the callback whose onSucess, onFailed and onError overrides follow.
        HttpClientHelper.getInstance().request(0, url, props, null, this);

    }

    /**
     * Implementations return the URL for the page in current_page; loadCurrentPage calls this
     * after the counter has been advanced.
     */
    public abstract String setPageCountInURL();

    public FeedItem getItem(int index){
        // The patch receives the index boxed as an Integer, and its return value is cast to
        // FeedItem.
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "getItem", int.class);
        if (patch != null) {
            return (FeedItem) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{new Integer(index)}).toPatchJoinPoint());
        } else {
            // Indexes at or beyond the adapter's count return null without reaching the adapter;
            // with 10 items, getItem(10) is null.
            if(index < adapter.getItemCount()) {
                return this.adapter.getItem(index);
            }else{
                return null;
            }

        }
    }

    /**
     * This method can be overriden by sub classess to add extra items.
     * @param items
     * @param object
     */
    protected void addExtraItems(List<FeedItem> items, JSONObject object){
        //we don't currently do anything here
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "addExtraItems", List.class,
                JSONObject.class);
        // Without a patch the base hook leaves the list unchanged. renderData calls it after
        // parsing and before removedViewedProducts, so items added here pass through that filter
        // and count toward the empty-page check.
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{items, object})
                    .toPatchJoinPoint());
            return;
        }
    }


    /**
     * Hook for removing already viewed products; does nothing by default
     * @param items  current feed items
     */
    protected void removedViewedProducts(List<FeedItem> items) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "removedViewedProducts", List.class);
        // renderData calls this after addExtraItems and before the adapter receives the list, so
        // removals here both hide items and can turn a page into an empty one, which sets
        // noMoreItems.
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{items})
                    .toPatchJoinPoint());
            return;
        }
    }

    @Override
    public void onPause() {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "onPause", null);
        // A patch here replaces the call to super.onPause as well, taking over the lifecycle call
        // completely.
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        super.onPause();
    }

    @Override
    public void onFailed(Request request, int statusCode) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "onFailed", Request.class, int.class);
        // The status code is boxed to Integer for the patch's argument array.
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, new Integer(statusCode)}).toPatchJoinPoint());
            return;
        }
    }

    @Override
    public void onSucess(Request request, String successMsg, int statusCode, Properties headerData) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "onSucess", Request.class, String.class,
                int.class, Properties.class);
        // The patch lookup lists the four parameter types in declaration order, and the argument
        // array follows the same order with statusCode boxed.
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, successMsg, new Integer(statusCode), headerData}).toPatchJoinPoint());
            return;
        }
        View view = getView();
        // Stops before touching any UI when the fragment has no view or its activity is gone or
        // finishing, so a response arriving after the user left is dropped.
        if (view == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // When the session reports no login, the login screen is started; the method carries on
        // past this block to the status check and rendering.
        if(!SessionManager.getInstance().alreadyLoggedin()){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // On API 11 and above the login activity starts with NEW_TASK and CLEAR_TASK, so the
            // existing task is cleared beneath it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // The inherited progressDialog, if present, is dismissed before the login activity
            // starts.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            startActivity(intent);
        }
        // A 401 status logs the session out through the host activity, which must be a
        // HomeActivity for this cast to succeed.
        if(statusCode == 401){
            SessionManager.getInstance().logout((HomeActivity) getActivity());
        }
        // A non-null body hides the snackbar (again needing a HomeActivity host) and is rendered;
        // a null body shows a network-error toast and sets noMoreItems.
        if (successMsg != null) {
            ((HomeActivity)getActivity()).hideSnackBar();
            Log.d("FeedViewBaseFragment","on sucess before redreing");
            renderData(successMsg, view);
            Log.d("FeedViewBaseFragment","on success after rendering");
        } else {
            Toast toast = Toast.makeText(view.getContext().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG);
            toast.show();
            noMoreItems = true;
        }
        // Lowered after either branch, including when renderData caught a JSON error, so the
        // loading state ends with every handled response.
        adapter.setIsLoadingData(false);
    }


    @Override
    public void onError(Request request, String response,String statusCode, int resultCode) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "onError", Request.class, String.class,
                String.class, int.class);
        // The result code is boxed to Integer; the two string parameters pass through unchanged.
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, response, statusCode, new Integer(resultCode)}).toPatchJoinPoint());
            return;
        }
    }

    /**
     * Renders the JSON strings and updates them to view.
     * @param successMsg JSON String response which needs to be rendered
     * @param view Fragment view which needs to updated
     */
    protected void renderData(String successMsg, View view) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "renderData", String.class, View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{successMsg, view})
                    .toPatchJoinPoint());
            return;
        }
        // A null view leaves nothing to render into, so the method returns before any parsing.
        if(view == null){
            return;
        }
        try {
            // Cached in the inflater field before the discovery rows are built later in this call,
            // since the row builders inflate layouts with it.
            inflater = (LayoutInflater) getActivity().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The whole body is parsed as one JSON object; malformed text throws JSONException,
            // handled at the end of this method.
            JSONObject jsonObjectRes = JSONObjectInstrumentation.init(successMsg);
            List<FeedItem> items = new ArrayList<>();
            // One parser is chosen from feedUrl and the response: a URL containing /blog-feed with
            // a non-empty blog_data array uses parseBlogFeed. With feedUrl "x/blog-feed" but an
            // empty blog_data, the check fails and control falls through to the results branch.
            if(feedUrl.contains("/blog-feed") && jsonObjectRes.optJSONArray("blog_data") != null && jsonObjectRes.optJSONArray("blog_data").length()>0) {
                JSONArray array = jsonObjectRes.optJSONArray("blog_data");
                if (array != null) {
                    for(int i=0;i<array.length();i++){
                        FeedItem feedItem = JsonParserUtil.parseBlogFeed(array.getJSONObject(i));
                        items.add(feedItem);
                    }
                }
            }else if(feedUrl.contains("/get_bollywood_style") && jsonObjectRes.optJSONArray("bollywood_style_check_data") != null && jsonObjectRes.optJSONArray("bollywood_style_check_data").length()>0){
                // The condition above already confirmed this key holds a non-empty array, so
                // getJSONArray finds it here.
                JSONArray array = jsonObjectRes.getJSONArray("bollywood_style_check_data");
                for(int i=0;i<array.length();i++){
                    FeedItem feedItem = JsonParserUtil.parseBollywoodStyleCheck(array.getJSONObject(i));
                    items.add(feedItem);
                }

            }else if (jsonObjectRes.optJSONArray("results") != null) {
                // Default product branch: each entry is read as text with getString and handed to
                // parseProduct; an empty or missing results array yields no items.
                JSONArray defaultResultArray = jsonObjectRes.getJSONArray("results");
                if (defaultResultArray !=null && defaultResultArray.length() > 0) {
                    for (int j = 0; j < defaultResultArray.length(); j++) {
                        FeedItem item = JsonParserUtil.parseProduct(defaultResultArray
                                .getString(j));

                        items.add(item);
                    }
                }
            }
            // Extra items join the parsed list before viewed-product removal and before the empty
            // check.
            addExtraItems(items,jsonObjectRes);
            if (items.size() < 10 && current_page == 1) {
                HashMap<String,Object> map = new HashMap<String,Object>();
                map.put("url",feedUrl);
                map.put("products_count",items.size());
            }

            removedViewedProducts(items);

            // optBoolean gives false for a missing key, so a response without these flags takes
            // the banner branch below.
            boolean discoveryEnabled = jsonObjectRes.optBoolean("discovery_enabled");
            boolean filterApplied = jsonObjectRes.optBoolean("filter_applied");

            // Discovery rows appear only when the response enables discovery and feedUrl contains
            // this configured string.
            String discoveryCategory = AppConfig.getInstance().get("discovery_category_enable", "women-tops-tunics");
            AQuery aq = new AQuery(view);
            // Three outcomes: no filter and no discovery shows store and deal banners; no filter
            // with discovery shows category rows only when the URL matches, otherwise both
            // sections keep their current state; an applied filter hides both sections.
            if (!filterApplied) {
                if (!discoveryEnabled) {
                    showStoreAndDealBanners(aq,jsonObjectRes);
                } else if (discoveryEnabled && feedUrl.contains(discoveryCategory)) {
                    showDiscoveryCategories(aq,jsonObjectRes);
                }
            } else {
                aq.id(R.id.partial_layout_store_and_deal).visibility(View.GONE);
                aq.id(R.id.partial_discovery_category).visibility(View.GONE);
            }

            // Items are appended rather than replaced, so successive pages accumulate in the
            // adapter until reload clears it.
            adapter.addAll(items);

            adapter.flushAndNotify();
            // An empty page after the hooks ends the feed; for example, page 3 returning no
            // results sets noMoreItems and sends an event labelled "Page: 3".
            if (items.size() == 0) {
                noMoreItems = true;
                GoogleAPIUtil.getInstance().trackEvent("Category Page", "No More Items",
                        "Page: " + current_page);
            }
            HomeActivity homeActivity = (HomeActivity) getActivity();

            // optInt gives 0 when cart_item_count is missing, so the cart indicator is then
            // updated with 0.
            homeActivity.updateCartItemCountIndicator(jsonObjectRes.optInt("cart_item_count"));
            // The subclass step runs after the adapter has the items, receiving the same list and
            // response object.
            renderNextPage(items, jsonObjectRes);
            // Both follow-ups are optional response keys, each handled only when present.
            if(jsonObjectRes.has("in_app_notification")){
                scheduleInAppNotification(jsonObjectRes);
            }
            if(jsonObjectRes.has("stylist_chat")){
                openStylistChat(jsonObjectRes);
            }
        } catch (JSONException e) {
            // A JSONException can only come from steps before adapter.addAll, so the failing page
            // adds nothing to the grid; a toast is shown and noMoreItems is set.
            e.printStackTrace();
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG);
            toast.show();
            noMoreItems = true;
        }
    }

    /**
     * Shows the category store and deal banners.
     */
    private void showStoreAndDealBanners(AQuery aq,JSONObject jsonObjectRes){
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "showStoreAndDealBanners", AQuery.class, JSONObject.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{aq, jsonObjectRes})
                    .toPatchJoinPoint());
            return;
        }
        // Lookups below go through getView(), so the method stops when no view is attached.
        if (getView() == null) {
            return;
        }

        // The discovery section is hidden because banners take its place in this mode.
        aq.id(R.id.partial_discovery_category).visibility(View.GONE);

        JSONArray storeJSONArray = jsonObjectRes.optJSONArray("category_store");
        // Each section is revealed only for a non-empty array; with a missing or empty array its
        // container keeps its previous visibility.
        if (storeJSONArray != null && storeJSONArray.length() > 0) {
            View storeView = getView().findViewById(R.id.partial_layout_store);
            if (storeView != null) {
                storeView.setVisibility(View.VISIBLE);

                // Height is half the window width plus DisplayUtils.dpToPixel(15); with a
                // 1080-pixel window and a conversion result of 45, the container is 585 pixels
                // tall.
                storeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.getWindowWidth(getActivity()) / 2
                                + DisplayUtils.dpToPixel(15, getActivity())));
            }
            // The pager is filled even when the store container was not found in the layout.
            renderStoreBanners(storeJSONArray);
        }

        // The deals section repeats the store logic with its own container and pager.
        JSONArray dealsJsonArray = jsonObjectRes.optJSONArray("category_deals");
        if (dealsJsonArray != null && dealsJsonArray.length() > 0) {
            View dealsView = getView().findViewById(R.id.partial_layout_deal);
            if (dealsView != null) {
                dealsView.setVisibility(View.VISIBLE);
                dealsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.getWindowWidth(getActivity()) / 2
                                + DisplayUtils.dpToPixel(15, getActivity())));
            }
            renderDeals(dealsJsonArray);
        }
    }

    /**
     * Shows the discovery category section built from the filters in the response.
     */
    private void showDiscoveryCategories(AQuery aq,JSONObject jsonObjectRes) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "showDiscoveryCategories", AQuery.class, JSONObject.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{aq, jsonObjectRes})
                    .toPatchJoinPoint());
            return;
        }
        // Every view lookup below uses getView(), so the method stops when no view is attached.
        if (getView() == null) {
            return;
        }
        // Holders for the filter objects found in filters_new; each stays null when no entry
        // carries the matching key.
        JSONObject subItems =null;
        JSONObject priceItems = null;
        JSONObject occasionItems = null;
        // Banners are hidden because the discovery rows replace them in this mode.
        aq.id(R.id.partial_layout_store_and_deal).visibility(View.GONE);
        LinearLayout dcLayout = (LinearLayout) getView().findViewById(R.id.partial_discovery_category);
        if (dcLayout != null) {
            // setPadding takes pixels, so the container gets 10 left and right and 40 top and
            // bottom.
            dcLayout.setPadding(10, 40, 10, 40);
        }

        JSONArray filterJSONArray = jsonObjectRes.optJSONArray("filters_new");
        if(filterJSONArray!=null){
            // Each entry is classified by the first key it has, checked in the order occasion,
            // subcategory, price; if two entries share a key, the later one wins.
            for(int i=0; i<filterJSONArray.length();i++){
                JSONObject jsonObject = filterJSONArray.optJSONObject(i);
                if(jsonObject.has("occasion")){
                    occasionItems = jsonObject;
                }else if(jsonObject.has("subcategory")){
                    subItems = jsonObject;
                } else if(jsonObject.has("price")){
                    priceItems = jsonObject;
                }
            }
        }

        // The subcategory row and its heading are revealed only for a non-empty subcategory array,
        // then filled three per row.
        if (subItems != null) {
            JSONArray subJSONArray = subItems.optJSONArray("subcategory");
            if (subJSONArray != null && subJSONArray.length() > 0) {
                LinearLayout subDcLayout = (LinearLayout) getView().findViewById(R.id.sub_category_container);
                TextView textView = (TextView) subDcLayout.findViewById(R.id.shop_category_text);
                if (subDcLayout != null) {
                    subDcLayout.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                }
                renderSubCategoryItems(subJSONArray);
            }
        }

        // The under-price row appears only when the config flag equals the exact string "true"
        // (its default) and a non-empty price array exists.
        String underPriceEnabled = AppConfig.getInstance().get("show_under_price", "true");
        if(priceItems!= null && underPriceEnabled.equals("true")){
            JSONArray priceJSONArray = priceItems.optJSONArray("price");
            if (priceJSONArray != null && priceJSONArray.length() > 0) {
                View priceDcLayout = getView().findViewById(R.id.sub_under_conatiner);
                if (priceDcLayout != null) {
                    priceDcLayout.setVisibility(View.VISIBLE);
                }
                renderUnderPriceItems(priceJSONArray);
            }
        }

        // The occasion row follows the same pattern as subcategories, with its own container,
        // heading and item layout.
        if (occasionItems != null) {
            JSONArray occasionJSONArray = occasionItems.optJSONArray("occasion");
            if (occasionJSONArray != null && occasionJSONArray.length() > 0) {
                LinearLayout occasionDcLayout = (LinearLayout) getView().findViewById(R.id.sub_occassion_conatiner);
                TextView textView = (TextView) occasionDcLayout.findViewById(R.id.shop_occassion_text);
                if (occasionDcLayout != null) {
                    occasionDcLayout.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                }
                renderOccasionItems(occasionJSONArray);
            }
        }
    }

    /**
     * Renders the occasion items, three per row.
     */
    private void renderOccasionItems(JSONArray jsonArray) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "renderOccasionItems", JSONArray.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{jsonArray})
                    .toPatchJoinPoint());
            return;
        }

        // Row views are found through getView(), so the method stops when no view is attached.
        if (getView() == null) {
            return;
        }

        try {

            // itemCnt counts from 1, and each inflated row holds three slots. Items 1 to 3 go into
            // the first row, item 4 opens a second row, item 7 a third, and so on.
            int itemCnt = 0;
            LinearLayout firstLayoutOccassion = (LinearLayout) getView().findViewById(R.id.first_sub_occassion_item_shop);
            // The first-row container is cleared before the fresh row is added, so rendering again
            // replaces rows instead of stacking them.
            View lastRow = inflater.inflate(R.layout.occassion_item, firstLayoutOccassion, false);
            firstLayoutOccassion.removeAllViews();
            firstLayoutOccassion.addView(lastRow);
            LinearLayout occDcLayout = (LinearLayout) getView().findViewById(R.id.more_sub_occassion_item_shop);

            LinearLayout showMoreOccassional = (LinearLayout) getView().findViewById(R.id.occassion_view_more);


            // Rows after the first live in a separate container, cleared here and hidden below, so
            // only the first three items show until view more is used.
            occDcLayout.removeAllViews();
            for (int j = 0; j < jsonArray.length() ; j++) {
                itemCnt++;

                // True for itemCnt 4, 7, 10 and so on; with five items, item 4 starts an extra row
                // in slot 1 and item 5 fills slot 2.
                if ((itemCnt != 1) && (itemCnt % 3 == 1) ) {
                    lastRow = inflater.inflate(R.layout.occassion_item, occDcLayout, false);
                    occDcLayout.addView(lastRow);
                    showMoreOccassional.setVisibility(View.VISIBLE);
                    // The view-more row's tag carries the hidden container and a view_more marker,
                    // so the click listener receives both from the tapped view.
                    JSONObject moreItem = new JSONObject();
                    moreItem.put("moreSubCategoryView", occDcLayout);
                    moreItem.put("view_more", "view_more");
                    showMoreOccassional.setTag(moreItem);
                }
                JSONObject obj = (JSONObject) jsonArray.get(j);
                // Slot follows itemCnt % 3: a remainder of 1 goes to slot 1, 2 to slot 2, and 0 to
                // slot 3.
                if(itemCnt % 3 == 0) {

                    bindDiscoveryItem(obj,lastRow,R.id.occassion_item_3,R.id.occassion_text_3,R.id.occassion_image_3);

                } else if(itemCnt % 3 == 1) {

                    bindDiscoveryItem(obj,lastRow,R.id.occassion_item_1,R.id.occassion_text_1,R.id.occassion_image_1);

                } else if(itemCnt % 3 == 2) {

                    bindDiscoveryItem(obj,lastRow,R.id.occassion_item_2,R.id.occassion_text_2,R.id.occassion_image_2);

                }
                // Set on every pass, so the extra-row container ends hidden and the view-more row
                // listens to this fragment.
                occDcLayout.setVisibility(View.GONE);
                showMoreOccassional.setOnClickListener(this);
            }
        } catch (JSONException e) {
            // A JSON error stops binding at the failing item; items bound before it stay visible.
            e.printStackTrace();
        }

    }

    /**
     * Binds one item (label, image and click tag) into the given row.
     */
    private void bindDiscoveryItem(JSONObject obj, View layout, int parentViewId, int textViewId, int imageViewId) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "bindDiscoveryItem", JSONObject.class, View.class,
                int.class, int.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{obj, layout, new Integer(parentViewId), new Integer(textViewId), new Integer(imageViewId)})
                    .toPatchJoinPoint());
            return;
        }
        try {

            // Reveals the slot, which can start hidden when the row holds fewer than three items.
            View itemView = layout.findViewById(parentViewId);
            itemView.setVisibility(View.VISIBLE);
            // The tag carries id and label (empty strings when missing, per optString) so the
            // click listener can tell which tile was tapped.
            JSONObject tagItem = new JSONObject();
            tagItem.put("id", obj.optString("id"));
            tagItem.put("label", obj.optString("label"));
            layout.findViewById(parentViewId).setTag(tagItem);
            layout.findViewById(parentViewId).setOnClickListener(this);
            TextView textView = (TextView) layout.findViewById(textViewId);
            textView.setText(obj.optString("label"));
            // getString throws when image is missing; the label, tag and listener are already set
            // by then, so only the image load is skipped.
            ImageUtil.loadImage((ImageView)layout.findViewById(imageViewId), obj.getString("image"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders the two "under price" filter images.
     */
    private void renderUnderPriceItems(JSONArray jsonArray) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "renderUnderPriceItems", JSONArray.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{jsonArray})
                    .toPatchJoinPoint());
            return;
        }

        // The container lookup goes through getView(), so the method stops when no view is
        // attached.
        if (getView() == null) {
            return;
        }

        try {
            LinearLayout underLayout = (LinearLayout) getView().findViewById(R.id.sub_under_conatiner);


            View underItemFirst = underLayout.findViewById(R.id.under_1);
            underItemFirst.setVisibility(View.VISIBLE);
            // Both the filter id and the image URL come from AppConfig, falling back to the
            // defaults given here.
            String filterValueFirst = AppConfig.getInstance().get("discovery_shop_499_filter", "1");
            ImageUtil.loadImage((ImageView)underLayout.findViewById(R.id.under_1), AppConfig.getInstance().get("discovery_shop_499_image", "http://images.example/mobile/001.png"));
            JSONObject priceFirst = new JSONObject();
            priceFirst.put("id", filterValueFirst);
            // The tag label is the config key name itself rather than display text; the second
            // tile follows the same pattern with its own keys.
            priceFirst.put("label", "discovery_shop_499_filter");
            underLayout.findViewById(R.id.under_1).setTag(priceFirst);
            underLayout.findViewById(R.id.under_1).setOnClickListener(this);

            View underItemSecond = underLayout.findViewById(R.id.under_2);
            underItemSecond.setVisibility(View.VISIBLE);
            String filterValueSecond = AppConfig.getInstance().get("discovery_shop_699_filter", "23");
            ImageUtil.loadImage((ImageView)underLayout.findViewById(R.id.under_2), AppConfig.getInstance().get("discovery_shop_699_image", "http://images.example/mobile/002.png"));
            JSONObject priceSecond = new JSONObject();
            priceSecond.put("id", filterValueSecond);
            priceSecond.put("label", "discovery_shop_699_filter");
            underLayout.findViewById(R.id.under_2).setTag(priceSecond);
            underLayout.findViewById(R.id.under_2).setOnClickListener(this);

        } catch (Exception e) {
            // The broad catch also covers a missing view in the layout, leaving the tiles set up
            // so far as they are.
            e.printStackTrace();
        }

    }


    /**
     * Renders the sub category items, three per row.
     */
    private void renderSubCategoryItems(JSONArray jsonArray) {
        int itemCnt = 0;
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "renderSubCategoryItems", JSONArray.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{jsonArray})
                    .toPatchJoinPoint());
            return;
        }

        try {
            // The only caller, showDiscoveryCategories, has already returned when getView() is
            // null, so this method uses the view without checking.
            LinearLayout firstLayout = (LinearLayout) getView().findViewById(R.id.first_sub_category_item_shop);
            View lastRow = inflater.inflate(R.layout.discovery_item, firstLayout, false);
            firstLayout.removeAllViews();
            firstLayout.addView(lastRow);
            LinearLayout dcLayout = (LinearLayout) getView().findViewById(R.id.more_sub_category_item_shop);
            LinearLayout viewMoreSubcategory = (LinearLayout) getView().findViewById(R.id.view_more_subcategory);
            dcLayout.removeAllViews();
                // Same three-per-row scheme as renderOccasionItems, with subcategory layouts and
                // slot ids.
                for (int j = 0; j < jsonArray.length(); j++) {

                itemCnt++;
                if ((itemCnt != 1) && (itemCnt % 3 == 1)) {
                    lastRow = inflater.inflate(R.layout.discovery_item, dcLayout, false);
                    dcLayout.addView(lastRow);
                    viewMoreSubcategory.setVisibility(View.VISIBLE);
                    JSONObject moreItem = new JSONObject();
                    moreItem.put("moreSubCategoryView", dcLayout);
                    moreItem.put("view_more", "view_more");
                    viewMoreSubcategory.setTag(moreItem);
                }
                JSONObject obj = (JSONObject) jsonArray.get(j);
                if(itemCnt % 3 == 0) {

                    bindDiscoveryItem(obj,lastRow,R.id.category_item_3,R.id.category_text_3,R.id.category_image_3);

                } else if(itemCnt % 3 == 1) {

                    bindDiscoveryItem(obj,lastRow,R.id.category_item_1,R.id.category_text_1,R.id.category_image_1);

                } else if(itemCnt % 3 == 2) {

                    bindDiscoveryItem(obj,lastRow,R.id.category_item_2,R.id.category_text_2,R.id.category_image_2);

                }

            }
            // Hidden and wired after the loop; with three or fewer items no extra row is created
            // and this method does not make the view-more row visible.
            dcLayout.setVisibility(View.GONE);
            viewMoreSubcategory.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Fills the deals pager.
     */
    private void renderDeals(JSONArray jsonArray) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "renderDeals", JSONArray.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{jsonArray})
                    .toPatchJoinPoint());
            return;
        }
        if (getView() == null) {
            return;
        }

        // Both arrows send their taps to this fragment's click listener.
        getView().findViewById(R.id.right_arrow_looks_offers).setOnClickListener(this);
        getView().findViewById(R.id.left_arrow_looks_offers).setOnClickListener(this);
        // Stored in mPager1 along with dealsArrayLength so later slideImage calls can wrap within
        // this pager's page count.
        mPager1 = (CustomViewPager) getView().findViewById(R.id.looks_offers_layout);

        // Arrays are sized to the input, and a missing image or url becomes an empty string
        // through optString.
        String[] imageUrls = new String[jsonArray.length()];
        String[] productUrls = new String[jsonArray.length()];

        dealsArrayLength = jsonArray.length();
        try {
            for (int j = 0; j < jsonArray.length() ; j++) {
                JSONObject obj = (JSONObject) jsonArray.get(j);
                imageUrls[j] = obj.optString("image");
                productUrls[j] = obj.optString("url");
                // One analytics event is sent per deal, labelled with its URL.
                GoogleAPIUtil.getInstance().trackEvent("Category Page", "CATEGORY DEAL",
                        productUrls[j]);
            }
            // Image and target URLs go in as parallel arrays, so index j in both belongs to deal
            // j; the child fragment manager ties the pages to this fragment.
            ImageSlidePagerAdapter mAdapter = new ImageSlidePagerAdapter(
                    imageUrls, productUrls, getChildFragmentManager());

            mPager1.setAdapter(mAdapter);
            mPager1.setPageTransformer(true, new ZoomOutPageTransformer());
            mPager1.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the store banner pager and its indicator.
     */
    private void renderStoreBanners(JSONArray jsonArray) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "renderStoreBanners", JSONArray.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{jsonArray})
                    .toPatchJoinPoint());
            return;
        }
        if (getView() == null) {
            return;
        }


        // Pager and indicator are looked up each time the banners render.
        mPagerBanner = (CustomViewPager) getView().findViewById(
                R.id.looks_layout);
        CircleIndicator mIndicator = (CircleIndicator) getView().findViewById(
                R.id.circular_indicator);
        String[] imageUrls = new String[jsonArray.length()];
        String[] productUrls = new String[jsonArray.length()];
        // Saved so slideImage can wrap within the banner count.
        storesArrayLength = jsonArray.length();
        try {
            for (int j = 0; j < jsonArray.length() ; j++) {
                JSONObject obj = (JSONObject) jsonArray.get(j);
                imageUrls[j] = obj.optString("image");
                productUrls[j] = obj.optString("url");
                GoogleAPIUtil.getInstance().trackEvent("Category Page", "CATEGORY STORE",
                        productUrls[j]);
            }

            // This adapter constructor takes the fragment manager first plus a boolean flag,
            // unlike the one used for deals.
            ImageSlidePagerAdapter mAdapter = new ImageSlidePagerAdapter(
                    getChildFragmentManager(), imageUrls, true, productUrls);
            mPagerBanner.setAdapter(mAdapter);
            mPagerBanner.setPageTransformer(true, new ZoomOutPageTransformer());
            mPagerBanner.setVisibility(View.VISIBLE);
            mIndicator.setViewPager(mPagerBanner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void slideImage(int val, CustomViewPager mPager, int arrayCount) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "slideImage", int.class,
                CustomViewPager.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{new Integer(val), mPager, new Integer(arrayCount)}).toPatchJoinPoint());
            return;
        }
        // A pager that was never rendered is null, and the call then does nothing.
        if (mPager == null) {
            return;
        }
        int currentPage = mPager.getCurrentItem();
        int totalPages = arrayCount;
        // val is the step, for example +1 or -1. With 4 pages at page 3 and val +1, nextPage is 4,
        // which is out of range and triggers the wrap.
        int nextPage = currentPage + val;
        boolean animate = nextPage < 0 || nextPage >= totalPages;
        if (animate) {
            mPager.setAnimationDuration(1500); // some large number
            // A negative target wraps from the end: at page 0 with val -1 and 4 pages, -1 becomes
            // 3.
            nextPage = nextPage < 0 ? nextPage + totalPages : nextPage;
        }
        // Targets past the end wrap to the start: 4 % 4 gives page 0.
        mPager.setCurrentItem(nextPage >= totalPages ? nextPage % totalPages
                : nextPage);
        if (animate) {
            // The 1500 duration applies only to wrap-around jumps and is set back to 500
            // afterwards.
            mPager.setAnimationDuration(500); // reset
        }
    }


    /**
     * Opens the stylist chat described in the response.
     */
    private void openStylistChat(JSONObject jsonObjectRes) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "openStylistChat", JSONObject.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{jsonObjectRes})
                    .toPatchJoinPoint());
            return;
        }
        // The intent is built from the application context but started through the fragment's
        // startActivity.
        Context context = getActivity().getApplicationContext();
        Intent intent = new Intent(context, StylistChatActivity.class);
        JSONObject stylistObject= null;
        try {
            // stylist_chat is read as a string and then parsed again as its own JSON object.
            stylistObject = JSONObjectInstrumentation.init(jsonObjectRes.getString("stylist_chat"));

            Log.w("STYLIST_CHAT_JSON",jsonObjectRes.getString("stylist_chat"));

            // Six fields are required; any missing key throws before startActivity, so the chat
            // opens only with a complete payload.
            intent.putExtra("stylistId",stylistObject.getString("stylist_id"));
            intent.putExtra("imageUrl",stylistObject.getString("image_url"));
            intent.putExtra("welcomeMessage",stylistObject.getString("welcome_message"));
            intent.putExtra("stylistName",stylistObject.getString("stylist_name"));
            intent.putExtra("DELAY",stylistObject.getInt("delay_time"));
            intent.putExtra("userName",stylistObject.getString("user_name"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the in-app notification after its start delay.
     */
    private void scheduleInAppNotification(JSONObject jsonObjectRes) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "scheduleInAppNotification", JSONObject.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{jsonObjectRes})
                    .toPatchJoinPoint());
            return;
        }
        // renderData calls this only after has() confirmed the in_app_notification key.
        final JSONObject notification = jsonObjectRes.optJSONObject("in_app_notification");
        // start_after is in seconds; 5 becomes a 5000 ms delay, and a missing value gives 0, so
        // the post runs with no delay.
        int delayInSeconds = notification.optInt("start_after");

        // The no-argument Handler binds to the looper of the thread running renderData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This lookup uses the anonymous Runnable's own class rather than
                // FeedViewBaseFragment, so a patch must be registered for that class.
                Patch runPatch = EvdezoCrashReporter.getPatch(this.getClass(), "run", null);
                if (runPatch != null) {
                    runPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(runPatch.getClassForPatch()).setMethod(runPatch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                    return;
                }
                // Visibility is checked when the timer fires, not when it is scheduled; a fragment
                // hidden in the meantime only logs.
                if (isMenuVisible()) {
                    DisplayUtils.showInAppNotification(notification, FeedViewBaseFragment.this, getActivity());
                } else {
                    Log.d("InAppNotification", "Not shown as fragment is not visible");
                }
            }
        }, delayInSeconds * 1000);
    }

    public void clearViewsStoreAndDeal(){
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "clearViewsStoreAndDeal", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // Hides the store and deal containers that showStoreAndDealBanners reveals; with no view
        // attached it does nothing.
        if (getView() != null) {
            View storeView = getView().findViewById(R.id.partial_layout_store);
            if (storeView != null) {
                storeView.setVisibility(View.GONE);
            }
            View dealsView = getView().findViewById(R.id.partial_layout_deal);
            if (dealsView != null) {
                dealsView.setVisibility(View.GONE);
            }
        }
    }

    public String getInitialJson() {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "getInitialJson", null);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            // Returns whatever setInitialJson or a subclass last stored; null until then.
            return initialJson;
        }
    }

    public void setInitialJson(String initialJson) {
        Patch patch = EvdezoCrashReporter.getPatch(FeedViewBaseFragment.class, "setInitialJson", String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{initialJson})
                    .toPatchJoinPoint());
            return;
        }
        // Stored as given, with no parsing or validation.
        this.initialJson = initialJson;
    }

    /**
     * This method should be implemented by each sub class. It is called by renderData()
     * once the items of a page are rendered.
     * @param items current rendered items
     * @param jsonObjectRes current json object from backend
     */
    public abstract void renderNextPage(List<FeedItem> items, JSONObject jsonObjectRes);


}
