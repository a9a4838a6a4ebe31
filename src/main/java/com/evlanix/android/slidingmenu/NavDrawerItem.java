/*
 * A serializable model for one navigation drawer row. It holds a title, an icon resource, an image
 * URL, a counter, category flags and an optional list of subcategories, which it exposes through
 * ParentListItem for expandable lists. The constructors cover three kinds of row: plain counter
 * rows, category rows whose counter is always shown, and URL-backed category rows with the counter
 * hidden.
 */
package com.evlanix.android.slidingmenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavDrawerItem implements ParentListItem, Serializable {
     
    private String title;
    private String imgUrl;
    private String position;
    private int icon;
    private boolean isExtra = false;
   /**
    * Boxed Booleans, unboxed by the getters; they start as false and true and are only assigned
    * from primitives, so they stay non-null.
    */
   private Boolean isMainCategory = false;
    private Boolean isCategory = true;
    private String count = "0";
    // boolean to set visibility of the counter
    private boolean isCounterVisible = false;

    /**
     * Stays null until addLisitem is first called, so getChildItemList returns null for items
     * without children.
     */
    private List<SubCategory> subcategoryList;
     
    public NavDrawerItem(){}
 
    public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count){
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public NavDrawerItem(String title,int icon,boolean isMainCategory,boolean isCategory,String count){
        this.title = title;
        this.icon = icon;
        this.isMainCategory = isMainCategory;
        this.isCategory=isCategory;
        this.count = count;
        // Category rows built this way always show their counter.
        isCounterVisible = true;
    }

    /**
     * Here count keeps its default "0" and the counter stays hidden.
     */
    public NavDrawerItem(String title,String url,int icon,boolean isMainCategory,boolean isCategory){
        this.title = title;
        this.imgUrl = url;
        this.icon = icon;
        this.isMainCategory = isMainCategory;
        this.isCategory=isCategory;

    }

    public void addLisitem(SubCategory mItem) {
           // The list is created on first use; duplicates are kept and order is insertion order.
           if (subcategoryList==null)
               subcategoryList = new ArrayList<SubCategory>();
            subcategoryList.add(mItem);

    }

    public String getTitle(){
        return this.title;
    }

    public String getImgUrl(){
        return  this.imgUrl;
    }
     
    public int getIcon(){
        return this.icon;
    }
     
    public String getCount(){
        return this.count;
    }

    public boolean getCounterVisibility(){
        return this.isCounterVisible;
    }
    
    public boolean getIsMainCategory(){
        return this.isMainCategory;
    }
    public boolean getIsCategory(){
        return this.isCategory;
    }
     
    public void setTitle(String title){
        this.title = title;
    }

    public void setImgUrl(String imgUrl){
        this.imgUrl = imgUrl;
    }
     
    public void setIcon(int icon){
        this.icon = icon;
    }
     
    public void setCount(String count){
        this.count = count;
    }

    public void setExtra(String position) {
        // position is assigned only here, so items never marked extra keep a null position.
        this.isExtra=true;
        this.position=position;
    }

    public boolean isExtra(){
      return this.isExtra;
    }

    public String getPosition(){
        return position;
    }

    public void setCounterVisibility(boolean isCounterVisible){
        this.isCounterVisible = isCounterVisible;
    }
    
    @Override
    public List<SubCategory> getChildItemList() { return subcategoryList; }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    /***
     * To distinguish similar position items
     * @return boolean
     */
    @Override
    public boolean isTittle(){
        // Returns true only for a non-empty position other than "0". For example, "3" gives true,
        // while "0", "" or a position never set give false.
        if(position!=null && !position.equals("") && !position.equals("0"))
            return true;
        else
            return false;
    }
}
