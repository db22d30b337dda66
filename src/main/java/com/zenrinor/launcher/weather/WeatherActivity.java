/*
 * Shows one swipeable page per saved city, a drawer that lists the cities next to temperature unit
 * and animation toggles, and the current city's name above the pager. The WeatherModel singleton
 * supplies the city list; the activity registers for its model and city-list callbacks in onCreate
 * and removes them in onDestroy. Page selection, model changes and a task that repeats every
 * second all lead to updateTitle, which keeps the static mCurrentPos inside the list and in step
 * with the pager. The pager and drawer are built in onCreate only when the model already has at
 * least one city.
 */
package com.zenrinor.launcher.weather;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.weather.adapter.WeatherDrawerAdapter;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.bean.DrawerExpandableBean;
import com.zenrinor.launcher.weather.setting.SearchCityActivity;
import com.zenrinor.launcher.weather.setting.WeatherSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        OnCityListChangedListener,
        WeatherFragment.OnFragmentInteractionListener,
        WeatherModel.OnWeatherModelChangeListener {

    private static final String TAG = "WeatherActivity";
    /**
     * Reassigned from the model's getCities in setDrawerMenu and in both city callbacks, so drawer
     * child positions line up with the pager positions used on tap.
     */
    private List<City> mCityList = new ArrayList<>();
    /**
     * Holds the three drawer groups in a fixed order: cities at 0, temperature unit at 1,
     * animation switch at 2. onParentItemClick depends on that order.
     */
    private List<DrawerExpandableBean> mDrawerList = new ArrayList<>();
    private static final int MSG_REFRESH = 0;
    /**
     * Index of the city being shown. Because it is public and static, every instance of this
     * activity shares it and other code can read it, which is why onCreate resets it.
     */
    public static int mCurrentPos = 0;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the cities. It is a
     * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private CityFragmentAdapter mCityFragmentAdapter;
    private WeatherModel mWeatherModel;
    private ViewPager mPager;
    private TextView mCityNameView;
    private DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    private RecyclerView mRecyclerView;
    private WeatherDrawerAdapter mWeatherDrawerAdapter;
    private SendDataRunnable mSendDataRunnable;
    /**
     * The handler is created while the activity is constructed on the main thread, so the
     * runnables it runs can touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Both callbacks are empty. The binding only keeps WeatherService alive while this activity
     * exists, because BIND_AUTO_CREATE creates the service if needed and onDestroy unbinds.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Wires the pager and drawer. It runs only when cities exist, and the adapter takes its page
     * count from the model.
     */
    private void initializeView() {
        final FragmentManager fm = getSupportFragmentManager();

        // Initialize pager view.
        mPager.addOnPageChangeListener(this);

        updateTitle();

        // With the parallax transformer, each page's background moves at half speed while the user
        // swipes.
        mPager.setPageTransformer(false, new ParallaxPageTransformer());
        mCityFragmentAdapter = new CityFragmentAdapter(fm);

        mPager.setAdapter(mCityFragmentAdapter);

        setDrawerMenu();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransparentSystemBarsForLmp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Marks the drawer row of the current city. The null check covers the case where setDrawerMenu
     * never ran because there were no cities at creation.
     */
    private void updateMenuChecked() {
        if (mWeatherDrawerAdapter != null) {
            mWeatherDrawerAdapter.setCurrentPositionChecked(mCurrentPos);
            mWeatherDrawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. It leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * For a city-list update, the pager adapter is replaced instead of notified, so the pager
     * rebuilds its pages from the new list. If no adapter exists yet, this rebuild is skipped. The
     * title is refreshed for every change type.
     */
    @Override
    public void onChange(int type) {
        // Type 1: the city list changed.
        if (type == WeatherModel.WEATHER_CHANGE_CITY_UPDATE) {
            // The cities changed.  face it and start over.
            if (mCityFragmentAdapter != null && mPager != null) {
                FragmentManager fm = getSupportFragmentManager();
                mCityFragmentAdapter = new CityFragmentAdapter(fm);
                mCityFragmentAdapter.notifyDataSetChanged();
                mPager.setAdapter(mCityFragmentAdapter);
                // Clamps after the list shrinks. With three cities and index 2 showing, removing
                // one leaves a size of 2, so mCurrentPos becomes 1.
                if (mCurrentPos >= mWeatherModel.getCities().size()) {
                    mCurrentPos = mWeatherModel.getCities().size() - 1;
                }
                if (mCurrentPos != mPager.getCurrentItem()) {
                    mPager.setCurrentItem(mCurrentPos);
                }
            }
            Log.d(TAG, "mWeatherModel.getCities().size=" + mWeatherModel.getCities().size()
                    + "mCityFragmentAdapter.size=" +mCityFragmentAdapter.getCount());
        }
        updateTitle();
    }

    @Override
    public void onCityAdded() {
        // Refresh the city list shown in the drawer.
        Log.d(TAG, "onCityAdded: ");
        mCityList = mWeatherModel.getCities();
        // Reports the added city as the last child of the cities group, then refreshes every row.
        // With four cities, child index 3 is reported.
        mWeatherDrawerAdapter.notifyChildItemInserted(0,mCityList.size() - 1);
        mWeatherDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCityRemoved(int pos) {
        mCityList = mWeatherModel.getCities();
        Log.d(TAG, "onCityRemoved: " + pos);
        // Reports the removal under the cities group at the same index that was passed to the
        // model, then refreshes all rows.
        mWeatherDrawerAdapter.notifyChildItemRemoved(0, pos);
        mWeatherDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the edit button uses this listener. It opens the settings screen and closes the
        // drawer if it is open.
        if (view.getId() == R.id.edit_city) {
            AnalyticsTracker.trackEvent("weather", "weather_settings", "edit");
            Intent intent = new Intent(this, WeatherSettingActivity.class);
            startActivity(intent);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before anything else so that a new instance starts at the first city, whatever a
        // previous instance left in the shared static.
        mCurrentPos = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_activity_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is hidden; the city name shows in its own text view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mCityNameView = (TextView)findViewById(R.id.city_name);
        findViewById(R.id.edit_city).setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
            }
            };
        mDrawerLayout.setDrawerListener(toggle);
        // syncState makes the toggle's indicator match whether the drawer is currently open or
        // closed.
        toggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.abc_weather_rv);

        // Lets the drawer's content extend under the status and navigation bars.
        mDrawerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        mWeatherModel = WeatherModel.getInstance().initClient(getApplicationContext());
        mWeatherModel.addOnWeatherModelChangeListener(this);
        mWeatherModel.addOnCityListChangedListener(this);

        mPager = (ViewPager) findViewById(R.id.weather_pager);

        // With no cities, the pager gets no adapter and no drawer is built. The size check in
        // updateTitle stops the repeating task from indexing the empty list.
        if (mWeatherModel.getCities().size() != 0) {
            initializeView();
        }

        bindService(new Intent(this, WeatherService.class),
                mConnection, Context.BIND_AUTO_CREATE);

        mSendDataRunnable = new SendDataRunnable();
        // Starts the title refresh, first after one second. SendDataRunnable reposts itself, and
        // onDestroy removes it.
        mHandler.postDelayed(mSendDataRunnable, 1000);
        // bindService returns before the service connects, so this check is skipped whenever
        // getInstance returns null at this point.
        WeatherService service = WeatherService.getInstance();
        if (service != null) service.checkLocation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.weather, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the listeners and the binding set up in onCreate. It also cancels the pending
        // refresh so that it no longer runs against this activity.
        mWeatherModel.removeOnWeatherModelChangeListener(this);
        mWeatherModel.removeOnCityListChangedListener(this);
        unbindService(mConnection);
        mHandler.removeCallbacks(mSendDataRunnable);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            AnalyticsTracker.trackEvent("weather", "weather_add_city");
            // Opens city search with request code 0. The menu event still goes to the superclass
            // afterwards.
            startActivityForResult(new Intent(this, SearchCityActivity.class), 0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called for swipes and for setCurrentItem changes alike, so drawer taps and clamping also
        // update the title and the checked drawer row.
        mCurrentPos = position;
        updateTitle();
        updateMenuChecked();
    }

    @Override
    public void onPause() {
        // Cancel any pending work.
        super.onPause();
        WeatherService service = WeatherService.getInstance();
        if (service != null) {
            // Location work requested in onCreate is cancelled when the activity leaves the
            // foreground. onResume does not restart it.
            service.cancelLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView("weather_detail_page");
    }

    /**
     * Each call builds a new adapter and attaches fresh listeners, so repeated calls replace the
     * drawer instead of adding to it.
     */
    public void setDrawerMenu() {
        Log.e("setDrawerMenu", "setDrawerMenu: start");
        mCityList.clear();
        mDrawerList.clear();
        mCityList = mWeatherModel.getCities();
        DrawerExpandableBean citiesGroup = new DrawerExpandableBean(getResources().getString(R.string.weather_setting_my_cities), mCityList);
        DrawerExpandableBean unitGroup = new DrawerExpandableBean(getResources().getString(R.string.weather_settings_unit_desc), null);
        DrawerExpandableBean animGroup = new DrawerExpandableBean(getResources().getString(R.string.weather_settings_anim_desc), null);

        mDrawerList.add(citiesGroup);
        mDrawerList.add(unitGroup);
        mDrawerList.add(animGroup);

        mWeatherDrawerAdapter = new WeatherDrawerAdapter(this, mDrawerList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mWeatherDrawerAdapter);

        mWeatherDrawerAdapter.setOnParentItemClickListener(new WeatherDrawerAdapter.OnParentItemClickListener() {
            @Override
            public void onParentItemClick(int position) {
                Log.d("xxxx---->", "onParentItemClick: position--->" + position);
                // Group 1 flips the unit stored by the model. Group 2 flips the animation flag in
                // launcher preferences. The analytics label records the new state, so "open" is
                // sent when animation was off.
                if (position == 1) {
                    boolean isCelsius = mWeatherModel.isCelsius(getApplicationContext());
                    mWeatherModel.setTempUnit(!isCelsius);
                    mWeatherDrawerAdapter.notifyParentItemChanged(1);
                } else if (position == 2) {
                    boolean isChecked = LauncherPreferences.getInstance().isWeatherAnimEnabled();
                    AnalyticsTracker.trackEvent("weather", "weather_anim_switch", isChecked ? "close" : "open");
                    LauncherPreferences.getInstance().setWeatherAnimEnabled(!isChecked);
                    mWeatherDrawerAdapter.notifyParentItemChanged(2);
                }
                mWeatherDrawerAdapter.notifyDataSetChanged();
            }
        });

        mWeatherDrawerAdapter.setOnChildItemClickListener(new WeatherDrawerAdapter.OnChildItemClickListener() {
            @Override
            public void onChildItemClick(int position, boolean isDeleteIconClick) {
                if (isDeleteIconClick) {
                    // The last remaining city cannot be removed.
                    if (mWeatherModel.getCities().size() != 1) {
                        // If removeCity throws, the drawer is not notified and the error is only
                        // printed.
                        try {
                            mWeatherModel.removeCity(position);
                            WeatherActivity.this.onCityRemoved(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The name is used only for logging. The jump skips the smooth scroll, and
                    // onPageSelected then updates the title and the checked row.
                    String cityName = mCityList.get(position).getName();
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    Log.i("luffy", "onChildItemClick: " + cityName);
                    mPager.setCurrentItem(position, false);
                }
            }
        });

        Log.e("setDrawerMenu", "setDrawerMenu: end");
    }

    /**
     * Keeps mCurrentPos a valid index with the pager on that page, then shows that city's name.
     * With two cities and mCurrentPos 5, it becomes 1. An empty list leaves everything unchanged.
     * mPager must already be set, which onCreate does before the first call.
     */
    public void updateTitle() {
        if (mWeatherModel.getCities().size() > 0) {
            City c;
            if (mCurrentPos >= mWeatherModel.getCities().size()) {
                mCurrentPos = mWeatherModel.getCities().size() - 1;
            }
            if (mCurrentPos != mPager.getCurrentItem()) {
                mPager.setCurrentItem(mCurrentPos);
            }
            c = mWeatherModel.getCities().get(mCurrentPos);
            mCityNameView.setText(c.getName());
        }
    }

    /**
     * Calls updateTitle every second by reposting itself on the same handler. The chain stops only
     * when onDestroy removes the callback.
     */
    public class SendDataRunnable implements Runnable {
        @Override
        public void run() {
            updateTitle();
            mHandler.postDelayed(this, 1000);
        }
    }
}
