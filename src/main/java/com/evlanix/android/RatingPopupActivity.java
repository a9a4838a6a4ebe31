/*
 * Shows a five-star rating prompt with a +1 button and returns the user's choice to the calling
 * activity as a result Intent. onStart reads the intent extras, fills the texts from remote config
 * and sends every click to onClick. onClick and adjustStarColor share starRating to repaint the
 * stars. In the non-clickable mode the rating is fixed at five before any tap, so Submit returns a
 * result at once. onResume runs after onStart and reuses the +1 button that onStart looked up.
 */
package com.evlanix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.plus.PlusOneButton;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;

public class RatingPopupActivity extends SelbedexActivity implements View.OnClickListener {

    /**
     * Request code passed with the app store URL when the +1 button is refreshed in onResume.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    /**
     * Chosen star count from 1 to 5. The default 0 means no star yet, and Submit then returns
     * nothing.
     */
    int starRating;
    PlusOneButton mPlusOneButton=null;
    /**
     * When false, the stars ignore taps and keep the preset five-star rating.
     */
    boolean starsClickable = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_popup);
    }

    @Override
    public void onStart() {
        super.onStart();
        View askMessage =    findViewById(R.id.ask_only_rating);
        findViewById(R.id.plus_one_button);
        // The rating-only message is shown when the caller does not pass ask_rating_and_gplus as
        // true, which includes callers that leave the extra out.
        if(!getIntent().getBooleanExtra("ask_rating_and_gplus", false)) {
            SharedPref.getInstance().getPrefString("gplus_given");
            SharedPref.getInstance().getPrefString("rscg");
            askMessage.setVisibility(View.VISIBLE);
        }

        // Defaults to true, so a caller that passes nothing gets tappable stars.
        starsClickable = getIntent().getBooleanExtra("starsClickable", true);
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        String url = AppConfig.getInstance().get("selbedex_app_store_url", "https://play.google.com/store/apps/details?id=com.selbedex.android");
        mPlusOneButton.a(url, new PlusOneButton.OnPlusOneClickListener() {
            @Override
            public void onPlusOneClick(Intent intent) {
                try {
                    // The flag is stored before the launch, so it stays set even if
                    // startActivityForResult throws. The exception is only logged.
                    SharedPref.getInstance().setPref("gplus_given", "gplusdone");
                    startActivityForResult(intent, 10005);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        com.androidquery.a_2 aq = new com.androidquery.a_2(findViewById(R.id.ask_rating_container));

        if (starsClickable) {
            aq.b(R.id.ask_rating_message).a((CharSequence)AppConfig.getInstance().get("ask_rating_message","Help us by rating the app"));

        } else {
            // Preset to five stars so that Submit, which needs a rating above 0, can return a
            // result without any tap.
            starRating=5;
            adjustStarColor();
            aq.b(R.id.ask_rating_message).a((CharSequence)AppConfig.getInstance().get("ask_rating_message_after_purchase","Help us by rating the app in play store"));
            aq.b(R.id.ask_rating_submit).a((CharSequence)AppConfig.getInstance().get("ask_rating_submit_text_after_purchase","RATE NOW"));
            aq.b(R.id.ask_rating_cancel).a((CharSequence)AppConfig.getInstance().get("ask_rating_cancel_text_after_purchase","LATER"));
            // The config value is compared ignoring case, so "TRUE" also applies.
            if (AppConfig.getInstance().get("ask_rating_popup_no_cancel_option","false").equalsIgnoreCase("true")) {
                aq.b(R.id.ask_rating_cancel).d();
            }
        }

        findViewById(R.id.ask_rating_submit).setOnClickListener(this);
        findViewById(R.id.ask_rating_cancel).setOnClickListener(this);
        findViewById(R.id.star_1).setOnClickListener(this);
        findViewById(R.id.star_2).setOnClickListener(this);
        findViewById(R.id.star_3).setOnClickListener(this);
        findViewById(R.id.star_4).setOnClickListener(this);
        findViewById(R.id.star_5).setOnClickListener(this);

        // Registering the container and ask_rating on this listener makes both clickable.
        // ask_rating has no case in onClick, so taps on it do nothing.
        findViewById(R.id.ask_rating_container).setOnClickListener(this);
        findViewById(R.id.ask_rating).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_rating_container: {
                // Closes without setResult, so the caller gets RESULT_CANCELED and no extras,
                // unlike with the Cancel button.
                finish();
                break;
            }
            case R.id.star_1:
            case R.id.star_2:
            case R.id.star_3:
            case R.id.star_4:
            case R.id.star_5: {
                if (starsClickable) {
                    // Each star's tag must hold its number as text. For example, star_3 tagged "3"
                    // sets starRating to 3. A non-numeric tag throws NumberFormatException.
                    starRating=Integer.parseInt(v.getTag().toString());
                    adjustStarColor();
                    GoogleAPIUtil.getInstance().trackEvent("Rating","Star Click",""+starRating);
                }
                break;
            }
            case R.id.ask_rating_cancel: {
                Intent data = new Intent();
                // Cancel still reports RESULT_OK, so callers tell it apart from Submit by this
                // "Cancel" value.
                data.putExtra("starRating","Cancel");
                setResult(RESULT_OK, data);
                finish();
                break;
            }
            case R.id.ask_rating_submit: {
                // With no star chosen the activity stays open, but the tap is still tracked with a
                // rating of 0.
                if (starRating>0) {
                    Intent data = new Intent();
                    data.putExtra("starRating","Submit");
                    // The rating is sent as a String such as "4", not as an int extra.
                    data.putExtra("starRatingValue", ""+starRating);
                    setResult(RESULT_OK, data);
                    finish();
                }
                if (starsClickable)
                    GoogleAPIUtil.getInstance().trackEvent("Rating","Submit",""+starRating);
                else
                    GoogleAPIUtil.getInstance().trackEvent("Rating","Rate Now",""+starRating);
                break;

            }
        }
    }

    /**
     * Walks the first five children of the stars group in order. With starRating 3, children 0 to
     * 2 get the full star and children 3 and 4 the empty one. The group must hold at least five
     * ImageButton children, or the lookup or the cast fails.
     */
    private void adjustStarColor() {
        ViewGroup rating = (ViewGroup) findViewById(R.id.stars);
        for(int i=1; i<=5; i++) {
            ImageButton ib = (ImageButton) rating.getChildAt(i-1);
            if (starRating>=i) {
                ib.setImageResource(R.drawable.star_full);
                continue;
            }
            ib.setImageResource(R.drawable.star_empty);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads "play_store_url", while onStart reads "selbedex_app_store_url"; both fall back to
        // the same link.
        String url = AppConfig.getInstance().get("play_store_url", "https://play.google.com/store/apps/details?id=com.selbedex.android");
        // Refresh the state of the +1 button each time the activity receives focus.
        mPlusOneButton.a(url, PLUS_ONE_REQUEST_CODE);
    }
}
