/*
 * Adapts a list of ParentListItem entries to a RecyclerView navigation drawer by inflating one of
 * four row layouts (parent, child, normal and title) and binding NavDrawerItem or SubCategory data
 * into the matching holder. Every method first asks EvdezoCrashReporter.getPatch for a patch keyed
 * by this class, the method name and its parameter types. When a patch is returned, its apply
 * result replaces the local body; otherwise the local code runs. Which create or bind method
 * serves a given row is decided outside this class, and expansion keeps at most one parent open.
 */
package com.selbedex.android.slidingmenu;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

@EvdezoInclude
public class MyAdapter extends SelbedexRecyclerAdapter<NavDrawerItemHolder, SubCategoryViewHolder>{

    /**
     * Kept so that the bind methods can pass it on to holders for click handling and title
     * binding.
     */
    Activity activity;
    /**
     * Built once from the constructor's Activity and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /**
     * The item list goes to the superclass, which holds it as mItemList; it must not be null, and
     * its entries must be NavDrawerItem for the bind casts below to succeed.
     */
    public MyAdapter(Activity context, @NonNull List<? extends ParentListItem> itemList) {
        super(itemList);
        activity=context;
        inflater = LayoutInflater.from(context);
    }

    public NavDrawerItemHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onCreateParentViewHolder", ViewGroup.class);
        if (patch != null) {
            // The patch gets a join point carrying the class and method it was registered for,
            // this adapter as target, and the original arguments; its return value is cast to the
            // holder type.
            return (NavDrawerItemHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parentViewGroup}).toPatchJoinPoint());
        } else {

            // attachToRoot is false, so the view is sized with the parent's layout params but left
            // for the RecyclerView to attach itself.
            View recipeView = inflater.inflate(R.layout.nav_drawer_parent_item, parentViewGroup, false);

            return new NavDrawerItemHolder(recipeView);

        }
    }

    /**
     * Expanding one parent first collapses the rest, so at most one sub-category list is visible
     * at a time.
     */
    @Override
    public void onParentListItemExpanded(int position) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onParentListItemExpanded", int.class);
        if (patch != null) {
            // The int position is boxed into an Integer, because the argument array only holds
            // objects.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new java.lang.Integer(position)}).toPatchJoinPoint());
        } else {
            // Collapse every other parent, then expand the item at its new index
            Object o= mItemList.get(position);
            collapseAllParents();
            // The index is looked up again from the saved object because collapsing can shift
            // rows. For example, if a parent above it shows two children, an item at position 5
            // moves to 3 once those children are removed. indexOf falls back to identity here,
            // since NavDrawerItem does not override equals.
            super.onParentListItemExpanded(mItemList.indexOf(o));
        }

    }

    /**
     * Child rows use their own layout, and their holder is the child type this adapter is declared
     * with.
     */
    public SubCategoryViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onCreateChildViewHolder", ViewGroup.class);
        if (patch != null) {
            return (SubCategoryViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{childViewGroup}).toPatchJoinPoint());
        } else {
            // Inflated without attaching, for the same reason as the parent row.
            View childView = inflater.inflate(R.layout.nav_drawer_sub_item, childViewGroup, false);

            return new SubCategoryViewHolder(childView);

        }
    }

    /**
     * Normal rows are top-level entries with no children, inflated from the plain drawer item
     * layout.
     */
    @Override
    public NormalViewHolder onCreateNormalViewHolder(ViewGroup parentViewGroup) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onCreateNormalViewHolder", ViewGroup.class);
        if (patch != null) {
            return (NormalViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parentViewGroup}).toPatchJoinPoint());
        } else {

            View recipeView = inflater.inflate(R.layout.nav_drawer_item, parentViewGroup, false);

            return new NormalViewHolder(recipeView);

        }
    }

    /**
     * Title rows use a separate layout; which items count as titles is decided by
     * NavDrawerItem.isTittle.
     */
    @Override
    public TittleViewHolder onCreateTittleViewHolder(ViewGroup parentViewGroup) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onCreateTittleViewHolder", ViewGroup.class);
        if (patch != null) {
            return (TittleViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parentViewGroup}).toPatchJoinPoint());
        } else {

            View recipeView = inflater.inflate(R.layout.nav_drawer_title, parentViewGroup, false);

            return new TittleViewHolder(recipeView);

        }
    }

    /**
     * The cast assumes every parent item in the list is a NavDrawerItem; any other ParentListItem
     * throws ClassCastException here.
     */
    public void onBindParentViewHolder(NavDrawerItemHolder parentViewHolder, int position, ParentListItem parentListItem) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onBindParentViewHolder", NavDrawerItemHolder.class, int.class, ParentListItem.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parentViewHolder, new java.lang.Integer(position), parentListItem}).toPatchJoinPoint());
        } else {
            NavDrawerItem recipe = (NavDrawerItem) parentListItem;
            parentViewHolder.bind(recipe);
        }
    }

    /**
     * The child item arrives as Object and is cast to SubCategory before binding.
     */
    public void onBindChildViewHolder(SubCategoryViewHolder childViewHolder, int position, Object childListItem) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onBindChildViewHolder", SubCategoryViewHolder.class, int.class, Object.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{childViewHolder, new java.lang.Integer(position), childListItem}).toPatchJoinPoint());
        } else {
            SubCategory subCategory = (SubCategory) childListItem;
            childViewHolder.bind(subCategory);
            // The click handler is attached on every bind, using the current SubCategory and the
            // stored activity, so a recycled holder always reacts for the item it now shows.
            childViewHolder.onClick(subCategory, activity);

        }
    }



    /**
     * Binds the data first and then wires the click handler, in the same order as the child bind.
     */
    @Override
    public void onBindNormalViewHolder(NormalViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onBindNormalViewHolder", NormalViewHolder.class, int.class, ParentListItem.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parentViewHolder, new java.lang.Integer(position), parentListItem}).toPatchJoinPoint());
        } else {
            NavDrawerItem recipe = (NavDrawerItem) parentListItem;
            parentViewHolder.bind(recipe);
            parentViewHolder.onClick(recipe,activity);
        }
    }

    /**
     * The item is typed as Object but must be a NavDrawerItem. The activity is passed into bind
     * rather than into a separate click call.
     */
    @Override
    public void onBindTitleViewHolder(TittleViewHolder parentViewHolder, int position, Object parentListItem) {
        Patch patch = EvdezoCrashReporter.getPatch(MyAdapter.class, "onBindTitleViewHolder", TittleViewHolder.class, int.class, Object.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parentViewHolder, new java.lang.Integer(position), parentListItem}).toPatchJoinPoint());
        } else {
            NavDrawerItem recipe = (NavDrawerItem) parentListItem;
            parentViewHolder.bind(recipe,activity);

        }
    }
}
