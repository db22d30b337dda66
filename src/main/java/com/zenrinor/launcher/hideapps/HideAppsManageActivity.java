/*
 * Lets the user pick which apps are hidden, from a checklist. onResume loads the model's hidden
 * components and its sorted app list and fills two selection sets from the hidden ones. Row taps
 * change only the working set. onPause compares the working set with the starting set and sends
 * the differences to the model, and onDestroy asks the launcher's hidden-apps view to reload.
 */
package com.zenrinor.launcher.hideapps;

import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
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

import com.zenrinor.launcher.AppComponentInfo;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.sort.AppSorter;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.util.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class HideAppsManageActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private  RecyclerView appList;

    /**
     * Hidden components from the model; they take the first rows of the list.
     */
    private ArrayList<AppComponentInfo> hiddenInfos = new ArrayList<AppComponentInfo>();

    private void loadData(){
        LauncherModel model = LauncherApp.getInstance().getModel();
        hiddenInfos = model.getComponentsByType(0);
        // When a row is bound, the entry map turns a hidden component's ComponentName into its
        // AppInfo.
        appEntryMap = model.getAppEntryMap();
        apps = model.getApps(0,false);
        AppSorter.getInstance(getApplicationContext()).sort(apps);
        // Both sets are rebuilt on each resume, so the next save compares only against what the
        // model held at this load.
        initialSelection.clear();
        selection.clear();
        for(AppComponentInfo c : hiddenInfos){
            ComponentName componentName = new ComponentName(c.packageName,c.className);
            initialSelection.add(componentName);
            selection.add(componentName);
        }
    }

    // Hidden apps are listed first, followed by the remaining apps
    class CheckableAppAdapter extends RecyclerView.Adapter{

        public CheckableAppViewHolder createHolder(ViewGroup base, int pos) {
            return new CheckableAppViewHolder(View.inflate(HideAppsManageActivity.this,R.layout.pref_applist_activity_item,null));
        }

        public void bindHolder(final CheckableAppViewHolder holder, int pos) {
            AppInfo info = null;
            // Example: with 2 hidden entries, positions 0 and 1 come from hiddenInfos through the
            // entry map, and position 2 shows apps[0].
            if (pos < hiddenInfos.size()) {
                AppComponentInfo hiddenInfo = hiddenInfos.get(pos);
                ComponentName componentName = new ComponentName(hiddenInfo.packageName, hiddenInfo.className);
                LauncherModel.AppEntry appEntry = appEntryMap.get(componentName);
                info = appEntry.appInfo;
            } else {
                info = apps.get(pos - hiddenInfos.size());
            }
            holder.checkbox.setText(info.title);
            holder.icon.setImageBitmap(info.iconBitmap);
            // The checkbox shows the working selection, not the model, so taps survive when the
            // row is recycled.
            holder.checkbox.setChecked(selection.contains(info.componentName));
            holder.root.setTag(info);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the set from the checkbox's current state first, then flips the
                    // checkbox, which keeps the two in step.
                    if(holder.checkbox.isChecked())
                        selection.remove(((AppInfo)v.getTag()).componentName);
                    else
                        selection.add(((AppInfo)v.getTag()).componentName);
                    holder.checkbox.setChecked(!holder.checkbox.isChecked());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the sorted apps plus the hidden entries listed ahead of them.
            return apps.size() + hiddenInfos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CheckableAppViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class CheckableAppViewHolder extends ThemeViewHolder {
            public LinearLayout root;
            public ImageView icon;
            public CheckedTextView checkbox;

            public CheckableAppViewHolder(View itemView) {
                super(itemView);
                root = (LinearLayout)itemView.findViewById(R.id.ll_root_view);
                this.icon = (ImageView)itemView.findViewById(R.id.app_icon);
                this.checkbox = (CheckedTextView)itemView.findViewById(R.id.checkbox);
            }
        }
    }

    private  HashMap<ComponentName, LauncherModel.AppEntry> appEntryMap;

    private ArrayList<AppInfo> apps;

    /**
     * Component names that were hidden when loadData ran; saveSelection compares against them.
     */
    private Set<ComponentName> initialSelection = new HashSet<ComponentName>();
    /**
     * Component names currently checked; starts as a copy of initialSelection.
     */
    private Set<ComponentName> selection = new HashSet<ComponentName>();

    /**
     * Sends only the differences. With initial {A, B} and selection {B, C}, A is unhidden, C is
     * hidden and B is left alone. An empty difference makes no model call.
     */
    private void saveSelection() {
        Set<ComponentName> removed = new HashSet<ComponentName>(initialSelection);
        Set<ComponentName> added = new HashSet<ComponentName>(selection);
        removed.removeAll(selection);
        added.removeAll(initialSelection);
        if(added.size()!=0)
            LauncherApp.getInstance().getModel().setAppsHidden(getApplicationContext(),added,true);
        if(removed.size()!=0)
            LauncherApp.getInstance().getModel().setAppsHidden(getApplicationContext(),removed,false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set only on Lollipop and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.pref_applist_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.pref_tools_add_hide_app));
        appList = (RecyclerView)findViewById(R.id.recycler_view);
        appList.setLayoutManager(new LinearLayoutManager(HideAppsManageActivity.this));
        appList.setAdapter(new CheckableAppAdapter());

        LayoutUtils.applyFonts((ViewGroup) findViewById(R.id.root_view));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Any exception while reaching the launcher or its hidden-apps view is ignored.
            LauncherApp.getInstance().getLauncher().mHideAppsView.reload();
        }catch (Exception e){}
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
        // Because it saves on every pause, changes are written whenever the screen goes to the
        // background or closes, with no separate save action.
        saveSelection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fills hiddenInfos, apps and both sets, all of which the adapter reads when it binds
        // rows.
        loadData();
        appList.getAdapter().notifyDataSetChanged();
    }
}
