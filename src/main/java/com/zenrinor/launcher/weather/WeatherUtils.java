/*
 * Maps weather condition keys to drawables, layouts and background image URLs, formats
 * temperatures, days and hours, and converts the saved city list to and from a delimited string.
 * The static block folds four arrays, indexed alike, into three lookup maps when the class loads.
 * The day and hour formatters are shared static state and stay null until resetDateFormat runs, so
 * it must be called before getDay or getHour. initCityListFromString fills WeatherModel's city
 * list from the string that cityListToString writes, and falls back to a single current-city
 * placeholder when nothing parses.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeatherUtils {
    private static final String WEATHER_ICON_URL = "http://img.assets.example/weather/";
    private static final String WEATHER_BG_URL_SUFFIX = ".jpg";
    /**
     * Nineteen daytime keys followed by the same nineteen with an nt_ prefix. Entry i here pairs
     * with entry i in the icon, layout and background arrays, so any key added or moved must
     * change at the same index in all four.
     */
    private static final String[] sWeatherResponseKeys = new String[]{
            "cloudy",
            "chanceflurries",
            "flurries",
            "fog",
            "hazy",
            "mostlycloudy",
            "mostlysunny",
            "partlycloudy",
            "partlysunny",
            "chancerain",
            "rain",
            "chancesleet",
            "sleet",
            "chancesnow",
            "snow",
            "clear",
            "sunny",
            "chancetstorms",
            "tstorms",
            "nt_cloudy",
            "nt_chanceflurries",
            "nt_flurries",
            "nt_fog",
            "nt_hazy",
            "nt_mostlycloudy",
            "nt_mostlysunny",
            "nt_partlycloudy",
            "nt_partlysunny",
            "nt_chancerain",
            "nt_rain",
            "nt_chancesleet",
            "nt_sleet",
            "nt_chancesnow",
            "nt_snow",
            "nt_clear",
            "nt_sunny",
            "nt_chancetstorms",
            "nt_tstorms"
    };
    /**
     * Several keys share one drawable, for example chanceflurries and flurries both use
     * weather_snow. Night keys get their own drawables only in the partly-sunny and sunny groups.
     */
    private static final int[] sWeatherIconResIds = new int[] {
            R.drawable.weather_cloudy,
            R.drawable.weather_snow,
            R.drawable.weather_snow,
            R.drawable.weather_fog,
            R.drawable.weather_hazy,
            R.drawable.weather_partlysunny,
            R.drawable.weather_partlysunny,
            R.drawable.weather_partlysunny,
            R.drawable.weather_partlysunny,
            R.drawable.weather_rain,
            R.drawable.weather_rain,
            R.drawable.weather_sleet,
            R.drawable.weather_sleet,
            R.drawable.weather_snow,
            R.drawable.weather_snow,
            R.drawable.weather_sunny,
            R.drawable.weather_sunny,
            R.drawable.weather_tstorms,
            R.drawable.weather_tstorms,
            R.drawable.weather_cloudy,
            R.drawable.weather_snow,
            R.drawable.weather_snow,
            R.drawable.weather_fog,
            R.drawable.weather_hazy,
            R.drawable.weather_nt_partlysunny,
            R.drawable.weather_nt_partlysunny,
            R.drawable.weather_nt_partlysunny,
            R.drawable.weather_nt_partlysunny,
            R.drawable.weather_rain,
            R.drawable.weather_rain,
            R.drawable.weather_sleet,
            R.drawable.weather_sleet,
            R.drawable.weather_snow,
            R.drawable.weather_snow,
            R.drawable.weather_nt_sunny,
            R.drawable.weather_nt_sunny,
            R.drawable.weather_tstorms,
            R.drawable.weather_tstorms
    };
    private static final int[] sWeatherLayoutIds = new int[] {
            R.layout.weather_layout_cloudy,
            R.layout.weather_layout_snow,
            R.layout.weather_layout_snow,
            R.layout.weather_layout_fog,
            R.layout.weather_layout_hazy,
            R.layout.weather_layout_partlysunny,
            R.layout.weather_layout_partlysunny,
            R.layout.weather_layout_partlysunny,
            R.layout.weather_layout_partlysunny,
            R.layout.weather_layout_rain,
            R.layout.weather_layout_rain,
            R.layout.weather_layout_sleet,
            R.layout.weather_layout_sleet,
            R.layout.weather_layout_snow,
            R.layout.weather_layout_snow,
            R.layout.weather_layout_sunny,
            R.layout.weather_layout_sunny,
            R.layout.weather_layout_tstorms,
            R.layout.weather_layout_tstorms,
            R.layout.weather_layout_cloudy,
            R.layout.weather_layout_snow,
            R.layout.weather_layout_snow,
            R.layout.weather_layout_fog,
            R.layout.weather_layout_hazy,
            R.layout.weather_layout_nt_partlysunny,
            R.layout.weather_layout_nt_partlysunny,
            R.layout.weather_layout_nt_partlysunny,
            R.layout.weather_layout_nt_partlysunny,
            R.layout.weather_layout_rain,
            R.layout.weather_layout_rain,
            R.layout.weather_layout_sleet,
            R.layout.weather_layout_sleet,
            R.layout.weather_layout_snow,
            R.layout.weather_layout_snow,
            R.layout.weather_layout_nt_sunny,
            R.layout.weather_layout_nt_sunny,
            R.layout.weather_layout_tstorms,
            R.layout.weather_layout_tstorms
    };
    /**
     * Unlike the icons, sleet keys use snow images here. Most night keys use nt_ names, but
     * nt_cloudy and nt_hazy reuse the daytime names.
     */
    private static final String[] sWeatherBgUrls = new String[] {
            "cloudy",
            "snow",
            "snow",
            "fog",
            "hazy",
            "partlysunny",
            "partlysunny",
            "partlysunny",
            "partlysunny",
            "rain",
            "rain",
            "snow",
            "snow",
            "snow",
            "snow",
            "sunny",
            "sunny",
            "tstorms",
            "tstorms",
            "cloudy",
            "nt_snow",
            "nt_snow",
            "nt_fog",
            "hazy",
            "nt_partlysunny",
            "nt_partlysunny",
            "nt_partlysunny",
            "nt_partlysunny",
            "nt_rain",
            "nt_rain",
            "nt_snow",
            "nt_snow",
            "nt_snow",
            "nt_snow",
            "nt_sunny",
            "nt_sunny",
            "nt_tstorms",
            "nt_tstorms"
    };
    private static Map<String, Integer> sWeatherIconMap = new HashMap<String, Integer>();
    private static Map<String, Integer> sWeatherLayoutMap = new HashMap<String, Integer>();
    private static Map<String, String> sWeatherBgUrlMap = new HashMap<String, String>();
    private static final String sTempFormat = "%d°/%d°";
    private static final String sTempShortFormat = "%d°";
    public static final String ID_CURRENT_CITY = "__current_city";
    static {
        // The loop bound comes from the key array, so each of the other three arrays must be at
        // least as long or class loading fails. The keys are distinct, so no entry overwrites
        // another.
        for(int i = 0; i < sWeatherResponseKeys.length; i++) {
            sWeatherIconMap.put(sWeatherResponseKeys[i], sWeatherIconResIds[i]);
            sWeatherLayoutMap.put(sWeatherResponseKeys[i], sWeatherLayoutIds[i]);
            sWeatherBgUrlMap.put(sWeatherResponseKeys[i], sWeatherBgUrls[i]);
        }
    }
    /**
     * getDay and getHour use these directly and change their time zone on each call, so calling
     * either before resetDateFormat throws a NullPointerException.
     */
    private static DateFormat sDayFormat = null;
    private static DateFormat sHourFormat = null;

    // Each city is stored as id###name###lon###lat, cities are separated by ___
    public static String cityListToString(List<City> cities) {
        String result = "";
        for (int i = 0; i < cities.size(); i++) {
            City city = cities.get(i);
            result += city.getId() + "###" + city.getName() + "###" + city.lon + "###" + city.lat;
            if(i != cities.size() - 1) {
                result += "___";
            }
        }
        Log.d("WeatherUtils", "cityListToString:" + result);
        return result;
    }

    /**
     * Appends each parsed city to the list returned by WeatherModel.getCities(). Entries that do
     * not split into exactly four parts are skipped, so an empty string yields no cities. A
     * non-numeric coordinate throws NumberFormatException from Double.valueOf, and nothing here
     * catches it. Fields 2 and 3 go to geoCoord in the lon, lat order they were written in.
     */
    public static void initCityListFromString(String cityListStr, Context context) {
        Log.d("WeatherUtils", "initCityListFromString:" + cityListStr);
        List<City> cities = WeatherModel.getInstance().getCities();
        String[] citiesStr = cityListStr.split("___");
        for(int i=0; i<citiesStr.length; i++) {
            String [] cityData = citiesStr[i].split("###");
            if(cityData.length == 4) {
                City.CityBuilder cityBuilder = new City.CityBuilder();
                cityBuilder.id(cityData[0]);
                cityBuilder.name(cityData[1]);
                cityBuilder.geoCoord(Double.valueOf(cityData[2]), Double.valueOf(cityData[3]));
                cities.add(cityBuilder.build());
            }
        }
        // When nothing parsed, a placeholder with ID_CURRENT_CITY, the localized current-city name
        // and coordinates -1000.0, -1000.0 is added instead of calling initCity.
        if(cities.size() == 0) {
            WeatherModel.getInstance().addCity(WeatherUtils.ID_CURRENT_CITY,
                    context.getResources().getString(R.string.weather_current_city), -1000.0, -1000.0);
        } else {
            WeatherModel.getInstance().initCity(cities);
        }
    }

    /**
     * Clamps the current temperature into the first forecast entry's min..max range, then rounds
     * it. With a 20..30 forecast, 31.6 becomes 30, 18.4 becomes 20, and 24.5 stays and rounds to
     * 25. Only the forecast lookup is inside the try, so a missing forecast is logged and the
     * unclamped value is returned.
     */
    public static int getTemperatureSafe(CurrentWeather currentWeather) {
        float temp = currentWeather.weather.temperature.getTemp();
        try {
            float forecastMinTemp = currentWeather.weather.forecast.getForecast(0).forecastTemp.min;
            float forecastMaxTemp = currentWeather.weather.forecast.getForecast(0).forecastTemp.max;
            if (temp > forecastMaxTemp) {
                temp = forecastMaxTemp;
            } else if (temp < forecastMinTemp) {
                temp = forecastMinTemp;
            }
        } catch (Exception e) {
            Log.e("WeatherUtils", e.toString());
        }
        return Math.round(temp);
    }

    public static String getTemperatureStrSafe(CurrentWeather currentWeather) {
        int temp = getTemperatureSafe(currentWeather);
        return String.format(sTempShortFormat, temp);
    }

    /**
     * Casts instead of rounding, which truncates toward zero: 21.9 gives "21°" and -0.7 gives
     * "0°".
     */
    public static String getTemperatureStr(float temp) {
        return String.format(sTempShortFormat, (int) temp);
    }

    public static String getTemperatureUnit() {
        return "°";
    }

    /**
     * Rounds both ends, low first, so 12.5 and 20.4 give "13°/20°".
     */
    public static String getTemperatureStr(float lowTem, float highTem) {
        return String.format(sTempFormat, Math.round(lowTem), Math.round(highTem));
    }

    /**
     * Sets the zone on the shared formatter before formatting, so the time shown is the clock time
     * in that zone.
     */
    public static String getHour(long timestamp, TimeZone timeZone) {
        sHourFormat.setTimeZone(timeZone);
        return sHourFormat.format(new Date(timestamp));
    }

    /**
     * An unknown or null key gives 0 rather than a resource id.
     */
    public static int getWeatherIconResId(String key) {
        Integer resId = sWeatherIconMap.get(key);
        return resId == null ? 0 : resId;
    }

    public static int getWeatherLayoutId(String key) {
        Integer resId = sWeatherLayoutMap.get(key);
        return resId == null ? 0 : resId;
    }

    /**
     * Joins the base URL, the mapped background name and .jpg. For example, key nt_clear maps to
     * nt_sunny and yields the base followed by nt_sunny.jpg.
     */
    public static String getWeatherBgUrl(String key) {
        String url = WEATHER_ICON_URL + sWeatherBgUrlMap.get(key) + WEATHER_BG_URL_SUFFIX;
        return url;
    }

    /**
     * The "E" pattern gives the abbreviated day name in the default locale.
     */
    public static String getDay(long timestamp, TimeZone timeZone) {
        sDayFormat.setTimeZone(timeZone);
        return sDayFormat.format(new Date(timestamp));
    }

    /**
     * Must run again after the system 12/24 setting changes for getHour to follow it. Only the
     * exact value "24" selects HH:mm (14:05). Any other value, including an unset one, selects
     * hh:mm a (02:05 with an AM/PM marker).
     */
    public static void resetDateFormat(Context context) {
        sDayFormat = new SimpleDateFormat("E");
        boolean b24 = "24".equals(Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24));
        if(b24) {
            sHourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sHourFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }
    }
}
