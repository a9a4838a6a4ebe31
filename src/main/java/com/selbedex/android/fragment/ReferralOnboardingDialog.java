/*
 * Shows a dialog with a referral onboarding image that fades in on start, and on a click closes
 * itself and a second later asks the host activity to offer the rating prompt. The image URL is
 * kept from construction and loaded in onViewCreated. onClick captures the host activity before
 * dismissing so that the delayed task can still reach it. Each method first applies a crash
 * reporter patch when one exists instead of running its own body.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class ReferralOnboardingDialog extends SelbedexDialogFragment implements View.OnClickListener {

    private String imageUrl;

    public ReferralOnboardingDialog(Activity activity, String imageUrl) {
        // Hands the onboarding layout to the base dialog class, with null for its other two
        // arguments.
        super(null, R.layout.fragment_referral_onboarding, null);
        this.imageUrl = imageUrl;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(ReferralOnboardingDialog.class, "onViewCreated",View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
        } else {
            super.onViewCreated(view, savedInstanceState);
            AQuery aQuery = new AQuery(view);
            // Loads imageUrl into the image view found by id in this dialog's layout.
            ImageUtil.loadImage(aQuery.id(R.id.ref_onboard_image), imageUrl);
        }

    }

    @Override
    public void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(ReferralOnboardingDialog.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
        } else {
            super.onStart();
            View view = getView();
            // getView is used without a null check, relying on onStart running after the view was
            // created; the fade_in animation replays each time onStart runs.
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in));
        }
    }

    @Override
    public void onClick(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(ReferralOnboardingDialog.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
        } else {
            // Taken before the dismissal detaches the fragment.
            final Activity activity = getActivity();
            // Both cases close the dialog the same way: the Dialog window is dismissed, then the
            // fragment's dismiss removes the fragment from its manager.
            switch (v.getId()) {
                case R.id.ref_onboard_image:
                    getDialog().dismiss();
                    dismiss();
                    break;
                default:
                    getDialog().dismiss();
                    dismiss();
                    break;
            }

            // new Handler() binds to the calling thread's looper, the main thread for click
            // events, so run executes there 1000 ms after the dismissal.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", null);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
                    } else {
                        // The dialog is already dismissed by now, so the host captured at click
                        // time is used, and the cast assumes the host is HomeActivity. The event
                        // is tracked only when the prompt is requested.
                        if (activity != null) {
                            ((HomeActivity) activity).askForRatingIfSuitable(true);
                            GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "After coupon_Count change ");
                        }
                    }
                }
            }, 1000);


        }
    }
}
