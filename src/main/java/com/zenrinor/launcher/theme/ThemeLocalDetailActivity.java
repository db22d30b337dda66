/*
 * Shows installed themes in a swipeable pager, opening on the one named by the pkgName extra.
 * onCreate loads the installed list from ThemeDao and finds the start index with
 * findThemePosition. It then builds the nested LocalThemePagerAdapter, which creates a
 * LocalThemeDetailFragment for each page. Unlike the online detail screen it sets no result, and
 * it records store visits on pause and on destroy.
 */
package com.zenrinor.launcher.theme;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;
import com.zenrinor.launcher.theme.detail.LocalThemeDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class ThemeLocalDetailActivity extends AppCompatActivity {
    /**
     * This empty list is replaced in onCreate by the list ThemeDao returns.
     */
    private List<ThemeBean> themes = new ArrayList<>();
    private LocalThemePagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private ThemeDao themeStore;

    /**
     * Returns the first index whose pkgName equals the given name; an empty name, an empty list or
     * no match give 0. For example, a name matching the third installed theme gives 2.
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setContentView(R.layout.theme_detail_activity);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        this.toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        themeStore = ThemeDao.getInstance(this);
        // Reassigns themes, so the lookup below and the adapter both see the installed list.
        themes = themeStore.getInstalledThemes();

        Intent intent = getIntent();
        String pkgName = intent.getStringExtra("pkgName");
        int position = findThemePosition(pkgName);

        pagerAdapter = new LocalThemePagerAdapter(getSupportFragmentManager(), themes);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    protected void onDestroy() {
        super.onDestroy();
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_online_list");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar arrow finishes directly with no result set, so a caller receives
                // RESULT_CANCELED.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_local_detail");
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments and saves the state of the
     * others. It recreates them through getItem as the user swipes back.
     */
    public class LocalThemePagerAdapter extends FragmentStatePagerAdapter {
        private List<ThemeBean> themes;

        public LocalThemePagerAdapter(FragmentManager fm, List<ThemeBean> themes) {
            super(fm);
            // Keeps the list it is given, so getCount follows that list.
            this.themes = themes;
        }

        public Fragment getItem(int position) {
            // Each page receives both its index and its theme bean.
            return LocalThemeDetailFragment.newInstance(position, themes.get(position));
        }

        public int getCount() {
            return this.themes.size();
        }
    }
}
