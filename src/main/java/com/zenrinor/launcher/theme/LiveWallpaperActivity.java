/*
 * Shows a list of online wallpapers in a RecyclerView under a toolbar with a back arrow, filled
 * through WallpaperOnlineAdapter, and records analytics on resume, pause and destroy.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.adapter.WallpaperOnlineAdapter;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;

public class LiveWallpaperActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private WallpaperOnlineAdapter adapter;

    /**
     * Starts the activity from any Context with a plain explicit Intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LiveWallpaperActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_live_wallpaper_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has been called,
        // hence this order.
        getSupportActionBar().setTitle(getString(R.string.theme_title_live_wallpaper));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WallpaperOnlineAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses a different target than onPause; since onPause always runs before onDestroy,
        // closing the screen records both targets.
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_wallpaper_online_list");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and closes the screen; the item is
        // still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so each time the screen is left one visit is recorded here.
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_live_wallpaper");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("live_wallpaper_page");
        // Loads only while the adapter is empty, so returning to the screen keeps the list already
        // shown instead of fetching it again.
        if (adapter.getItemCount() == 0) {
            adapter.loadData();
        }
    }
}
