/*
 * Base fragment that gives subclasses a login check and one shared progress dialog, which it
 * closes when the fragment detaches. Each method first asks EvdezoCrashReporter for a Patch keyed
 * by this class, the method name and the parameter types. When one is returned, the patch is
 * applied with this fragment and the call's arguments, and its result replaces the body below. The
 * methods call getActivity, so they expect the fragment to be attached.
 */
package com.selbedex.android.fragment;

import android.app.ProgressDialog;
import android.util.Log;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.monit.TrackedFragment;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public abstract class SelbedexFragment extends TrackedFragment {

    /**
     * Holds the dialog most recently opened by showProgress, so hideProgress and onDetach can
     * close it.
     */
    ProgressDialog progressDialog;

    protected boolean verifyLoggedIn() {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexFragment.class, "verifyLoggedIn", null);
        if (patch != null) {
            // The patch returns an Object, which Conversions.booleanValue turns into the boolean
            // result.
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        } else {
            if (!SessionManager.getInstance().alreadyLoggedin()) {
                // The back stack is popped before logout, and false tells the caller to stop. The
                // cast below throws ClassCastException unless the host is a HomeActivity.
                getActivity().getSupportFragmentManager().popBackStack();
                SessionManager.getInstance().logout(((HomeActivity) this.getActivity()));
                return false;
            } else {
                return true;
            }
        }
    }

    protected void showProgress(String text) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexFragment.class, "showProgress", String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{text}).toPatchJoinPoint());
        } else {
            // A null text falls back to the default message.
            text = text == null ? "Loading.." : text;
            // Closing the previous dialog keeps repeated calls from stacking dialogs.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The dialog has an empty title, is indeterminate and is cancelable, so the user can
            // dismiss it with back.
            progressDialog = ProgressDialog.show(getActivity(), "", text, true, true);
        }
    }

    protected void hideProgress() {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexFragment.class, "hideProgress", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDetach() {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexFragment.class, "onDetach", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
        } else {
            Log.d("SelbedexFragment", "snackbar is removed");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // super.onDetach runs only on this unpatched path, after the dialog is closed.
            super.onDetach();
        }
    }
}
