package com.selbedex.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager without predictive item animations, like
 * {@link com.selbedex.android.custom.CrashLessGridLayoutManager}: RecyclerView then skips the
 * pre-layout pass that fails when the adapter's data changes during a layout.
 */
public class CrashLessLinearLayoutManager extends LinearLayoutManager {

    public CrashLessLinearLayoutManager(Context context) {
        super(context);
    }

    public CrashLessLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
