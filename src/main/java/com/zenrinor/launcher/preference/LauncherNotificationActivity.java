/*
 * Lists the installed apps with checkmarks so the user can choose which ones LauncherModel keeps
 * as notification components. loadApps copies and sorts the model's app list and puts the current
 * selection into two sets. The adapter binds each row's checkmark from the live set and toggles it
 * on tap. Checking an app first requires notification access; if it is missing, access is
 * requested and the row waits in pendingHolder until onResume reads the result. onPause sends the
 * difference between the two sets to the model.
 */
package com.zenrinor.launcher.preference;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.AppComponentInfo;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.notification.MessageManager;
import com.zenrinor.launcher.notification.NotificationListener;
import com.zenrinor.launcher.sort.AppSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class LauncherNotificationActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ArrayList<AppInfo> apps;
    private ArrayList<AppComponentInfo> components;
    /**
     * Orders rows so that apps selected at load time come first, then follow the ComponentFilter's
     * visible order.
     */
    private Comparator comparator;
    private Handler handler;
    /**
     * originalComponents is the selection at load or last save and checkedComponents is the live
     * selection; saveChanges compares the two.
     */
    private HashSet<ComponentName> originalComponents = new HashSet<>();
    private HashSet<ComponentName> checkedComponents = new HashSet<>();
    /**
     * Supplies the visible component order used by the comparator.
     */
    private ComponentFilter appList;
    /**
     * The row whose check is waiting on the notification-access request; onResume resolves it and
     * clears it.
     */
    private AppViewHolder pendingHolder;

    public class NotificationAppComparator implements Comparator {
        private List<ComponentName> order;

        public NotificationAppComparator(List<ComponentName> order) {
            this.order = order;
        }

        @Override
        public int compare(Object a, Object b) {
            return compareApps((AppInfo) a, (AppInfo) b);
        }

        /**
         * Selected apps sort before unselected ones. Within each group, order follows the index in
         * the list.
         */
        public int compareApps(AppInfo a, AppInfo b) {
            final boolean aEnabled = isEnabled(a);
            final boolean bEnabled = isEnabled(b);
            if (aEnabled && !bEnabled) {
                return -1;
            }
            if (!aEnabled && bEnabled) {
                return 1;
            }

            int aIndex = order.indexOf(a.componentName);
            int bIndex = order.indexOf(b.componentName);
            // If both apps are missing from the list, both indexes are -1 and they compare equal.
            // Otherwise an app in the list sorts ahead of one that is not. For example, aIndex -1
            // and bIndex 0 gives 1, so b comes first.
            if (aIndex == bIndex) {
                return 0;
            } else if (bIndex == -1 || (aIndex != -1 && aIndex < bIndex)) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }
    }

    /**
     * Computes set differences. For example, original {A,B} and checked {B,C} give remove {A} and
     * add {C}. The model is called only for non-empty differences.
     */
    private void saveChanges() {
        HashSet<ComponentName> removeComponents = new HashSet<ComponentName>(originalComponents);
        HashSet<ComponentName> addComponents = new HashSet<ComponentName>(checkedComponents);
        removeComponents.removeAll(checkedComponents);
        addComponents.removeAll(originalComponents);
        if (addComponents.size() != 0) {
            LauncherApp.getInstance().getModel().addNotificationComponents(getApplicationContext(), addComponents);
        }
        if (removeComponents.size() != 0) {
            LauncherApp.getInstance().getModel().removeNotificationComponents(getApplicationContext(), removeComponents);
        }
        // Makes the current selection the new baseline, so the next pause sends only later edits.
        originalComponents = new HashSet<ComponentName>(checkedComponents);
    }

    private void loadApps(Context context) {
        LauncherModel launcherModel = LauncherApp.getInstance().getModel();
        // Sorts a shallow copy so the model's own list keeps its order.
        ArrayList<AppInfo> _apps = (ArrayList<AppInfo>) launcherModel.getAllAppsList().data.clone();
        AppSorter.getInstance(context).sort(_apps);
        appList = new ComponentFilter(_apps);
        components = launcherModel.getComponentsByType(2);
        for (AppComponentInfo component : components) {
            ComponentName name = new ComponentName(component.packageName, component.className);
            originalComponents.add(name);
            checkedComponents.add(name);
            MessageManager.getInstance().checkPermission(this, name);
        }
        List<ComponentName> visibleComponents = appList.getVisibleComponents(context);
        comparator = new NotificationAppComparator(visibleComponents);
        // Collections.sort is stable, so apps the comparator ranks equal keep the order AppSorter
        // gave them.
        Collections.sort(_apps, comparator);
        apps = _apps;

    }

    /**
     * Matches on package and class name against the components loaded at start, so ordering
     * reflects the load-time selection, not later taps.
     */
    private boolean isEnabled(AppInfo appInfo) {
        boolean isEnabled = false;
        for (int i = 0; i < components.size(); i++) {
            AppComponentInfo componentInfo = components.get(i);
            if (appInfo.componentName.getPackageName().equals(componentInfo.packageName) && appInfo.componentName.getClassName().equals
                    (componentInfo.className)) {
                isEnabled = true;
                break;
            }
        }
        return isEnabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_notification_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.pref_notification_settings));
        // Must run before the adapter is set, because getItemCount reads apps.
        loadApps(getBaseContext());
        recyclerView = (RecyclerView) findViewById(R.id.notification_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AppAdapter());
        handler = new Handler();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public CheckedTextView checkBox;
        public LinearLayout rootView;

        public AppViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            checkBox = (CheckedTextView) itemView.findViewById(R.id.checkbox);
        }
    }


    class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item's layout parameters come from the
            // RecyclerView's defaults.
            return new AppViewHolder(View.inflate(LauncherNotificationActivity.this, R.layout
                    .pref_applist_activity_item, null));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AppInfo appInfo = apps.get(position);
            final AppViewHolder viewHolder = (AppViewHolder) holder;
            // Clears the check first, because a recycled holder may still show the previous app's
            // state.
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setText(appInfo.title);
            viewHolder.icon.setImageBitmap(appInfo.iconBitmap);
            viewHolder.rootView.setTag(appInfo);
            if (checkedComponents.contains(appInfo.componentName)) {
                viewHolder.checkBox.setChecked(true);
            }
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AppInfo info = (AppInfo) v.getTag();
                    // Get status
                    boolean isChecked = viewHolder.checkBox.isChecked();

                    // Unchecking is always allowed; only checking needs the permission check.
                    boolean canToggle = !isChecked ? MessageManager.getInstance().checkPermission
                            (LauncherNotificationActivity.this, info.getIntent().getComponent()) : true;
                    if (canToggle) {
                        if (viewHolder.checkBox.isChecked()) {
                            // Uncheck.
                            checkedComponents.remove(((AppInfo) v.getTag()).componentName);
                        } else {
                            checkedComponents.add(((AppInfo) v.getTag()).componentName);

                        }
                        // The status changed.
                        viewHolder.checkBox.setChecked(!isChecked);
                    } else {
                        // Without access, asks the user for it, cancels the request after 6000 ms,
                        // and keeps this row so onResume can tick it if access was granted.
                        NotificationListener.requestAccess(getBaseContext());

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotificationListener.cancelAccessRequest(getBaseContext());
                            }
                        }, 1000 * 6);
                        pendingHolder = viewHolder;
                    }
                }

            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Commits selection changes each time the screen leaves the foreground, including when the
        // access screen opens.
        saveChanges();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from the access request, cancels it and checks the waiting app only if
        // access is now granted. In both cases the pending row is cleared.
        if (pendingHolder != null) {
            NotificationListener.cancelAccessRequest(getBaseContext());
            AppInfo appInfo = (AppInfo) pendingHolder.rootView.getTag();
            if (NotificationListener.isAccessGranted(this)) {
                checkedComponents.add(appInfo.componentName);
                pendingHolder.checkBox.setChecked(true);
            }
            pendingHolder = null;
        }
    }
}
