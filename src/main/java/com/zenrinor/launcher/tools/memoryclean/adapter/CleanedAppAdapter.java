/*
 * Shows app icons from the caller's list of ProcessInfo, changing that list in place. It tells the
 * RecyclerView about each single insert or removal so its item animator can play it.
 */
package com.zenrinor.launcher.tools.memoryclean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrinor.launcher.tools.cpucooler.model.ProcessInfo;

import java.util.List;

/**
 * The icons of the apps being cleaned: each found app is added at the end, and the clean takes
 * them away from the front.
 */
public class CleanedAppAdapter extends RecyclerView.Adapter<CleanedAppAdapter.IconHolder> {
    private static final int ICON_SIZE_DP = 40;
    private final Context context;
    private final List<ProcessInfo> apps;

    public CleanedAppAdapter(Context context, List<ProcessInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void addItem(ProcessInfo processInfo) {
        apps.add(processInfo);
        notifyItemInserted(apps.size() - 1);
    }

    /** Removes the first icon. */
    public void removeItem() {
        // Removes index 0, so the list must not be empty; each call shifts the rest one place
        // forward.
        apps.remove(0);
        notifyItemRemoved(0);
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Turns ICON_SIZE_DP into pixels: at a density of 2.0 each icon is 80 by 80 px.
        int size = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new IconHolder(icon);
    }

    /**
     * The cast holds because onCreateViewHolder makes every item view an ImageView.
     */
    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        ((ImageView) holder.itemView).setImageDrawable(apps.get(position).icon);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        IconHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
