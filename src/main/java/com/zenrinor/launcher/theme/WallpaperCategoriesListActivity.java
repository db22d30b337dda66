/*
 * Hosts one WallpaperOnlineFragment for a single wallpaper category, taking the toolbar title from
 * the "categories" extra and the category id from the "id" extra. When a detail screen started
 * with request code 4 returns RESULT_OK, the list scrolls to match the position it reports. Store
 * visits are recorded on pause and on destroy.
 */
package com.zenrinor.launcher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.detail.WallpaperOnlineFragment;

public class WallpaperCategoriesListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Kept so onActivityResult scrolls the same instance that onCreate put into the content
     * container.
     */
    private WallpaperOnlineFragment categoryFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 4:
                if(resultCode == RESULT_OK) {
                    int currentPosition = data.getExtras().getInt("currentPosition", 0);
                    Log.d("WallpaperCategories", "onActivityResult: " + currentPosition);
                    // The reported position is halved with integer division, so a reported 7 or 6
                    // both scroll the list to 3.
                    categoryFragment.scrollToPosition(currentPosition / 2);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_categories_list_activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        Intent intent = getIntent();
        String categories = intent.getStringExtra("categories");
        String catId = intent.getStringExtra("id");

        toolbar.setTitle(categories);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        categoryFragment = WallpaperOnlineFragment.newInstance(catId);
        // replace leaves only this fragment in the content container, even when onCreate runs
        // again.
        transaction.replace(R.id.content, categoryFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_wallpaper_online_list");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The toolbar arrow finishes the screen without setting any result.
        if(itemId == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_wallpaper_category_list");
    }
}
