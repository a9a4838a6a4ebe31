/*
 * Loads a paged product feed over HTTP and gathers the results, with promotions spliced in, into
 * one list that callers read through getList. Every load goes through loaddata, which picks a
 * virtual page from the in-memory counter and a page bookmark kept in shared preferences. HttpCon
 * reports back through success, error or failed, and each of these ends in loadFinished. Each
 * successful load saves its page as the bookmark, and the bookmark is reused while its timestamp
 * is under a day old.
 */
package com.selbedex.android.tinder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.selbedex.android.LoginActivity;
import com.selbedex.android.data.BaseDataManager;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.SharedPref;

import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;
import especial.core.util.StringUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

@EvdezoInclude
public class TinderViewDataManager extends BaseDataManager implements HttpCon.HttpConCallback {

    /**
     * reload clears this list in place instead of replacing it, so a holder of the getList
     * reference keeps seeing the current items.
     */
    List<ProductList.FeedItem> feedItems = new ArrayList<>();
    int virtualPage = 1;
    String feedPath = "home.json";
    Context context;

    ProductList.InAppNotif inAppNotif;
    Uri feedUri;

    @Override
    public void success(int code, Object data, Request request) {
        success(code, (ProductList) data, request);
    }

    public TinderViewDataManager(@NonNull Context context) {
        super(context);
        this.context = context;
        // A load starts as soon as the manager is constructed; loaddata computes the page.
        feedUri = Uri.parse(feedPath);
        loaddata(feedUri);
    }

    /**
     * The login redirect does not stop processing: the page is still added and bookmarked. Casting
     * request.tag() requires the request to carry an Integer page.
     */
    public void success(int code, ProductList data, Request request) {


        if (!SessionManager.getInstance().alreadyLoggedin() && AppConfig.getInstance().get("ugly_af_logout", "true").equals("true")) {
            final Intent loginIntent = new Intent(context, LoginActivity.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(loginIntent);
        }

        addFeedItems(data);
        Integer page = (Integer) request.tag();
        Log.d("TinderViewDataManager", "Virtual Page " + page);

        SharedPref.getInstance().setPref("feed_bookmark_page", page);
        loadFinished(true, code);

    }

    public void reload() {
        loaddata(feedUri);
    }

    public void reload(String path) {
        reload(Uri.parse(path));
    }

    /**
     * virtualPage is set to 1, but loaddata replaces it at once through getVirtualPageCount, which
     * raises it to a fresh bookmark. For example, a bookmark of 5 saved within the day makes the
     * reload fetch virtual page 5.
     */
    public void reload(Uri path) {
        feedUri = path;
        virtualPage = 1;
        feedItems.clear();
        loaddata(feedUri);
    }


    public void loadmoreData() {
        // Returning while a load is in flight keeps the counter from advancing twice for one page.
        // The increment survives getVirtualPageCount, which only raises virtualPage or resets it
        // to 1: at page 5 with bookmark 5, the next request is for 6.
        if (isDataLoading()) {
            return;
        }
        virtualPage++;
        loaddata(feedUri);
    }

    protected void loaddata(Uri feedpath) {
        loadStarted();

        feedUri = feedpath;
        virtualPage = getVirtualPageCount();


        Log.wtf("TinderViewDataManager", "Virtual page count " + virtualPage);

        Uri.Builder uriBuilder = feedUri.buildUpon();
        Log.d("TinderViewDataManager", "feedUri " + feedpath);
        // The server page stays at 1; virtual_page alone drives paging.
        uriBuilder.appendQueryParameter("page", "1");
        uriBuilder.appendQueryParameter("virtual_page", virtualPage + "");

        Log.d("TinderViewDataManager", "final uri " + uriBuilder.build().toString());
        HttpCon.getInstance().get(uriBuilder.build(), this, ProductList.class, virtualPage);

    }

    @Override
    public void error(int statusCode) {
        loadFinished(false, statusCode);
    }

    @Override
    public void failed() {
        loadFinished(false, 0);

    }

    public void addFeedItems(ProductList data) {
        if (feedItems == null)
            feedItems = new ArrayList<>();

        if (data.getResults() != null)
            feedItems.addAll(data.getResults());

        if (data.getPromotions() != null) {
            for (ProductList.Promotion promotion : data.getPromotions()) {
                String positionString = promotion.getPosition();
                if (positionString != null && !StringUtils.isEmpty(positionString)) {
                    // Positions index into the whole accumulated list, not just this page, and
                    // each insert shifts later items. With 20 items, position "3" lands at index 3
                    // and "25" is appended.
                    int position = Integer.parseInt(positionString);
                    if (position <= feedItems.size())
                        feedItems.add(position, promotion);
                    else
                        feedItems.add(promotion);
                } else
                    feedItems.add(promotion);
            }
        }

        // Overwritten on every successful page, so only the latest page's value is kept.
        inAppNotif = data.getIn_app_notification();

    }

    public List<ProductList.FeedItem> getList() {
        return feedItems;
    }

    public int getVirtualPageCount() {
        int min_virtual_page = 1;

        String timeStamp = SharedPref.getInstance().getPrefString("feed_bookmark_time");

        // Because && binds tighter than ||, the bookmark is used when the stored timestamp is at
        // most 24 whole epoch hours old, or whenever the reset_virtual_page_count config is not
        // "true". The timestamp is written only in the else branch, so the day counts from the
        // last reset. A missing timestamp forces a reset, which records one.
        if (timeStamp != null && TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toHours(Long.parseLong(timeStamp)) <= 24 || !AppConfig.getInstance().get("reset_virtual_page_count", "true").equals("true")) {
            String pageCount = SharedPref.getInstance().getPrefString("feed_bookmark_page");
            int page = min_virtual_page;
            if (pageCount != null)
                page = Integer.parseInt(pageCount);
            if (page > virtualPage)
                virtualPage = page;
        } else {
            virtualPage = min_virtual_page;
            Log.d("TinderViewDataManager", "virtual page reset after a day");
            SharedPref.getInstance().setPref("feed_bookmark_time", Long.valueOf(System.currentTimeMillis()));
        }

        return virtualPage;
    }

    public ProductList.InAppNotif getInAppNotificationData() {
        return inAppNotif;
    }
}
