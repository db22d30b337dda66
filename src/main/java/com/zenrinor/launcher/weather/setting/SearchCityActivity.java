/*
 * Lets the user type a city name, sends a geocoding query on each text change and lists the
 * matches; tapping a match adds that city to WeatherModel and closes the screen. afterTextChanged
 * URL-encodes the input into mSearchText and passes a request to LocaleUtils, whose callback fills
 * mLongCities, mLats, mLngs and mShortCities through the public setters. MyAdapter reads
 * mLongCities, and onItemClick indexes the other three arrays with the same position, so all four
 * must come from one response. getCurrentSearchText lets the response handler drop replies for
 * text no longer in the box.
 */
package com.zenrinor.launcher.weather.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchCityActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    private EditText edittext;
    private ListView list_view;
    /**
     * Display strings for the list rows; null means the list shows no rows.
     */
    private String[] mLongCities;
    private String[] mShortCities;
    private double[] mLats;
    private double[] mLngs;
    private TextView tv_no_such_city;
    private TextView tv_no_network;
    /**
     * Holds the URL-encoded input, for example "new york" becomes "new+york". The tag comparison
     * in LocaleUtils therefore works on encoded text.
     */
    private String mSearchText;

    private ArrayList<City> mCities;
    private WeatherModel mWeatherModel;
    private MyAdapter myAdapter;
    private String mGeocodes[];
    private String CHECK_CITY_URL_FIRST = "https://maps.googleapis" +
            ".com/maps/api/geocode/json?address=";
    private String CHECK_CITY_URL_LAST = "&key=YOUR_API_KEY&sensor=false";

    private Toolbar mSearchToolbar;


    public String getCurrentSearchText() {

        return mSearchText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is only applied from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.search_city_layout);

        mSearchToolbar = (Toolbar) findViewById(R.id.abc_weather_toolbar);
        setSupportActionBar(mSearchToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edittext = (EditText) findViewById(R.id.edittext);
        list_view = (ListView) findViewById(R.id.list_view);
        tv_no_such_city = (TextView) findViewById(R.id.tv_no_such_city);
        tv_no_network = (TextView) findViewById(R.id.tv_no_network);
        mCities = new ArrayList<City>();
        mWeatherModel = WeatherModel.getInstance();

        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    mSearchText = URLEncoder.encode(s.toString(), "UTF-8");
                    // Clearing the box empties the list and hides the no-network text without
                    // sending a request.
                    if(mSearchText.equals("")){
                        tv_no_network.setVisibility(View.INVISIBLE);
                        mLongCities = null;
                        myAdapter.notifyDataSetChanged();
                        return;
                    }
                    // Appends a random "r" parameter, for example "&r=0.4172", so that repeated
                    // searches for the same text produce different URLs and are not served from
                    // Volley's cache.
                    final double rand = Math.random();
                    LocaleUtils.getExceptedCity(getApplicationContext(),  mSearchText,
                            CHECK_CITY_URL_FIRST + mSearchText + CHECK_CITY_URL_LAST + "&r=" + rand,
                            SearchCityActivity.this);
                    Log.d("SearchCityActivity", CHECK_CITY_URL_FIRST + mSearchText);
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
            }
        });

        // The text watcher uses myAdapter, so the adapter must be set before the user starts
        // typing.
        myAdapter = new MyAdapter();
        list_view.setAdapter(myAdapter);
        list_view.setOnItemClickListener(this);
    }

    /**
     * Row count and row text come straight from mLongCities, so calling notifyDataSetChanged after
     * replacing that array refreshes the list.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            if (mLongCities != null) {
                return mLongCities.length;
            }
            return 0;
        }

        public String getItem(int position) {

            if (mLongCities != null) {
                return mLongCities[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(SearchCityActivity.this,
                        R.layout.search_city_result_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.textview);
            if (textView != null) {
                if (mLongCities != null && mLongCities.length > 0) {
                    textView.setText(mLongCities[position]);
                }
            }
            return convertView;
        }
    }

    /**
     * position indexes mShortCities, mLats and mLngs, which were filled by the same response as
     * the visible rows. The new city's index in the model then becomes WeatherActivity's current
     * page, so the weather screen shows that city on return.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalyticsTracker.logEvent("weather_settings_action", "add_city");
        mWeatherModel.addCity(mShortCities[position], mLats[position], mLngs[position]);
        int index = mWeatherModel.getCityIndex(mShortCities[position]);
        // If the lookup returns a negative index, the current page is left unchanged.
        if(index >= 0) {
            WeatherActivity.mCurrentPos = index;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty results show the no-such-city text and hide the list, but mLongCities keeps its
     * previous rows. Otherwise the new array replaces the rows.
     */
    public void setAdapterData(String[] longcities) {
        tv_no_network.setVisibility(View.INVISIBLE);
        if (longcities.length == 0) {
            tv_no_such_city.setVisibility(View.VISIBLE);
            tv_no_such_city.invalidate();
            tv_no_such_city.requestLayout();
            list_view.setVisibility(View.INVISIBLE);
            return;
        }
        mLongCities = longcities;
        // If the box was cleared while the request was in flight, the list is emptied instead of
        // showing the late results.
        if (mSearchText.equals("")) {
            mLongCities = null;
        }
        tv_no_such_city.setVisibility(View.INVISIBLE);
        list_view.setVisibility(View.VISIBLE);
        myAdapter.notifyDataSetChanged();
    }

    public void setCities(String[] cities) {
        mShortCities = cities;
    }

    public void setGeocodes(double[] lats, double[] lngs) {
        mLats = lats;
        mLngs = lngs;
    }

    /**
     * INVISIBLE hides the text but keeps its layout space, so surrounding views do not shift when
     * it is toggled.
     */
    public void setTextViewVisible(boolean status) {
        tv_no_network.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
    }
}
