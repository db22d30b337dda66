/*
 * Flattens a list of parents into RecyclerView rows: parent i's row is followed by its children
 * while its flag in mExpanded is true. Every position is turned back into a parent and child pair
 * by walking the parents from the start. Parent holders report clicks here, and the adapter then
 * flips the flag, tells RecyclerView which rows appeared or vanished, and informs the
 * ExpandCollapseListener.
 */
package com.zenrinor.launcher.weather.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenrinor.launcher.weather.view.model.ParentListItem;
import com.zenrinor.launcher.weather.view.viewholder.ChildViewHolder;
import com.zenrinor.launcher.weather.view.viewholder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over groups: each parent row is followed by its children while it is
 * expanded. Rows are worked out from the parents' current child lists, so a change to a list shows
 * after notifyDataSetChanged or the notifyChild* calls.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ParentViewHolder.ParentListItemExpandCollapseListener {
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * The parent list must keep its length, because mExpanded gets one flag per parent only in the
     * constructor.
     */
    private final List<? extends ParentListItem> mParentItemList;
    private final List<Boolean> mExpanded = new ArrayList<Boolean>();
    private ExpandCollapseListener mExpandCollapseListener;

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        for (ParentListItem item : parentItemList) {
            mExpanded.add(item.isInitiallyExpanded());
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parent);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindParentViewHolder(PVH holder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH holder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        mExpandCollapseListener = listener;
    }

    private int childCount(int parent) {
        return mExpanded.get(parent) ? mParentItemList.get(parent).getChildItemList().size() : 0;
    }

    /** The row of a parent. */
    private int parentRow(int parent) {
        // Adds one row per earlier parent plus its visible children. For example, parent 0
        // expanded over 2 children and parent 1 collapsed put parent 1 at row 3 and parent 2 at
        // row 4.
        int row = 0;
        for (int i = 0; i < parent; i++) {
            row += 1 + childCount(i);
        }
        return row;
    }

    /** {parent index, child index or -1 for the parent row itself} of a row. */
    private int[] locate(int row) {
        // Subtracts each parent's row and visible children until row falls inside one. With parent
        // 0 expanded over 2 children, row 2 gives {0, 1} and row 3 gives {1, -1}; a row past the
        // end throws.
        for (int i = 0; i < mParentItemList.size(); i++) {
            if (row == 0) {
                return new int[] {i, -1};
            }
            row--;
            int n = childCount(i);
            if (row < n) {
                return new int[] {i, row};
            }
            row -= n;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < mParentItemList.size(); i++) {
            count += 1 + childCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(parent);
            holder.setParentListItemExpandCollapseListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ParentListItem parent = mParentItemList.get(at[0]);
        if (at[1] < 0) {
            ((PVH) holder).setExpanded(mExpanded.get(at[0]));
            onBindParentViewHolder((PVH) holder, position, parent);
        } else {
            onBindChildViewHolder((CVH) holder, position, parent.getChildItemList().get(at[1]));
        }
    }

    @Override
    public void onParentListItemExpanded(int position) {
        int parent = locate(position)[0];
        // Expanding a parent that is already open changes no rows, but the listener is still told.
        if (!mExpanded.get(parent)) {
            mExpanded.set(parent, true);
            // The children are counted after the flag is set, because childCount reports 0 while
            // the parent is collapsed.
            notifyItemRangeInserted(position + 1, childCount(parent));
        }
        if (mExpandCollapseListener != null) {
            mExpandCollapseListener.onListItemExpanded(parent);
        }
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        int parent = locate(position)[0];
        if (mExpanded.get(parent)) {
            // Counted before the flag is cleared for the same reason: once collapsed, childCount
            // reports 0 and nothing would be removed.
            int count = childCount(parent);
            mExpanded.set(parent, false);
            notifyItemRangeRemoved(position + 1, count);
        }
        if (mExpandCollapseListener != null) {
            mExpandCollapseListener.onListItemCollapsed(parent);
        }
    }

    /** After a child was added to the parent's list at childPosition. */
    public void notifyChildItemInserted(int parentPosition, int childPosition) {
        // A collapsed parent shows no children, so nothing is notified. Otherwise the row is
        // parent row + 1 + childPosition, for example row 5 for child 0 of a parent at row 4.
        if (mExpanded.get(parentPosition)) {
            notifyItemInserted(parentRow(parentPosition) + 1 + childPosition);
        }
    }

    /** After the child at childPosition was taken from the parent's list. */
    public void notifyChildItemRemoved(int parentPosition, int childPosition) {
        if (mExpanded.get(parentPosition)) {
            notifyItemRemoved(parentRow(parentPosition) + 1 + childPosition);
        }
    }

    public void notifyParentItemChanged(int parentPosition) {
        notifyItemChanged(parentRow(parentPosition));
    }

    /** Told the parent's index when a click expands or collapses it. */
    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }
}
