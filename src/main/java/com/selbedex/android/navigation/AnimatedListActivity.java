package com.selbedex.android.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.SelbedexActivity;
import com.selbedex.android.slidingmenu.NavDrawerItem;
import com.selbedex.android.slidingmenu.SubCategory;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Category menu as an expandable list: the categories passed in "navDrawerItems", each opening to
 * its sub-categories. Choosing a category or sub-category returns its feed URL to the caller
 * (GroupClickListener and ChildClickListener handle the taps).
 * "menuItems" rows (label, url, action) give the URL of a title.
 */
public class AnimatedListActivity extends SelbedexActivity {

    ListAdapter adapter;
    /** Titles that are headings of the menu, not categories. */
    HashMap<String, String> titleMap = new HashMap<>();
    private AnimatedExpandableListView listView;
    private List<NavDrawerItem> navDrawerItems;
    private List<HashMap<String, String>> menuItems;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navDrawerItems = (ArrayList<NavDrawerItem>) getIntent().getSerializableExtra("navDrawerItems");
        menuItems = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("menuItems");
        if (navDrawerItems == null) {
            navDrawerItems = new ArrayList<>();
        }
        List<GroupItem> groups = new ArrayList<>();
        for (NavDrawerItem navDrawerItem : navDrawerItems) {
            GroupItem group = new GroupItem();
            group.title = navDrawerItem.getTitle();
            if (navDrawerItem.isTittle()) {
                titleMap.put(group.title, navDrawerItem.getPosition());
            }
            if (navDrawerItem.getChildItemList() != null) {
                for (SubCategory subCategory : navDrawerItem.getChildItemList()) {
                    ChildItem child = new ChildItem();
                    child.title = subCategory.getLabel();
                    group.items.add(child);
                }
            }
            groups.add(group);
        }
        adapter = new ListAdapter(this, groups);
        listView = new AnimatedExpandableListView(this, null);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new GroupClickListener(this, groups));
        listView.setOnChildClickListener(new ChildClickListener(this));
        setContentView(listView);
    }

    /**
     * The menu row of a title: the "menuItems" row with that label, or else one made from the
     * category or sub-category of that name (its feed path as "url").
     */
    private HashMap<String, String> findMenuRow(String title) {
        if (menuItems != null) {
            for (HashMap<String, String> row : menuItems) {
                if (title.equals(row.get("label"))) {
                    return row;
                }
            }
        }
        HashMap<String, String> row = new HashMap<>();
        row.put("label", title);
        for (NavDrawerItem navDrawerItem : navDrawerItems) {
            if (title.equals(navDrawerItem.getTitle())) {
                row.put("url", navDrawerItem.getImgUrl());
            }
            if (navDrawerItem.getChildItemList() != null) {
                for (SubCategory subCategory : navDrawerItem.getChildItemList()) {
                    if (title.equals(subCategory.getLabel())) {
                        row.put("url", subCategory.getUrl());
                    }
                }
            }
        }
        return row;
    }

    static class GroupItem {
        String title;
        List<ChildItem> items = new ArrayList<>();
    }

    static class ChildItem {
        String title;
    }

    /**
     * The groups and their children, each shown as one line of text.
     */
    static class ListAdapter extends BaseExpandableListAdapter {

        private final LayoutInflater inflater;
        private final List<GroupItem> groups;

        ListAdapter(Context context, List<GroupItem> groups) {
            this.inflater = LayoutInflater.from(context);
            this.groups = groups;
        }

        ChildItem getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).items.get(childPosition);
        }

        private View line(String text, View convertView, ViewGroup parent, int layout) {
            View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setText(text);
            return view;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return line(groups.get(groupPosition).title, convertView, parent, android.R.layout.simple_expandable_list_item_1);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return line(getChildItem(groupPosition, childPosition).title, convertView, parent, android.R.layout.simple_list_item_1);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Expandable list whose groups open and close with the list scrolling to show them.
     */
    static class AnimatedExpandableListView extends ExpandableListView {

        AnimatedExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        boolean expandGroupWithAnimation(int groupPosition) {
            return expandGroup(groupPosition, true);
        }

        boolean collapseGroupWithAnimation(int groupPosition) {
            return collapseGroup(groupPosition);
        }
    }

    /**
     * Handles clicks on groups in the activity's list. list is the group list whose positions
     * match the click positions.
     */
    @EvdezoInclude
    static class GroupClickListener
        implements ExpandableListView.OnGroupClickListener
    {
        final AnimatedListActivity activity;
        final List list;

        GroupClickListener(AnimatedListActivity activity, List list)
        {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
        {
            Patch patch = EvdezoCrashReporter.getPatch(GroupClickListener.class, "onGroupClick", new Class[]{ExpandableListView.class, View.class, Integer.TYPE, Long.TYPE });
            if (patch != null) {
                return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parent, view, new Integer(groupPosition), new Long(id) }).toPatchJoinPoint()));
            }
            // A group that has children toggles open or closed, unless the click hit main_text_view.
            // Returning true consumes the click, so the list does not also expand or collapse it.
            if ((this.activity.adapter.getChildrenCount(groupPosition) > 0) && (view.getId() != R.id.main_text_view))
            {
                if (this.activity.listView.isGroupExpanded(groupPosition)) {
                    this.activity.listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    this.activity.listView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
            // The group's title is the key for the lookup. The "url" and "action" entries of the returned
            // map decide what happens next.
            HashMap row = this.activity.findMenuRow(((AnimatedListActivity.GroupItem)this.list.get(groupPosition)).title);
            // Only a plain link leaves the screen. A link qualifies when its map has no "action" entry,
            // its title is not in titleMap, and it is not the "SHOP FOR:" or "EXPLORE" heading. Any other
            // click is consumed and does nothing.
            if ((row.get("action") == null) && (!this.activity.titleMap.containsKey(((AnimatedListActivity.GroupItem)this.list.get(groupPosition)).title)) && (!((AnimatedListActivity.GroupItem)this.list.get(groupPosition)).title.equals("SHOP FOR:")) && (!((AnimatedListActivity.GroupItem)this.list.get(groupPosition)).title.equals("EXPLORE")))
            {
                Intent result = new Intent();
                // ".json" is appended to the URL, so "/sarees" is returned as "/sarees.json".
                result.putExtra("url", (String)row.get("url") + ".json");
                this.activity.setResult(Activity.RESULT_OK, result);
                this.activity.onBackPressed();
                this.activity.finish();
            }
            return true;
        }
    }

    /**
     * Handles clicks on sub-items. Every child click returns a result and closes the activity.
     */
    @EvdezoInclude
    static class ChildClickListener
        implements ExpandableListView.OnChildClickListener
    {
        final AnimatedListActivity activity;

        ChildClickListener(AnimatedListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
        {
            Patch patch = EvdezoCrashReporter.getPatch(ChildClickListener.class, "onChildClick", new Class[]{ExpandableListView.class, View.class, Integer.TYPE, Integer.TYPE, Long.TYPE });
            if (patch != null) {
                return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parent, view, new Integer(groupPosition), new Integer(childPosition), new Long(id) }).toPatchJoinPoint()));
            }
            // The child's title is the lookup key, the same as for groups.
            HashMap row = this.activity.findMenuRow(this.activity.adapter.getChildItem(groupPosition, childPosition).title);
            Intent result = new Intent();
            // ".json" is appended as in the group handler, so "/kurtis" becomes "/kurtis.json".
            result.putExtra("url", (String)row.get("url") + ".json");
            this.activity.setResult(Activity.RESULT_OK, result);
            // Unlike the group handler, this one does not call onBackPressed first.
            this.activity.finish();
            return true;
        }
    }
}
