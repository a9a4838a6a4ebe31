/*
 * Adapter that shows a list of sort options in a RecyclerView, with a fixed "SORT" header at
 * position 0 and option i at adapter position i + 1. The constructor registers the adapter with a
 * data-loading subject, which then calls dataStartedLoading and dataFinishedLoading to trigger
 * redraws. Tapping an option clears every selection flag in the shared list, marks the tapped
 * option, redraws all rows and reports the option's zero-based index to the SortItemCallBack.
 * Every method first asks EvdezoCrashReporter for a patch and, when one exists, runs it instead of
 * its own body.
 */
package com.selbedex.android.feed;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.data.DataLoadingSubject;
import com.selbedex.android.util.TypefaceHelper;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Iterator;
import java.util.List;

@EvdezoInclude
public class SortItemsAdapter
  extends RecyclerView.Adapter<SortItemsAdapter.SortItemViewHolder>
  implements DataLoadingSubject.DataLoadingCallbacks
{
  /**
   * Stays null until setCallBack is called; taps still update the selection flags without it.
   */
  SortItemCallBack callBack;
  DataLoadingSubject dataLoadingSubject;
  private final int headerCount = 1;
  List<ProductList.SortEachItem> items;
  Activity mContext;
  /**
   * Starts true and is only ever set to false, never back to true, so once any bind sees a
   * selected option, the first-option highlight fallback stops for the life of the adapter.
   */
  private boolean noneSelected = true;
  
  SortItemsAdapter(Activity activity, List<ProductList.SortEachItem> items, DataLoadingSubject dataLoadingSubject)
  {
    this.mContext = activity;
    this.dataLoadingSubject = dataLoadingSubject;
    // Registering here means load events arrive from the subject as soon as the adapter exists;
    // the list is held by reference, so selection flags set here are visible to whoever passed it
    // in.
    this.dataLoadingSubject.registerCallback(this);
    this.items = items;
  }
  
  public void dataFinishedLoading(boolean success, int code)
  {
    // A registered Evdezo patch replaces the method body at runtime.
    Patch patch = EvdezoCrashReporter.getPatch(SortItemsAdapter.class, "dataFinishedLoading", new Class[] { Boolean.TYPE, Integer.TYPE });
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { Boolean.valueOf(success), Integer.valueOf(code) }).toPatchJoinPoint());
    } else if (success) {
      notifyDataSetChanged();
    }
  }
  
  public void dataStartedLoading()
  {
    Patch patch = EvdezoCrashReporter.getPatch(SortItemsAdapter.class, "dataStartedLoading", null);
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
    } else {
      notifyDataSetChanged();
    }
  }
  
  public int getItemCount()
  {
    // Stays 0 when items is null, so not even the header row is shown; three options give 4 rows:
    // the header plus positions 1 to 3.
    int itemCount = 0;
    Patch patch = EvdezoCrashReporter.getPatch(SortItemsAdapter.class, "getItemCount", null);
    if (patch != null) {
      // The patch's result is converted to a primitive int through Conversions.
      itemCount = Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
    } else if (this.items != null) {
      // One extra row for the "SORT" header
      itemCount = this.items.size() + 1;
    }
    return itemCount;
  }
  
  public void onBindViewHolder(SortItemViewHolder holder, final int position)
  {
    Patch patch = EvdezoCrashReporter.getPatch(SortItemsAdapter.class, "onBindViewHolder", new Class[] { SortItemViewHolder.class, Integer.TYPE });
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { holder, Integer.valueOf(position) }).toPatchJoinPoint());
      return;
    }
    // Set before the header check so the header and option rows share the same typeface.
    TypefaceHelper.getInstance().setTypeface(holder.textView, "mon-reg.otf");
    // Holders are recycled, so the header restores the layout's original colors and removes any
    // click listener left over from an option row, which makes header taps do nothing.
    if (position == 0) {
      holder.textView.setText("SORT");
      holder.textView.setTextColor(holder.defaultTextColors);
      holder.itemView.setOnClickListener(null);
      return;
    }
    // Adapter position minus one gives the list index: position 1 shows items[0].
    holder.textView.setText(this.items.get(position - 1).getValue());
    // The whole list is scanned on every bind to learn whether any option is selected.
    Iterator iterator = this.items.iterator();
    while (iterator.hasNext()) {
      if (((ProductList.SortEachItem)iterator.next()).isSelected()) {
        this.noneSelected = false;
      }
    }
    if (this.items.get(position - 1).isSelected()) {
      holder.textView.setTextColor(this.mContext.getResources().getColor(R.color.material_tab_color));
    } else {
      holder.textView.setTextColor(this.mContext.getResources().getColor(R.color.grey_for_text));
    }
    // With nothing selected yet, the first option is shown as the active one
    if ((this.noneSelected) && (position == 1)) {
      holder.textView.setTextColor(this.mContext.getResources().getColor(R.color.material_tab_color));
    }
    // A new listener is attached on each bind; the captured position stays accurate because each
    // click calls notifyDataSetChanged, which rebinds every row.
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Inside the anonymous class, getClass() is the anonymous listener class, so the patch is
        // looked up under that class, not SortItemsAdapter.
        Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", new Class[] { View.class });
        if (clickPatch != null) {
          clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { view }).toPatchJoinPoint());
          return;
        }
        // After clearing every flag and setting one, exactly one option is selected: tapping
        // position 3 selects items[2] and passes 2 to selectId.
        Iterator iterator = SortItemsAdapter.this.items.iterator();
        while (iterator.hasNext()) {
          ((ProductList.SortEachItem)iterator.next()).setSelected(false);
        }
        SortItemsAdapter.this.items.get(position - 1).setSelected(true);
        // Rebinding every row repaints the old and the new selection colors.
        SortItemsAdapter.this.notifyDataSetChanged();
        if (SortItemsAdapter.this.callBack != null) {
          SortItemsAdapter.this.callBack.selectId(position - 1);
        }
      }
    });
  }
  
  public SortItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    Patch patch = EvdezoCrashReporter.getPatch(SortItemsAdapter.class, "onCreateViewHolder", new Class[] { ViewGroup.class, Integer.TYPE });
    if (patch != null) {
      return (SortItemViewHolder)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { parent, Integer.valueOf(viewType) }).toPatchJoinPoint());
    }
    // attachToRoot is false because the RecyclerView adds the row view itself.
    return new SortItemViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.sort_item_layout, parent, false));
  }
  
  public void setCallBack(SortItemCallBack callBack)
  {
    Patch patch = EvdezoCrashReporter.getPatch(SortItemsAdapter.class, "setCallBack", new Class[] { SortItemCallBack.class });
    if (patch != null) {
      patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { callBack }).toPatchJoinPoint());
    } else {
      this.callBack = callBack;
    }
  }
  
  public static abstract interface SortItemCallBack
  {
    /**
     * The index is zero-based into the adapter's list, not an adapter position.
     */
    public abstract void selectId(int index);
  }
  
  static class SortItemViewHolder
    extends RecyclerView.ViewHolder
  {
    TextView textView;
    ColorStateList defaultTextColors;
    
    public SortItemViewHolder(View itemView)
    {
      super(itemView);
      this.textView = ((TextView)itemView.findViewById(R.id.sort_text));
      // Captured before any bind changes the color, so header rows can restore the layout's
      // original colors.
      this.defaultTextColors = this.textView.getTextColors();
    }
  }
}
