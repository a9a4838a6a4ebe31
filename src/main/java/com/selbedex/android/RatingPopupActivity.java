/*
 * Popup that asks for a star rating and a Google +1. Intent extras and stored preferences decide
 * which sections appear. onStart picks the visible sections, sets up the +1 button, chooses texts
 * by starsClickable and makes this activity the click listener for the stars, the buttons and the
 * background. onClick updates the rating, redraws through showStars and finishes with a result
 * whose "starRating" extra is "Submit" (with "starRatingValue") or "Cancel". onResume
 * re-initializes plusOneButton, so it depends on onStart having assigned it first, which the
 * activity lifecycle order provides.
 */
package com.selbedex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.google.android.gms.plus.PlusOneButton;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class RatingPopupActivity extends SelbedexActivity implements View.OnClickListener {
    /**
     * Selected star count. It is 0 until a star is tapped, or 5 from the start when stars are not
     * clickable.
     */
    int rating;
    PlusOneButton plusOneButton = null;
    /**
     * Read from the "starsClickable" extra in onStart, default true. False means a preset
     * five-star rating with the after-purchase texts.
     */
    boolean starsClickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // As in every method here, an available Evdezo patch replaces the body and the method
        // returns early.
        Patch patch = EvdezoCrashReporter.getPatch(RatingPopupActivity.class, "onCreate",Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{savedInstanceState})
                    .toPatchJoinPoint());
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_popup);
    }

    @Override
    public void onStart() {

        Patch patch = EvdezoCrashReporter.getPatch(RatingPopupActivity.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[0])
                    .toPatchJoinPoint());
            return;
        }

        super.onStart();
        View askRatingView;
        View askPlusOne;
        askRatingView = findViewById(R.id.ask_only_rating);
        askPlusOne = findViewById(R.id.plus_one_button);
        // Without the ask_rating_and_gplus extra, preferences decide. With neither value stored,
        // both rating and +1 show. With only rscg stored, +1 shows with its header and separator.
        // With only gplus_given stored, rating shows. With both stored, neither section is made
        // visible here.
        if(!getIntent().getBooleanExtra("ask_rating_and_gplus", false)){
            String gplusGiven = SharedPref.getInstance().getPrefString("gplus_given");
            String rscgValue = SharedPref.getInstance().getPrefString("rscg");
            if(gplusGiven == null && rscgValue == null) {
                askRatingView.setVisibility(View.VISIBLE);
                askPlusOne.setVisibility(View.VISIBLE);
            } else if(gplusGiven == null) {
                askPlusOne.setVisibility(View.VISIBLE);
                findViewById(R.id.ask_gplus_love).setVisibility(View.VISIBLE);
                findViewById(R.id.gplus_separator).setVisibility(View.VISIBLE);
                findViewById(R.id.gplus_rating_header).setVisibility(View.VISIBLE);
            } else if(rscgValue == null) {
                askRatingView.setVisibility(View.VISIBLE);
            }
        } else {
            askRatingView.setVisibility(View.VISIBLE);
            askPlusOne.setVisibility(View.VISIBLE);
        }

        starsClickable = getIntent().getBooleanExtra("starsClickable", true);
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        // The second argument is the fallback used when the config has no such key.
        String url = AppConfig.getInstance().get("selbedex_app_store_url", "https://play.google.com/store/apps/details?id=com.selbedex.android");
        plusOneButton.initialize(url, new PlusOneButton.OnPlusOneClickListener() {
            @Override
            public void onPlusOneClick(Intent intent) {

                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onPlusOneClick",Intent.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this)
                            .setArguments(new Object[]{intent})
                            .toPatchJoinPoint());
                    return;
                }

                try{
                    // The flag is stored before the intent starts, so later popups without the
                    // ask_rating_and_gplus extra stop offering +1 even if starting the intent
                    // fails.
                    SharedPref.getInstance().setPref("gplus_given", "gplusdone");
                    startActivityForResult(intent, 10005);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        AQuery aq = new AQuery(findViewById(R.id.ask_rating_container));
        if(starsClickable)
            aq.id(R.id.ask_rating_message).text(AppConfig.getInstance().get("ask_rating_message", "Help us by rating the app"));
        else {
            // Example: with starsClickable false the popup opens at five full stars, and onClick
            // ignores star taps, so submit always reports 5.
            rating = 5;
            showStars();
            aq.id(R.id.ask_rating_message).text(AppConfig.getInstance().get("ask_rating_message_after_purchase", "Help us by rating the app in play store"));
            aq.id(R.id.ask_rating_submit).text(AppConfig.getInstance().get("ask_rating_submit_text_after_purchase", "RATE NOW"));
            aq.id(R.id.ask_rating_cancel).text(AppConfig.getInstance().get("ask_rating_cancel_text_after_purchase", "LATER"));
            // Only the text "true", in any letter case, hides the cancel button.
            if(AppConfig.getInstance().get("ask_rating_popup_no_cancel_option", "false").equalsIgnoreCase("true"))
                aq.id(R.id.ask_rating_cancel).gone();
        }
        findViewById(R.id.ask_rating_submit).setOnClickListener(this);
        findViewById(R.id.ask_rating_cancel).setOnClickListener(this);
        findViewById(R.id.star_1).setOnClickListener(this);
        findViewById(R.id.star_2).setOnClickListener(this);
        findViewById(R.id.star_3).setOnClickListener(this);
        findViewById(R.id.star_4).setOnClickListener(this);
        findViewById(R.id.star_5).setOnClickListener(this);
        // Tapping the surrounding container closes the popup. Clicks on ask_rating reach this
        // listener but match no case, so they are consumed without closing it.
        findViewById(R.id.ask_rating_container).setOnClickListener(this);
        findViewById(R.id.ask_rating).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Patch patch = EvdezoCrashReporter.getPatch(RatingPopupActivity.class, "onClick",View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{v})
                    .toPatchJoinPoint());
            return;
        }

        switch(v.getId()) {
            case R.id.ask_rating_container:
                finish();
                break;
            case R.id.ask_rating_submit:
                // With rating 0 no result is set and the popup stays open. The analytics event
                // below is sent either way.
                if(rating > 0) {
                    ArrayMap properties = new ArrayMap<>();
                    properties.put("rating", "" + rating);
                    CommonAnalyticsUtil.getInstance().trackEvent("Rate Brightcart", properties);
                    Intent in = new Intent();
                    in.putExtra("starRating", "Submit");
                    in.putExtra("starRatingValue", "" + rating);
                    setResult(Activity.RESULT_OK, in);
                    finish();
                }
                // The action label depends on starsClickable. Example: a preset popup sends "Rate
                // Now" with value 5.
                if(starsClickable)
                    GoogleAPIUtil.getInstance().trackEvent("Rating", "Submit", ""+rating);
                else
                    GoogleAPIUtil.getInstance().trackEvent("Rating", "Rate Now", ""+rating);
                break;
            case R.id.ask_rating_cancel:
                // Cancel also reports RESULT_OK, so callers tell it apart from submit by the
                // starRating extra.
                Intent in = new Intent();
                in.putExtra("starRating", "Cancel");
                setResult(Activity.RESULT_OK, in);
                finish();
                break;
            case R.id.star_1:
            case R.id.star_2:
            case R.id.star_3:
            case R.id.star_4:
            case R.id.star_5:
                if(starsClickable) {
                    // Relies on each star view having its number as a text tag. Example: tag "3"
                    // gives rating 3 and fills the first three stars.
                    rating = Integer.parseInt(v.getTag().toString());
                    showStars();
                    GoogleAPIUtil.getInstance().trackEvent("Rating", "Star Click", "" + rating);
                }
                break;
        }
    }

    // Shows full stars up to the current rating and empty stars after it
    private void showStars() {

        Patch patch = EvdezoCrashReporter.getPatch(RatingPopupActivity.class, "showStars", null);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[0])
                    .toPatchJoinPoint());
            return;
        }

        ViewGroup stars = (ViewGroup) findViewById(R.id.stars);
        // Expects the stars group to hold at least five ImageButton children in order. Example:
        // rating 3 fills children 0 to 2 and empties 3 and 4.
        for(int i = 1 ; i<= 5 ; i++) {
            ImageButton iv = (ImageButton) stars.getChildAt(i-1);
            iv.setImageResource(rating >= i?R.drawable.star_full:R.drawable.star_empty);
        }
    }

    @Override
    protected void onResume() {

        Patch patch = EvdezoCrashReporter.getPatch(RatingPopupActivity.class, "onResume", null);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[0])
                    .toPatchJoinPoint());
            return;
        }

        super.onResume();
        String url = AppConfig.getInstance().get("play_store_url", "https://play.google.com/store/apps/details?id=com.selbedex.android");
        // Re-initializes the button on every resume with play_store_url and request code 0. That
        // URL can differ from the selbedex_app_store_url used in onStart.
        plusOneButton.initialize(url, 0);
    }
}
