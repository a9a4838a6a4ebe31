package com.selbedex.android.slidingmenu;

import java.util.List;

/**
 * Keeps a side menu parent row together with whether it is expanded now.
 */
public class ParentWrapper {
    private ParentListItem parentListItem;
    private boolean expanded;

    public ParentWrapper(ParentListItem parentListItem) {
        this.parentListItem = parentListItem;
    }

    public ParentListItem getParentListItem() {
        return parentListItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isInitiallyExpanded() {
        return parentListItem.isInitiallyExpanded();
    }

    public List<?> getChildItemList() {
        return parentListItem.getChildItemList();
    }
}
