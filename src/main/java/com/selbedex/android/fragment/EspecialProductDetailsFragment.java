package com.selbedex.android.fragment;

import android.view.View;

import com.selbedex.android.listener.EspecialProductDetailsPageClickListener;
import com.selbedex.android.pdp.EspecialPDPFragment;

/**
 * The new feed's product page (EspecialPDPFragment) as the owner of the size popup
 * (fragment.EspecialSizeSelection): it gives the popup its product and click listener and knows
 * whether a size has been chosen in it.
 */
public class EspecialProductDetailsFragment extends EspecialPDPFragment {

    /** Set once a size is chosen in the size popup; cleared when the popup goes away. */
    public boolean isSizeSelected;

    private View.OnClickListener clickListener;

    public View.OnClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new EspecialProductDetailsPageClickListener(this, null);
        }
        return clickListener;
    }
}
