/*
 * Bottom-sheet fragment that lets the user pick a sort order for a paginated feed. newInstance
 * builds it from the manager's sort options. onCreate creates a SortItemsAdapter that uses the
 * same manager as its data-loading subject, and onCreateView puts that adapter in a vertical list.
 * When an option is picked, its id is stored; if a SortCallBack has been set, the id is reported,
 * the option list is written back to the manager, and the sheet closes. As in the adapter, each
 * method runs a registered Evdezo patch instead of its body when one exists.
 */
package com.selbedex.android.feed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;
import com.selbedex.android.data.FeedItemPaginatedManager;
import com.selbedex.android.fragment.BottomSheetFragment;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

@EvdezoInclude
public class SortNewFeed
  extends BottomSheetFragment
{
  SortItemsAdapter adapter;
  /**
   * Without it, a selection only updates sortId and the sheet stays open.
   */
  private SortCallBack callback;
  FeedItemPaginatedManager paginatedManager;
  private RecyclerView recyclerView;
  private String sortId = "0";
  private List<ProductList.SortEachItem> sortItems;
  
  /**
   * Leaves sortItems and paginatedManager null, which onCreate detects.
   */
  public SortNewFeed() {}
  
  /**
   * The options and manager are passed straight into fields rather than through arguments, which
   * is why the lint check for non-default fragment constructors is suppressed.
   */
  @SuppressLint({"ValidFragment"})
  public SortNewFeed(List<ProductList.SortEachItem> sortItems, FeedItemPaginatedManager paginatedManager)
  {
    this.sortItems = sortItems;
    this.paginatedManager = paginatedManager;
  }
  
  public static SortNewFeed newInstance(FeedItemPaginatedManager paginatedManager)
  {
    // A registered Evdezo patch replaces the method body at runtime.
    Patch patch = EvdezoCrashReporter.getPatch(SortNewFeed.class, "newInstance", new Class[] { FeedItemPaginatedManager.class });
    if (patch != null) {
      // There is no instance in this static method, so the class object itself is passed as the
      // patch target.
      return (SortNewFeed)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(SortNewFeed.class).setArguments(new Object[] { paginatedManager }).toPatchJoinPoint());
    }
    // The Bundle carries no values; the options and manager reach the fragment only through the
    // constructor fields.
    Bundle args = new Bundle();
    // paginatedManager must be non-null here, because methods are called on it before any check.
    SortNewFeed fragment = new SortNewFeed(paginatedManager.getSortData().getSortItems(), paginatedManager);
    fragment.setArguments(args);
    return fragment;
  }
  
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    Patch patch = EvdezoCrashReporter.getPatch(SortNewFeed.class, "onCreate", new Class[] { Bundle.class });
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { savedInstanceState }).toPatchJoinPoint());
    } else {
      super.onCreate(savedInstanceState);
      // Rebuilt by the system through the no-arg constructor, the sheet has no options or feed,
      // so it closes and builds no list.
      if (this.paginatedManager == null) {
        dismiss();
        return;
      }
      // The manager is passed in as the DataLoadingSubject, so the adapter redraws on its load
      // events; the adapter also shares the sortItems list object.
      this.adapter = new SortItemsAdapter(getActivity(), this.sortItems, this.paginatedManager);
    }
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Patch patch = EvdezoCrashReporter.getPatch(SortNewFeed.class, "onCreateView", new Class[] { LayoutInflater.class, ViewGroup.class, Bundle.class });
    if (patch != null) {
      return (View)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { inflater, container, savedInstanceState }).toPatchJoinPoint());
    }
    // Returns no view when onCreate dismissed the sheet early and never built an adapter.
    if (this.adapter == null) {
      return null;
    }
    View view = inflater.inflate(R.layout.fragment_sort_new_feed, container, false);
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.sort_recycler));
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The callback is wired before setAdapter, so it is already in place when the first row can be
    // tapped.
    this.adapter.setCallBack(new SortItemsAdapter.SortItemCallBack()
    {
      public void selectId(int index)
      {
        // getClass() here is the anonymous SortCallBack class, so the patch is keyed on that
        // class.
        Patch selectPatch = EvdezoCrashReporter.getPatch(getClass(), "selectId", new Class[] { Integer.TYPE });
        if (selectPatch != null) {
          selectPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(selectPatch.getClassForPatch()).setMethod(selectPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { Integer.valueOf(index) }).toPatchJoinPoint());
          return;
        }
        // The adapter shares this list, so the index it reports selects the tapped option, whose
        // selected flag is already set.
        SortNewFeed.this.sortId = SortNewFeed.this.sortItems.get(index).getId();
        if (SortNewFeed.this.callback != null)
        {
          // Steps run in this order: report the id, hand the list with updated flags back to the
          // manager, dismiss the sheet, then send a back press to the host activity.
          SortNewFeed.this.callback.applyFilter(SortNewFeed.this.sortId);
          SortNewFeed.this.paginatedManager.setSort(SortNewFeed.this.sortItems);
          SortNewFeed.this.dismiss();
          SortNewFeed.this.getActivity().onBackPressed();
        }
      }
    });
    this.recyclerView.setAdapter(this.adapter);
    return view;
  }
  
  public void onStart()
  {
    // Unless a patch is registered, this only delegates to the superclass.
    Patch patch = EvdezoCrashReporter.getPatch(SortNewFeed.class, "onStart", null);
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
    } else {
      super.onStart();
    }
  }
  
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    Patch patch = EvdezoCrashReporter.getPatch(SortNewFeed.class, "onViewCreated", new Class[] { View.class, Bundle.class });
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { view, savedInstanceState }).toPatchJoinPoint());
    } else {
      super.onViewCreated(view, savedInstanceState);
    }
  }
  
  public void setCallback(SortCallBack callback)
  {
    Patch patch = EvdezoCrashReporter.getPatch(SortNewFeed.class, "setCallback", new Class[] { SortCallBack.class });
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { callback }).toPatchJoinPoint());
    } else {
      this.callback = callback;
    }
  }
  
  public static abstract interface SortCallBack
  {
    /**
     * Receives the id string of the chosen sort option.
     */
    public abstract void applyFilter(String sortId);
  }
}
