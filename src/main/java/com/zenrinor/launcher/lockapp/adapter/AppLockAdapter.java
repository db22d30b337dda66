/*
 * Shows the lockable apps as a list below a fixed header row at position 0, one row per app with
 * its icon, title and a checkbox. The checkbox is ticked when the presenter's isLocked reports
 * that app's component as locked. The app list is taken from the presenter once, in the
 * constructor. A row tap passes the app's list index and its checkbox state to the presenter's
 * onItemToggled. A true result rebinds every row from the presenter; a false result flips that
 * checkbox locally. Either way, a locked or unlocked toast is shown.
 */
package com.zenrinor.launcher.lockapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.picker.LockAppPresenter;
import com.zenrinor.launcher.theme.ThemeViewHolder;

import java.util.ArrayList;

public class AppLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AppInfo> apps;
    private AppLockManagerActivity activity;
    private LockAppPresenter lockManager;

    /**
     * The header uses type 1, and every other position falls back to the base adapter's default
     * type of 0. This keeps the two row kinds apart in onCreateViewHolder.
     */
    private final int headerViewType = 1;

    public AppLockAdapter(AppLockManagerActivity activity, LockAppPresenter lockManager) {
        this.activity = activity;
        this.lockManager = lockManager;
        this.apps = lockManager.getAppList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            return new HeaderViewHolder(View.inflate(activity, R.layout.app_lock_header_view_textview, null));
        }
        return new AppItemViewHolder(View.inflate(activity, R.layout.app_lock_activity_item, null));
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so 3 apps give 4 rows. A null list still yields the lone header
        // row.
        return apps != null ? apps.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header layout is static text, so there is nothing to bind.
        if (position == 0) {
            return;
        }
        // The header takes position 0, so app entries are shifted by one
        final int heapPosition = position - 1;
        // Positions above 0 always get the item view type, so the holder here is an
        // AppItemViewHolder.
        AppItemViewHolder itemHolder = (AppItemViewHolder) holder;
        final AppItemViewHolder viewHolder = itemHolder;
        final AppInfo appInfo = apps.get(heapPosition);
        itemHolder.appIcon.setImageBitmap(appInfo.iconBitmap);
        itemHolder.appName.setText(appInfo.title);
        itemHolder.checkBox.setChecked(false);
        itemHolder.rootView.setTag(appInfo);

        // The checkbox is set on every bind, so a recycled row never keeps the state of the app it
        // showed before.
        if (lockManager.isLocked(appInfo.componentName)) {
            itemHolder.checkBox.setChecked(true);
        } else {
            itemHolder.checkBox.setChecked(false);
        }
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read when the click happens and passed to the presenter as the
                // row's current state.
                boolean checked = viewHolder.checkBox.isChecked();
                // On true, every row is rebound and each checkbox is re-read from isLocked. On
                // false, the checkbox is set to the opposite of the value just read.
                if (lockManager.onItemToggled(heapPosition, v, checked)) {
                    notifyDataSetChanged();
                } else {
                    viewHolder.checkBox.setChecked(!checked);
                }
                // The message depends on the state read before the toggle, whatever the presenter
                // returned. For example, an unchecked box gives "<title> " plus the locked string.
                if (!checked) {
                    Toast.makeText(activity, appInfo.title + " " + activity.getResources().getString(R.string.locked), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, appInfo.title + " " + activity.getResources().getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class HeaderViewHolder extends ThemeViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the row's views once per holder so that binding only sets their content.
     */
    class AppItemViewHolder extends ThemeViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public CheckBox checkBox;
        public LinearLayout rootView;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
