/*
 * Shows the lockable apps below a header row that holds a master app-lock switch. Creating the
 * header holder assigns the adapter's lockSwitch and lockEnabled fields from the stored
 * preference, and the position 0 bind then reapplies lockEnabled. A tap on the header flips the
 * switch and saves it to LauncherPreferences. When the detect service instance exists, the tap
 * also starts or stops its polling, updates the status text and logs the change. It then rebinds
 * every row. Rows show as checked only while lock is enabled and the presenter reports them
 * locked. Row taps are ignored while the switch is off.
 */
package com.zenrinor.launcher.lockapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.picker.LockAppPresenter;
import com.zenrinor.launcher.lockapp.service.AppLockDetectService;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ThemeViewHolder;

import java.util.ArrayList;

public class AppLockSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AppInfo> apps;
    private AppLockManagerActivity activity;
    private LockAppPresenter lockManager;

    private final int headerViewType = 1;
    private boolean listEnabled = true;
    /**
     * Assigned in SwitchHeaderViewHolder's constructor and null until the header holder is
     * created. Both the item click handler and the header bind dereference it.
     */
    public SwitchCompat lockSwitch;
    /**
     * Mirrors the switch: it is set from preferences when the header is created and updated after
     * each header tap. Item binding reads it to decide the checkboxes.
     */
    public boolean lockEnabled;

    public AppLockSwitchAdapter(AppLockManagerActivity activity, LockAppPresenter lockManager) {
        this.activity = activity;
        this.lockManager = lockManager;
        this.apps = lockManager.getAppList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            return new SwitchHeaderViewHolder(View.inflate(activity, R.layout.app_lock_header_view, null));
        }
        return new AppItemHolder(View.inflate(activity, R.layout.app_lock_activity_item, null));
    }

    @Override
    public int getItemCount() {
        // Adds one for the header; a null list gives just the header.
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
        if (position == 0) {
            // Reapplies the shared state when the header is rebound, for example after
            // notifyDataSetChanged.
            lockSwitch.setChecked(lockEnabled);
            return;
        }
        // The header takes position 0, so app entries are shifted by one
        final int heapPosition = position - 1;
        AppItemHolder itemHolder = (AppItemHolder) holder;
        final AppItemHolder viewHolder = itemHolder;
        final AppInfo appInfo = apps.get(heapPosition);
        itemHolder.appIcon.setImageBitmap(appInfo.iconBitmap);
        itemHolder.appName.setText(appInfo.title);
        itemHolder.rootView.setTag(appInfo);

        // All three conditions must hold for a tick, so every row shows unchecked while lock is
        // off. The presenter's locked set is not touched, and switching lock back on plus a rebind
        // restores the ticks.
        if (lockEnabled && lockManager.isLocked(appInfo.componentName) && listEnabled) {
            itemHolder.checkBox.setChecked(true);
        } else {
            itemHolder.checkBox.setChecked(false);
        }
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items can only be toggled while app lock is switched on
                if (!lockSwitch.isChecked()) {
                    return;
                }
                // The state read here is the pre-toggle value that the presenter and the toast
                // message both use.
                boolean checked = viewHolder.checkBox.isChecked();
                // On true, all rows are rebound from the presenter. Otherwise the checkbox is set
                // to the inverse of the value read.
                if (lockManager.onItemToggled(heapPosition, v, checked)) {
                    notifyDataSetChanged();
                } else {
                    viewHolder.checkBox.setChecked(!checked);
                }
                // An unchecked box before the tap gives the locked message, and a checked one
                // gives the unlocked message.
                if (!checked) {
                    Toast.makeText(activity, appInfo.title + " " + activity.getResources().getString(R.string.locked), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, appInfo.title + " " + activity.getResources().getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Besides holding the header views, this holder publishes the switch and the initial lock
     * state into the adapter's fields. The whole container, not only the switch, receives the tap.
     */
    class SwitchHeaderViewHolder extends ThemeViewHolder implements View.OnClickListener {

        private FrameLayout switchContainer;
        public TextView statusText;

        public SwitchHeaderViewHolder(View itemView) {
            super(itemView);
            switchContainer = (FrameLayout) itemView.findViewById(R.id.ll_app_lock_switch);
            lockSwitch = (SwitchCompat) itemView.findViewById(R.id.app_lock_switch_status);
            statusText = (TextView) itemView.findViewById(R.id.tv_protection_des);
            switchContainer.setOnClickListener(this);
            // The switch starts from the stored preference, and the status text is chosen to match
            // it.
            lockSwitch.setChecked(LauncherPreferences.getInstance().isAppLockEnabled());
            lockEnabled = lockSwitch.isChecked();
            if (lockEnabled) {
                statusText.setText(R.string.app_lock_switch_enable);
            } else {
                statusText.setText(R.string.app_lock_switch_disable);
            }
        }

        @Override
        public void onClick(View v) {
            // The tap flips the switch programmatically, and the new value becomes the desired
            // lock state.
            lockSwitch.setChecked(!lockSwitch.isChecked());
            boolean enableLock = lockSwitch.isChecked();
            // The preference is written before the service check, so the choice is saved even when
            // no service instance exists.
            LauncherPreferences.getInstance().setAppLockEnabled(enableLock);
            // With no service instance, polling, status text, toast and analytics are all skipped.
            // Only the preference, lockEnabled and the rebind below still happen.
            if (AppLockDetectService.getInstance() != null) {
                String eventAction;
                if (enableLock) {
                    AppLockDetectService.getInstance().startPolling();
                    // Only the enabling branch calls setAppLocked; disabling leaves that app-level
                    // flag untouched.
                    LauncherApp.getInstance().setAppLocked(true);
                    statusText.setText(R.string.app_lock_switch_enable);
                    Toast.makeText(activity, R.string.app_lock_switch_enable, Toast.LENGTH_SHORT).show();
                    eventAction = "open";
                } else {
                    AppLockDetectService.getInstance().stopPolling();
                    statusText.setText(R.string.app_lock_switch_disable);
                    Toast.makeText(activity, R.string.app_lock_switch_disable, Toast.LENGTH_SHORT).show();
                    eventAction = "close";
                }
                // Logs "open" or "close" under the "lock_apps" category.
                AnalyticsTracker.logEvent("lock_apps", eventAction);
            }

            // The field is updated before the rebind so that onBindViewHolder sees the new state
            // for both the header and the item checkboxes.
            lockEnabled = enableLock;
            notifyDataSetChanged();
        }
    }

    /**
     * Resolves the row views once per holder for reuse across binds.
     */
    class AppItemHolder extends ThemeViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public CheckBox checkBox;
        public LinearLayout rootView;

        public AppItemHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
