/*
 * Keeps one shared, retained progress dialog that is shown and hidden through static calls.
 * initiate must run before show, because show uses the static instance that initiate creates. The
 * static active flag blocks a second show until onDismiss, onDestroy or a failed show clears it.
 * The dialog has no title, a transparent window background, and does not close on touches outside
 * it.
 */
package com.selbedex.android.orders;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selbedex.android.R;

public class FragmentProgress extends DialogFragment {

	private static FragmentProgress fragmentProgress = null;
	private int type = 0;
	/**
	 * True from show until the dialog is dismissed or destroyed; onResume reads it to decide
	 * whether to install the back key handler.
	 */
	public static boolean active = false;

	public static FragmentProgress initiate() {
		if (fragmentProgress == null) {
			fragmentProgress = new FragmentProgress();
		}
		fragmentProgress.setRetainInstance(true);
		return fragmentProgress;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ColorDrawable(0) is fully transparent, so only the inflated progress layout is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_progress, null);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (active && getDialog() != null) {
				getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// With type at 0, pressing back closes the dialog and forwards the press
						// to the activity; returning false leaves the key event unconsumed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (type == 0) {
								dialog.dismiss();
								getActivity().onBackPressed();
							}
						}
						return false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			getActivity().onBackPressed();
		}
	}

	public static void show(Activity activity) {
		if (!active) {
			active = true;
			try {
				// The tag check avoids adding a second copy when the fragment manager already
				// holds one.
				if (activity.getFragmentManager().findFragmentByTag("_progress_") == null)
					fragmentProgress.show(activity.getFragmentManager(),
							"_progress_");
			} catch (Exception e) {
				active = false;
				e.printStackTrace();
			}
		}
	}

	public boolean isVisibleNow(Activity activity) {
		return activity != null
				&& activity.getFragmentManager().findFragmentByTag("_progress_") != null;
	}

	@Override
	public void dismiss() {
		// Closes the dialog window, or removes the pending fragment if its dialog is not created
		// yet. active is reset in onDismiss or onDestroy.
		if (getDialog() != null && getDialog().isShowing())
			getDialog().dismiss();
		else if (getDialog() == null && active)
			super.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		active = false;
		super.onDismiss(dialog);
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onStop() {
		super.onStop();
	};

	@Override
	public void onDestroy() {
		active = false;
		super.onDestroy();
	}
}
