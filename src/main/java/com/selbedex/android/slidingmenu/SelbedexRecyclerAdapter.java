package com.selbedex.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Recycler adapter for the side menu: a flat list of parent rows (with sub-categories), their
 * children while expanded, plain rows (without children) and title rows. Tapping a parent row
 * expands or collapses it.
 */
public abstract class SelbedexRecyclerAdapter<PVH extends NavDrawerItemHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_TITLE = 3;

    /** ParentWrapper objects, each followed by its children while it is expanded. */
    protected List<Object> mItemList;

    public SelbedexRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract NormalViewHolder onCreateNormalViewHolder(ViewGroup parentViewGroup);

    public abstract TittleViewHolder onCreateTittleViewHolder(ViewGroup parentViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public abstract void onBindNormalViewHolder(NormalViewHolder parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindTitleViewHolder(TittleViewHolder parentViewHolder, int position, Object parentListItem);

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItemList.get(position);
        if (!(item instanceof ParentWrapper)) {
            return TYPE_CHILD;
        }
        ParentListItem parent = ((ParentWrapper) item).getParentListItem();
        if (parent.isTittle()) {
            return TYPE_TITLE;
        }
        List<?> children = parent.getChildItemList();
        return children == null || children.isEmpty() ? TYPE_NORMAL : TYPE_PARENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_PARENT:
                return onCreateParentViewHolder(viewGroup);
            case TYPE_NORMAL:
                return onCreateNormalViewHolder(viewGroup);
            case TYPE_TITLE:
                return onCreateTittleViewHolder(viewGroup);
            default:
                return onCreateChildViewHolder(viewGroup);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_PARENT:
                final ParentWrapper parentWrapper = (ParentWrapper) item;
                PVH parentHolder = (PVH) holder;
                parentHolder.setExpanded(parentWrapper.isExpanded());
                parentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = mItemList.indexOf(parentWrapper);
                        if (parentWrapper.isExpanded()) {
                            onParentListItemCollapsed(index);
                        } else {
                            onParentListItemExpanded(index);
                        }
                    }
                });
                onBindParentViewHolder(parentHolder, position, parentWrapper.getParentListItem());
                break;
            case TYPE_NORMAL:
                onBindNormalViewHolder((NormalViewHolder) holder, position, ((ParentWrapper) item).getParentListItem());
                break;
            case TYPE_TITLE:
                onBindTitleViewHolder((TittleViewHolder) holder, position, ((ParentWrapper) item).getParentListItem());
                break;
            default:
                onBindChildViewHolder((CVH) holder, position, item);
                break;
        }
    }

    /**
     * Expands the parent row at position: its children are inserted right after it.
     */
    public void onParentListItemExpanded(int position) {
        if (position < 0 || !(mItemList.get(position) instanceof ParentWrapper)) {
            return;
        }
        ParentWrapper parentWrapper = (ParentWrapper) mItemList.get(position);
        if (parentWrapper.isExpanded()) {
            return;
        }
        parentWrapper.setExpanded(true);
        List<?> children = parentWrapper.getChildItemList();
        if (children != null) {
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
        notifyItemChanged(position);
    }

    /**
     * Collapses the parent row at position: its children are taken out of the list.
     */
    public void onParentListItemCollapsed(int position) {
        if (position < 0 || !(mItemList.get(position) instanceof ParentWrapper)) {
            return;
        }
        ParentWrapper parentWrapper = (ParentWrapper) mItemList.get(position);
        if (!parentWrapper.isExpanded()) {
            return;
        }
        parentWrapper.setExpanded(false);
        List<?> children = parentWrapper.getChildItemList();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                mItemList.remove(position + 1);
            }
            notifyItemRangeRemoved(position + 1, children.size());
        }
        notifyItemChanged(position);
    }

    public void collapseAllParents() {
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            if (mItemList.get(i) instanceof ParentWrapper && ((ParentWrapper) mItemList.get(i)).isExpanded()) {
                onParentListItemCollapsed(i);
            }
        }
    }
}
