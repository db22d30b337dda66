package com.zenrinor.launcher.weather.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The holder of a group row: a click on the row expands or collapses its group. */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private boolean mExpanded;
    private ParentListItemExpandCollapseListener mListener;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        mListener = listener;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /** Called when a click changes the state; expanded is the new state. */
    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        onExpansionToggled(mExpanded);
        if (mListener != null) {
            if (mExpanded) {
                mListener.onParentListItemExpanded(getAdapterPosition());
            } else {
                mListener.onParentListItemCollapsed(getAdapterPosition());
            }
        }
    }

    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }
}
