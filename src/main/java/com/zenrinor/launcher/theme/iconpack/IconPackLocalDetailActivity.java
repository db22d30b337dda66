/*
 * Shows the installed icon packs, read from IconPackDao's getIconPacks, in a ViewPager with one
 * IconPackLocalDetailFragment a page. It opens on the pack whose package name matches the
 * "pkgName" extra. onCreate sets up a transparent toolbar with a back arrow and no title, picks
 * the start index, and attaches the adapter before moving to that index. The back arrow finishes
 * the activity.
 */
package com.zenrinor.launcher.theme.iconpack;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.dao.IconPackDao;
import com.zenrinor.launcher.theme.detail.IconPackLocalDetailFragment;

import java.util.List;

/**
 * The installed icon packs, one IconPackLocalDetailFragment a page, opened on the pack named by
 * the "pkgName" extra (IconPackLocalListFragment).
 */
public class IconPackLocalDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_detail_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Final so the anonymous adapter can capture it; the adapter reads this same list, so its
        // size fixes the page count.
        final List<IconPackBean> iconPacks = IconPackDao.getInstance(this).getIconPacks();
        String pkgName = getIntent().getStringExtra("pkgName");
        // Stays 0 when nothing matches; with duplicates the last match wins, as the loop runs to
        // the end.
        int position = 0;
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).pkgName.equals(pkgName)) {
                position = i;
            }
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return IconPackLocalDetailFragment.newInstance(position, iconPacks.get(position));
            }

            @Override
            public int getCount() {
                return iconPacks.size();
            }
        });
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
