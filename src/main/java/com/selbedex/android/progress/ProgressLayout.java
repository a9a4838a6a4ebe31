package com.selbedex.android.progress;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The loading spinner of the feeds and product pages: a SwipeRefreshLayout that the user cannot
 * pull, shown and hidden only through setRefreshing.
 */
public class ProgressLayout extends SwipeRefreshLayout {

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
    }
}
