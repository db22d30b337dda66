/*
 * Full-screen pager of wallpaper details, opened on the wallpaper whose id arrives as the
 * "wallpaperId" extra. The "detailFrom" extra picks the list from WallpaperDao: 0 fetches by the
 * "tag" extra, 1 gives favourites, 2 local wallpapers and 3 theme wallpapers; any other value
 * leaves the pager empty. On back, the current page index goes to the caller as "currentPosition"
 * with RESULT_OK, which the list screens read for request code 4. Page changes are tracked as
 * analytics events, and visits are recorded through ThemeNavigator.
 */
package com.zenrinor.launcher.theme;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.adapter.WallpaperDetailPagerAdapter;
import com.zenrinor.launcher.theme.adapter.WallpaperPreviewPagerAdapter;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDetailActivity extends AppCompatActivity implements InterstitialAdListener {

    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Source selector from the intent; it also decides which pager adapter is used and whether
     * onPause records a visit.
     */
    private int detailFrom;
    private String tag;
    private WallpaperDao wallpaperLoader;
    private WallpaperDetailPagerAdapter pagerAdapter;
    /**
     * Never null; filled once in onCreate and shared with whichever pager adapter is attached.
     */
    private List<WallpaperBean> wallpapers = new ArrayList<>();
    private InterstitialAd interstitialAd;

    /**
     * Linear search by id. An empty id, an empty list or no match all give 0, so the pager falls
     * back to the first page.
     */
    private int indexOfWallpaper(String id){
        if(TextUtils.isEmpty(id) || wallpapers == null || wallpapers.size() == 0) return 0;

        for(int i=0,size=wallpapers.size(); i<size; i++)
            if(wallpapers.get(i).id.equals(id)) return i;

        return 0;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onBackPressed() {
        // The back key and the toolbar arrow both end up here, so the caller receives the current
        // page index either way.
        Intent intent = new Intent();
        intent.putExtra("currentPosition", viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on; older versions keep the theme's status
        // bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        setContentView(R.layout.wallpaper_detail_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        // A transparent toolbar with no title lets the wallpaper show behind the back arrow.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.vp_content);
        wallpaperLoader = WallpaperDao.getInstance(this);

        Intent intent = getIntent();
        detailFrom = intent.getIntExtra("detailFrom", 0);
        tag = intent.getStringExtra("tag");
        List<WallpaperBean> wallpaperList = null;
        switch (detailFrom){
            case 0:
                wallpaperList = wallpaperLoader.fetchWallpapers(tag, null, null, null, false);
                break;

            case 1:
                wallpaperList = wallpaperLoader.getFavorites();
                break;

            case 2:
                wallpaperList = wallpaperLoader.getLocalWallpapers();
                break;

            case 3:
                wallpaperList = wallpaperLoader.getThemeWallpapers();
                break;
        }

        // A null list from the DAO is tolerated: wallpapers stays empty and the position becomes
        // 0.
        if(wallpaperList != null) wallpapers.addAll(wallpaperList);
        int position = indexOfWallpaper(intent.getStringExtra("wallpaperId"));

        // Built for every source, but attached only when the check below does not pick the preview
        // adapter.
        pagerAdapter = new WallpaperDetailPagerAdapter(getSupportFragmentManager(), wallpapers);
        // Favourites (1) and local wallpapers (2) open the local detail: set, preview, favourite, delete.
        if (detailFrom == 1 || detailFrom == 2)
            viewPager.setAdapter(new WallpaperPreviewPagerAdapter(getSupportFragmentManager(), wallpapers));
        else
            viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // The listener is set after setCurrentItem, so the initial page selection is not tracked
        // as a swipe.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AnalyticsTracker.trackEvent("theme_store",
                        "wallpaper_online_detail_page_action",
                        "wallpaper_detail_page_swipe"
                );
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // interstitialAd is released only when it was set.
        if(interstitialAd != null) interstitialAd.destroy();
        Glide.get(this).clearMemory();
        // Recorded on every destroy, whatever the source.
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_wallpaper_online_list");
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Requests a fresh interstitial each time one is dismissed.
        interstitialAd.loadAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Theme wallpapers (source 3) are not recorded as an online detail visit.
        if(detailFrom != 3)
            ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_wallpaper_online_detail");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
