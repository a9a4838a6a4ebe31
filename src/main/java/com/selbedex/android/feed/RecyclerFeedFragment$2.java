package com.selbedex.android.feed;

import android.support.v7.widget.LinearLayoutManager;

import com.selbedex.android.data.DataLoadingSubject;
import com.selbedex.android.data.InfiniteScrollListener;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Scroll listener that calls the fragment's data manager when the superclass triggers onLoadMore.
 */
@EvdezoInclude
class RecyclerFeedFragment$2
  extends InfiniteScrollListener
{
  final RecyclerFeedFragment fragment;
  
  RecyclerFeedFragment$2(RecyclerFeedFragment paramRecyclerFeedFragment, LinearLayoutManager paramLinearLayoutManager, DataLoadingSubject paramDataLoadingSubject)
  {
    // The layout manager and loading subject go to InfiniteScrollListener, which owns the decision
    // of when onLoadMore fires.
    super(paramLinearLayoutManager, paramDataLoadingSubject);
    this.fragment = paramRecyclerFeedFragment;
  }
  
  public void onLoadMore()
  {
    // A registered Evdezo patch replaces the method body at runtime.
    Patch patch = EvdezoCrashReporter.getPatch(RecyclerFeedFragment$2.class, "onLoadMore", null);
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
    } else {
      // Loading itself is left to the data manager; this listener keeps no paging state.
      this.fragment.dataManager.loadmoreData();
    }
  }
}
