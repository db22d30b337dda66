/*
 * Hosts a ThemeListFragment for one category, with the toolbar title taken from the categories
 * extra and the category id from the id extra. When a detail screen returns with request code 4,
 * the list scrolls near the theme last viewed there. Store visits are recorded on pause and again
 * on destroy, each with a different target.
 */
package com.zenrinor.launcher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.detail.ThemeListFragment;

public class ThemeCategoriesListActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ThemeListFragment categoryFragment;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 4 && resultCode == RESULT_OK) {
            int currentPosition = data.getExtras().getInt("currentPosition", 0);
            // The returned pager index is halved with integer division before scrolling, so index
            // 7 scrolls the list to 3; a missing extra gives 0.
            categoryFragment.scrollToPosition(currentPosition / 2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_categories_list_activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Intent intent = getIntent();
        String title = intent.getStringExtra("categories");
        String categoryId = intent.getStringExtra("id");

        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        categoryFragment = ThemeListFragment.newInstance(categoryId);
        // replace rather than add, so a recreated activity still ends up with a single fragment in
        // the content container.
        transaction.replace(R.id.content, categoryFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_category_list");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_theme_online_list");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar back arrow closes the screen, and the item is still passed to super
            // afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
