/*
 * Shows a referral onboarding dialog with a single image that fades in on start. A click closes
 * the dialog, and a second later it asks the host HomeActivity for a rating prompt.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;

@SuppressLint("ValidFragment")
public class ReferralOnboardingDialog extends SelbedexDialogFragment implements View.OnClickListener {

    private String imageUrl;

    public ReferralOnboardingDialog(Activity activity, String imageUrl) {
        // The cast picks which parent constructor runs; no fragment and a null last argument are
        // passed.
        super((ProductDetailsFragment) null, R.layout.fragment_referral_onboarding, null);
        this.imageUrl = imageUrl;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.androidquery.a_2 aq = new com.androidquery.a_2(view);
        // The view must be an ImageViewFresco for ImageUtil to load the URL into it.
        ImageUtil.loadImage((ImageViewFresco) aq.b(R.id.ref_onboard_image).b(), imageUrl);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the fade plays again whenever the dialog returns to the
        // foreground.
        Animation a = AnimationUtils.loadAnimation(getView().getContext(), R.anim.fade_in);
        getView().startAnimation(a);
    }

    @Override
    public void onClick(View v) {
        // Captured before dismissal, while the fragment is still attached, for use by the delayed
        // task.
        final Activity activity = getActivity();
        // Both branches close the dialog the same way, so a click with any id dismisses it.
        switch (v.getId()) {
            case R.id.ref_onboard_image:
                getDialog().dismiss();
                dismiss();
                break;
            default:
                getDialog().dismiss();
                dismiss();
        }
        // Runs after dismissal, so the host captured at click time is used. It must be a
        // HomeActivity, and the event is tracked only when the prompt is requested.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (activity != null) {
                    ((HomeActivity) activity).askForRatingIfSuitable(true);
                    GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "After coupon_Count change ");
                }
            }
        }, 1000);
    }
}
