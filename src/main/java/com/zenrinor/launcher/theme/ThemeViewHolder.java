/*
 * RecyclerView holder for theme items that applies the shared fonts on creation.
 */
package com.zenrinor.launcher.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.util.LayoutUtils;

public class ThemeViewHolder extends RecyclerView.ViewHolder {

    public ThemeViewHolder(View itemView) {
        super(itemView);
        // The cast requires every item view to be a ViewGroup.
        LayoutUtils.applyFonts((ViewGroup) itemView);
    }

}
