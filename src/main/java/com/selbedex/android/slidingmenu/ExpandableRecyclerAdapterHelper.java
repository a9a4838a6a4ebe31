package com.selbedex.android.slidingmenu;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.List;

@EvdezoInclude
public class ExpandableRecyclerAdapterHelper {
  
  /**
   * Generates a single ordered list of items where the {@link ParentWrapper} items are immediately
   * followed by the {@link Object} items contained within their {@link ParentListItem}.
   *
   * @param parentItemList List of {@link ParentListItem} objects to be represented by their
   *                       respective {@link ParentWrapper} objects.
   * @return Ordered list {@link Object} of all represented {@link ParentWrapper} and
   * {@link Object} objects.
   */
  public static List<Object> generateParentChildItemList(
      List<? extends ParentListItem> parentItemList) {

    // If a patch is registered, its result replaces everything in the else branch.
    Patch patch = EvdezoCrashReporter.getPatch(ExpandableRecyclerAdapterHelper.class, "generateParentChildItemList", List.class);
    if (patch != null) {
      return (List<Object>) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ExpandableRecyclerAdapterHelper.class).setArguments(new Object[]{parentItemList}).toPatchJoinPoint());
    } else {

      // The final list that will hold all ParentWrapper and child objects,
      // populated from parentItemList.
      List<Object> parentWrapperList = new ArrayList<>();
      ParentListItem parentListItem;
      ParentWrapper parentWrapper;
      // Throws on a null list; an empty list gives an empty result.
      int parentListItemCount = parentItemList.size();
      for (int i = 0; i < parentListItemCount; i++) {
        parentListItem = parentItemList.get(i);
        parentWrapper = new ParentWrapper(parentListItem);
        parentWrapperList.add(parentWrapper);
        // Only initially expanded parents have their children inlined; e.g. A expanded with a1, a2
        // and B collapsed gives [A, a1, a2, B].
        if (parentWrapper.isInitiallyExpanded()) {
          // Marks the wrapper expanded so its state matches the children just listed.
          parentWrapper.setExpanded(true);
          int childListItemCount = parentWrapper.getChildItemList().size();
          for (int j = 0; j < childListItemCount; j++) {
            parentWrapperList.add(parentWrapper.getChildItemList().get(j));
          }
        }
      }
      return parentWrapperList;
    }

  }
}
