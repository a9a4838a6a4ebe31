/*
 * Handles clicks for a FeedView. The size guide and product info close buttons send a back press
 * to the feed, and helper methods forward likes and thumbnail taps to it. Other view ids are
 * logged and otherwise ignored.
 */
package com.evlanix.android.listener;

import android.util.Log;
import android.view.View;

import com.evlanix.android.R;
import com.evlanix.android.fragment.FeedView;

public class SelbedexClickListener implements View.OnClickListener {
    FeedView feedView = null;

    public SelbedexClickListener(FeedView feedView) {
        this.feedView = feedView;
    }

    public FeedView getFeedView() {
        return feedView;
    }

    @Override
    public void onClick(View view) {


        Log.d(null, "Clicked : " + view.getId());
        switch (view.getId()) {
            case R.id.size_guide_close:
            case R.id.product_info_close:
                this.closeProductInfo(view);
                break;
        }
    }

    public void thumbnailClicked(View view) {
        // A non-numeric tag throws NumberFormatException before the back press happens.
        int index = Integer.parseInt(view.getTag().toString());
        this.feedView.onBackPressed();
    }


    public void likeButtonClicked(View view) {
        this.getFeedView().likeDislike();
    }


    public void closeProductInfo(View view) {
        this.getFeedView().onBackPressed();
    }
}
