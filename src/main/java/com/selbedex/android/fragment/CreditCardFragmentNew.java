package com.selbedex.android.fragment;

import com.selbedex.android.R;

/**
 * The card form in the newer payment screen's look; it works like CreditCardFragment.
 */
public class CreditCardFragmentNew extends CreditCardFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_credit_card_new;
    }
}
