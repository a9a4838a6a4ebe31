package com.selbedex.android.feed;

import android.support.v7.widget.RecyclerView;

import com.selbedex.android.custom.CrashLessGridLayoutManager;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Reports which feed rows are on screen after each scroll, so the fragment can measure view time.
 */
@EvdezoInclude
class RecyclerFeedFragment$3
  extends RecyclerView.OnScrollListener
{
  final RecyclerFeedFragment fragment;
  final CrashLessGridLayoutManager layoutManager;
  
  RecyclerFeedFragment$3(RecyclerFeedFragment paramRecyclerFeedFragment, CrashLessGridLayoutManager paramCrashLessGridLayoutManager)
  {
    this.fragment = paramRecyclerFeedFragment;
    this.layoutManager = paramCrashLessGridLayoutManager;
  }
  
  public void onScrolled(RecyclerView paramRecyclerView, int paramInt1, int paramInt2)
  {
    // A registered Evdezo patch replaces the method body at runtime.
    Patch patch = EvdezoCrashReporter.getPatch(RecyclerFeedFragment$3.class, "onScrolled", new Class[] { RecyclerView.class, Integer.TYPE, Integer.TYPE });
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { paramRecyclerView, Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) }).toPatchJoinPoint());
    } else {
      // The superclass runs first; the visibility report follows.
      super.onScrolled(paramRecyclerView, paramInt1, paramInt2);
      int i = this.layoutManager.findFirstVisibleItemPosition();
      // paramInt1 (the horizontal scroll delta) is reused to hold the number of attached child
      // views. The dx value is not needed after the superclass call.
      paramInt1 = paramRecyclerView.getChildCount();
      // With no attached children there is nothing to time, so calculateViewTime is skipped.
      if (paramInt1 > 0) {
        this.fragment.calculateViewTime(i, paramInt1);
      }
    }
  }
}
