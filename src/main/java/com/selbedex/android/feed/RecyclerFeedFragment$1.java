package com.selbedex.android.feed;

import android.support.v7.widget.GridLayoutManager;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Span size lookup for the feed grid; the size depends only on the adapter's view type at the
 * position.
 */
@EvdezoInclude
class RecyclerFeedFragment$1
  extends GridLayoutManager.SpanSizeLookup
{
  final RecyclerFeedFragment fragment;
  
  RecyclerFeedFragment$1(RecyclerFeedFragment paramRecyclerFeedFragment)
  {
    this.fragment = paramRecyclerFeedFragment;
  }
  
  public int getSpanSize(int paramInt)
  {
    // A registered Evdezo patch replaces the method body at runtime.
    Patch patch = EvdezoCrashReporter.getPatch(RecyclerFeedFragment$1.class, "getSpanSize", new Class[] { Integer.TYPE });
    if (patch != null) {
      // The patch result comes back boxed and is converted to the int span size.
      return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { Integer.valueOf(paramInt) }).toPatchJoinPoint()));
    }
    // View type 3 takes the full span count. For example, with a span count of 4 it fills a row,
    // type 9 fits four to a row, and every other type fits two.
    if (this.fragment.adapter.getItemViewType(paramInt) == 3) {
      return RecyclerFeedFragment.getSpanCount(this.fragment);
    }
    if (this.fragment.adapter.getItemViewType(paramInt) == 9) {
      return 1;
    }
    return 2;
  }
}
