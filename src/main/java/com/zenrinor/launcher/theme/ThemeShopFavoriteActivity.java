/*
 * Favorites screen of the theme store: a toolbar, a tab pager backed by ThemeTabsAdapter, and the
 * same navigation drawer as the other store pages. Drawer choices for other pages go through
 * ThemeNavigator, while the favorite entry and unknown ids only close the drawer. Store visits are
 * recorded on pause with the favorite target and on destroy with the online list target.
 */
package com.zenrinor.launcher.theme;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.customview.ThemeTabLayout;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.adapter.ThemeTabsAdapter;

public class ThemeShopFavoriteActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private NavigationView navigationView;

    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and the activity ends only when the drawer is shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_favorite_activity);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.theme_title_favorite));

        ThemeTabLayout tabLayout = (ThemeTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new ThemeTabsAdapter(getSupportFragmentManager(), this));
        // tabLayout takes its tabs from the pages of the ThemeTabsAdapter pager.
        tabLayout.setupWithViewPager(viewPager);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar, and syncState sets its indicator to match the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        this.navigationView.setNavigationItemSelectedListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_online_list");
    }

    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_theme:
            case R.id.nav_icon_pack:
            case R.id.nav_wallpaper:
            case R.id.nav_local:
                ThemeNavigator.navigateToPage(this, id);
                break;
            // Favorite is this screen, so, like an unknown id, it falls through to closing the
            // drawer.
            case R.id.nav_favorite:
            default:
                break;
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true keeps the chosen item shown as selected.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes without setting a result, and onDestroy then records the visit.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_shop_favorite");
    }

    protected void onResume() {
        super.onResume();
        // Index 4 is the drawer entry re-checked on each resume, so the selection is restored
        // after returning from other pages.
        this.navigationView.getMenu().getItem(4).setChecked(true);
    }
}
