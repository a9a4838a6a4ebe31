package com.selbedex.android.fragment;

import android.view.LayoutInflater;
import android.view.View;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

/**
 * Click listener that holds the MultipleSellers instance, its seller list and its inflater.
 */
@EvdezoInclude
class MultipleSellers$1 implements View.OnClickListener {
    final MultipleSellers this$0;
    final List val$sellerList;
    final LayoutInflater val$layoutInflater;

    MultipleSellers$1(MultipleSellers multipleSellers, List list, LayoutInflater layoutInflater) {
        this.this$0 = multipleSellers;
        this.val$sellerList = list;
        this.val$layoutInflater = layoutInflater;
    }

    @Override
    public void onClick(final View v) {
        Patch evdezoPatch = EvdezoCrashReporter.getPatch(MultipleSellers$1.class, "onClick", View.class);
        if (evdezoPatch != null) {
            evdezoPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(evdezoPatch.getClassForPatch()).setMethod(evdezoPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
        } else {
            // 0 is View.VISIBLE, so this view shows on every click.
            MultipleSellers.access$4500(this.this$0).setVisibility(0);
            // access$5000 runs only while access$6600 returns false. It gets 5 and the list size,
            // so a list of 12 sellers passes 5 and 12.
            if (!MultipleSellers.access$6600(this.this$0)) {
                MultipleSellers.access$5000(this.this$0, 5, this.val$sellerList.size(), this.val$layoutInflater, MultipleSellers.access$4500(this.this$0), this.val$sellerList);
                MultipleSellers.access$5800(this.this$0, true);
            }
            // 8 is View.GONE, so this view hides on every click whether or not the block above
            // ran.
            MultipleSellers.access$6700(this.this$0).setVisibility(8);
        }
    }
}
