package com.selbedex.android.data;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Loads a product feed page by page (the feed URL with page=1, 2, ...) and keeps everything loaded
 * so far in one list that the feed adapter shows: a Header row first (the feed's title and
 * product count), then the feed's items in order, or a NoItems row when the feed is empty. A
 * chosen sort (sort=<id>) reloads the feed from its first page. Loading start and end reach the
 * registered DataLoadingCallbacks.
 */
public class FeedItemPaginatedManager extends BaseDataManager<ProductList> {
    public static final String NO_ITEMS_TEXT = "No products found";

    private final String feedUrl;
    private final List<Object> list = new ArrayList<Object>();
    private SortData sortData;
    private String sortId;
    private int page = 0;
    private boolean moreAvailable = true;
    private int generation = 0;

    public FeedItemPaginatedManager(@NonNull Context context, String feedUrl) {
        super(context);
        this.feedUrl = feedUrl;
    }

    public List<Object> getList() {
        return list;
    }

    /**
     * Null until a page has brought the feed's sort options.
     */
    public SortData getSortData() {
        return sortData;
    }

    /**
     * Keeps the sort options with their selection as the sort sheet left them.
     */
    public void setSort(List<ProductList.SortEachItem> sortItems) {
        sortData = new SortData(sortItems);
    }

    public void applySort(String sortId) {
        this.sortId = sortId;
        generation++;
        page = 0;
        moreAvailable = true;
        list.clear();
        resetLoadingCount();
        loadmoreData();
    }

    /**
     * Asks for the next page unless one is on its way or the last page was empty.
     */
    public void loadmoreData() {
        if (isDataLoading() || !moreAvailable) {
            return;
        }
        final int nextPage = page + 1;
        final int requestGeneration = generation;
        Uri.Builder uri = Uri.parse(feedUrl).buildUpon().appendQueryParameter("page", String.valueOf(nextPage));
        if (sortId != null) {
            uri.appendQueryParameter("sort", sortId);
        }
        loadStarted();
        HttpCon.getInstance().get(uri.build(), new HttpCon.HttpConCallback<ProductList>() {
            @Override
            public void success(int statusCode, ProductList data, Request request) {
                if (requestGeneration != generation) {
                    return;
                }
                addPage(nextPage, data);
                loadFinished(true, statusCode);
            }

            @Override
            public void error(int statusCode) {
                if (requestGeneration != generation) {
                    return;
                }
                loadFinished(false, statusCode);
            }

            @Override
            public void failed() {
                if (requestGeneration != generation) {
                    return;
                }
                loadFinished(false, -1);
            }
        }, ProductList.class);
    }

    private void addPage(int pageNumber, ProductList data) {
        page = pageNumber;
        List<?> results = data != null ? data.getResults() : null;
        moreAvailable = results != null && !results.isEmpty();
        if (pageNumber == 1 && data != null) {
            if (data.getSort() != null && (sortData == null || sortId == null)) {
                sortData = new SortData(data.getSort());
            }
            if (data.getTitle() != null || data.getCount() != null) {
                list.add(new Header(data.getTitle(), data.getCount(), data.isEnable_redirect(), data.getRedirect_url()));
            }
        }
        if (moreAvailable) {
            list.addAll(results);
        } else if (pageNumber == 1) {
            list.add(new NoItems(NO_ITEMS_TEXT));
        }
    }

    public static class SortData {
        private final List<ProductList.SortEachItem> sortItems;

        SortData(List<ProductList.SortEachItem> sortItems) {
            this.sortItems = sortItems;
        }

        public List<ProductList.SortEachItem> getSortItems() {
            return sortItems;
        }
    }

    /**
     * The feed's title row. count is the number of products as the server gives it; when
     * enableRedirect is set, a tap on the row opens url.
     */
    public static class Header {
        private final String title;
        private final String count;
        private final boolean enableRedirect;
        private final String url;

        Header(String title, String count, boolean enableRedirect, String url) {
            this.title = title;
            this.count = count;
            this.enableRedirect = enableRedirect;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getCount() {
            return count;
        }

        public boolean isEnableRedirect() {
            return enableRedirect;
        }
    }

    public static class NoItems {
        private final String noItemsText;

        NoItems(String noItemsText) {
            this.noItemsText = noItemsText;
        }

        public String getNoItemsText() {
            return noItemsText;
        }
    }
}
