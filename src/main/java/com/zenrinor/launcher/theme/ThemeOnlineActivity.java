/*
 * Main online theme store screen: a tabbed pager of theme lists under a toolbar, with a navigation
 * drawer. onCreate builds ThemeOnlinePagerAdapter, links it to the tab layout and wires the
 * drawer. It also clears the new-theme count and the theme notification, and flags the store as
 * running until onDestroy clears the flag. The first two pages are treated as ThemeOnlineFragment:
 * selecting the second loads its themes, and a detail result with request code 4 scrolls the
 * current one near the theme last viewed. Drawer items other than the theme entry hand off to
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.customview.ThemeTabLayout;
import com.zenrinor.launcher.customview.ThemeToolBar;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.adapter.ThemeOnlinePagerAdapter;
import com.zenrinor.launcher.theme.detail.ThemeOnlineFragment;
import com.zenrinor.launcher.util.VolleyHelper;

public class ThemeOnlineActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The last pager index returned by a detail screen, kept after onActivityResult.
     */
    private int currentPosition;
    private ThemeOnlinePagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private Toolbar toolbar;
    private NavigationView navigationView;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only tabs 0 and 1 are scrolled, because only they are cast to ThemeOnlineFragment; a
        // result that arrives while a later tab is showing is ignored.
        if (requestCode == 4 && resultCode == RESULT_OK && viewPager.getCurrentItem() < 2) {
            currentPosition = data.getExtras().getInt("currentPosition", 0);
            ThemeOnlineFragment themeOnlineFragment = (ThemeOnlineFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
            // The adapter may hold no fragment for this tab, so the result is checked for null.
            if (themeOnlineFragment != null) {
                // The returned index is halved with integer division, so 9 scrolls the list to 4.
                themeOnlineFragment.scrollToPosition(currentPosition / 2);
            }
        }
    }

    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // already shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_online_activity_main);

        toolbar = (ThemeToolBar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.theme_title_theme));
        setSupportActionBar(toolbar);

        ThemeTabLayout tabLayout = (ThemeTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);

        pagerAdapter = new ThemeOnlinePagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Together with the check below, only selecting tab 1 calls loadThemes; tab 0 is
                // skipped and later tabs are never cast.
                if (position < 2) {
                    ThemeOnlineFragment themeOnlineFragment = (ThemeOnlineFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                    if (themeOnlineFragment != null && viewPager.getCurrentItem() != 0) {
                        themeOnlineFragment.loadThemes();
                    }
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Opening the store resets the new-theme counter to zero and cancels the theme
        // notification.
        LauncherPreferences.getInstance().setNewThemeCount(0);

        NotificationUtils.cancelThemeNotification(this);
        Log.d("ThemeOnlineActivityxx", "oncreate");

        // Stays true for the activity's lifetime; onDestroy sets it back to false.
        LauncherPreferences.getInstance().setThemeStoreRunning(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.theme_online_menu, menu);
        return true;
    }

    protected void onDestroy() {
        Glide.get(this).clearMemory();
        // Cancels pending Volley requests tagged with this class's simple name.
        VolleyHelper.cancelAll(getClass().getSimpleName());
        Log.d("ThemeOnlineActivityxx", "onDestroy");
        super.onDestroy();
        LauncherPreferences.getInstance().setThemeStoreRunning(false);
    }

    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The theme entry is this screen, so choosing it only closes the drawer.
            case R.id.nav_theme:
                break;
            case R.id.nav_favorite:
            case R.id.nav_icon_pack:
            case R.id.nav_wallpaper:
            case R.id.nav_local:
                ThemeNavigator.navigateToPage(this, item.getItemId());
                break;
            default:
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true shows the chosen item as selected in the drawer.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_download) {
            // The download action opens ThemeShopLocalActivity with the theme extra set to 1.
            Intent intent = new Intent(this, ThemeShopLocalActivity.class);
            intent.putExtra("theme", 1);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Re-checks the first drawer item on each resume, so the selection is restored after
        // coming back from another page.
        navigationView.getMenu().getItem(0).setChecked(true);
    }
}
