package com.selbedex.android.navigation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.slidingmenu.NavDrawerItem;
import com.selbedex.android.slidingmenu.SubCategory;
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

/**
 * Drives the navigation drawer. Each NavDrawerItem is one group, and its SubCategory list, if
 * present, holds that group's children.
 */
@EvdezoInclude
public class NavigationExpandableAdapter extends BaseExpandableListAdapter
{
  /**
   * These type values must stay below getGroupTypeCount. TYPE_CHILD is never returned by
   * getGroupType.
   */
  public static final int TYPE_CHILD = 4;
  public static final int TYPE_GROUP_TITTLE = 3;
  public static final int TYPE_GROUP_WITHOUT_SUBCATEGORY = 1;
  public static final int TYPE_GROUP_WITH_SUBCATEGORY = 0;
  private Context context;
  private List<NavDrawerItem> groups;

  public NavigationExpandableAdapter(Context context, List<NavDrawerItem> groups)
  {
    this.context = context;
    // The list is kept by reference, so later changes to it show up in the adapter.
    this.groups = groups;
    int i = 0;
    // Logs every group and its children once, when the adapter is built.
    while (i < groups.size())
    {
      Log.d("TAG", i + " Group :" + groups.get(i).getTitle() + " ::" + groups.get(i).getChildItemList());
      i += 1;
    }
  }

  @Override
  public Object getChild(int paramInt1, int paramInt2)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChild", new Class[]{Integer.TYPE, Integer.TYPE });
    if (localPatch != null) {
      return localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt1), new Integer(paramInt2) }).toPatchJoinPoint());
    }
    // Hands out the child's label string, not the SubCategory object.
    return getChildLabel(paramInt1, paramInt2);
  }

  @Override
  public long getChildId(int paramInt1, int paramInt2)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChildId", new Class[]{Integer.TYPE, Integer.TYPE });
    if (localPatch != null) {
      return Conversions.longValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt1), new Integer(paramInt2) }).toPatchJoinPoint()));
    }
    // Every child reports id 0.
    return 0L;
  }

  public String getChildLabel(int paramInt1, int paramInt2)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChildLabel", new Class[]{Integer.TYPE, Integer.TYPE });
    if (localPatch != null) {
      return (String)localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt1), new Integer(paramInt2) }).toPatchJoinPoint());
    }
    // A group with no child list yields "" rather than throwing.
    if (this.groups.get(paramInt1).getChildItemList() != null) {
      return ((SubCategory)this.groups.get(paramInt1).getChildItemList().get(paramInt2)).getLabel();
    }
    return "";
  }

  @Override
  public View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
  {
    ChildViewHolder localChildViewHolder;
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChildView", new Class[]{Integer.TYPE, Integer.TYPE, Boolean.TYPE, View.class, ViewGroup.class });
    if (localPatch != null) {
      return (View)localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt1), new Integer(paramInt2), new Boolean(paramBoolean), paramView, paramViewGroup }).toPatchJoinPoint());
    }
    // A new row is inflated only when there is nothing to recycle. A recycled row keeps its holder
    // in the tag, which saves repeated findViewById calls.
    if (paramView == null)
    {
      // Passing the parent with attachToRoot false applies the parent's layout params without
      // adding the row to it.
      paramView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_sub_item, paramViewGroup, false);
      localChildViewHolder = new ChildViewHolder();
      localChildViewHolder.title = ((TextView)paramView.findViewById(R.id.title));
      TypefaceHelper.getInstance().setTypeface(localChildViewHolder.title, "mon-reg.otf");
      paramView.setTag(localChildViewHolder);
    }
    else
    {
      localChildViewHolder = (ChildViewHolder)paramView.getTag();
    }
    // Assumes the group has a child list. The list only asks for children that getChildrenCount
    // reported, and that count is 0 when the list is null.
    localChildViewHolder.title.setText(((SubCategory)this.groups.get(paramInt1).getChildItemList().get(paramInt2)).getLabel());
    return paramView;
  }

  @Override
  public int getChildrenCount(int paramInt)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChildrenCount", new Class[]{Integer.TYPE });
    if (localPatch != null) {
      return Conversions.intValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt) }).toPatchJoinPoint()));
    }
    if (this.groups.get(paramInt).getChildItemList() != null) {
      return this.groups.get(paramInt).getChildItemList().size();
    }
    // A null child list counts as no children, so the group cannot expand.
    return 0;
  }

  @Override
  public Object getGroup(int paramInt)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroup", new Class[]{Integer.TYPE });
    if (localPatch != null) {
      return localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt) }).toPatchJoinPoint());
    }
    return this.groups.get(paramInt);
  }

  @Override
  public int getGroupCount()
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupCount", null);
    if (localPatch != null) {
      return Conversions.intValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
    }
    return this.groups.size();
  }

  @Override
  public long getGroupId(int paramInt)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupId", new Class[]{Integer.TYPE });
    if (localPatch != null) {
      return Conversions.longValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt) }).toPatchJoinPoint()));
    }
    // The position is used as the id. This is stable only while the order of groups stays fixed.
    return paramInt;
  }

  @Override
  public View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
  {
    GroupViewHolder localGroupViewHolder;
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupView", new Class[]{Integer.TYPE, Boolean.TYPE, View.class, ViewGroup.class });
    if (localPatch != null) {
      return (View)localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt), new Boolean(paramBoolean), paramView, paramViewGroup }).toPatchJoinPoint());
    }
    if (paramView == null)
    {
      localGroupViewHolder = new GroupViewHolder();
      // The layout and the holder's fields depend on the type. A recycled view is reused only for
      // a group of the same type, so the tag's holder has the fields that type needs.
      switch (getGroupType(paramInt))
      {
      case 0:
        paramView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_parent_item, null);
        localGroupViewHolder.title = ((TextView)paramView.findViewById(R.id.title));
        localGroupViewHolder.icon = ((ImageView)paramView.findViewById(R.id.image));
        break;
      case 1:
        paramView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_item, null);
        localGroupViewHolder.title = ((TextView)paramView.findViewById(R.id.title));
        break;
      case 3:
        paramView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_title, null);
        localGroupViewHolder.title = ((TextView)paramView.findViewById(R.id.title));
        localGroupViewHolder.divider = paramView.findViewById(R.id.divider);
        break;
      case 4:
        paramView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_sub_item, null);
        localGroupViewHolder.title = ((TextView)paramView.findViewById(R.id.title));
        break;
      default:
        break;
      }
      // Assumes the switch inflated a view. Every type getGroupType returns is covered.
      TypefaceHelper.getInstance().setTypeface(localGroupViewHolder.title, "mon-reg.otf");
      paramView.setTag(localGroupViewHolder);
    }
    else
    {
      localGroupViewHolder = (GroupViewHolder)paramView.getTag();
    }
    switch (getGroupType(paramInt))
    {
    // Only groups that have subcategories carry an icon. It shows a remove icon when expanded and
    // an add icon when collapsed.
    case 0:
      if (paramBoolean) {
        localGroupViewHolder.icon.setImageResource(R.drawable.ic_remove_white_18dp);
      } else {
        localGroupViewHolder.icon.setImageResource(R.drawable.ic_add_white_18dp);
      }
      break;
    default:
      break;
    }
    localGroupViewHolder.title.setText(this.groups.get(paramInt).getTitle());
    return paramView;
  }

  @Override
  public int getGroupType(int paramInt)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupType", new Class[]{Integer.TYPE });
    if (localPatch != null) {
      return Conversions.intValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt) }).toPatchJoinPoint()));
    }
    // The title check comes first, so a title group is type 3 even if it has children.
    if (this.groups.get(paramInt).isTittle()) {
      return 3;
    }
    // Type 0 means a non-null child list, even an empty one.
    if (this.groups.get(paramInt).getChildItemList() != null) {
      return 0;
    }
    if (this.groups.get(paramInt).getChildItemList() == null) {
      return 1;
    }
    return 4;
  }

  @Override
  public int getGroupTypeCount()
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupTypeCount", null);
    if (localPatch != null) {
      return Conversions.intValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
    }
    // This must be greater than every type getGroupType returns. The largest is 3, so 4 is the
    // minimum.
    return 4;
  }

  @Override
  public boolean hasStableIds()
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "hasStableIds", null);
    if (localPatch != null) {
      return Conversions.booleanValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
    }
    return false;
  }

  @Override
  public boolean isChildSelectable(int paramInt1, int paramInt2)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "isChildSelectable", new Class[]{Integer.TYPE, Integer.TYPE });
    if (localPatch != null) {
      return Conversions.booleanValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(paramInt1), new Integer(paramInt2) }).toPatchJoinPoint()));
    }
    return true;
  }

  static class ChildViewHolder
  {
    TextView title;
  }

  static class GroupViewHolder
  {
    View divider;
    ImageView icon;
    TextView title;
  }
}
