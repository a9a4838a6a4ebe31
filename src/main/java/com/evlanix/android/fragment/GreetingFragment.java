/*
 * Shows the referral greeting layout in a dialog fragment, built as a Holo dialog without an
 * action bar that closes on a tap outside it or on the OK button.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evlanix.android.R;

@SuppressLint("ValidFragment")
public class GreetingFragment extends SelbedexDialogFragment implements View.OnClickListener {

    public GreetingFragment(Activity activity) {
	// The cast on null picks which superclass constructor applies; both constructors pass the same
	// arguments.
	super((ProductDetailsFragment) null, R.layout.fragment_greeting_referral, null);

    }

    public GreetingFragment() {
	super((ProductDetailsFragment) null, R.layout.fragment_greeting_referral, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
	dialog.setCanceledOnTouchOutside(true);
	return dialog;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.button_ok:
	    getDialog().dismiss();
	    dismiss();
	    break;
	}
    }

}
