/*
 * Shows the fragment_greeting_referral layout in a dialog that closes when the OK button is tapped
 * or the user taps outside it. Both constructors pass the same layout id to
 * SelbedexDialogFragment. onCreateDialog supplies the window, and onClick closes it.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class GreetingFragment extends SelbedexDialogFragment
        implements View.OnClickListener {


    public GreetingFragment(Activity activity) {
        super(null, R.layout.fragment_greeting_referral, null);
    }

    public GreetingFragment() {
        super(null, R.layout.fragment_greeting_referral, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(GreetingFragment.class, "onCreateDialog", Bundle.class);
        if (patch != null) {
            return (Dialog) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
        }
        // Needs getActivity() non-null, so this runs only while the fragment is attached. The Holo
        // dialog theme here has no action bar.
        Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        Patch patch = EvdezoCrashReporter.getPatch(GreetingFragment.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
            return;
        }
        // Only button_ok acts; clicks on any other view are ignored. It closes the dialog window
        // first, then dismisses the fragment so it also leaves its FragmentManager.
        switch (v.getId()) {
            case R.id.button_ok:
                getDialog().dismiss();
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
