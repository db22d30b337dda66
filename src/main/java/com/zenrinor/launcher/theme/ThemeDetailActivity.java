/*
 * Shows a swipeable pager of theme details. The theme list is chosen by the detailFrom extra, and
 * the pager opens on the theme named by the pkgName extra. The list is filled once in onCreate and
 * handed to ThemeDetailPagerAdapter, and findThemePosition turns pkgName into the starting page.
 * Unless a single theme was requested, leaving by back or the toolbar arrow returns the current
 * page as currentPosition with RESULT_OK. ThemeCategoriesListActivity and ThemeOnlineActivity read
 * that extra for request code 4.
 */
package com.zenrinor.launcher.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.adapter.ThemeDetailPagerAdapter;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailActivity extends AppCompatActivity {
    /**
     * Category key passed to fetchThemes for sources 0 and 3.
     */
    private String tag;
    private int detailFrom;
    /**
     * The same list object the adapter receives; it is filled before the adapter is built.
     */
    private List<ThemeBean> themes = new ArrayList<>();

    /**
     * True only for source 3, where it stops the position result from being sent on back.
     */
    private boolean singleTheme;

    private ThemeDetailPagerAdapter pagerAdapter;
    private ThemeDao themeStore;

    private Toolbar toolbar;

    private ViewPager viewPager;

    /**
     * Linear search that returns the first index whose pkgName matches. An empty name, an empty
     * list or no match all give 0, so the pager opens on the first page. For example, with themes
     * a, b, c and pkgName b, it returns 1.
     */
    private int findThemePosition(String pkgName) {
        if (TextUtils.isEmpty(pkgName) || themes == null || themes.size() == 0) {
            return 0;
        }

        int len = themes.size();
        for (int i = 0; i < len; i++) {
            if (pkgName.equals(themes.get(i).pkgName)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onBackPressed() {
        if (!singleTheme) {
            Intent intent = new Intent();
            // getCurrentItem is the page index within this activity's own list.
            intent.putExtra("currentPosition", viewPager.getCurrentItem());
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
        finish();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runtime check goes with the TargetApi annotation, so older releases skip the status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setContentView(R.layout.theme_detail_activity);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        this.toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.viewPager = (ViewPager) findViewById(R.id.vp_content);

        themeStore = ThemeDao.getInstance(this);
        Intent intent = getIntent();
        this.detailFrom = intent.getIntExtra("detailFrom", 0);
        this.tag = intent.getStringExtra("tag");

        List<ThemeBean> tmpThemes = null;
        // Sources 0 and 3 query by tag, 2 reads favorites and 4 reads cached themes. Any other
        // value leaves tmpThemes null and the pager empty.
        switch (this.detailFrom) {
            case 0:
                tmpThemes = themeStore.fetchThemes(tag, null, null, false);
                break;
            case 2:
                tmpThemes = themeStore.getFavorites();
                break;
            case 3:
                tmpThemes = themeStore.fetchThemes(tag, null, null, false);
                singleTheme = true;
                break;
            case 4:
                tmpThemes = themeStore.getCachedThemes();
                break;
        }

        // A null or empty result leaves themes empty, and findThemePosition then returns 0.
        if (null != tmpThemes && tmpThemes.size() > 0) {
            this.themes.addAll(tmpThemes);
        }

        String pkgName = intent.getStringExtra("pkgName");
        // This must run after themes is filled; before that, every lookup would return 0.
        int position = findThemePosition(pkgName);
        this.pagerAdapter = new ThemeDetailPagerAdapter(getSupportFragmentManager(), this.themes);

        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(position);
        // The listener is attached after setCurrentItem, so the opening page sends no swipe event.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AnalyticsTracker.sendEvent("theme_store", "theme_online_detail_page_action", "theme_detail_page_swipe");
            }
        });
        Log.d("ThemeDetailActivity", "onCreate");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void onDestroy() {
        Log.d("ThemeDetailActivity", "onDestroy");
        super.onDestroy();
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_online_list");
        Glide.get(this).clearMemory();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the toolbar arrow through onBackPressed, so it returns the same position
                // result as the hardware back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // The cached-theme source 4 records no visit on pause.
        if (detailFrom != 4) {
            ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_online_detail");
        }
    }

    protected void onResume() {
        super.onResume();
    }
}
