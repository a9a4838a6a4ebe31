package com.selbedex.android.slidingmenu;

import java.util.List;

/**
 * A row of the side menu that can be expanded to show child rows below it.
 */
public interface ParentListItem {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();

    /**
     * True for a row that is a section title rather than a category.
     */
    boolean isTittle();
}
