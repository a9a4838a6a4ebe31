/*
 * Shows one page of a product image slider and turns taps on it into either a banner link or a
 * full-screen zoom view. The constructors store the URL array, the page index, the hot-offer flag
 * and either a size or per-page tags. onCreateView picks one of two layouts from a remote config
 * flag and sizes the image. onStart reads the stored state to size the view and load the URL at
 * index. onTouch folds each gesture into at most one onImageClicked call, and imageLoadingFinished
 * is an empty hook that runs after the load succeeds or fails.
 */
package com.selbedex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.ZoomActivity;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.pdp.StaticEvents;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageLoadCallback;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.HashMap;
import java.util.Map;

@EvdezoInclude
public class ImageSlidePageFragment extends SelbedexFragment implements OnTouchListener {
	/**
	 * Image URLs for the whole slider; index selects the one this page shows.
	 */
	String[] images;
	int index;
	// Whether this page shows a hot offer banner instead of a product image
	boolean hotOffer;
	/**
	 * Per-page tags, set on the image view for hot offers and later read back in onImageClicked as
	 * the URL to open.
	 */
	String[] tags;
	String mode;
	/**
	 * Set only by the six-argument constructor; otherwise both stay 0, so onStart's width test
	 * always holds.
	 */
	int height;
	int width;

	public ImageSlidePageFragment(String[] images,int index2,int height,int width, boolean hotOffer,
			String mode) {
				this.images = images;
				this.height=height;
				this.width=width;
				this.index = index2;
				this.hotOffer = hotOffer;
				this.mode = mode;
			}

	public ImageSlidePageFragment() {

	}
	


	public ImageSlidePageFragment(String[] images, int index,
			boolean hotOffer, String[] tags) {
		super();
		this.index = index;
		this.images = images;
		this.hotOffer = hotOffer;
		this.tags=tags;
	}



	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		ViewGroup rootView = null;
		// With the default "true", the older layout is used unless config supplies a different
		// value.
		if(AppConfig.getInstance().get("disable_new_pdp", "true").equals("true")) {
			rootView = (ViewGroup) inflater.inflate(R.layout.image_slide_page_fragment,container, false);
		} else {
			rootView = (ViewGroup) inflater.inflate(R.layout.image_slide_page_fragment_new,container, false);
		}
		ImageView imageSildePage = (ImageView)rootView.findViewById(R.id.image_slide_page);
		if(imageSildePage != null){
			// The cast assumes the image sits in a LinearLayout in both layouts; another parent
			// type makes it throw.
			LayoutParams params = (LayoutParams) rootView.findViewById(R.id.image_slide_page).getLayoutParams();
			// The image gets the window height minus 240dp; for example, if 240dp converts to 720
			// px, a 1920 px window gives 1200 px.
			params.height = (int)(DisplayUtils.windowHeight - DisplayUtils.dpToPixel(240, getActivity()));
			imageSildePage.setLayoutParams(params);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		AQuery query = new AQuery(getView());
		// Nothing loads and no touch listener is attached when images is null, index is past its
		// end, or that entry is null.
		if(images!=null && index < images.length && images[index]!=null){
			ImageView imageView = query.id(R.id.image_slide_page)
					.getImageView();
			// Banners fill the width and are half the window width plus 15dp tall.
			if (hotOffer && imageView!=null) {
				imageView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						DisplayUtils.getWindowWidth(getActivity()) / 2
								+ DisplayUtils.dpToPixel(15, getActivity())));
				imageView.setScaleType(ScaleType.CENTER_CROP);
				if(tags != null){
					// When tags is non-null it must have an entry at index, or this throws.
					imageView.setTag(tags[index]);
				}
				
			} else if ((AppConfig.getInstance().get("disable_new_pdp", "true").equals("true") && (height < 500))
					|| (width < DisplayUtils.getWindowWidth(getActivity())
							- DisplayUtils.dpToPixel(10, imageView.getContext()))) {
				// Reached on the old layout with a height under 500, or when the given width is
				// narrower than the window minus 10dp; the page root then takes height minus 10 in
				// dp, e.g. 300 gives 290dp.
				imageView.setScaleType(ScaleType.FIT_CENTER);
				getView().getLayoutParams().height = DisplayUtils.dpToPixel(
						height - 10, getView().getContext());
			}
			String url = images[index];
			// Both outcomes call the imageLoadingFinished hook; only a successful load also
			// records the photo event with the image count.
			ImageUtil.loadImage(imageView, url, new ImageLoadCallback() {

				@Override
				public void onSuccess() {
					imageLoadingFinished();
					StaticEvents.addPhotoClicked(images.length);
				}

				@Override
				public void onError() {
					imageLoadingFinished();
				}
			});
			imageView.setOnTouchListener(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
	}

	/**
	 * No-op here; the zoom subclass overrides it to notify its activity.
	 */
	protected void imageLoadingFinished() {

	}

	/**
	 * Lets the pager adapter pass on a tap that reached the pager instead of the image.
	 */
	public void onClickTouch(View touch) {
		onImageClicked(touch);
	}

	/**
	 * A hot offer opens the view's tag as a URL, which needs the host to be a HomeActivity or the
	 * cast fails. Otherwise ZoomActivity gets the full array and index, so it can start on the
	 * same image.
	 */
	private void onImageClicked(View v) {
		Map<String, String> dataMap = new HashMap<String, String>();

		if (hotOffer) {
			CommonAnalyticsUtil.getInstance().setSourceofPDP("Hot Offers Banner");
			UrlUtil.openUrl("" + v.getTag(), (HomeActivity) getActivity());
			GoogleAPIUtil.getInstance().trackEvent("Category Page",
					"STORE CLICK", "" + v.getTag());
			dataMap.clear();
			dataMap.put("Hot Offer Banner", "" + v.getTag());
			CommonAnalyticsUtil.getInstance().trackEvent("Banner Click", dataMap);
			dataMap.clear();
		} else if(images != null){
			Intent intent = new Intent(getActivity(),
					ZoomActivity.class);
			intent.putExtra("images", images);
			intent.putExtra("index", index);
			startActivity(intent);
			dataMap.clear();
			dataMap.put("Photo Click", "" + images[index]);
			CommonAnalyticsUtil.getInstance().trackEvent("Category Store clicks",
					dataMap);
			dataMap.clear();

			GoogleAPIUtil.getInstance().trackEvent("Details Page",
					"Photo Click", images[index]);
		}
	}

	public static final String SCREEN_NAME = "Details Page Image";

	public String getScreenName() {
		return SCREEN_NAME;
	}

	// Set once a gesture has already opened the image through an extra finger
	private boolean pointerClicked;

	/**
	 * The mask strips the pointer index from the action. A one-finger tap goes DOWN, which clears
	 * the flag, then UP, which opens. A pinch goes DOWN, then POINTER_DOWN, which opens and sets
	 * the flag, so the later UP is skipped. Other actions such as MOVE return false and are not
	 * consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!pointerClicked) {
				pointerClicked = true;
				onImageClicked(v);
			}
			return true;
		case MotionEvent.ACTION_DOWN:
			pointerClicked = false;
			return true;
		case MotionEvent.ACTION_UP:
			if (!pointerClicked) {
				onImageClicked(v);
			}
			return true;
		}

		return false;
	}

}
