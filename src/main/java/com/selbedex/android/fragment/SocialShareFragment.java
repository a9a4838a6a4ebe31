/*
 * Shows a share dialog for a product details page. A tap on whatsapp_share_button opens a
 * WhatsappShareFragment for the same product on top of this dialog and logs an analytics event.
 * The product fragment given at construction supplies both the activity's fragment manager and the
 * slug or id; without it, onStart closes the dialog.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.selbedex.android.R;
import com.selbedex.android.monit.GoogleAPIUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class SocialShareFragment extends SelbedexDialogFragment implements View.OnClickListener {

    public SocialShareFragment(ProductDetailsFragment productFragment) {
        // The superclass gets no parent or listener; the product fragment is kept only in this
        // class.
        super(null, R.layout.social_share, null);
        this.productFragment = productFragment;
    }

    /**
     * This constructor leaves productFragment null, and onStart then closes the dialog.
     */
    public SocialShareFragment() {

    }

    /**
     * Null when the fragment is created through the no-arg constructor.
     */
    ProductDetailsFragment productFragment;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt by the system through the no-arg constructor, the dialog has no layout or
        // product, so it closes.
        if (productFragment == null) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Only whatsapp_share_button is handled; taps on any other view do nothing.
        switch (view.getId()) {
            case R.id.whatsapp_share_button:
                view.startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.button_click));
                WhatsappShareFragment whatsappShareFragment = new WhatsappShareFragment(this.productFragment);
                whatsappShareFragment.setFullWidth(true);
                // The button's window position is read and logged, then reset to 0,0, so
                // setLocation receives 0,0 whatever the button's position.
                final int[] location = new int[2];
                view.getLocationInWindow(location);
                Log.d(null, "Position: x " + location[0] + " y " + location[1]);
                location[0]= 0;
                location[1]= 0;
                Log.d(null, "Position: x " + location[0] + " y " + location[1]);
                whatsappShareFragment.setLocation(location);
                // The dialog is shown through the product fragment's activity with a fade, and is
                // added to the back stack so that Back pops it.
                FragmentTransaction ft = productFragment.getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                whatsappShareFragment.show(ft, "check_delivery_dialog");
                // The event is logged after the dialog is shown and carries the product's slug or
                // id.
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share", productFragment.getSlugOrId());
                break;
        }
    }
}
