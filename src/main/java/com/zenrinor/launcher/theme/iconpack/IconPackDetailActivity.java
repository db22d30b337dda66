// The missing theme.iconpack.IconPackDetailActivity: the online icon-pack detail, a page per pack.
package com.zenrinor.launcher.theme.iconpack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.dao.IconPackDao;
import com.zenrinor.launcher.theme.detail.IconPackOnlineDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Extras: detailFrom (0 the online list of the "tag" extra, 1 the favourites) and pkgName, the
 * pack shown first; the others of its list are a swipe away.
 */
public class IconPackDetailActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate and read by the adapter; it starts empty, so a null list from the
     * dao leaves a pager with no pages.
     */
    private final List<IconPackBean> iconPacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_detail_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        IconPackDao dao = IconPackDao.getInstance(this);
        // detailFrom 1 takes the favourites; any other value, including a missing extra (read as
        // 0), fetches the online list for the "tag" extra.
        List<IconPackBean> list = getIntent().getIntExtra("detailFrom", 0) == 1 ? dao.getFavorites()
                : dao.fetchIconPacks(getIntent().getStringExtra("tag"), null, null, false);
        if (list != null) {
            iconPacks.addAll(list);
        }
        // Stays 0 when no pack matches pkgName, or when pkgName is null, since equals(null) is
        // false; with duplicate package names the last match wins, because the loop does not
        // break.
        int position = 0;
        String pkgName = getIntent().getStringExtra("pkgName");
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).pkgName.equals(pkgName)) {
                position = i;
            }
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        // The adapter creates each page's fragment on demand from its index and bean, so the page
        // count always follows iconPacks.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return IconPackOnlineDetailFragment.newInstance(position, iconPacks.get(position));
            }

            @Override
            public int getCount() {
                return iconPacks.size();
            }
        });
        // Called after setAdapter, because the pager can only move to a page once it knows the
        // page count.
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon reports as android.R.id.home; it closes the page, and the
        // call still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
