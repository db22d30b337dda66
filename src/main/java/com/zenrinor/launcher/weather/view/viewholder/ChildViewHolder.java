package com.zenrinor.launcher.weather.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The holder of a child row of an ExpandableRecyclerAdapter. */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
