/*
 * Shows a five-star rating dialog with two modes chosen at construction. Before purchase, star
 * taps set the rating from each star's tag and redraw the stars. After purchase, the rating is
 * fixed at 5, the stars are drawn full on start and the texts come from AppConfig. Submitting a
 * positive rating hands it to the host activity, which must be a HomeActivity, and closes the
 * dialog; each submit is also tracked as a Rating event.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Properties;

import okhttp3.Request;

@EvdezoInclude
public class AskRatingFragment extends SelbedexDialogFragment implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {

	/**
	 * Defaults to true, so the no-argument constructor gives the star-tapping mode with a rating
	 * of 0.
	 */
	boolean beforePurchase = true;
	int rating;
	
	public AskRatingFragment() {
		super(null, R.layout.dialog_ask_rating, null);
	}
	
	public AskRatingFragment(boolean beforePurchase) {
		super(null, R.layout.dialog_ask_rating, null);
		this.beforePurchase = beforePurchase;
		// Presetting 5 lets submit pass its rating > 0 check in after-purchase mode, where star
		// taps are ignored.
		if (!beforePurchase){
			rating = 5;
		}
	}

	@Override
	public void onError(Request req, String response, String reason, int reqId) {

	}

	@Override
	public void onSucess(Request req, String response, int reqId,
			Properties props) {

	}

	@Override
	public void onFailed(Request req, int reqId) {

	}
	
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	AQuery aQuery = new AQuery(view);
    	// Every star starts empty; onStart then fills them only in after-purchase mode.
    	ImageUtil.loadImage(aQuery.id(R.id.star_1), R.drawable.star_empty);
    	ImageUtil.loadImage(aQuery.id(R.id.star_2), R.drawable.star_empty);
    	ImageUtil.loadImage(aQuery.id(R.id.star_3), R.drawable.star_empty);
    	ImageUtil.loadImage(aQuery.id(R.id.star_4), R.drawable.star_empty);
    	ImageUtil.loadImage(aQuery.id(R.id.star_5), R.drawable.star_empty);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		AQuery aQuery = new AQuery(getView());
		if(beforePurchase){
			aQuery.id(R.id.ask_rating_message).text(AppConfig.getInstance().get("ask_rating_message", "Help us by rating the app"));
		}else{
			updateStars();
			aQuery.id(R.id.ask_rating_message).text(AppConfig.getInstance().get("ask_rating_message_after_purchase", "Help us by rating the app in play store"));
			aQuery.id(R.id.ask_rating_submit).text(AppConfig.getInstance().get("ask_rating_submit_text_after_purchase", "RATE NOW"));
			aQuery.id(R.id.ask_rating_cancel).text(AppConfig.getInstance().get("ask_rating_cancel_text_after_purchase", "LATER"));
			// The cancel button is hidden only when the config value equals "true", ignoring case.
			if (AppConfig.getInstance().get("ask_rating_popup_no_cancel_option", "false").equalsIgnoreCase("true")) {
				aQuery.id(R.id.ask_rating_cancel).gone();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.star_1:
		case R.id.star_2:
		case R.id.star_3:
		case R.id.star_4:
		case R.id.star_5:
			if(beforePurchase){
				// The rating comes from the tapped star's tag parsed as an integer, so a
				// non-numeric tag throws NumberFormatException.
				rating = Integer.parseInt(v.getTag().toString());
				updateStars();
				GoogleAPIUtil.getInstance().trackEvent("Rating", "Star Click", "" + rating);
			}
			break;
		case R.id.ask_rating_submit:
			// With a rating of 0 the dialog stays open, yet the event below is still tracked with
			// rating 0.
			if(rating > 0){
				((HomeActivity) getActivity()).sendAppFeedBack(rating);
				dismiss();
			}
			if(beforePurchase){
				GoogleAPIUtil.getInstance().trackEvent("Rating", "Submit", "" + rating);
			}else{
				GoogleAPIUtil.getInstance().trackEvent("Rating", "Rate Now", "" + rating);
			}
			break;
		case R.id.ask_rating_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	// Fills the stars up to the current rating, the rest are shown empty.
	private void updateStars(){
		// Expects the first five children of the stars group to be ImageButtons in star order, and
		// needs the view to exist.
		ViewGroup group = (ViewGroup) getView().findViewById(R.id.stars);
        for (int i = 1; i <= 5; i++) {
          ((ImageButton) group.getChildAt(i-1)).setImageResource(rating >= i ? R.drawable.star_full : R.drawable.star_empty);
        }
	}

}
