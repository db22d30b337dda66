/*
 * A background service that keeps the located city's weather current. onCreate records the
 * instance that WeatherModel.updateWeather consults, sets up the model's client and refreshes
 * once. Then, every 10 minutes, a Timer thread posts a message, so each refresh runs on the
 * handler's thread. A refresh looks up the location by IP when the current city has no
 * coordinates; otherwise it lets the model check staleness. A GPS or network fix arrives through
 * the listener that checkLocation registers, and both location paths end in onLocationSuccess,
 * which writes the coordinates into the model's City, saves the list and fetches weather.
 */
package com.zenrinor.launcher.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.setting.GeoLoacation;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrinor.launcher.util.VolleyHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService extends Service {
    private static final int MSG_REFRESH_CURRENT_CITY = 0;
    /**
     * 600,000 ms, i.e. 10 minutes.
     */
    private static final int MAX_WEATHER_DATA_CHECK = 10 * 60 * 1000;
    private static final String URL_IP_LOCATION = "http://location.weather-service.example/location";
    private static WeatherService mInstance;
    /**
     * Moves the refresh off the Timer thread onto the thread that created the service.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_REFRESH_CURRENT_CITY) {
                updateCurrentCityWeather();
                NotificationUtils.checkWeatherNotification(WeatherService.this.getApplicationContext());
            }
            return true;
        }
    });
    private LocationManager mLocationManager;
    private Timer mTimer;
    /**
     * Acts as a one-shot listener: it unregisters itself after the first fix.
     */
    private LocationListener mGpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            onLocationSuccess(lat, lon);
            AnalyticsTracker.sendEvent("weather", "weather_locate_success", "gps");
            Log.d("WeatherService", "WEATHER_STATUS_SUCCESS");
            GeoLoacation.unregisterLocationListener(WeatherService.this, mGpsLocationListener);
            Log.d(getClass().getSimpleName(), "gps_loc" + location.toString());
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Expects JSON with numeric "latitude" and "longitude"; if either is missing, only a failure
     * event is sent and the coordinates are left unchanged.
     */
    private Response.Listener<String> mIpLocationListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                double lat = object.getDouble("latitude");
                double lon = object.getDouble("longitude");
                onLocationSuccess(lat, lon);
                AnalyticsTracker.sendEvent("weather", "weather_locate_success", "ip");
                Log.d("WeatherService", response);
            } catch (JSONException e) {
                AnalyticsTracker.sendEvent("weather", "weather_locate_failed", "ip_param");
                Log.e("WeatherService", e.getMessage(), e);
            }
        }
    };

    /**
     * Null until onCreate runs; updateWeather checks for that.
     */
    public static WeatherService getInstance() {
        return mInstance;
    }

    /**
     * Asks the IP-location service on the app's Volley queue.
     */
    private void ipLocation() {
        StringRequest sr =  new StringRequest(URL_IP_LOCATION, mIpLocationListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AnalyticsTracker.sendEvent("weather", "weather_locate_failed", "ip_network");
                Log.e("WeatherService", error.getMessage(), error);
            }
        });

        RequestQueue queue = VolleyHelper.getRequestQueue(this);
        queue.add(sr);
    }

    /**
     * Does nothing when the model has no current-city entry. Setting SUCCESS afterwards replaces
     * whatever status updateWeather left, so the entry no longer reports a location error.
     */
    private void onLocationSuccess(double lat,double lon) {
        Log.d("WeatherService", "onLocationSuccess");
        WeatherModel model = WeatherModel.getInstance();
        City c = model.getCityById("__current_city");
        if (c != null) {
            c.lat = lat;
            c.lon = lon;

            WeatherModel.getInstance().saveCities();
            Log.d("WeatherService", "saveCities");

            WeatherModel.CityWeather weather = model.updateWeather("__current_city");
            weather.status = WeatherModel.CityWeather.WEATHER_STATUS_SUCCESS;
            Log.d("WeatherService", "updateWeather");
        }
    }

    /**
     * getWeather may itself start a fetch; a missing entry goes to checkUpdate.
     */
    private void updateCurrentCityWeather() {
        WeatherModel model = WeatherModel.getInstance();
        WeatherModel.CityWeather w = model.getWeather("__current_city");

        if (w != null && w.city.lat == -1000) {
            ipLocation();
        } else {
            model.checkUpdate();
        }
    }

    /**
     * Unregisters only while a GPS or network provider is enabled.
     */
    public void cancelLocation() {
        if (!checkLocationOpened()) {
            return;
        }
        GeoLoacation.unregisterLocationListener(this, mGpsLocationListener);
    }

    public void checkLocation() {
        if (!checkLocationOpened()) {
            return;
        }

        // Unregistering first means repeated calls leave only one registration.
        GeoLoacation.unregisterLocationListener(this, mGpsLocationListener);
        GeoLoacation.registerLocationListener(this, mGpsLocationListener);
    }

    /**
     * The LocationManager is fetched on first use; the result is true if either the GPS or the
     * network provider is enabled.
     */
    public boolean checkLocationOpened() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        WeatherModel.getInstance().initClient(this);

        updateCurrentCityWeather();

        // The first timer run comes after 10 minutes, since the refresh above already covers
        // startup.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_REFRESH_CURRENT_CITY);
            }
        }, MAX_WEATHER_DATA_CHECK, MAX_WEATHER_DATA_CHECK);

        Log.d(getClass().getSimpleName(), "onCreate");
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer and removing queued messages stops any refresh from running after
        // destruction.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeMessages(MSG_REFRESH_CURRENT_CITY);
        super.onDestroy();
        Log.d(getClass().getSimpleName(), "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getSimpleName(), "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
