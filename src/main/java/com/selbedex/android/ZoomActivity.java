/*
 * Shows a full-screen pager of product images, with arrow buttons that step through the images and
 * wrap around at both ends. onCreate reads the image URL array, the starting index and the image
 * size from the intent, then builds the pager once through setUpImagePager. onStart shows a
 * loading dialog when the selected image has a URL; imageLoadingFinished or onStop dismisses it.
 * onResume reports the screen to analytics. Every method here except onStop first asks
 * EvdezoCrashReporter for a registered patch and, if one exists, runs it in place of its own body.
 */
package com.selbedex.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import com.androidquery.AQuery;
import com.selbedex.android.adapter.ImageSlidePagerAdapter;
import com.selbedex.android.animation.CustomViewPager;
import com.selbedex.android.animation.ZoomOutPageTransformer;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.CircleIndicator;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Activity (screen) that shows a zoomed-in product picture
 *
 */

@EvdezoInclude
public class ZoomActivity extends SelbedexActivity implements View.OnClickListener {
    /**
     * Set only when the selected entry is non-null; whether it is set decides if onStart shows the
     * loading dialog.
     */
    private String currentImageUrl;
    private String[] imageUrls;
    private int selectedIndex;
    private CustomViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private int imageHeight;
    private int imageWidth;
    /**
     * Joined with "-zoom" in onResume, so the tracked name is "Details Page-zoom".
     */
    public static final  String SCREEN_NAME = "Details Page";

    public void leftArrowClicked(View view){
        // a registered hot patch replaces the method body
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "leftArrowClicked", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
            return;
        }
        movePagerBy(-1);
    }

    public void rightArrowClicked(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "rightArrowClicked", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
            return;
        }
        movePagerBy(1);
    }
    /**
     * Created anew on each onStart that has a current image URL, and dismissed by
     * imageLoadingFinished or onStop.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zoom);
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayExtra("images");
        // When an extra is absent, the field keeps its current value, which is 0 on first
        // creation; the same applies to the height and the width.
        selectedIndex = intent.getIntExtra("index", selectedIndex);
        imageHeight = intent.getIntExtra("productImageHeight", imageHeight);
        imageWidth = intent.getIntExtra("productImageWidth", imageWidth);
        // Reading imageUrls[selectedIndex] needs the "images" extra to be present and the index to
        // lie inside the array.
        if (imageUrls[selectedIndex] != null) {
            currentImageUrl = imageUrls[selectedIndex];
        }
        // Runs only after the extras are read, because the adapter is built from the URLs and the
        // image size.
        setUpImagePager();
        AQuery aq = new AQuery(this);
        ImageUtil.loadImage(aq.id(R.id.close_button), R.drawable.close_white);
        ImageUtil.loadImage(aq.id(R.id.left_arrow_1), R.drawable.left_arrow);
        ImageUtil.loadImage(aq.id(R.id.right_arrow_1), R.drawable.right_arrow);

        (aq.id(R.id.close_button)).visible();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Called by the inflater for each view it creates.
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "onCreateView", View.class, String.class, Context.class, AttributeSet.class);
        if (patch != null) {
            // The patch's return value is cast to View and returned in place of the normal
            // inflation result.
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parent, name, context, attrs}).toPatchJoinPoint());
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        super.onStart();
        // The dialog is shown before its message and flags are set, so these changes apply to a
        // dialog that is already visible.
        if (null != currentImageUrl) {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setInverseBackgroundForced(false);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setMessage("Loading sharper photo");
        }
    }

    @Override
    protected void onStop() {
        // Dismissing here keeps the dialog from staying attached to a stopped window; the next
        // onStart creates a new one.
        if (progressDialog != null) progressDialog.dismiss();
        super.onStop();
    }

    @Override
    protected void onResume() {
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "onResume", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        super.onResume();
        // Called on every resume, so each return to this screen is tracked again.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME+"-zoom");
    }

    public void cancelActivity(View view){
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "cancelActivity", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
            return;
        }
        // Handles the view click like the back key, by calling the superclass onBackPressed.
        super.onBackPressed();
    }

    public void imageLoadingFinished() {
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "imageLoadingFinished", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // Still null when onStart had no current image URL and so showed no dialog.
        if (progressDialog != null) progressDialog.dismiss();
    }

    // sets up the image pager once, if there are images to show
    private void setUpImagePager() {
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "setUpImagePager", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // Checking viewPager == null makes any later call a no-op. A null or empty URL array
        // leaves the pager unset, which makes movePagerBy return early.
        if (viewPager == null && imageUrls != null && imageUrls.length > 0) {
            viewPager = (CustomViewPager) findViewById(R.id.zoom_image_pager);
            pagerAdapter = new ImageSlidePagerAdapter(getSupportFragmentManager(), imageUrls, "zoom", imageHeight, imageWidth);
            viewPager.setAdapter(pagerAdapter);

            CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.circular_indicator);
            // The dot indicator is bound only when there is more than one page to move between.
            if (imageUrls.length > 1) {
                circleIndicator.setViewPager(viewPager);
            }
            // Set after the adapter so that the index refers to pages that exist.
            viewPager.setCurrentItem(selectedIndex);
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    // moves the pager by the given number of pages, wrapping around at both ends
    private void movePagerBy(int direction) {
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "movePagerBy", int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{direction}).toPatchJoinPoint());
            return;
        }
        // There is nothing to move when setUpImagePager built no pager.
        if (viewPager == null) return;
        boolean isAnimatePage = false;
        int totalPages = imageUrls.length;
        int newPageNumber = viewPager.getCurrentItem() + direction;
        // With 4 images, a step from page 0 by -1 gives -1, and a step from page 3 by +1 gives 4;
        // both are out of range and take the slow 1500 ms change.
        if (newPageNumber < 0 || newPageNumber >= totalPages) {
            // slower page change when the page goes beyond bounds
            isAnimatePage = true;
            viewPager.setAnimationDuration(1500);
        }
        // For example, -1 + 4 = 3, so stepping left from the first page shows the last page.
        if (newPageNumber < 0) {
            newPageNumber += totalPages;
        }
        // For example, 4 % 4 = 0, so stepping right from the last page shows the first page.
        if(newPageNumber >= totalPages){
            newPageNumber = newPageNumber % totalPages;
        }
        viewPager.setCurrentItem(newPageNumber);
        // Restores the 500 ms duration after a wrapped move, so later in-range steps use the
        // normal speed.
        if (isAnimatePage) {
            viewPager.setAnimationDuration(500);
        }
    }

    /**
     * Runs a registered onClick patch if one exists; otherwise this method takes no action.
     */
    @Override
    public void onClick(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(ZoomActivity.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
        }
    }
}
