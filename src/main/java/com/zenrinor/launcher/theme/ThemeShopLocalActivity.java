/*
 * Shows locally stored themes in tabs backed by ThemeTabsResAdapter, under a toolbar and a
 * navigation drawer, and opens on the tab index passed as the "theme" extra. onCreate asks for
 * storage write permission with request code 10, reads the extra and then builds the views, so
 * selectedTheme has to be set before setupViews runs. When that permission is granted, the result
 * is passed on to every non-null fragment the support fragment manager holds, so the tabs can
 * react to it. Drawer picks for other store pages go through ThemeNavigator, and store visits are
 * recorded on pause and on destroy.
 */
package com.zenrinor.launcher.theme;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.customview.ThemeTabLayout;
import com.zenrinor.launcher.theme.adapter.ThemeTabsResAdapter;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.util.PermissionUtils;

import java.util.List;

public class ThemeShopLocalActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private NavigationView navigationView;
    /**
     * Tab index from the "theme" extra, 0 when absent; it must be read before setupViews, which
     * selects it only after the adapter and tabs are wired to the pager.
     */
    private int selectedTheme;

    private void setupViews() {
        //setup toolbar and home indicator
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.theme_title_local));

        ThemeTabLayout tabLayout = (ThemeTabLayout) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.container);

        ThemeTabsResAdapter adapter = new ThemeTabsResAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedTheme);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState brings the toggle's indicator in line with whether the drawer is currently
        // open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_local_activity);
        PermissionUtils.requestPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                10);

        selectedTheme = getIntent().getIntExtra("theme", 0);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lifecycle order puts onPause before onDestroy, so when the screen goes away the online
        // theme list is recorded after the local list recorded in onPause.
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_online_list");
        Glide.get(this).clearMemory();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // nav_local is not among these ids, so picking this page's own entry, or any other id,
        // only closes the drawer.
        switch(id){
            case R.id.nav_theme:
            case R.id.nav_icon_pack:
            case R.id.nav_wallpaper:
            case R.id.nav_favorite:
                ThemeNavigator.navigateToPage(this, id);
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_Shop_local_list");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 10, the one used in onCreate, is handled; a denial or an empty
        // grantResults array forwards nothing to the fragments.
        switch (requestCode){
            case 10:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    if(fragments != null){
                        for (Fragment fragment : fragments){
                            if(fragment != null)
                                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps drawer item index 3 checked on every resume, even after another entry was picked.
        navigationView.getMenu().getItem(3).setChecked(true);
    }
}
