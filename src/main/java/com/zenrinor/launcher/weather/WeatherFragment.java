/*
 * Shows the weather for one city, picked by an index stored in the fragment arguments, in a
 * swipe-to-refresh RecyclerView fed by the shared WeatherModel singleton. The fragment registers
 * as a model listener in onCreate and unregisters in onDestroy. Each model change calls onChange,
 * which reads this city's status and switches between a rotating loading overlay, a GPS/location
 * error panel, a network or data error panel with a retry button, and the plain list. Refreshes
 * come from the swipe gesture, the retry button and the list adapter's refresh callback. Each one
 * sets isManual, so the next success or failure shows a toast under the action bar. onCreate must
 * run before onCreateView, because the model and city index are set there.
 */
package com.zenrinor.launcher.weather;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.weather.adapter.WeatherListAdapter;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.launcher.weather.setting.SearchCityActivity;

import java.util.List;
import java.util.TimeZone;

public class WeatherFragment extends BaseFragment implements View.OnClickListener, WeatherModel.OnWeatherModelChangeListener, WeatherListAdapter.OnRefreshClicked {
    private OnFragmentInteractionListener mListener;
    private int mCityIndex;
    private WeatherResultAdapter mAdapter;
    private RecyclerView mWeatherList;
    private WeatherListAdapter mWeatherListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WeatherModel mWeatherModel;
    private WeatherModel.CityWeather mWeather;
    private View mGps_error;
    private View mLocation_error;
    private ImageView mBackgroundView;
    private TextView mLocationErrorTips;
    private ValueAnimator mAnimator;
    private ImageView mLoading_weather;
    private View mRoot_transparent;
    private TextView open_gps;
    private boolean isManual = false;
    private static final String ARG_INDEX = "index";
    private TextView location_none;
    TypedArray actionbarSizeTypedArray = null;

    /**
     * Answers whether the GPS location provider is enabled. It returns false while the fragment
     * has no context, so callers then take the "open GPS" path.
     */
    private boolean isGPSOpen() {
        LocationManager locationManager = null;

        if (getContext() != null) {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS模块是否开启
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return false;
        }

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WeatherFragment.
     */
    public static WeatherFragment newInstance(int index) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        // Stored under "index" and read back as mCityIndex in onCreate.
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops the loading animation and hides the overlay. A null mAnimator is tolerated, but
     * mRoot_transparent only exists after onCreateView has run.
     */
    public void endRotateAnim() {
        if (mAnimator != null) {
            mAnimator.end();
        }
        mRoot_transparent.setVisibility(View.GONE);
    }

    public WeatherFragment() {
        // Required empty public constructor
    }

    /**
     * The hosting context must implement OnFragmentInteractionListener, otherwise attaching fails
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the Uri to the host activity; after onDetach clears mListener this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onChange(int changeId) {
        // The changeId argument is ignored and this fragment's own mCityIndex is always looked up,
        // so a change for any city re-applies this city's current status; if the model has nothing
        // for it yet, the views are left as they are.
        WeatherModel.CityWeather weather = mWeatherModel.getWeather(mCityIndex);
        if (weather == null) {
            return;
        }
        // Logged at error level on every change, with the city index only.
        Log.e("WeatherFragment", "" + mCityIndex);
        switch (weather.status) {
            case WeatherModel.CityWeather.WEATHER_STATUS_SUCCESS:
                // The success toast only follows a refresh the user started. isManual is cleared
                // here, so a later automatic update stays silent.
                if (isManual) {
                    Toast toast = Toast.makeText(getContext(), R.string.weather_refresh_success, Toast.LENGTH_SHORT);
                    // Places the toast below the action bar using the theme's actionBarSize in
                    // pixels plus 6; for example, if the attribute resolves to 112 px, the toast
                    // sits 118 px from the top.
                    float actionbarSize = actionbarSizeTypedArray.getDimension(0,
                            0);
                    toast.setGravity(Gravity.TOP, 0, (int) actionbarSize + 6);
                    toast.show();
                    isManual = false;
                }
                Log.e("WeatherFragment", "WEATHER_STATUS_SUCCESS");
                // setUpdateTime takes no city index, so every fragment that sees a success writes
                // the same model-wide time.
                mWeatherModel.setUpdateTime(System.currentTimeMillis());
                mWeatherListAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                // On success the loading overlay and both error panels are hidden and disabled,
                // leaving only the list visible.
                endRotateAnim();
                mLocation_error.setVisibility(View.INVISIBLE);
                mLocation_error.setEnabled(false);
                mGps_error.setVisibility(View.INVISIBLE);
                mGps_error.setEnabled(false);
                break;
            case WeatherModel.CityWeather.WEATHER_STATUS_LOCATION_ERROR:
                try {
                    // The location-error button changes meaning with GPS state. With GPS on it
                    // reads "add city" and onClick opens SearchCityActivity; with GPS off it asks
                    // to open GPS and onClick opens the location settings. getContext() is null
                    // when detached, and the catch lets the rest of this case still run.
                    if (isGPSOpen()) {
                        open_gps.setText(getContext().getResources().getString(R.string.weather_add_city));
                        location_none.setText(getContext().getResources().getString(R.string.weather_locate_failed));
                    } else {
                        open_gps.setText(getContext().getResources().getString(R.string.weather_open_gps));
                        location_none.setText(getContext().getResources().getString(R.string.weather_location_none));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("WeatherFragment", "WEATHER_STATUS_LOCATION_ERROR");
                endRotateAnim();
                mGps_error.setVisibility(View.VISIBLE);
                mGps_error.setEnabled(true);
                mLocation_error.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                mLocation_error.setEnabled(false);
                // Location errors clear the manual flag without showing any toast.
                isManual = false;
                break;
            case WeatherModel.CityWeather.WEATHER_STATUS_LOADING:
                Log.e("WeatherFragment", "WEATHER_STATUS_LOADING");
                // While loading, the overlay spinner is the only progress shown, so the swipe
                // indicator is turned off and both error panels are hidden.
                startRotateAnim();
                mLocation_error.setVisibility(View.INVISIBLE);
                mGps_error.setEnabled(false);
                mGps_error.setVisibility(View.INVISIBLE);
                mGps_error.setEnabled(false);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case WeatherModel.CityWeather.WEATHER_STATUS_DATA_ERROR:
                // The error panel only appears once weather.isTimeout() is true. Before that,
                // endRotateAnim is not called, so the loading overlay stays up and the panel stays
                // hidden.
                if (weather.isTimeout()) {
                    Log.e("WeatherFragment", "WEATHER_STATUS_DATA_ERROR");
                    endRotateAnim();
                    mLocationErrorTips.setText(R.string.weather_information_not_available);
                    mLocation_error.setVisibility(View.VISIBLE);
                    mLocation_error.setEnabled(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mGps_error.setVisibility(View.INVISIBLE);
                    mGps_error.setEnabled(false);
                }
                // The failure toast and stopping the swipe indicator run whether or not the
                // timeout was reached, so a user-started refresh always gets feedback. The try
                // covers a missing context or an already recycled typed array.
                try {
                    if (isManual) {
                        Toast toast = Toast.makeText(getContext(), R.string.weather_refresh_failed, Toast.LENGTH_SHORT);
                        float actionbarSize = actionbarSizeTypedArray.getDimension(0,
                                0);
                        toast.setGravity(Gravity.TOP, 0, (int) actionbarSize + 6);
                        toast.show();
                        isManual = false;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same handling as the data error branch; only the tip text differs, naming a network
            // problem.
            case WeatherModel.CityWeather.WEATHER_STATUS_NETWORK_ERROR:
                if (weather.isTimeout()) {
                    Log.e("WeatherFragment", "WEATHER_STATUS_NETWORK_ERROR");
                    endRotateAnim();
                    mLocationErrorTips.setText(R.string.weather_error_network);
                    mLocation_error.setVisibility(View.VISIBLE);
                    mLocation_error.setEnabled(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mGps_error.setVisibility(View.INVISIBLE);
                    mGps_error.setEnabled(false);
                }
                try {
                    if (isManual) {
                        Toast toast = Toast.makeText(getContext(), R.string.weather_refresh_failed, Toast.LENGTH_SHORT);
                        float actionbarSize = actionbarSizeTypedArray.getDimension(0,
                                0);
                        toast.setGravity(Gravity.TOP, 0, (int) actionbarSize + 6);
                        toast.show();
                        isManual = false;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // The list is refreshed after every status, including any status value the switch does not
        // match.
        mWeatherListAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the two buttons inside the error panels: open_gps in the GPS panel and refresh in
     * the location-error panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_gps:
                Intent intent = null;
                // Uses the same GPS test as onChange, so the action matches the label shown: city
                // search when GPS is on, system location settings when it is off.
                if (isGPSOpen()) {
                    intent = new Intent(getContext(), SearchCityActivity.class);
                } else {
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                }
                startActivity(intent);
                break;
            // Retry shows the swipe indicator, asks the model to reload this city and hides the
            // error panel. isManual is set after updateWeather returns, so only notifications
            // delivered after that call see the flag.
            case R.id.refresh:
                mSwipeRefreshLayout.setRefreshing(true);
                mWeatherModel.updateWeather(mCityIndex);
                isManual = true;
                mLocation_error.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A single-row BaseAdapter that fills one page layout with current conditions and up to six
     * daily forecasts. It caches the sub-views of its first inflated layout in fields and renders
     * into those on every later call.
     */
    private class WeatherResultAdapter extends BaseAdapter {

        private TextView mCurrentTempView;
        private View mCurrentView;
        /**
         * Six slots, matching the day1 to day6 view ids looked up in getView.
         */
        private View mDailyView[] = new View[6];
        private LayoutInflater mLayoutInflater;

        public WeatherResultAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Always exactly one row, the whole weather page.
         */
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Forecast entry 0 supplies today's min/max, and entries from index 1 go into the daily
         * slots. An 8-entry forecast fills all six slots with entries 1 to 6 and drops entry 7; a
         * 3-entry forecast fills slots 0 and 1 and leaves the others untouched. An empty forecast
         * stops after the current conditions.
         */
        private void render(WeatherModel.CityWeather weatherResult) {

            if (weatherResult == null) return;
            render(weatherResult.currentWeather);
            if (weatherResult.weatherForecast == null) return;
            List<DayForecast> forecastList = weatherResult.weatherForecast.getForecast();
            if (forecastList.size() <= 0) return;
            mCurrentTempView.setText(WeatherUtils.getTemperatureStr(forecastList.get(0).forecastTemp.min, forecastList.get(0).forecastTemp.max));

            // Day names are formatted in the city's own time zone, taken from the current weather
            // data.
            TimeZone timeZone = TimeZone.getTimeZone(weatherResult.currentWeather.weather.timeZone);
            for (int resultId = 1, itemId = 0;
                 resultId < forecastList.size() && itemId < 6; resultId++, itemId++) {
                render(mDailyView[itemId], forecastList.get(resultId), timeZone);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Sub-view fields are only looked up on first inflation. A recycled convertView is
            // assumed to be that same layout, whose views the fields already hold.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.weather_item_all, parent, false);
                mCurrentTempView = (TextView) convertView.findViewById(R.id.weather_temp_today);
                mCurrentView = convertView.findViewById(R.id.current);
                mDailyView[0] = convertView.findViewById(R.id.day1);
                mDailyView[1] = convertView.findViewById(R.id.day2);
                mDailyView[2] = convertView.findViewById(R.id.day3);
                mDailyView[3] = convertView.findViewById(R.id.day4);
                mDailyView[4] = convertView.findViewById(R.id.day5);
                mDailyView[5] = convertView.findViewById(R.id.day6);
            }
            // Stretches the single item to the parent's measured width and height, so it fills the
            // list area.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = parent.getMeasuredWidth();
            layoutParams.height = parent.getMeasuredHeight();
            convertView.setLayoutParams(layoutParams);

            // Also updates the fragment's mWeather field. Nothing is rendered until the model has
            // current weather for this city.
            mWeather = mWeatherModel.getWeather(mCityIndex);
            if (mWeather == null || mWeather.currentWeather == null) {
                return convertView;
            }

            render(mWeather);
            Log.e("WeatherFragment", "WEATHER_STATUS_SUCCESS");
            String icon = mWeather.currentWeather.weather.currentCondition.getIcon();
            Log.d(this.getClass().getSimpleName(), icon + "==" + WeatherUtils.getWeatherBgUrl(icon));
            return convertView;
        }

        /**
         * Fills one daily slot with the min/max temperature, the day name and the icon. The
         * timestamp is in seconds and is multiplied by the long literal 1000l to get milliseconds,
         * computed as a long; for example, 3600 becomes 3,600,000.
         */
        public void render(View v, DayForecast dayForecast, TimeZone tz) {

            if (dayForecast == null || dayForecast.weather == null) return;
            TextView mWeatherTempView = (TextView) v.findViewById(R.id.weather_temp);
            TextView mTimeView = (TextView) v.findViewById(R.id.weather_time);
            ImageView mWeatherIconView = (ImageView) v.findViewById(R.id.weather);
            mWeatherTempView.setText(WeatherUtils.getTemperatureStr(dayForecast.forecastTemp.min, dayForecast.forecastTemp.max));
            mTimeView.setText(WeatherUtils.getDay(dayForecast.timestamp * 1000l, tz));
            mWeatherIconView.setImageResource(WeatherUtils.getWeatherIconResId(dayForecast.weather.currentCondition.getIcon()));
        }

        /**
         * Fills the current-conditions block: temperature from getTemperatureSafe, description,
         * icon and unit. mCurrentView must already have been found by getView.
         */
        public void render(CurrentWeather weatherData) {
            if ((weatherData == null) || (weatherData.weather == null)) return;
            TextView mTempView;
            TextView mTempUnitView;
            TextView mWeatherView;
            ImageView mWeatherIconView;
            mTempView = (TextView) mCurrentView.findViewById(R.id.weather_temp);
            mTempUnitView = (TextView) mCurrentView.findViewById(R.id.weather_unit);
            mWeatherView = (TextView) mCurrentView.findViewById(R.id.weather);
            mWeatherIconView = (ImageView) mCurrentView.findViewById(R.id.weather_icon);

            mTempView.setText(Integer.toString(WeatherUtils.getTemperatureSafe(weatherData)));
            mWeatherView.setText(weatherData.weather.currentCondition.getDescr());
            mWeatherIconView.setImageResource(WeatherUtils.getWeatherIconResId(weatherData.weather.currentCondition.getIcon()));
            mTempUnitView.setText(WeatherUtils.getTemperatureUnit());
        }

    }

    /**
     * Gets the model singleton, reads the city index, registers for change notifications and gets
     * the action-bar size attribute used to place toasts. All of this only happens when arguments
     * exist, which newInstance always provides.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWeatherModel = WeatherModel.getInstance();
            mCityIndex = getArguments().getInt(ARG_INDEX);
            mWeatherModel.addOnWeatherModelChangeListener(this);
            // This typed array is kept for the fragment's lifetime and recycled in onDestroy.
            actionbarSizeTypedArray = getContext().obtainStyledAttributes(new int[]{
                    android.R.attr.actionBarSize
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.weather_fragment_details, container, false);
        mBackgroundView = (ImageView) view.findViewById(R.id.weather_background);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.weather_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.weather_swipe_color_1,
                R.color.weather_swipe_color_2,
                R.color.weather_swipe_color_3,
                R.color.weather_swipe_color_4);
        mWeatherList = (RecyclerView) view.findViewById(R.id.list_weather);
        mWeatherList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // This local variable hides the field of the same name; the list adapter gets the city's
        // weather object as it is at view creation.
        WeatherModel.CityWeather mWeather = mWeatherModel.getWeather(mCityIndex);
        mWeatherListAdapter = new WeatherListAdapter(getActivity().getApplicationContext(), mWeather);
        mWeatherListAdapter.setOnRefreshClickedListener(this);
        mWeatherList.setAdapter(mWeatherListAdapter);
        mWeatherListAdapter.setRecyclerView(mWeatherList);

        // A swipe sets the manual flag before asking for an update. The swipe layout shows its own
        // indicator, so it is not set here.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("WeatherFragment", "onReFresh");
                isManual = true;
                mWeatherModel.updateWeather(mCityIndex);
            }
        });
        mGps_error = view.findViewById(R.id.gps_error);
        mLocation_error = view.findViewById(R.id.location_error);
        mLocationErrorTips = (TextView) mLocation_error.findViewById(R.id.error_tips);
        mRoot_transparent = view.findViewById(R.id.root_transparent);
        mLoading_weather = (ImageView) mRoot_transparent.findViewById(R.id.loading_weather);
        open_gps = (TextView) mGps_error.findViewById(R.id.open_gps);
        location_none = (TextView) view.findViewById(R.id.location_none);
        ImageButton mRefresh = (ImageButton) mLocation_error.findViewById(R.id.refresh);
        open_gps.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        // Stores this city's current weather in the field as well.
        mWeather = mWeatherModel.getWeather(mCityIndex);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The argument is ignored by onChange; this re-applies the stored status of mCityIndex to
        // the freshly created views when the fragment comes back.
        onChange(1);
    }

    /**
     * Stops model notifications to this fragment and releases the typed array. After this, toast
     * placement can no longer read the action-bar size.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mWeatherModel.removeOnWeatherModelChangeListener(this);
        if (actionbarSizeTypedArray != null) {
            actionbarSizeTypedArray.recycle();
            actionbarSizeTypedArray = null;
        }
    }

    /**
     * Dropping the host reference makes onButtonPressed a no-op once detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called by the list adapter's refresh control. It does the same as a swipe and also shows the
     * swipe indicator explicitly.
     */
    @Override
    public void onRefreshClicked() {
        isManual = true;
        mWeatherModel.updateWeather(mCityIndex);
        mSwipeRefreshLayout.setRefreshing(true);
    }


    /**
     * Shows the overlay and spins the loading image. Any earlier animator is cancelled first, so
     * only one animator ever drives the rotation.
     */
    public void startRotateAnim() {
        mRoot_transparent.setVisibility(View.VISIBLE);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Rotates from 0 to 5400 degrees, which is 15 full turns, over 10000 ms, about 540 degrees
        // per second. Without a repeat count the animation plays once, and the overlay stays
        // visible until endRotateAnim hides it.
        mAnimator = ValueAnimator.ofFloat(0, 5400);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mLoading_weather.setRotation(value);
                mLoading_weather.requestLayout();
            }
        });
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setTarget(mLoading_weather);
        mAnimator.setDuration(10000);
        mAnimator.start();
    }
}
