/*
 * Holds one drawer entry: a title, image URL, icon resource, count text, category flags, an
 * optional position string and an optional list of SubCategory children. It implements
 * ParentListItem so an expandable adapter can read its children, and Serializable, so every field
 * must stay serializable. Each getter and setter first asks EvdezoCrashReporter.getPatch for a
 * patch of that method. If one exists, its apply result is used, converted with Conversions for
 * primitive returns; otherwise the field is read or written directly. The constructors fill
 * different subsets of fields, and the rest keep the field defaults.
 */
package com.selbedex.android.slidingmenu;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@EvdezoInclude
public class NavDrawerItem implements ParentListItem, Serializable {

    private String title;
    private String imgUrl;
    /**
     * Starts false and only setExtra turns it on; nothing shown turns it off again.
     */
    private boolean extra=false;
    private int icon;
    /**
     * Stays null until the list constructor or addLisitem sets it, so getChildItemList can return
     * null.
     */
    private List<SubCategory> childItemList;
    /**
     * Boxed Booleans are unboxed in their getters. No shown code assigns null, because every
     * constructor takes primitive booleans.
     */
    private Boolean isMainCategory = false;
    private Boolean isCategory=true;
    /**
     * Written only by setExtra, and read by isTittle to decide whether the item is a title.
     */
    private String position;
    /**
     * Kept as text, starting at "0" unless a constructor or setCount replaces it.
     */
    private String count = "0";
    private boolean counterVisibility = false;

    /**
     * Leaves every field at its default: not main category, category true, count "0", counter
     * hidden, no children.
     */
    public NavDrawerItem(){

    }

    /**
     * The boolean parameter is stored in counterVisibility, not in isCategory, which keeps its
     * default of true.
     */
    public NavDrawerItem(String title, int icon, boolean isCategory, String count){
        this.title = title;
        this.icon = icon;
        this.counterVisibility = isCategory;
        this.count = count;
    }

    /**
     * Unlike the other constructors, this one always makes the counter visible.
     */
    public NavDrawerItem(String title, int icon, boolean isMainCategory, boolean isCategory, String count){
        this.title = title;
        this.icon = icon;
        this.isMainCategory = isMainCategory;
        this.isCategory=isCategory;
        this.count = count;
        this.counterVisibility = true;
    }

    /**
     * Stores the caller's list itself, not a copy, so a later addLisitem also changes the caller's
     * list. Count and counter visibility keep their defaults here.
     */
    public NavDrawerItem(String title, String imgUrl, int icon, boolean isMainCategory,boolean isCategory, List<SubCategory> subCategories){
        this.title = title;
        this.imgUrl= imgUrl;
        this.icon = icon;
        this.isMainCategory = isMainCategory;
        this.isCategory=isCategory;
        this.childItemList = subCategories;
    }

    /**
     * Creates the child list on first use. Duplicates and null are appended as given.
     */
    public void addLisitem(SubCategory subCategory){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "addLisitem",SubCategory.class);
        if(patch!=null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { subCategory }).toPatchJoinPoint());
        } else {
            if (childItemList == null) {
                childItemList = new ArrayList<SubCategory>();
            }
            childItemList.add(subCategory);
        }
    }

    public String getTitle(){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getTitle", null);
        // Without a patch this returns the stored title unchanged, which may be null if no
        // constructor or setter set it.
        return (String) ((patch != null) ? patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint()) : this.title);
    }

    public String getImgUrl(){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getImgUrl", null);
        return (String) ((patch != null) ? patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint()) : this.imgUrl);
    }

    public int getIcon(){

        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getIcon", null);
        // Conversions.intValue turns the patch's Object result into an int; without a patch the
        // stored icon resource id is returned.
        return (patch != null) ? Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint())) : this.icon;
    }

    public String getCount(){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getCount", null);
        return (String) ((patch != null) ? patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint()) : this.count);
    }

    public boolean getCounterVisibility(){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getCounterVisibility", null);
        // Visibility is true after the five-argument constructor, follows the isCategory argument
        // of the four-argument one, and is otherwise false unless set.
        return (patch != null) ? Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint())) : this.counterVisibility;
    }

    public boolean getIsMainCategory(){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getIsMainCategory", null);
        // booleanValue unboxes the field, which is never null in the shown code.
        return (patch != null) ? Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint())) : this.isMainCategory.booleanValue();
    }

    public boolean getIsCategory(){

        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getIsCategory", null);
        // Defaults to true and is only changed by the five- and six-argument constructors.
        return (patch != null) ? Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint())) : this.isCategory.booleanValue();
    }

    public void setTitle(String title){

        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "setTitle",String.class);
        if(patch!=null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { title }).toPatchJoinPoint());
        } else {
            this.title = title;
        }
    }

    public void setImgUrl(String imageUrl){

        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "setImgUrl",String.class);
        if(patch!=null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { imageUrl }).toPatchJoinPoint());
        } else {
            this.imgUrl = imageUrl;
        }
    }

    public void setIcon(int icon){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "setIcon",int.class);
        if(patch!=null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { new java.lang.Integer(icon) }).toPatchJoinPoint());
        } else {
            this.icon = icon;
        }
    }

    public void setCount(String count){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "setCount",String.class);
        if(patch!=null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { count }).toPatchJoinPoint());
        } else {
            this.count = count;
        }
    }

    /**
     * Sets two fields at once: it marks the item as extra and stores the position. Because of
     * this, setExtra("3") makes both isExtra and isTittle true, while setExtra("0") makes isExtra
     * true but leaves isTittle false.
     */
    public void setExtra(String position){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "setExtra",String.class);
        if(patch!=null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { position }).toPatchJoinPoint());
        } else {
            this.extra = true;
            this.position = position;
        }
    }

    public boolean isExtra(){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "isExtra", null);
        return (patch != null) ? Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint())) : this.extra;
    }

    /**
     * Returns null until setExtra has been called.
     */
    public String getPosition(){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getPosition", null);
        return (String) ((patch != null) ? patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint()) : this.position);
    }

    public void setCounterVisibility(boolean counterVisibility){
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "setCounterVisibility",boolean.class);
        if(patch!=null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { new Boolean(counterVisibility) }).toPatchJoinPoint());
        } else {
            this.counterVisibility = counterVisibility;
        }
    }

    @Override
    public List<SubCategory> getChildItemList() {
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "getChildItemList", null);
        // Without a patch this returns the live list, or null if no child was ever set.
        return (List<SubCategory>) ((patch != null) ? patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint()) : this.childItemList);
    }

    @Override
    public boolean isInitiallyExpanded() {
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "isInitiallyExpanded", null);
        // Always false unless patched, so an item is never expanded when the list is first built.
        return (patch != null) ? Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint())) : false;
    }

    @Override
    public boolean isTittle() {
        Patch patch = EvdezoCrashReporter.getPatch(NavDrawerItem.class, "isTittle", null);
        // Starts false, so a patch result or the position test below is the only way to return
        // true.
        boolean isTittle=false;
        if (patch != null) {
            isTittle=Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint()));
        }
        else {
            // An item counts as a title when it has a non-empty, non-zero position
            if (position != null && !position.equals("") && !position.equals("0")) {
                // For example, position null, "" or "0" gives false, while "2" gives true.
                isTittle=true;
            }
        }
        return isTittle;
    }
}
