/*
 * Shows one product image full screen in a zoomable view loaded through Fresco. getInstance stores
 * the image URL in the arguments, onCreate reads it back, and onCreateView swaps "-product" for
 * "-original" in it before loading. The swipe-while-zoomed flag is applied only when the view is
 * built, so later changes don't reach an existing view. Each resume records a screen view.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.selbedex.android.R;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.view.zoomable.DoubleTapGestureListener;
import com.selbedex.android.view.zoomable.ZoomableDraweeView;

public class ZoomFragment extends SelbedexFragment {

    /**
     * Read only in onCreateView; setting or toggling it after that has no effect on a view already
     * built.
     */
    private boolean mAllowSwipingWhileZoomed = true;
     private String imageURL;
    public static final String SCREEN_NAME = "Details Page Image";

    /**
     * Passing the URL through arguments lets onCreate read it back even when the system recreates
     * the fragment.
     */
    public static ZoomFragment getInstance(String image){
        ZoomFragment f = new ZoomFragment();
        Bundle b = new Bundle();
        b.putString("image",image);
        f.setArguments(b);
        return f;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageURL = getArguments().getString("image");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zoomable_image, container, false);

        ZoomableDraweeView draweeView = (ZoomableDraweeView) v.findViewById(R.id.zoomableView);
        draweeView.setAllowTouchInterceptionWhileZoomed(mAllowSwipingWhileZoomed);
        //Disable longpress by setting mIsLongpressEnabled to false
        draweeView.setIsLongpressEnabled(false);
        // Double taps go to a gesture listener bound to this same view.
        draweeView.setTapListener(new DoubleTapGestureListener(draweeView));
        // Replaces every occurrence, so ".../shoe-product.jpg" becomes ".../shoe-original.jpg" and
        // the -original image is loaded.
        String url = imageURL.replace("-product", "-original");
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .build());
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Recorded as "Details Page Image-zoom".
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME + "-zoom");
    }
}
