package com.selbedex.android.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Tap handler for the wallet list. It keeps at most one entry of paymentMethods flagged selected,
 * and mirrors that entry in selectedIndex and selectedPaymentCode.
 */
@EvdezoInclude
class WalletsFragment$1 implements AdapterView.OnItemClickListener {
    final WalletsFragment walletsFragment;

    WalletsFragment$1(WalletsFragment this$0) {
        this.walletsFragment = this$0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Patch patch2 = EvdezoCrashReporter.getPatch(WalletsFragment$1.class, "onItemClick", AdapterView.class, View.class, Integer.TYPE, Long.TYPE);
        if (patch2 != null) {
            Object[] objArr = new Object[4];
            objArr[0] = adapterView;
            objArr[1] = view;
            objArr[2] = Integer.valueOf(position);
            objArr[3] = Long.valueOf(id);
            patch2.apply(new PatchJoinPointBuilder().setClassOfMethod(patch2.getClassForPatch()).setMethod(patch2.getMethodForPatch()).setTarget(this).setArguments(objArr).toPatchJoinPoint());
            return;
        }
        Log.d("sellected wallet", this.walletsFragment.paymentMethods.get(position).getPaymentCode() + " Position:" + position + " selectedIndex :" + this.walletsFragment.selectedIndex);
        // Acts only when a different row is tapped while some entry is already selected. A tap on
        // the current row, or any tap while selectedIndex is negative, changes nothing.
        if (this.walletsFragment.selectedIndex != position && this.walletsFragment.selectedIndex >= 0) {
            // The old flag is cleared before selectedIndex is overwritten, because the old index
            // is not kept anywhere else.
            this.walletsFragment.paymentMethods.get(this.walletsFragment.selectedIndex).setSelected(false);
            this.walletsFragment.selectedPaymentCode = this.walletsFragment.paymentMethods.get(position).getPaymentCode();
            this.walletsFragment.selectedIndex = position;
            this.walletsFragment.paymentMethods.get(this.walletsFragment.selectedIndex).setSelected(true);
            this.walletsFragment.adapter.notifyDataSetChanged();
        }
    }
}
