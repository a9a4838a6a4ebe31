/*
 * Shows one image of a set as a page: onStart loads images[index] into an ImageViewFresco, may
 * resize it or the page, and makes this fragment its touch listener. One constructor carries image
 * sizes and a page label, the other carries click-through urls. onTouch turns a tap, or the first
 * extra finger of a multi-finger touch, into onClickTouch. That call either opens the page's url
 * or starts ZoomSwipeActivity on the same images and index, logging analytics events in each
 * branch.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.ZoomSwipeActivity;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ImageSlidePageFragment extends SelbedexFragment implements View.OnTouchListener{
  public static final String SCREEN_NAME = "Details Page Image";

  /**
   * index picks the entry of images, and of urls, that this page shows; imageHeight and imageWidth
   * stay 0 when the four-argument constructor is used.
   */
  int index, imageHeight,imageWidth;
  String images[];
  boolean isStorePage;
  /**
   * Only the four-argument constructor sets urls, which is indexed in step with images.
   */
  String urls[];
  String page;

  public ImageSlidePageFragment(String[] images, int index, int imageHeight,int imageWidth,boolean isStorePage,String page) {
    this.images = images;
    this.imageHeight = imageHeight ;
    this.imageWidth = imageWidth;
    this.index = index;
    this.isStorePage = isStorePage;
    this.page = page;
  }

  public ImageSlidePageFragment(String[] images, int index, boolean isStorePage, String[] urls) {
      this.index = index;
      this.images = images;
      this.isStorePage = isStorePage;
      this.urls = urls;
  }

	public ImageSlidePageFragment() {

	}



	@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater
        .inflate(R.layout.image_slide_page_fragment, container, false);
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    com.androidquery.a_2 aq = new com.androidquery.a_2(getView());
    // When images is null, index is past its end or the entry is null, nothing is loaded and no
    // touch listener is set, so the page stays blank and ignores taps.
    if (images != null && index < images.length && images[index] != null) {
      ImageViewFresco img = (ImageViewFresco) aq.b(R.id.image_slide_page).i();
      // Store pages get a fixed height of half the window width plus dpToPixel(15); with a
      // 1080-pixel window that is 540 plus the offset.
      if(isStorePage&& img!=null)
      {
      	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      	    LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtils.getWindowWidth(getActivity())/2+DisplayUtils.dpToPixel(15, getActivity()));
      	img.setLayoutParams(params);
      	// The url rides on the image as its tag, which onClickTouch reads back from the touched
      	// view.
      	if(urls!=null)
      		img.setTag(urls[index]);
      }
      else if  (imageHeight < 500 || imageWidth < (DisplayUtils.getWindowWidth(getActivity())-DisplayUtils.dpToPixel(10, img.getContext()))){
    	  // smaller images shrink the page to the image height
    	  getView().getLayoutParams().height = DisplayUtils.dpToPixel(imageHeight - 10,
    		getView().getContext());
      }

      ImageUtil.loadImage(img, images[index]);
      img.setOnTouchListener(this);
    }
  }

  @Override
	public void onResume() {
	  super.onResume();
	  CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
	}

  protected void imageLoadingFinished() {
  }

  public void onClickTouch(View touch)
  {
      Map<String, String> eventAttributes = new HashMap<String, String>();
      // Store pages open the touched view's tag as a url, which needs a HomeActivity host, and log
      // a STORE CLICK event to both analytics utilities.
      if (isStorePage) {
          UrlUtil.openUrl("" + touch.getTag(), (HomeActivity) getActivity());
          GoogleAPIUtil.getInstance().trackEvent("Category Page", "STORE CLICK", "" + touch.getTag());
          eventAttributes.clear();
          eventAttributes.put("STORE CLICK", "" + touch.getTag());
          CommonAnalyticsUtil.getInstance().trackEvent("Category Store clicks",
              eventAttributes);

      } else if(images != null && getActivity() != null && !getActivity().isFinishing()){
          // The zoom screen gets the whole array and the current index, so it opens on the same
          // picture.
          Intent zoomIntent = new Intent(getActivity(), ZoomSwipeActivity.class);
          zoomIntent.putExtra("images", images);
          zoomIntent.putExtra("index", index);
          startActivity(zoomIntent);

          eventAttributes.clear();
          eventAttributes.put("Photo Click", "" + images[index]);
          CommonAnalyticsUtil.getInstance().trackEvent("Category Store clicks",
              eventAttributes);
          GoogleAPIUtil.getInstance().trackEvent("Details Page", "Photo Click", images[index]);

      }
  }

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}



	// Set once a gesture has already opened the image through an extra finger
	private boolean pointerClicked;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Masking drops the pointer index bits, so a second finger matches ACTION_POINTER_DOWN. A
		// two-finger touch calls onClickTouch once, on the first extra finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_POINTER_DOWN:
		    	if (!pointerClicked) {
		    		pointerClicked = true;
		    		onClickTouch(v);
		    	}
		    return true;
		    // A one-finger tap clicks on the final up; after a two-finger touch that up is
		    // ignored. Movement isn't checked, so a drag that ends here clicks too.
		    case MotionEvent.ACTION_UP:
		    	if (!pointerClicked) {
		    		onClickTouch(v);
		    	}
		    return true;
		    // Clearing the flag at each first finger lets every new gesture click again.
		    case MotionEvent.ACTION_DOWN:
		    // consume the down event so the following up event is delivered
		    pointerClicked = false;
		    return true;

		}

		return false;
	}

}
