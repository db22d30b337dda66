/*
 * Shows the hidden apps as a launcher-style icon grid over a blurred wallpaper. onResume loads the
 * model's list again and refreshes AppAdapter, so changes made in HideAppsManageActivity appear on
 * return. Tapping an icon starts that app's intent. The toolbar menu opens
 * HideAppsSettingsActivity, and the add button opens HideAppsManageActivity.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ThemeViewHolder;

import java.util.ArrayList;

public class HideAppsActivity extends AppCompatActivity implements View.OnClickListener{
    private Launcher launcher;
    private DeviceProfile deviceProfile;
    /**
     * Height of each grid cell, taken from the launcher's cell height in initState.
     */
    private int iconSize;

    /**
     * Null until the first onResume; getItemCount reports 0 rows until then.
     */
    private ArrayList<AppInfo> hiddenApps;
    private RecyclerView appList;
    private AppAdapter adapter;
    private Toolbar toolbar;
    private LauncherPreferences preferences;
    private FrameLayout container;

    /**
     * Adapter over the activity's hiddenApps field. It keeps no list of its own, so each change
     * goes through that field plus notifyDataSetChanged.
     */
    class AppAdapter extends RecyclerView.Adapter {

        public AppViewHolder createHolder(ViewGroup base, int pos) {
           return new AppViewHolder(View.inflate(HideAppsActivity.this,R.layout.pref_tools_activity_item,null));
        }

        public void bindHolder(AppViewHolder holder, int pos) {
            AppInfo app = hiddenApps.get(pos);
            // Each bind wraps the app's bitmap in a new drawable and passes it to the label with
            // the device profile's icon size.
            BitmapDrawable iconDrawable =  new BitmapDrawable(app.iconBitmap);
            holder.label.setIcon(iconDrawable, deviceProfile.iconSizePx);
            holder.label.setText(app.title);
            // The AppInfo is stored as the tag, and the listener reads it back at click time to
            // get the app whose intent it starts.
            holder.label.setTag(app);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo app = (AppInfo)v.getTag();
                    LauncherUtils.startActivitySafely(HideAppsActivity.this,app.intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return hiddenApps == null ? 0 : hiddenApps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AppViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return  createHolder(parent, viewType);
        }

        class AppViewHolder extends ThemeViewHolder {
            public LinearLayout root;
            public BubbleTextView label;
            /**
             * Builds the label in code: a single-line, horizontally centred BubbleTextView with
             * the launcher's drawable padding and no padding of its own. It is added to root with
             * wrap-content width and iconSize height.
             */
            public AppViewHolder(View itemView) {
                super(itemView);
                root = (LinearLayout) itemView.findViewById(R.id.ll_root);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
                layoutParams.gravity = Gravity.CENTER;
                BubbleTextView label = new BubbleTextView(getApplicationContext());
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                label.setCompoundDrawablePadding(LauncherApp.getInstance().getLauncher().getDeviceProfile().iconDrawablePaddingPx);
                label.setPadding(0, 0, 0, 0);
                label.setSingleLine(true);
                root.addView(label,layoutParams);
                // The label field is read back as root's first child. That child is the view just
                // added only when the inflated ll_root has no children of its own.
                this.label = (BubbleTextView) root.getChildAt(0);
            }
        }
    }

    private void initState(){
        launcher = LauncherApp.getInstance().getLauncher();
        deviceProfile = launcher.getDeviceProfile();
        // Uses cell height, not icon size, so each grid row is as tall as a desktop cell.
        iconSize = deviceProfile.cellHeightPx;
        preferences = LauncherPreferences.getInstance();
    }

    private void loadHiddenApps() {
        // Replaces the list reference; the adapter shows the new list only after
        // notifyDataSetChanged in onResume.
        hiddenApps = LauncherApp.getInstance().getModel().getApps(0, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.add_hidden_app:
            startActivity(new Intent(this, HideAppsManageActivity.class));
            break;
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.pref_hide_app_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        findViewById(R.id.add_hidden_app).setOnClickListener(this);
        container = (FrameLayout)findViewById(R.id.container_hide_app);
        LauncherBlurBackground.applyWallpaperBlur(container, 4);

        initState();
        appList = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new AppAdapter();

        // The column count follows the desktop grid width, and -1 falls back to 4. A width of 5
        // gives 5 columns; -1 gives 4.
        int x = preferences.getDesktopGridSize().x;
        int columnCount = x == -1 ? 4 : x;

        appList.setLayoutManager(new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false));
        appList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pref_tools_hide_app_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home closes the screen and action_settings opens the settings; both still pass to
            // the base class.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_settings:
                startActivity(new Intent(this,HideAppsSettingsActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so apps hidden or unhidden on other screens show up here.
        loadHiddenApps();
        adapter.notifyDataSetChanged();
    }
}
