/*
 * Dialog that shows one message as HTML with clickable links. The message comes from the
 * constructor or from setMessage and is read only once, when onCreateView builds the view, so it
 * must be set before the dialog is shown.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class InfoDialogFragment extends SelbedexDialogFragment {

	private String message;

	/**
	 * Leaves message null until setMessage is called.
	 */
	public InfoDialogFragment()
	{
		super(null, R.layout.dialog_info, null);
	}
	public InfoDialogFragment(String message)
	{
		super(null, R.layout.dialog_info, null);
		this.message=message;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Patch patch = EvdezoCrashReporter.getPatch(InfoDialogFragment.class, "onCreateView", LayoutInflater.class ,ViewGroup.class , Bundle.class);
		if (patch != null) {
			return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { inflater,container,savedInstanceState }).toPatchJoinPoint());
		} else {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);

			// set message html with links.
			TextView messageContainer = (TextView) rootView.findViewById(R.id.message);
			// The host activity must be a HomeActivity, or this cast throws; UrlUtil receives the
			// message text together with that activity.
			UrlUtil.setHtmlWithLinks(messageContainer, message, (HomeActivity) getActivity());

			return rootView;
		}
	}

	/**
	 * Returns the stored field, which matches the shown text only if it has not been changed since
	 * the view was built.
	 */
	public String getMessage() {
		Patch patch = EvdezoCrashReporter.getPatch(InfoDialogFragment.class, "getMessage", null);
		if (patch != null) {
			return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { }).toPatchJoinPoint());
		} else {
			return message;
		}
	}

	public void setMessage(String message) {
		Patch patch = EvdezoCrashReporter.getPatch(InfoDialogFragment.class, "setMessage", String.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { message }).toPatchJoinPoint());
		} else {
			// Changes only the field; a dialog already on screen keeps the text it was given at
			// creation.
			this.message = message;
		}
	}
}
