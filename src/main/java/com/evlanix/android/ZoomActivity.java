/*
 * Full-screen pager of product images, opened with an array of image URLs, a starting index and
 * the product image size. onCreate reads these extras and builds the pager and its circle
 * indicator once, through renderImagePager. The arrow handlers step through the pages with
 * wrap-around via slideImage. When the starting image URL is present, onStart shows a progress
 * dialog. That dialog stays up until imageLoadingFinished, a later onStart or onDestroy dismisses
 * it.
 */
package com.evlanix.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.p;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import com.evlanix.android.adapter.ImageSlidePagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.animation.ZoomOutPageTransformer;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.view.CirclePageIndicator;

/**
 * ZoomActivity display enlarged image for product on click on product image
 *
 */
public class ZoomActivity extends SelbedexActivity implements View.OnClickListener {

    private CustomViewPager mPager;
    private p mPagerAdapter;
    private String[] images;
    private CirclePageIndicator pageIndicator;
    private int index;
    ProgressDialog dialog = null;
    private String imageURL;
    private int imageHeightProduct;
    private int imageWidthProduct;
    public static final String SCREEN_NAME = "Details Page";

    public void leftArrowClicked(View v) {
        slideImage(-1);
    }

    public void rightArrowClicked(View v) {
        slideImage(1);
    }

    public void onClick(View v) {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zoom);
        Intent intent = getIntent();
        images = intent.getStringArrayExtra("images");
        // With no index extra, the field's current value is kept, which is 0 on a new instance;
        // the two size extras follow the same rule.
        index = intent.getIntExtra("index", index);
        imageHeightProduct = intent.getIntExtra("productImageHeight",imageHeightProduct);
        imageWidthProduct = intent.getIntExtra("productImageWidth",imageWidthProduct);
        // imageURL only gates the progress dialog in onStart; a null entry at the starting index
        // leaves it null, so no dialog is shown.
        if (images[index] != null) {
            imageURL = images[index];
        }
        renderImagePager();
    }

    /**
     * Runs for each view being inflated. The pager itself is set up once, at the end of onCreate.
     */
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(parent, name, context, attrs);
        if (view != null) {
            // This value is replaced when renderImagePager looks the indicator up in the
            // activity's own layout.
            pageIndicator = (CirclePageIndicator) view.findViewById(R.id.zoom_image_pager_indicator);
        }
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (imageURL != null) {
            // A dialog left from an earlier onStart is dismissed before a new one is created, so
            // only one dialog is ever tracked in the field.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new ProgressDialog(this);
            dialog.show();
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.setInverseBackgroundForced(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("Loading sharper photo");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen("Details Page-zoom");
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * close the activity
     *
     * @param v
     */
    public void cancelActivity(View v) {
        super.onBackPressed();
    }

    /**
     * Takes down the dialog opened in onStart once an image has loaded; does nothing when no
     * dialog was opened.
     */
    public void imageLoadingFinished() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void renderImagePager() {
        // The mPager null check makes this run at most once per instance. With a null or empty
        // image array, the pager and indicator are never set up, which also turns slideImage into
        // a no-op.
        if (mPager == null && images != null && images.length > 0) {
            mPager = (CustomViewPager) findViewById(R.id.zoom_image_pager);

            //setting pager for product images.
            mPagerAdapter = new ImageSlidePagerAdapter(getSupportFragmentManager(), images, "zoom", imageHeightProduct, imageWidthProduct);
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(index);
            mPager.setPageTransformer(true, new ZoomOutPageTransformer());
            mPager.setVisibility(View.VISIBLE);
            // Setting the offscreen limit to the number of images keeps every page alive once it
            // has been created.
            mPager.setOffscreenPageLimit(images.length);

            // adding indicator cirles
            pageIndicator = (CirclePageIndicator) findViewById(R.id.zoom_image_pager_indicator);
            pageIndicator.setViewPager(mPager);
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setFillColor(Color.parseColor("#51576f"));
            pageIndicator.setPageColor(Color.parseColor("#ffffff"));
            pageIndicator.setStrokeColor(Color.parseColor("#51576f"));
            pageIndicator.setStrokeWidth(2);
        }
    }

    /**
     * Moves by position pages with wrap-around. With 3 images on page 0, position -1 gives newPos
     * -1, which becomes 2. On page 2, position 1 gives 3, and 3 % 3 is 0.
     */
    private void slideImage(int position) {
        if (mPager != null) {
            boolean isBoundary = false;
            int pageCount = images.length;
            int newPos = mPager.getCurrentItem() + position;
            if (newPos < 0 || newPos >= pageCount) {
                isBoundary = true;
                // A wrap-around jump gets a duration of 1500, set before setCurrentItem and put
                // back to 500 right after, so ordinary steps keep the shorter one.
                mPager.setAnimationDuration(1500);
            }
            if (newPos < 0)
                newPos += pageCount;
            else if (newPos >= pageCount)
                newPos = newPos % pageCount;
            mPager.setCurrentItem(newPos);
            if(isBoundary) {
                mPager.setAnimationDuration(500);
            }
        }
    }
}
