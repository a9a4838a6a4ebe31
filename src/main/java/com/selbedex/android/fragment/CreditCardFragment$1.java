package com.selbedex.android.fragment;

import android.view.View;

import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Focus listener that holds the fragment and the view searched for sv. A patch, when present,
 * replaces the whole body.
 */
@EvdezoInclude
class CreditCardFragment$1 implements View.OnFocusChangeListener {

	final CreditCardFragment this$0;
	final View val$anchorView;
	
	CreditCardFragment$1(CreditCardFragment creditcardfragment, View view)
	{
		this.this$0 = creditcardfragment;
		this.val$anchorView = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasfocus) {
        Patch patch = EvdezoCrashReporter.getPatch(CreditCardFragment$1.class, "onFocusChange", View.class, boolean.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v, new Boolean(hasfocus)}).toPatchJoinPoint());
            return;
        }
        // Only gaining focus scrolls; losing it does nothing. The target is always x 0, y 1000,
        // whichever field fired.
        if (hasfocus) {
	        this.val$anchorView.findViewById(R.id.sv).scrollTo(0, 1000);
		}
	}
}
