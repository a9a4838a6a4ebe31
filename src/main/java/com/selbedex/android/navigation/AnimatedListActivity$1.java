package com.selbedex.android.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks on groups in the activity's list. val$list is the group list whose positions
 * match the click positions.
 */
@EvdezoInclude
class AnimatedListActivity$1
  implements ExpandableListView.OnGroupClickListener
{
  final AnimatedListActivity this$0;
  final List val$list;

  AnimatedListActivity$1(AnimatedListActivity paramAnimatedListActivity, List paramList)
  {
    this.this$0 = paramAnimatedListActivity;
    this.val$list = paramList;
  }

  @Override
  public boolean onGroupClick(ExpandableListView paramExpandableListView, View paramView, int paramInt, long paramLong)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(AnimatedListActivity$1.class, "onGroupClick", new Class[]{ExpandableListView.class, View.class, Integer.TYPE, Long.TYPE });
    if (localPatch != null) {
      return Conversions.booleanValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{paramExpandableListView, paramView, new Integer(paramInt), new Long(paramLong) }).toPatchJoinPoint()));
    }
    // A group that has children toggles open or closed, unless the click hit main_text_view.
    // Returning true consumes the click, so the list does not also expand or collapse it.
    if ((this.this$0.adapter.getChildrenCount(paramInt) > 0) && (paramView.getId() != R.id.main_text_view))
    {
      if (AnimatedListActivity.access$4500(this.this$0).isGroupExpanded(paramInt)) {
        AnimatedListActivity.access$4500(this.this$0).collapseGroupWithAnimation(paramInt);
      } else {
        AnimatedListActivity.access$4500(this.this$0).expandGroupWithAnimation(paramInt);
      }
      return true;
    }
    // The group's title is the key for the lookup. The "url" and "action" entries of the returned
    // map decide what happens next.
    HashMap localHashMap = AnimatedListActivity.access$5000(this.this$0, ((AnimatedListActivity.GroupItem)this.val$list.get(paramInt)).title);
    // Only a plain link leaves the screen. A link qualifies when its map has no "action" entry,
    // its title is not in titleMap, and it is not the "SHOP FOR:" or "EXPLORE" heading. Any other
    // click is consumed and does nothing.
    if ((localHashMap.get("action") == null) && (!this.this$0.titleMap.containsKey(((AnimatedListActivity.GroupItem)this.val$list.get(paramInt)).title)) && (!((AnimatedListActivity.GroupItem)this.val$list.get(paramInt)).title.equals("SHOP FOR:")) && (!((AnimatedListActivity.GroupItem)this.val$list.get(paramInt)).title.equals("EXPLORE")))
    {
      Intent localIntent = new Intent();
      // ".json" is appended to the URL, so "/sarees" is returned as "/sarees.json".
      localIntent.putExtra("url", (String)localHashMap.get("url") + ".json");
      // -1 is Activity.RESULT_OK.
      this.this$0.setResult(-1, localIntent);
      this.this$0.onBackPressed();
      this.this$0.finish();
    }
    return true;
  }
}
