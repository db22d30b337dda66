/*
 * Keeps the launcher's list of weather cities and a per-city cache of weather results, shared
 * through getInstance. A new list goes through setCities: initCity creates a CityWeather entry for
 * each city id, saveCities stores the list in shared preferences under "city_list", stale cache
 * entries are pruned, and change listeners are told. getWeather returns a cached entry and starts
 * a fetch through updateWeather when the data is stale and not throttled; results arrive later at
 * the entry's callbacks, which store the data, set its status and notify listeners. updateWeather
 * and setTempUnit rely on the client that initClient builds, and the id "__current_city" marks the
 * located city, whose coordinates of -1000 are treated as having no fix yet.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.weather.api.WeatherClient;
import com.zenrinor.launcher.weather.api.WeatherClientDefault;
import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.model.WeatherForecast;
import com.zenrinor.launcher.weather.api.model.WeatherHourForecast;
import com.zenrinor.launcher.weather.api.provider.wunderground.WeatherUndergroundProviderType;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

public class WeatherModel {
    /**
     * Throttle window: canRefresh refuses a new request within 5,000 ms of lastUpdate, which
     * getWeather stamps just before each request.
     */
    public static final int WEATHER_DATA_MIN_TIMEOUT = 5 * 1000;
    /**
     * 1,800,000 ms (30 minutes): isTimeout treats a city's data as stale after this, and
     * checkUpdate compares mLastUpdate against it.
     */
    public static final int WEATHER_DATA_MAX_TIMEOUT = 30 * 60 * 1000;
    /**
     * Ids passed to onChange: 1 when the city list changes or data is invalidated, 2 when
     * updateWeather ends in a network or location error, 3 when a client callback stores data or
     * an error.
     */
    public static final int WEATHER_CHANGE_CITY_UPDATE = 1;
    public static final int WEATHER_CHANGE_DATA_CURRENT = 2;
    public static final int WEATHER_CHANGE_DATA_CITY = 3;
    public static final int WEATHER_CHANGE_CONFIG = 4;
    /**
     * Created lazily on the first getInstance call.
     */
    private static WeatherModel sWeatherModel;
    /**
     * Keyed by city id; initCity adds entries, while setCities' pruning and initCity's removal of
     * an unlocated current city take them out.
     */
    public Map<String, CityWeather> mCityWeathers;
    /**
     * Order matters: index 0 is the city that getCurrentWeather reports.
     */
    private ArrayList<City> mCities;
    private WeatherClient mClient;
    private WeatherConfig mConfig;
    private List<OnCityListChangedListener> mOnCityListChangedListener;
    private List<OnWeatherModelChangeListener> mOnWeatherModelChangeListeners;
    /**
     * Starts at 0, so the first checkUpdate on a non-empty list always passes the timeout test.
     */
    private long mLastUpdate;

    public WeatherModel() {
        mClient = null;
        mOnWeatherModelChangeListeners = new ArrayList<OnWeatherModelChangeListener>();
        mOnCityListChangedListener = new ArrayList<OnCityListChangedListener>();
        mLastUpdate = 0;
        mCityWeathers = new WeakHashMap<String, CityWeather>();
        mCities = new ArrayList<City>();
    }

    public static WeatherModel getInstance() {
        if (sWeatherModel == null) {
            sWeatherModel = new WeatherModel();
        }

        return sWeatherModel;
    }

    /**
     * Zeroing lastUpdate makes isTimeout true and also lifts the canRefresh throttle, so the next
     * getWeather for each listed city fetches again.
     */
    private void invalidateWeatherData() {
        for (int i = 0; i < mCities.size(); i++) {
            City city = mCities.get(i);
            CityWeather w = mCityWeathers.get(city.getId());

            if (w != null) {
                w.lastUpdate = 0;
            }
        }

        onWeatherModelChange(WEATHER_CHANGE_CITY_UPDATE);
    }

    /**
     * Listeners run in registration order; an exception from one is logged and does not stop the
     * rest.
     */
    private void onWeatherModelChange(int changeId) {
        for (int i = 0; i < mOnWeatherModelChangeListeners.size(); i++) {
            try {
                mOnWeatherModelChangeListeners.get(i).onChange(changeId);
            } catch (Exception ex) {
                Log.d("WeatherModel", ex.toString());
            }
        }
    }

    /**
     * The current city joins the list only when the list is empty; otherwise, if it is cached and
     * carries a real latitude, only the stored City's coordinates are updated. Any other city is
     * added only when its id is not cached, and is left out when its name equals the current
     * city's name, e.g. a located "Paris" plus a searched "Paris": the list stays the same, but it
     * is still saved and onCityAdded still fires.
     */
    public void addCity(City c) {
        if ("__current_city".equals(c.getId())) {
            if (mCities.isEmpty()) {
                mCities.add(c);
                // Passing mCities itself makes initCity take over the same list and create the new
                // city's cache entry.
                setCities(mCities);
                for (OnCityListChangedListener l:mOnCityListChangedListener) {
                    l.onCityAdded();
                }
            } else {
                if (mCityWeathers.containsKey(c.getId())) {
                    if (c.lat != -1000) {
                        City oldCurrent = getCityById(c.getId());
                        oldCurrent.lat = c.lat;
                        oldCurrent.lon = c.lon;
                        setCities(mCities);
                    }
                }
            }
            return;
        }

        // Duplicates are detected through the cache, not by scanning the list.
        if (!mCityWeathers.containsKey(c.getId())) {
            City oldCurrent = getCityById("__current_city");
            if (oldCurrent != null && c.getName().equals(oldCurrent.getName())) {//current city in list
            } else {
                mCities.add(c);
            }
            setCities(mCities);
            for (OnCityListChangedListener l:mOnCityListChangedListener) {
                l.onCityAdded();
            }
        }
    }

    /**
     * The name doubles as the id, so adding the same name twice is treated as a duplicate.
     */
    public void addCity(String cityName, double lon, double lat) {
        addCity(cityName, cityName, lon, lat);
    }

    /**
     * These overloads take lon before lat, and geoCoord takes lon first as well; SearchCityActivity
     * passes lat first, so the swapped call hands geoCoord lon, lat.
     */
    public void addCity(String id, String cityName, double lon, double lat) {
        City.CityBuilder cityBuilder = new City.CityBuilder();
        cityBuilder.name(cityName);
        cityBuilder.id(id);
        cityBuilder.geoCoord(lat, lon);

        addCity(cityBuilder.build());
    }

    /**
     * Unlike the weather-change listeners, this list accepts the same listener more than once.
     */
    public void addOnCityListChangedListener(OnCityListChangedListener mCityListChangedListener) {
        mOnCityListChangedListener.add(mCityListChangedListener);
    }

    /** A listener already registered is not added twice. */
    public void addOnWeatherModelChangeListener(OnWeatherModelChangeListener l) {
        if (!mOnWeatherModelChangeListeners.contains(l)) {
            mOnWeatherModelChangeListeners.add(l);
        }
    }

    /**
     * Even after the timeout test passes, getCurrentWeather still goes through getWeather's
     * throttle and staleness checks, so no request may be sent.
     */
    public void checkUpdate() {
        if (mCities.isEmpty()) {
            return;
        }

        if ((mLastUpdate + WEATHER_DATA_MAX_TIMEOUT) < System.currentTimeMillis()) {
            getCurrentWeather();
        }
    }

    public ArrayList<City> getCities() {
        return mCities;
    }

    /**
     * Returns null for an id with no cache entry, even if the city is in the list; the City
     * returned is the object initCity took from the list, so changing its coordinates changes the
     * listed city too.
     */
    public City getCityById(String id) {
        CityWeather w = mCityWeathers.get(id);
        return (w != null) ? w.city : null;
    }

    /**
     * Returns the index of the last match, or -1; a null cityName throws from equals.
     */
    public int getCityIndex(String cityName) {
        int cityIndex = -1;

        for (int i = 0; i < mCities.size(); i++) {
            if (cityName.equals(mCities.get(i).getName())) {
                cityIndex = i;
            }
        }

        return cityIndex;
    }

    /**
     * Returns null for an empty list; otherwise it may start a fetch for the first city.
     */
    public CityWeather getCurrentWeather() {
        if (!mCities.isEmpty()) {
            return getWeather(mCities.get(0).getId());
        }

        return null;
    }

    /**
     * Returns null when no Launcher is available, and a new editor on each call.
     */
    public SharedPreferences.Editor getEditor() {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        if (launcher == null) {
            return null;
        }
        return launcher.getApplicationContext().getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE).edit();
    }

    /**
     * With no saved value, it returns the current time, so elapsed-time checks read as just
     * updated.
     */
    public long getLastUpdate(Context context) {
        SharedPreferences preferences = getSharePreference(context);
        return preferences.getLong("weather_update_time", System.currentTimeMillis());
    }

    /**
     * If the given context throws, for example when it is null, it falls back to the Launcher's
     * preferences under the same file name.
     */
    public SharedPreferences getSharePreference(Context context) {
        SharedPreferences preferences = null;

        try {
            preferences = context.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            preferences = LauncherApp.getInstance().getLauncher().getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * A position past the end looks up a null id and returns null; a negative position throws from
     * get.
     */
    public CityWeather getWeather(int position) {
        return getWeather((position < getCities().size()) ? getCities().get(position).getId() : null);
    }

    /**
     * Fetches only when the throttle allows and the data is stale or missing, e.g. an entry
     * stamped at t and read again at t+3 s is returned unchanged. Stamping lastUpdate first stops
     * repeated calls during a slow request from sending another. The entry comes back at once, and
     * new data lands in it later through its callbacks.
     */
    public CityWeather getWeather(String id) {
        CityWeather w = mCityWeathers.get(id);

        if (w != null) {
            if ((w.canRefresh()) && ((w.isTimeout()) || (w.currentWeather == null))) {
                //prevent spam update
                w.lastUpdate = System.currentTimeMillis();
                // updateWeather hands back this same cached entry.
                w = updateWeather(id);
            }

        }

        return w;
    }

    /**
     * The list must be an ArrayList or the cast throws; it is kept, not copied. Each city already
     * cached may start a fetch through getWeather, and each uncached id gets a new empty entry.
     */
    public void initCity(List<City> cities) {
        mCities = (ArrayList<City>) cities;

        for (int i = 0; i < mCities.size(); i++) {
            City city = mCities.get(i);
            CityWeather w = getWeather(city.getId());
            if (w == null) {
                w = new CityWeather(city);
                mCityWeathers.put(city.getId(), w);
            }

            if ("__current_city".equals(city.getId())) {
                // With other cities present, an unlocated current city is dropped, e.g.
                // [current(-1000), Paris] becomes [Paris]; i-- makes the loop check the element
                // that moved into slot i.
                if (mCities.size() > 1 && city.lat == -1000) {//remove current city from list
                    mCities.remove(i);
                    mCityWeathers.remove("__current_city");
                    i--;
                }
            }
        }

    }

    /**
     * Refills the shared config on each call: the unit system follows isCelsius, 10 forecast days,
     * and the locale's country code. The first call builds the client, reads the saved "city_list"
     * and requests the first city's weather; later calls only push the config. If building throws,
     * mClient stays null and the next call tries again.
     */
    public WeatherModel initClient(Context context) {
        if (mConfig == null) {
            mConfig = new WeatherConfig();
        }

        mConfig.ApiKey = "YOUR_WUNDERGROUND_API_KEY";

        try {
            boolean isCel = isCelsius(context);
            if (isCel) {
                mConfig.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
            } else {
                mConfig.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
            }
        } catch (Exception e) {
            Log.d("WeatherModel", e.toString());
        }

        mConfig.numDays = 10;
        mConfig.lang = Locale.getDefault().getCountry();

        if (mClient == null) {
            try {
                mClient = new WeatherClient.ClientBuilder()
                        .attach(context)
                        .config(mConfig)
                        .provider(new WeatherUndergroundProviderType())
                        .httpClient(WeatherClientDefault.class)
                        .build();
                LauncherApp.getInstance(context);
                String citiesString = getSharePreference(context).getString("city_list", "");
                Log.d("WeatherModel", "city_list: " + citiesString);

                WeatherUtils.initCityListFromString(citiesString, context);
                getCurrentWeather();
            } catch (Exception ex) {
                Log.d(getClass().getSimpleName(), "initClient" + ex.toString());
            }
        } else {
            mClient.updateWeatherConfig(mConfig);
        }

        WeatherUtils.resetDateFormat(context);
        return this;
    }

    /**
     * Defaults to Fahrenheit only when the locale country is US, KY or BZ; a saved "isCelsius"
     * value overrides that, and a failure reading preferences falls back to the locale default,
     * e.g. country "US" with nothing saved returns false.
     */
    public boolean isCelsius(Context context) {
        String country = Locale.getDefault().getCountry();
        Log.d(getClass().getSimpleName(), null + country);

        Boolean isFahrenheit = "US".equalsIgnoreCase(country) || "KY".equalsIgnoreCase(country) || "BZ".equalsIgnoreCase(country);
        try {
            SharedPreferences preferences = getSharePreference(context);
            return  preferences.getBoolean("isCelsius", !isFahrenheit);
        } catch (Exception ignored) {
        }
        return !isFahrenheit;
    }

    /**
     * position must be within the list; setCities then prunes the removed id from the cache,
     * because the counts now differ, saves the list and notifies listeners.
     */
    public void removeCity(int position) {
        if (mCities != null) {
            mCities.remove(position);
            setCities(mCities);
        }
    }

    public void removeOnCityListChangedListener(OnCityListChangedListener mCityListChangedListener) {
        mOnCityListChangedListener.remove(mCityListChangedListener);
    }

    public void removeOnWeatherModelChangeListener(OnWeatherModelChangeListener l) {
        mOnWeatherModelChangeListeners.remove(l);
    }

    /**
     * Skipped when getEditor has no Launcher; commit writes synchronously.
     */
    public void saveCities() {
        String citiesDataString = WeatherUtils.cityListToString(mCities);

        if (getEditor() != null) {
            getEditor().putString("city_list", citiesDataString).commit();
        }

        Log.d(getClass().getSimpleName(), "save city list: " + citiesDataString);
    }

    public void setCities(List<City> cities) {
        // initCity runs before saving, so an unlocated current city that it removes is not stored.
        initCity(cities);
        saveCities();

        //clean cache
        if (mCities.size() != mCityWeathers.size()) {
            Set<String> ids = new HashSet<String>();
            for (int i = 0; i < mCities.size(); i++) {
                City c = mCities.get(i);
                ids.add(c.getId());
            }

            // Iterating over a copy of the keys allows removing from the map inside the loop
            // without a ConcurrentModificationException.
            Set<String> idsOld = new HashSet<String>(mCityWeathers.keySet());

            for (String id:idsOld) {
                if (!ids.contains(id)) {
                    mCityWeathers.remove(id);
                }
            }
        }

        onWeatherModelChange(WEATHER_CHANGE_CITY_UPDATE);
    }

    /**
     * Builds a new config with the same fields as initClient, stores the choice for isCelsius,
     * pushes the config to the client and invalidates every city, so the next reads fetch in the
     * new units; mClient must already exist.
     */
    public void setTempUnit(boolean isCelsiusNew) {
        WeatherConfig config = new WeatherConfig();

        config.ApiKey = "YOUR_WUNDERGROUND_API_KEY";

        if (isCelsiusNew) {
            config.unitSystem = WeatherConfig.UNIT_SYSTEM.M;
        } else {
            config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        }

        if (getEditor() != null) {
            getEditor().putBoolean("isCelsius", isCelsiusNew).commit();
        }
        config.numDays = 10;
        config.lang = Locale.getDefault().getCountry();

        mClient.updateWeatherConfig(config);
        invalidateWeatherData();
    }

    /**
     * Stored under "weather_update_time", which getLastUpdate reads.
     */
    public void setUpdateTime(long time) {
        if (getEditor() != null) {
            getEditor().putLong("weather_update_time", time).commit();
        }
    }

    /**
     * Throws for a position outside the list.
     */
    public CityWeather updateWeather(int position) {
        ArrayList<City> list = getCities();
        return updateWeather(list.get(position).getId());
    }

    /**
     * A missing entry triggers initCity on the current list; the id must then be in the list, or w
     * stays null and the next access throws. Coordinates of -1000 send no request and, only when
     * this is the sole city and the service is running, set a network error if a location provider
     * is on, or a location error if none is. Otherwise a request is sent unless one is already
     * loading. Either error status notifies listeners with WEATHER_CHANGE_DATA_CURRENT before
     * returning.
     */
    public CityWeather updateWeather(String id) {
        Log.d("WeatherModel", "updateWeather" + id);

        CityWeather w = mCityWeathers.get(id);
        if (w == null) {
            initCity(mCities);
            w = mCityWeathers.get(id);
        }

        if ((w.city.lat == -1000) && (w.city.lon == -1000)) {
            Log.d("WeatherModel", "WEATHER_STATUS_LOCATION_ERROR");
            if (mCities.size() == 1) {
                if (WeatherService.getInstance() != null) {
                    if (WeatherService.getInstance().checkLocationOpened()) {
                        w.status = CityWeather.WEATHER_STATUS_NETWORK_ERROR;
                    } else {
                        w.status = CityWeather.WEATHER_STATUS_LOCATION_ERROR;
                    }
                }
            }
        } else if (w.status != CityWeather.WEATHER_STATUS_LOADING) {
            Log.d("WeatherModel", "WEATHER_STATUS_LOADING");

            if (w.city != null) {
                w.status = CityWeather.WEATHER_STATUS_LOADING;
                try {
                    WeatherRequest weatherRequest = new WeatherRequest(w.city.lon, w.city.lat);
                    // w is the listener, so the result or error reaches that entry's callbacks.
                    mClient.getCurrentCondition(weatherRequest, w);
                } catch (Exception e) {
                    Log.e("WeatherModel", e.toString());
                    w.status = CityWeather.WEATHER_STATUS_NETWORK_ERROR;
                }
            } else {
                w.status = CityWeather.WEATHER_STATUS_LOCATION_ERROR;
            }
        }

        if (w.status == CityWeather.WEATHER_STATUS_NETWORK_ERROR) {
            onWeatherModelChange(WEATHER_CHANGE_DATA_CURRENT);
        }

        if (w.status == CityWeather.WEATHER_STATUS_LOCATION_ERROR) {
            onWeatherModelChange(WEATHER_CHANGE_DATA_CURRENT);
        }

        return w;
    }

    public interface OnWeatherModelChangeListener {
        void onChange(int changeId);
    }

    /**
     * An inner class, so its callbacks reach the enclosing model's listeners. It holds one city's
     * latest data and a status: LOADING is set by updateWeather, and the error statuses by
     * updateWeather or by the client callbacks.
     */
    public class CityWeather implements WeatherClient.WeatherEventListener {

        public static final int WEATHER_STATUS_SUCCESS = 0;
        public static final int WEATHER_STATUS_LOADING = 1;
        public static final int WEATHER_STATUS_LOCATION_ERROR = 2;
        public static final int WEATHER_STATUS_NETWORK_ERROR = 3;
        public static final int WEATHER_STATUS_DATA_ERROR = 4;

        public CurrentWeather currentWeather;
        public City city;
        public WeatherForecast weatherForecast;
        public WeatherHourForecast weatherHourForecast;
        public long lastUpdate;
        /**
         * Starts as SUCCESS even with no data; isTimeout checks currentWeather separately.
         */
        public int status = WEATHER_STATUS_SUCCESS;

        public CityWeather(City city) {
            this.city = city;
        }

        /**
         * With lastUpdate at 0 this is true at once.
         */
        public boolean canRefresh() {
            return System.currentTimeMillis() > (lastUpdate + WEATHER_DATA_MIN_TIMEOUT);
        }

        /**
         * Returns null until data arrives; otherwise it gives the hour text from
         * WeatherUtils.getHour for the city's time zone, then the zone's short name.
         * TimeZone.getTimeZone yields GMT for an unknown id.
         */
        public String getLocaleTime() {

            String locale = null;
            if (currentWeather != null) {
                long time = System.currentTimeMillis();
                TimeZone timeZone = TimeZone.getTimeZone(currentWeather.weather.timeZone);

                String hour = WeatherUtils.getHour(time, timeZone);

                locale = hour + " " + currentWeather.weather.timeZoneShort;
            }

            return locale;
        }

        /**
         * e.g. data stored at 10:00 becomes stale after 10:30.
         */
        public boolean isTimeout() {
            return (currentWeather == null) || (System.currentTimeMillis() > (lastUpdate + WEATHER_DATA_MAX_TIMEOUT));
        }

        @Override
        public void onConnectionError(Throwable t) {
            status = WEATHER_STATUS_NETWORK_ERROR;
            onWeatherModelChange(WEATHER_CHANGE_DATA_CITY);
            Log.d(getClass().getSimpleName(), "onConnectionError");
        }

        @Override
        public void onWeatherError(WeatherLibException exception) {
            status = WEATHER_STATUS_DATA_ERROR;
            onWeatherModelChange(WEATHER_CHANGE_DATA_CITY);
            Log.d(getClass().getSimpleName(), "onWeatherError" + exception.toString());
        }

        @Override
        public void onWeatherRetrieved(CurrentWeather currentWeather) {
            this.currentWeather = currentWeather;
            weatherForecast = currentWeather.weather.forecast;
            weatherHourForecast = currentWeather.weather.weatherHourForecast;
            lastUpdate = System.currentTimeMillis();
            status = WEATHER_STATUS_SUCCESS;

            if ("__current_city".equals(city.getId())) {
                city.setName(currentWeather.weather.location.getCity());
            }
            onWeatherModelChange(WEATHER_CHANGE_DATA_CITY);
            Log.d(getClass().getSimpleName(), "onWeatherRetrieved:CurrentWeather");
        }
    }

}
