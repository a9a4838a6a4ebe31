/*
 * Shows one image of a swipeable set full screen, with pinch and double-tap zoom, for a pager
 * hosted by ZoomActivity. The image list and position come in through a constructor.
 * onSaveInstanceState keeps them across recreation and onCreateView restores them, so both must be
 * set before onStart indexes the array and loads the image. onStart also applies the
 * swipe-while-zoomed flag to the view and tells a hosting ZoomActivity that loading has begun.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.ZoomActivity;
import com.evlanix.android.listener.OnZoomListener;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.zoomable.DoubleTapGestureListener;
import com.evlanix.android.view.zoomable.ZoomableDraweeView;

/**
 * Displays a single selected image while user slide left or right from
 * {@link ZoomActivity}
 * 
 */
@SuppressLint("ValidFragment")
public class ImageSlidePageFragmentZoom extends SelbedexFragment {

    /**
     * onResume tracks this as "Details Page Image-zoom", while getScreenName returns it without
     * the suffix.
     */
    public static final String SCREEN_NAME = "Details Page Image";
    String[] images;
    int index;
    /**
     * Only onStart reads this, so a change made after the page has started takes effect the next
     * time it starts.
     */
    private boolean mAllowSwipingWhileZoomed = true;
    private OnZoomListener zoomListener;

    /**
     * Leaves images null; when the framework recreates the page, onCreateView refills images and
     * index from the saved state.
     */
    public ImageSlidePageFragmentZoom() {
    }

    public ImageSlidePageFragmentZoom(String[] images, int index) {
        this.images = images;
        this.index = index;
    }

    public ImageSlidePageFragmentZoom(String[] images, int index, int width, int height) {
        this.images = images;
        this.index = index;
        // The arguments use the same keys that onSaveInstanceState writes, but onCreateView reads
        // back only the saved state.
        Bundle args = new Bundle();
        args.putStringArray("images", images);
        args.putInt("index", index);

        this.setArguments(args);

    }

    public ImageSlidePageFragmentZoom(String[] images, int index, int width, int height, OnZoomListener listener) {
        this.images = images;
        this.index = index;
        this.zoomListener = listener;

        Bundle args = new Bundle();
        args.putStringArray("images", images);
        args.putInt("index", index);

        this.setArguments(args);
    }

    public void setAllowSwipingWhileZoomed(boolean allowSwipingWhileZoomed) {
        mAllowSwipingWhileZoomed = allowSwipingWhileZoomed;
    }

    public boolean allowsSwipingWhileZoomed() {
        return mAllowSwipingWhileZoomed;
    }

    public void toggleAllowSwipingWhileZoomed() {
        mAllowSwipingWhileZoomed = !mAllowSwipingWhileZoomed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.image_slide_page_fragment_zoom, container, false);
        // Saved state overrides the constructor values; it is null on first creation, so the
        // constructor's images and index stay in place.
        if (savedInstanceState != null) {
            images = savedInstanceState.getStringArray("images");
            index = savedInstanceState.getInt("index");
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("images", images);
        outState.putInt("index", index);
    }

    @Override
    public void onStart() {
        super.onStart();

        new AQuery(getView());
        // Swaps the size marker for the full-size one, so "shoe-product.jpg" becomes
        // "shoe-original.jpg"; a URL without the marker is loaded unchanged. An index outside the
        // array throws here.
        String image = images[index].replace("-product", "-original");
        String smallImage = images[index].replace("-product", "-product");

        ZoomableDraweeView zoomableDraweeView = (ZoomableDraweeView) getView().findViewById(R.id.image_slide_page_zoom);
        // When true, the view lets the pager take horizontal drags even while the image is zoomed
        // in.
        zoomableDraweeView.setAllowTouchInterceptionWhileZoomed(mAllowSwipingWhileZoomed);
        zoomableDraweeView.setIsLongpressEnabled(true);
        zoomableDraweeView.setTapListener(new DoubleTapGestureListener(zoomableDraweeView));
        ImageUtil.loadImage(zoomableDraweeView, image);
        // This runs right after the load is requested, not when the load completes.
        imageLoadingFinished();

    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME + "-zoom");
    }

    /**
     * Returning false never consumes the event, so other handlers still receive it.
     */
    public boolean onTouch(View view, MotionEvent event) {

        return false;
    }

    /**
     * Does nothing when the host is not a ZoomActivity, and also when the fragment is detached,
     * because instanceof is false for null.
     */
    protected void imageLoadingFinished() {
        Activity activity = this.getActivity();
        if (activity instanceof ZoomActivity) {
            ((ZoomActivity) activity).imageLoadingFinished();
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }


}
