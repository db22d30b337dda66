/*
 * Weather settings screen with a drag-sortable list of saved cities and a Celsius/Fahrenheit
 * toggle. SettingCityAdapter holds the list returned by WeatherModel.getCities. The drop and
 * remove listeners edit that list and pass it back through setCities, so the model's order follows
 * the screen. The two unit labels are tinted to mark the active unit, which is read from the model
 * at creation and written back on click. Removing the last remaining city is refused with a toast.
 */
package com.zenrinor.launcher.weather.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.view.DragSortListView;

import java.util.ArrayList;

public class WeatherSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private WeatherModel mWeatherModel;
    private DragSortListView dslv;
    private TextView mCentigrade;
    private TextView mFahrenheit;
    private SettingCityAdapter mSettingCityAdapter;

    /**
     * Only repaints the two labels and does not write the unit back, so onCreate can show the
     * stored unit without changing it. Alpha 0xcc (204/255, about 80% opaque white) marks the
     * active unit; 0x33 (51/255, about 20%) marks the inactive one.
     */
    private void readTempUnit(boolean isCelsius) {
        if(isCelsius) {
            mCentigrade.setTextColor(0xccffffff);
            mFahrenheit.setTextColor(0x33ffffff);
        } else {
            mCentigrade.setTextColor(0x33ffffff);
            mFahrenheit.setTextColor(0xccffffff);
        }
    }

    /**
     * Applies the same tinting as readTempUnit and then saves the choice in WeatherModel.
     */
    private void setTemperatureUnitStatus(boolean isCelsius) {
        if(isCelsius) {
            mCentigrade.setTextColor(0xccffffff);
            mFahrenheit.setTextColor(0x33ffffff);
        } else {
            mCentigrade.setTextColor(0x33ffffff);
            mFahrenheit.setTextColor(0xccffffff);
        }
        mWeatherModel.setTempUnit(isCelsius);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view return from the default case before anything changes.
        boolean celsius = true;
        switch (v.getId()) {
            case R.id.weather_centigrade:
                AnalyticsTracker.logEvent("weather", "weather_settings_action", "unit_c");
                celsius = true;
                break;
            case R.id.weather_fahrenheit:
                AnalyticsTracker.logEvent("weather", "weather_settings_action", "unit_f");
                celsius = false;
                break;
            default:
                return;
        }
        setTemperatureUnitStatus(celsius);
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_setting_layout);

        mWeatherModel = WeatherModel.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dslv = (DragSortListView) findViewById(R.id.dslv);
        mSettingCityAdapter = new SettingCityAdapter();
        dslv.setAdapter(mSettingCityAdapter);
        dslv.setDropListener(onDrop);
        dslv.setRemoveListener(remove);

        mCentigrade = (TextView) findViewById(R.id.weather_centigrade);
        mFahrenheit = (TextView) findViewById(R.id.weather_fahrenheit);
        mCentigrade.setOnClickListener(this);
        mFahrenheit.setOnClickListener(this);
        // At creation, the stored unit only sets the label colours.
        readTempUnit(mWeatherModel.isCelsius(this));
    }

    /**
     * Moves the dragged city by removing it at selectedItem and inserting it at toPosition. For
     * example, dragging index 0 to 2 in [A,B,C] gives [B,C,A], because after the removal index 2
     * is the end of the two-item list. The whole list is then handed back to the model. Dropping
     * an item on its own position changes nothing and logs nothing.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int selectedItem, int toPosition) {

            if (selectedItem != toPosition) {
                DragSortListView list = dslv;
                City item = mSettingCityAdapter.getItem(selectedItem);
                mSettingCityAdapter.remove(selectedItem);
                mSettingCityAdapter.insert(item, toPosition);
                mWeatherModel.setCities(mSettingCityAdapter.getCities());
                AnalyticsTracker.logEvent("weather","weather_settings_action", "reorder");
                Log.d("DSLV",  "Selected item is " + list.getCheckedItemPosition());
            }
        }
    };

    /**
     * With one city or fewer, removal is refused: a toast is shown and notifyDataSetChanged
     * redraws the rows from the unchanged list. The analytics label tells a refused "remove_last"
     * apart from a real "remove".
     */
    private DragSortListView.RemoveListener remove = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int which) {
            String action = "remove_last";
            if (mSettingCityAdapter.getCount() <= 1) {
                Toast.makeText(WeatherSettingActivity.this,
                        R.string.weather_delete_lastcity, Toast.LENGTH_SHORT).show();
                mSettingCityAdapter.notifyDataSetChanged();
            } else {
                mSettingCityAdapter.remove(which);
                mWeatherModel.setCities(mSettingCityAdapter.getCities());
                action = "remove";
            }
            AnalyticsTracker.logEvent("weather", "weather_settings_action", action);
        }
    };

    class SettingCityAdapter extends BaseAdapter {
        /**
         * mCities is captured once at construction. getCount, getItem and getView instead call
         * mWeatherModel.getCities() each time, so they agree with mCities only while the model
         * keeps returning this same list.
         */
        private ArrayList<City> mCities = mWeatherModel.getCities();
        public ArrayList<City> getCities() {

            return mCities;
        }
        @Override
        public int getCount() {

            return mWeatherModel.getCities().size();
        }

        @Override
        public City getItem(int position) {

            return mWeatherModel.getCities().get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View contentView;
            CityViewHolder holder;
            // Each newly inflated row runs findViewById once and stores the results in a holder.
            // Recycled rows reuse the holder from their tag.
            if (convertView == null) {
                contentView = View.inflate(WeatherSettingActivity.this,
                        R.layout.weather_setting_item_city, null);
                holder = new CityViewHolder();
                holder.cityName = (TextView) contentView.findViewById(R.id.city_name);
                holder.delete = (ImageView) contentView.findViewById(R.id.click_remove);
                holder.draghandle = (ImageView) contentView.findViewById(R.id.drag_handle);
                contentView.setTag(holder);
            } else {
                contentView = convertView;
                holder = (CityViewHolder) contentView.getTag();
            }

            holder.cityName.setText(mWeatherModel.getCities().get(position).getName());
            return contentView;
        }

        public void insert(City item, int position) {

            mCities.add(position, item);
            notifyDataSetChanged();
        }

        /**
         * Checks the count again so that the adapter never removes the last city on its own.
         */
        public void remove(int position) {

            if(this.getCount() > 1) {
                mCities.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    public class CityViewHolder {

        TextView cityName;
        ImageView delete;
        ImageView draghandle;
    }
}
