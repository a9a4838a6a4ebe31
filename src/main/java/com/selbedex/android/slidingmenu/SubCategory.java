package com.selbedex.android.slidingmenu;

import java.io.Serializable;

/**
 * A child row of a side menu category: its label and the URL of the feed it opens.
 */
public class SubCategory implements Serializable {
    private String label;
    private String url;

    public SubCategory(String label, String url) {
        this.label = label;
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
