/*
 * Zoomed image viewer that pages through an array of image URLs from a starting index. It has a
 * circle indicator, a close button, and left and right arrows that wrap around at the ends. Both
 * extras are optional; without an index the pager starts at page 0.
 */
package com.selbedex.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selbedex.android.adapter.MyPagerAdapter;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.view.CirclePageIndicator;

/**
 * ZoomSwipeActivity display's arrows on the screen which after clicking on it, performes the next and previous actions on the same page
 *
 */
public class ZoomSwipeActivity extends SelbedexActivity {
    private String[] images;
    private int index;
    public static final String SCREEN_NAME = "Details Page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_swipe);
        Intent intent = getIntent();
        if (intent.hasExtra("images")) {
            images = intent.getStringArrayExtra("images");
        }
        if (intent.hasExtra("index")) {
            index = intent.getIntExtra("index", 0);
        }
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.zoom_image_pager_indicator);
        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(),images);
        // Only two pages on each side of the current one are kept alive.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.setCurrentItem(index, true);

        pageIndicator.setViewPager(pager);
        pageIndicator.setFillColor(Color.parseColor("#51576f"));
        pageIndicator.setPageColor(Color.parseColor("#ffffff"));
        pageIndicator.setStrokeColor(Color.parseColor("#51576f"));
        pageIndicator.setStrokeWidth(2);
        // A single image gets no indicator, since there is nothing to page to.
        pageIndicator.setVisibility(images.length > 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_close_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page, the wrap to the last page is issued through the indicator
                // rather than the pager; with 4 images that is page 3.
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
                else {
                    pageIndicator.setCurrentItem(images.length - 1);
                }
            }
        });

        findViewById(R.id.btn_right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 4 images, pages 0 to 2 step forward; on page 3 the wrap back to page 0 goes
                // through the indicator.
                if (pager.getCurrentItem() < images.length - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                else {
                    pageIndicator.setCurrentItem(0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen("Details Page-zoom");
    }
}
