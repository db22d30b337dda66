/*
 * Shows the store's predicted apps in a grid of prediction-bar icons with four fixed columns.
 * refreshItems copies the store's current predictions into a local list and notifies the
 * RecyclerView, so nothing appears until it is called, and later store changes stay hidden until
 * the next call. Every position uses the same icon layout and the listeners passed to the
 * constructor.
 */
package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;

import java.util.ArrayList;

public class PredictionAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    AllAppsStore model;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Copy taken by refreshItems; getItemCount and bindItem read only this list.
     */
    private final ArrayList<AppInfo> items;
    private GridLayoutManager layoutManager;

    public PredictionAdapter(Context context, AllAppsStore model, View.OnTouchListener touchListener,
                             View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        inflater = LayoutInflater.from(context);
        this.model = model;
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        items = new ArrayList<>();
        // Four columns, set here and never changed by this class.
        layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
    }

    public static class PredictionViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public PredictionViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * viewType is ignored, since this adapter has a single item type.
     */
    public PredictionViewHolder createPredictionViewHolder(ViewGroup parent, int viewType) {
        BubbleTextView icon = (BubbleTextView) inflater.inflate(
                R.layout.all_apps_prediction_bar_icon, parent, false);
        icon.setOnTouchListener(touchListener);
        icon.setOnClickListener(clickListener);
        icon.setOnLongClickListener(longClickListener);
        // Unless the custom long-press preference is on, the icon uses the system long-press
        // timeout.
        if (!LauncherPreferences.getInstance().isCustomLongPressEnabled()) {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(parent.getContext());
            icon.setLongPressTimeout(viewConfiguration.getLongPressTimeout());
        }
        icon.setFocusable(true);
        return new PredictionViewHolder(icon);
    }

    public void bindItem(PredictionViewHolder holder, int position) {
        AppInfo info = items.get(position);
        BubbleTextView icon = (BubbleTextView) holder.view;
        icon.allappsFromApplicationInfo(info);
    }

    public void refreshItems() {
        items.clear();
        // Copies element by element in order; an empty prediction list leaves the adapter with no
        // items.
        for (int i = 0; i < model.getPredictedApps().size(); i++) {
            items.add(model.getPredictedApps().get(i));
        }
        // Rebinds every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PredictionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPredictionViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
