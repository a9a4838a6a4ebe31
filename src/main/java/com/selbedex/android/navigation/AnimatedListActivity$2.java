package com.selbedex.android.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.HashMap;

/**
 * Handles clicks on sub-items. Every child click returns a result and closes the activity.
 */
@EvdezoInclude
class AnimatedListActivity$2
  implements ExpandableListView.OnChildClickListener
{
  final AnimatedListActivity this$0;

  AnimatedListActivity$2(AnimatedListActivity paramAnimatedListActivity)
  {
    this.this$0 = paramAnimatedListActivity;
  }

  @Override
  public boolean onChildClick(ExpandableListView paramExpandableListView, View paramView, int paramInt1, int paramInt2, long paramLong)
  {
    Patch localPatch = EvdezoCrashReporter.getPatch(AnimatedListActivity$2.class, "onChildClick", new Class[]{ExpandableListView.class, View.class, Integer.TYPE, Integer.TYPE, Long.TYPE });
    if (localPatch != null) {
      return Conversions.booleanValue(localPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(localPatch.getClassForPatch()).setMethod(localPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{paramExpandableListView, paramView, new Integer(paramInt1), new Integer(paramInt2), new Long(paramLong) }).toPatchJoinPoint()));
    }
    // The child's title is the lookup key, the same as for groups.
    HashMap localHashMap = AnimatedListActivity.access$5000(this.this$0, this.this$0.adapter.getChildItem(paramInt1, paramInt2).title);
    Intent localIntent = new Intent();
    // ".json" is appended as in the group handler, so "/kurtis" becomes "/kurtis.json".
    localIntent.putExtra("url", (String)localHashMap.get("url") + ".json");
    this.this$0.setResult(-1, localIntent);
    // Unlike the group handler, this one does not call onBackPressed first.
    this.this$0.finish();
    return true;
  }
}
