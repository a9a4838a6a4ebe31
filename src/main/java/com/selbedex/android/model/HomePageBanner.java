package com.selbedex.android.model;

/**
 * A banner shown among the home feed's items: its image (the inherited image field) and the URL
 * a tap opens.
 */
public class HomePageBanner extends FeedItem {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
