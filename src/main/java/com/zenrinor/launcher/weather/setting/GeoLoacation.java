/*
 * Starts and stops location updates for a listener supplied by the caller, using the GPS and
 * network providers. registerLocationListener checks fine-location permission on API 23 and later,
 * then reads which providers are enabled into static flags. It logs an analytics event and returns
 * false when the permission is missing or neither provider is on; otherwise it subscribes the
 * listener to each enabled provider. unregisterLocationListener removes the listener, so callers
 * pair the two calls with the same listener instance.
 */
package com.zenrinor.launcher.weather.setting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.zenrinor.analyticsutil.AnalyticsTracker;

public class GeoLoacation {

    private static LocationManager lm;
    private static boolean mGpsEnabled;
    private static boolean mNetworkEnable;

    /**
     * Returns true only when at least one provider was subscribed. The analytics labels "perm_6x"
     * and "perm" tell a missing runtime permission apart from both providers being switched off.
     */
    public static boolean registerLocationListener(Context context,LocationListener locationListener) {
        Log.d(GeoLoacation.class.getSimpleName() , "gps_loc start");
        // Runtime permission checks only apply from API 23, so on older devices the check is
        // skipped.
        if(Build.VERSION.SDK_INT >= 23){
            if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                AnalyticsTracker.logEvent("weather", "weather_locate_failed", "perm_6x");
                return false;
            }
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Log.d(GeoLoacation.class.getSimpleName() , "gps_loc permission");
        if (lm != null) {
            // Each provider query has its own try block, so an exception for one provider does not
            // stop the check of the other.
            try {
                mGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                Log.e(GeoLoacation.class.getSimpleName(), ex.toString());
            }
            try {
                mNetworkEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                Log.e(GeoLoacation.class.getSimpleName(), ex.toString());
            }
        }
        Log.d(GeoLoacation.class.getSimpleName() , "gps_loc check");
        if (!mGpsEnabled && !mNetworkEnable) {
            AnalyticsTracker.logEvent("weather", "weather_locate_failed", "perm");
            return false;
        }
        Log.d(GeoLoacation.class.getSimpleName() , "gps_loc success");
        // Both providers can be registered at once, and both feed the same listener. Each asks for
        // updates at most every 300000 ms (five minutes) and only after the device has moved 1000
        // m.
        if (mGpsEnabled) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    300000, 1000, locationListener);
        }
        if (mNetworkEnable) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    300000, 1000, locationListener);
        }
        return true;
    }

    public static void unregisterLocationListener(Context context,LocationListener locationListener) {
        Log.d(GeoLoacation.class.getSimpleName() , "unreg gps_loc start");
        // Without fine-location permission the method returns without calling removeUpdates.
        if(Build.VERSION.SDK_INT >= 23){
            if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                return;
            }
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationListener);
        Log.d(GeoLoacation.class.getSimpleName() , "gps_loc permission");
    }
}
