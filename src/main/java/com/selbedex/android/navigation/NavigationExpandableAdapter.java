/*
 * Builds the navigation drawer's rows from a list of NavDrawerItem groups for an expandable list.
 * getGroupType sorts each group into one of three kinds: a title row, a row whose child list can
 * expand, or a plain row. getGroupView then inflates the matching layout, while children are shown
 * as labels taken from the group's child item list. Both view methods inflate a layout only when
 * no recycled view is given and keep the found views in a holder stored in the view's tag. Each
 * method except the constructor first asks EvdezoCrashReporter for a patch keyed by method name
 * and parameter types and, if one is found, returns its result instead.
 */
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
import com.selbedex.android.util.TypefaceHelper;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

@EvdezoInclude
public class NavigationExpandableAdapter extends BaseExpandableListAdapter
{
  /**
   * These are the values getGroupType can return; unpatched, it returns 0, 1 or 3.
   */
  public static final int TYPE_CHILD = 4;
  public static final int TYPE_GROUP_TITTLE = 3;
  public static final int TYPE_GROUP_WITHOUT_SUBCATEGORY = 1;
  public static final int TYPE_GROUP_WITH_SUBCATEGORY = 0;
  private Context context;
  /**
   * The caller's list is stored as given, so later changes to it show up in the drawer once the
   * list is told to refresh.
   */
  private List<NavDrawerItem> groups;

  public NavigationExpandableAdapter(Context context, List<NavDrawerItem> groups)
  {
    this.context = context;
    this.groups = groups;
    // Logs each group's title and child list at debug level; a null groups list throws here, at
    // construction.
    int i = 0;
    while (i < groups.size())
    {
      Log.d("TAG", i + " Group :" + groups.get(i).getTitle() + " ::" + groups.get(i).getChildItemList());
      i += 1;
    }
  }

  @Override
  public Object getChild(int groupPosition, int childPosition)
  {
    // Integer.TYPE matches the int parameters in the patch key, and the ints are boxed into
    // Integer objects because patch arguments are an Object array.
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChild", new Class[]{Integer.TYPE, Integer.TYPE });
    if (patch != null) {
      return patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition), new Integer(childPosition) }).toPatchJoinPoint());
    }
    // Returns the child's label String rather than the child item object.
    return getChildLabel(groupPosition, childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChildId", new Class[]{Integer.TYPE, Integer.TYPE });
    if (patch != null) {
      return Conversions.longValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition), new Integer(childPosition) }).toPatchJoinPoint()));
    }
    // Every child gets id 0, which goes with hasStableIds returning false.
    return 0L;
  }

  public String getChildLabel(int groupPosition, int childPosition)
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChildLabel", new Class[]{Integer.TYPE, Integer.TYPE });
    if (patch != null) {
      return (String)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition), new Integer(childPosition) }).toPatchJoinPoint());
    }
    // A group with a null child list yields an empty label, while a non-null list still throws if
    // childPosition is out of range.
    if (this.groups.get(groupPosition).getChildItemList() != null) {
      return this.groups.get(groupPosition).getChildItemList().get(childPosition).getLabel();
    }
    return "";
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    ChildViewHolder holder;
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChildView", new Class[]{Integer.TYPE, Integer.TYPE, Boolean.TYPE, View.class, ViewGroup.class });
    if (patch != null) {
      return (View)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition), new Integer(childPosition), new Boolean(isLastChild), convertView, parent }).toPatchJoinPoint());
    }
    if (convertView == null)
    {
      // Inflating with the parent and attachToRoot false applies the parent's layout params
      // without adding the view; the list adds it itself.
      convertView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_sub_item, parent, false);
      holder = new ChildViewHolder();
      holder.title = ((TextView)convertView.findViewById(R.id.title));
      // The typeface is set once when the view is created, and recycled views keep it.
      TypefaceHelper.getInstance().setTypeface(holder.title, "mon-reg.otf");
      convertView.setTag(holder);
    }
    else
    {
      // The cast relies on recycled child views having been built by this method, which set a
      // ChildViewHolder as their tag.
      holder = (ChildViewHolder)convertView.getTag();
    }
    // Unlike getChildLabel there is no null check here; this runs only for positions the list asks
    // for, and getChildrenCount reports 0 children when the list is null.
    holder.title.setText(this.groups.get(groupPosition).getChildItemList().get(childPosition).getLabel());
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition)
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getChildrenCount", new Class[]{Integer.TYPE });
    if (patch != null) {
      return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition) }).toPatchJoinPoint()));
    }
    // A null child list counts as zero children, so such a group shows no rows when expanded.
    if (this.groups.get(groupPosition).getChildItemList() != null) {
      return this.groups.get(groupPosition).getChildItemList().size();
    }
    return 0;
  }

  @Override
  public Object getGroup(int groupPosition)
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroup", new Class[]{Integer.TYPE });
    if (patch != null) {
      return patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition) }).toPatchJoinPoint());
    }
    // Returns the NavDrawerItem itself, whereas getChild returns only a label.
    return this.groups.get(groupPosition);
  }

  @Override
  public int getGroupCount()
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupCount", null);
    if (patch != null) {
      return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
    }
    return this.groups.size();
  }

  @Override
  public long getGroupId(int groupPosition)
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupId", new Class[]{Integer.TYPE });
    if (patch != null) {
      return Conversions.longValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition) }).toPatchJoinPoint()));
    }
    // The id is the group's position, so it changes when groups are inserted or removed;
    // hasStableIds reports false accordingly.
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    GroupViewHolder holder;
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupView", new Class[]{Integer.TYPE, Boolean.TYPE, View.class, ViewGroup.class });
    if (patch != null) {
      return (View)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition), new Boolean(isExpanded), convertView, parent }).toPatchJoinPoint());
    }
    // The list passes back only a recycled view of the same group type, so a reused holder has the
    // fields that this type's layout set.
    if (convertView == null)
    {
      holder = new GroupViewHolder();
      // Picks the layout for the group's kind; only the subcategory row stores an icon and only
      // the title row stores a divider.
      switch (getGroupType(groupPosition))
      {
      case TYPE_GROUP_WITH_SUBCATEGORY:
        convertView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_parent_item, null);
        holder.title = ((TextView)convertView.findViewById(R.id.title));
        holder.icon = ((ImageView)convertView.findViewById(R.id.image));
        break;
      case TYPE_GROUP_WITHOUT_SUBCATEGORY:
        convertView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_item, null);
        holder.title = ((TextView)convertView.findViewById(R.id.title));
        break;
      case TYPE_GROUP_TITTLE:
        convertView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_title, null);
        holder.title = ((TextView)convertView.findViewById(R.id.title));
        holder.divider = convertView.findViewById(R.id.divider);
        break;
      case TYPE_CHILD:
        convertView = LayoutInflater.from(this.context).inflate(R.layout.nav_drawer_sub_item, null);
        holder.title = ((TextView)convertView.findViewById(R.id.title));
        break;
      default:
        break;
      }
      // Like the child rows, the typeface is applied only when the view is first created.
      TypefaceHelper.getInstance().setTypeface(holder.title, "mon-reg.otf");
      convertView.setTag(holder);
    }
    else
    {
      holder = (GroupViewHolder)convertView.getTag();
    }
    // The icon is refreshed on every bind because the expanded state changes: an expanded
    // subcategory group shows the remove icon and a collapsed one shows the add icon.
    switch (getGroupType(groupPosition))
    {
    case TYPE_GROUP_WITH_SUBCATEGORY:
      if (isExpanded) {
        holder.icon.setImageResource(R.drawable.ic_remove_white_18dp);
      } else {
        holder.icon.setImageResource(R.drawable.ic_add_white_18dp);
      }
      break;
    default:
      break;
    }
    // The title is set on every bind, new or recycled, from the group at this position.
    holder.title.setText(this.groups.get(groupPosition).getTitle());
    return convertView;
  }

  @Override
  public int getGroupType(int groupPosition)
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupType", new Class[]{Integer.TYPE });
    if (patch != null) {
      return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition) }).toPatchJoinPoint()));
    }
    // The title check comes first, so a title group is TYPE_GROUP_TITTLE even if it has children.
    if (this.groups.get(groupPosition).isTittle()) {
      return TYPE_GROUP_TITTLE;
    }
    // TYPE_GROUP_WITH_SUBCATEGORY means a non-null child list, even an empty one.
    if (this.groups.get(groupPosition).getChildItemList() != null) {
      return TYPE_GROUP_WITH_SUBCATEGORY;
    }
    if (this.groups.get(groupPosition).getChildItemList() == null) {
      return TYPE_GROUP_WITHOUT_SUBCATEGORY;
    }
    return TYPE_CHILD;
  }

  @Override
  public int getGroupTypeCount()
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "getGroupTypeCount", null);
    if (patch != null) {
      return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
    }
    // Unpatched getGroupType returns 0, 1 or 3, each below this count, as the list's view
    // recycling requires type values from zero up to the count minus one.
    return 4;
  }

  @Override
  public boolean hasStableIds()
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "hasStableIds", null);
    if (patch != null) {
      return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
    }
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    Patch patch = EvdezoCrashReporter.getPatch(NavigationExpandableAdapter.class, "isChildSelectable", new Class[]{Integer.TYPE, Integer.TYPE });
    if (patch != null) {
      return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(groupPosition), new Integer(childPosition) }).toPatchJoinPoint()));
    }
    // Every child row reports itself as selectable, so the list delivers child clicks for all of
    // them.
    return true;
  }

  /**
   * Caches the child row's title view so that binding a recycled row skips findViewById.
   */
  static class ChildViewHolder
  {
    TextView title;
  }

  /**
   * Which fields are filled depends on the group type: icon only for subcategory rows and divider
   * only for title rows, and the others stay null.
   */
  static class GroupViewHolder
  {
    View divider;
    ImageView icon;
    TextView title;
  }
}
