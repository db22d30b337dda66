/*
 * Main online wallpaper screen: tabs from OnlineWallpaperPagerAdapter under a toolbar with a
 * navigation drawer. onCreate stores last page 0, cancels the wallpaper notification and sets the
 * in-wallpaper-page preference, which onDestroy clears again, so that flag is true only while this
 * activity exists. Tabs 0 and 1 hold WallpaperOnlineFragment: a detail result for request code 4
 * scrolls the visible one, and showing tab 1 tells its fragment it became visible. The download
 * action opens ThemeShopLocalActivity, and drawer picks for other store pages go through
 * ThemeNavigator.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.customview.ThemeTabLayout;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.adapter.OnlineWallpaperPagerAdapter;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.detail.WallpaperOnlineFragment;
import com.zenrinor.launcher.util.VolleyHelper;

public class WallpaperOnlineActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Last position reported by the detail screen; only onActivityResult reads it.
     */
    private int currentPosition;
    private NavigationView navigationView;
    private OnlineWallpaperPagerAdapter pagerAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 4:
                // Only tabs 0 and 1 are cast to WallpaperOnlineFragment. Results are ignored
                // on later tabs.
                if(resultCode == RESULT_OK && viewPager.getCurrentItem() < 2) {
                    currentPosition = data.getExtras().getInt("currentPosition", 0);
                    WallpaperOnlineFragment fragment = (WallpaperOnlineFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                    // The position is halved with integer division, so a reported 5 scrolls to 2;
                    // a null from getFragment skips the scroll.
                    if(fragment != null) fragment.scrollToPosition(currentPosition / 2);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_activity_main);

        //setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.theme_title_wallpaper));

        //initialize tabs
        ThemeTabLayout tabLayout = (ThemeTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        pagerAdapter = new OnlineWallpaperPagerAdapter(getSupportFragmentManager(), this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The first check excludes tabs from 2 upward and the second excludes tab 0, so
                // only tab 1's fragment gets onPageVisible.
                if(position < 2) {
                    WallpaperOnlineFragment fragment = (WallpaperOnlineFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                    if(fragment != null && viewPager.getCurrentItem() != 0) {
                        fragment.onPageVisible();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setupWithViewPager(viewPager);

        //setup navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Records 0 as the last page each time this screen is created.
        LauncherPreferences.getInstance().setLastPage(0);
        //cancel notification
        NotificationUtils.cancelWallpaperNotification(this);
        LauncherPreferences.getInstance().setInWallpaperPage(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.theme_online_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels Volley requests tagged with this class's simple name, "WallpaperOnlineActivity",
        // before the views are torn down.
        VolleyHelper.cancelRequests(this.getClass().getSimpleName());
        Glide.get(this).clearMemory();
        super.onDestroy();
        LauncherPreferences.getInstance().setInWallpaperPage(false);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // nav_wallpaper is not listed, so choosing this page's own entry only closes the drawer.
        switch(id){
            case R.id.nav_theme:
            case R.id.nav_icon_pack:
            case R.id.nav_local:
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Opens the local store on its first tab; this screen stays below it in the back stack.
        if (id == R.id.action_download) {
            Intent intent = new Intent(this, ThemeShopLocalActivity.class);
            intent.putExtra("theme", 0);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps drawer item index 1 checked on every resume, even after another entry was picked.
        navigationView.getMenu().getItem(1).setChecked(true);
    }

}
