/*
 * Builds one request URL for the current conditions, forecast, hourly forecast and alerts of a
 * place, and turns the JSON reply into a CurrentWeather, reading every figure in the config's unit
 * system. setConfig must run before either method, because both read config. Parsing runs top to
 * bottom: an error object first, then the current observation, the daily forecast, the hourly
 * forecast and the alerts. A missing required key or an unparsable epoch becomes a
 * WeatherLibException.
 */
package com.zenrinor.launcher.weather.api.provider.wunderground;

import com.zenrinor.launcher.weather.api.WeatherConfig;
import com.zenrinor.launcher.weather.api.exception.ApiKeyRequiredException;
import com.zenrinor.launcher.weather.api.exception.WeatherLibException;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.launcher.weather.api.model.Weather;
import com.zenrinor.launcher.weather.api.model.WeatherForecast;
import com.zenrinor.launcher.weather.api.model.WeatherHourForecast;
import com.zenrinor.launcher.weather.api.provider.IWeatherProvider;
import com.zenrinor.launcher.weather.api.request.WeatherRequest;
import com.zenrinor.launcher.weather.api.util.WeatherUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather Underground: one request for the features conditions, forecast (4 days) or forecast10day,
 * hourly and alerts; its reply gives the current conditions with the forecast (at most numDays
 * days), the hours, the alerts and the place's time zone, in the config's unit system.
 */
public class WeatherUndergroundProvider implements IWeatherProvider {
    private static final String BASE_URL = "http://api.wunderground.com/api/";

    private WeatherConfig config;

    @Override
    public void setConfig(WeatherConfig config) {
        this.config = config;
    }

    /**
     * Appends the language segment before the query part. For example, lang "de" turns
     * ".../alerts/" into ".../alerts/lang:DE/", and a null or empty lang adds nothing.
     */
    public static String addLanguage(String url, WeatherConfig config) {
        return config.lang == null || config.lang.isEmpty() ? url : url + "lang:" + config.lang.toUpperCase() + "/";
    }

    @Override
    public String getQueryCurrentWeatherURL(WeatherRequest request) {
        // Checked before the URL is built, so a missing key fails at once with an unchecked
        // exception instead of sending a request without one.
        if (config.ApiKey == null || config.ApiKey.isEmpty()) {
            throw new ApiKeyRequiredException();
        }
        // The 10-day feature is picked only when more than 4 days are wanted: numDays 3 gives
        // "forecast" and numDays 7 gives "forecast10day". The parser later cuts either list to
        // numDays.
        String features = "conditions/" + (config.numDays > 4 ? "forecast10day" : "forecast") + "/hourly/alerts/";
        // A city id wins over coordinates. Otherwise the place is "lat,lon", for example
        // "48.85,2.35", latitude first even though WeatherRequest takes longitude first.
        String place = request.getCityId() != null ? request.getCityId() : request.getLat() + "," + request.getLon();
        return addLanguage(BASE_URL + config.ApiKey + "/" + features, config) + "q/" + place + ".json";
    }

    @Override
    public CurrentWeather getCurrentCondition(String data) throws WeatherLibException {
        // Decided once, so every key below comes from the same unit family as current.units.
        boolean metric = WeatherUtility.isMetric(config.unitSystem);
        try {
            JSONObject root = new JSONObject(data);
            // An error reply carries response.error. It is checked before any data is read, so the
            // service's type and description become the message instead of a missing-key
            // JSONException.
            JSONObject error = root.optJSONObject("response") == null ? null
                    : root.getJSONObject("response").optJSONObject("error");
            if (error != null) {
                throw new WeatherLibException(error.optString("type") + ": " + error.optString("description"));
            }
            JSONObject obs = root.getJSONObject("current_observation");
            CurrentWeather current = new CurrentWeather();
            current.units = WeatherUtility.createWeatherUnit(config.unitSystem);
            Weather weather = current.weather;
            weather.location.setCity(obs.getJSONObject("display_location").getString("city"));
            weather.currentCondition.setDescr(obs.getString("weather"));
            weather.currentCondition.setIcon(icon(obs));
            // Temperature, dew point and wind go through getDouble, which in org.json also accepts
            // numeric strings; a missing or non-numeric value throws JSONException.
            weather.temperature.setTemp((float) obs.getDouble(metric ? "temp_c" : "temp_f"));
            weather.currentCondition.setFeelsLike(number(obs, metric ? "feelslike_c" : "feelslike_f"));
            weather.currentCondition.setHumidity(number(obs, "relative_humidity"));
            weather.currentCondition.setUV(number(obs, "UV"));
            weather.currentCondition.setVisibility(number(obs, metric ? "visibility_km" : "visibility_mi"));
            weather.currentCondition.setVisibilityUnitIsMile(!metric);
            weather.currentCondition.setDewPoint((float) obs.getDouble(metric ? "dewpoint_c" : "dewpoint_f"));
            weather.wind.setSpeed((float) obs.getDouble(metric ? "wind_kph" : "wind_mph"));
            weather.timeZone = obs.getString("local_tz_long");
            weather.timeZoneShort = obs.getString("local_tz_short");

            WeatherForecast forecast = new WeatherForecast();
            forecast.units = current.units;
            JSONArray days = root.getJSONObject("forecast").getJSONObject("simpleforecast").getJSONArray("forecastday");
            // Stops at whichever is shorter, the reply's days or numDays. For example, numDays 5
            // with forecast10day yields 5 days.
            for (int i = 0; i < days.length() && i < config.numDays; i++) {
                JSONObject d = days.getJSONObject(i);
                JSONObject date = d.getJSONObject("date");
                DayForecast day = new DayForecast();
                // epoch arrives as a string of seconds; a non-numeric value throws
                // NumberFormatException, which the catch below handles.
                day.timestamp = Long.parseLong(date.getString("epoch"));
                day.dailyDate.date_long = date.getString("monthname") + " " + date.getInt("day");
                day.dailyDate.date_short = date.getInt("month") + "/" + date.getInt("day");
                day.dailyDate.weekday = date.getString("weekday");
                String scale = metric ? "celsius" : "fahrenheit";
                day.forecastTemp.max = number(d.getJSONObject("high"), scale);
                day.forecastTemp.min = number(d.getJSONObject("low"), scale);
                day.weather.currentCondition.setDescr(d.getString("conditions"));
                day.weather.currentCondition.setIcon(d.getString("icon"));
                day.weather.currentCondition.setHumidity((float) d.getDouble("avehumidity"));
                day.weather.wind.setSpeed((float) d.getJSONObject("avewind").getDouble(metric ? "kph" : "mph"));
                forecast.addForecast(day);
            }
            weather.forecast = forecast;

            WeatherHourForecast hours = new WeatherHourForecast();
            hours.units = current.units;
            JSONArray hourly = root.getJSONArray("hourly_forecast");
            // Hourly figures are objects keyed "metric" or "english", unlike the daily "celsius"
            // and "fahrenheit" keys.
            String system = metric ? "metric" : "english";
            // Every hour in the reply is kept; numDays limits only the days.
            for (int i = 0; i < hourly.length(); i++) {
                JSONObject h = hourly.getJSONObject(i);
                WeatherHourForecast.HourForecast hour = new WeatherHourForecast.HourForecast();
                hour.timestamp = Long.parseLong(h.getJSONObject("FCTTIME").getString("epoch"));
                hour.weather.temperature.setTemp(number(h.getJSONObject("temp"), system));
                hour.weather.currentCondition.setFeelsLike(number(h.getJSONObject("feelslike"), system));
                hour.weather.currentCondition.setDescr(h.getString("condition"));
                hour.weather.currentCondition.setIcon(icon(h));
                hour.weather.currentCondition.setHumidity(number(h, "humidity"));
                hour.weather.wind.setSpeed(number(h.getJSONObject("wspd"), system));
                hours.addForecast(hour);
            }
            weather.weatherHourForecast = hours;

            StringBuilder alerts = new StringBuilder();
            JSONArray alertList = root.optJSONArray("alerts");
            // A missing alerts array leaves alerts empty. The texts are joined with a newline
            // between them and none at the end.
            for (int i = 0; alertList != null && i < alertList.length(); i++) {
                alerts.append(i > 0 ? "\n" : "").append(alertList.getJSONObject(i).getString("description"));
            }
            current.alerts = alerts.toString();
            return current;
        } catch (JSONException | NumberFormatException e) {
            throw new WeatherLibException(e);
        }
    }

    /** Night icons arrive only in icon_url (".../nt_clear.gif"): they give the nt_ name. */
    private static String icon(JSONObject o) throws JSONException {
        // optString gives "" when icon_url is absent, and then the plain icon field is used. For
        // example, ".../nt_clear.gif" gives "nt_clear", while ".../clear.gif" falls back to icon.
        String url = o.optString("icon_url");
        String file = url.substring(url.lastIndexOf('/') + 1);
        return file.startsWith("nt_") && file.endsWith(".gif") ? file.substring(0, file.length() - 4) : o.getString("icon");
    }

    /** Weather Underground writes many figures as strings, some with a unit ("62%"). */
    private static float number(JSONObject o, String key) throws JSONException {
        // A missing key throws JSONException; only the percent signs and the surrounding spaces
        // are removed before conversion.
        return WeatherUtility.string2Float(o.getString(key).replace("%", "").trim());
    }
}
