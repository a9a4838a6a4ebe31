package com.selbedex.android.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Editor listener that lets the keyboard's Done key place the order. A patch result is unboxed to
 * boolean.
 */
@EvdezoInclude
class CreditCardFragment$3 implements TextView.OnEditorActionListener {

	final CreditCardFragment this$0;
	
	CreditCardFragment$3(CreditCardFragment creditcardfragment)
	{
		super();
		this.this$0 = creditcardfragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Patch patch = EvdezoCrashReporter.getPatch(CreditCardFragment$3.class, "onEditorAction", TextView.class, int.class, KeyEvent.class);
        if (patch != null) return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v, new Integer(actionId), event}).toPatchJoinPoint()));

        // Only the Done action places the order; other IME actions do nothing here.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
			this.this$0.placeOrder();
		}
		// Returning false leaves the event unconsumed, so the default editor handling still runs,
		// even after placeOrder.
		return false;
	}
}
