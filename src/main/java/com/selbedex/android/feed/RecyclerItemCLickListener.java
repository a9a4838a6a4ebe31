/*
 * Click listener tied to one fragment and one product; unless a runtime patch is registered for
 * onClick, it only writes the clicked view's id to the debug log.
 */
package com.selbedex.android.feed;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class RecyclerItemCLickListener
  implements View.OnClickListener
{
  /**
   * Set once in the constructor and not read by the unpatched onClick.
   */
  Fragment fragment;
  ProductList.Product product;
  
  public RecyclerItemCLickListener(Fragment fragment, ProductList.Product product)
  {
    this.fragment = fragment;
    this.product = product;
  }
  
  public void onClick(View view)
  {
    // A registered Evdezo patch replaces the method body at runtime.
    Patch patch = EvdezoCrashReporter.getPatch(RecyclerItemCLickListener.class, "onClick", new Class[] { View.class });
    if (patch != null) {
      // The patch receives this listener as target and the clicked view as its only argument, and
      // the unpatched body below is skipped entirely.
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { view }).toPatchJoinPoint());
    } else {
      Log.d("RECYCLERITEMCLICK", "" + view.getId());
      switch (view.getId())
      {
      }
    }
  }
}
