// Stand-in for the weather servers the app calls: Weather Underground (the weather provider of
// weather.api), Google's geocoding (weather.setting.LocaleUtils) and the IP-location service
// (weather.WeatherService). Answers are computed from the request and stubs/data/weather/:
// places.json (places with coordinates, time zones and monthly climate figures; address ranges)
// and conditions.json (condition and alert names per language). No randomness, no canned replies.
package com.zenrinor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class WeatherEndpoints {

    private WeatherEndpoints() {
    }

    static void register(StubServer server) {
        server.handle("/api/*", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return wunderground(request);
            }
        });
        server.handle("/maps/api/geocode/json", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return geocode(request);
            }
        });
        server.handle("/location", new Endpoint() {
            @Override
            public Response handle(Request request) throws Exception {
                return ipLocation(request);
            }
        });
    }

    private static JSONArray places() throws Exception {
        return LauncherEndpoints.readJson("weather/places.json").getJSONArray("places");
    }

    private static JSONObject place(String name) throws Exception {
        JSONArray places = places();
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("name").equals(name)) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- IP location

    /**
     * GET /location: {latitude, longitude, city, country, timezone} of the place whose address range
     * (places.json "networks") holds the caller's address; 404 for an address in no range.
     */
    static Endpoint.Response ipLocation(Endpoint.Request request) throws Exception {
        JSONArray networks = LauncherEndpoints.readJson("weather/places.json").getJSONArray("networks");
        String ip = request.remoteAddress;
        for (int i = 0; ip != null && i < networks.length(); i++) {
            if (inNetwork(ip, networks.getJSONObject(i).getString("net"))) {
                JSONObject place = place(networks.getJSONObject(i).getString("place"));
                return Endpoint.Response.json(200, new JSONObject().put("ip", ip)
                        .put("city", place.getString("name")).put("country", place.getString("country"))
                        .put("latitude", place.getDouble("lat")).put("longitude", place.getDouble("lon"))
                        .put("timezone", place.getString("tz")));
            }
        }
        return Endpoint.Response.json(404, new JSONObject().put("error", "no location for " + ip));
    }

    /** "1.2.3.4" in "1.2.0.0/16" (IPv4 only). */
    static boolean inNetwork(String ip, String net) throws Exception {
        byte[] a = InetAddress.getByName(ip).getAddress();
        String[] parts = net.split("/");
        byte[] b = InetAddress.getByName(parts[0]).getAddress();
        int bits = Integer.parseInt(parts[1]);
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((a[i / 8] & mask) != (b[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- geocoding

    /**
     * GET /maps/api/geocode/json?address=TEXT: the places whose name starts with the text (case and
     * accents ignored); text after a comma must start the region or the country. Google's shape:
     * {status, results[{address_components[], formatted_address, geometry{location{lat,lng}}}]}.
     */
    static Endpoint.Response geocode(Endpoint.Request request) throws Exception {
        // The stub reads only the address parameter: a key or any other parameter is ignored.
        // Google's service needs a valid key and answers REQUEST_DENIED without one, and it
        // matches free-form addresses worldwide, not just name prefixes of the few places in
        // places.json.
        String address = request.param("address");
        if (address == null || address.trim().isEmpty()) {
            return Endpoint.Response.json(200, new JSONObject().put("status", "INVALID_REQUEST")
                    .put("results", new JSONArray()));
        }
        String[] parts = fold(address).split(",");
        JSONArray results = new JSONArray();
        JSONArray places = places();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            boolean match = fold(p.getString("name")).startsWith(parts[0].trim());
            for (int k = 1; match && k < parts.length; k++) {
                String part = parts[k].trim();
                match = fold(p.getString("region")).startsWith(part) || fold(p.getString("country")).startsWith(part)
                        || fold(p.getString("countryCode")).equals(part);
            }
            if (match) {
                results.put(geocodeResult(p));
            }
        }
        return Endpoint.Response.json(200, new JSONObject()
                .put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results));
    }

    private static JSONObject geocodeResult(JSONObject p) throws Exception {
        JSONArray components = new JSONArray()
                .put(component(p.getString("name"), p.getString("name"), "locality"))
                .put(component(p.getString("region"), p.getString("region"), "administrative_area_level_1"))
                .put(component(p.getString("country"), p.getString("countryCode"), "country"));
        String formatted = p.getString("name") + ", " + p.getString("region") + ", " + p.getString("country");
        // Each result has location_type APPROXIMATE, the types locality and political, and exactly
        // three address components. Google's results also carry fields built here for none, such
        // as place_id and a geometry viewport.
        return new JSONObject().put("address_components", components).put("formatted_address", formatted)
                .put("geometry", new JSONObject().put("location_type", "APPROXIMATE")
                        .put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lon"))))
                .put("types", new JSONArray().put("locality").put("political"));
    }

    private static JSONObject component(String longName, String shortName, String type) throws Exception {
        return new JSONObject().put("long_name", longName).put("short_name", shortName)
                .put("types", new JSONArray().put(type).put("political"));
    }

    /** Lower case without accents: "São Paulo" gives "sao paulo". */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- Weather Underground

    /** Farthest a requested point may be from a place of places.json, in km. */
    private static final double MAX_DISTANCE_KM = 150;

    /**
     * GET /api/KEY/FEATURE/.../[lang:XX/]q/LAT,LON.json with the features conditions, forecast (4
     * days) or forecast10day (10 days), hourly (36 hours) and alerts. Both unit systems are in the
     * reply, as Weather Underground gives them; names are in the asked language (EN when unknown).
     * A point farther than 150 km from every place, or a missing key, gives {response:{error}}.
     */
    static Endpoint.Response wunderground(Endpoint.Request request) throws Exception {
        String[] segments = request.path.substring("/api/".length()).split("/");
        List<String> features = new ArrayList<>();
        String lang = "EN";
        String query = null;
        for (int i = 1; i < segments.length; i++) {
            if (segments[i].startsWith("lang:")) {
                lang = segments[i].substring(5).toUpperCase(Locale.ROOT);
            } else if (segments[i].equals("q") && i + 1 < segments.length) {
                query = segments[i + 1].replaceAll("\\.json$", "");
                break;
            } else {
                features.add(segments[i]);
            }
        }
        JSONObject response = new JSONObject().put("version", "0.1");
        // Only an empty key segment gives keynotfound. Any other key is accepted, although Weather
        // Underground answered keynotfound for keys it did not know.
        if (segments[0].isEmpty()) {
            return error(response, "keynotfound", "this key does not exist");
        }
        // Only a "lat,lon" query is understood here. The other query forms Weather Underground
        // took, such as city names, postal codes or autoip, all give querynotfound.
        JSONObject place = query == null ? null : nearest(query);
        if (place == null) {
            return error(response, "querynotfound", "No cities match your search query");
        }
        JSONObject names = LauncherEndpoints.readJson("weather/conditions.json");
        JSONObject words = names.optJSONObject(lang) != null ? names.getJSONObject(lang) : names.getJSONObject("EN");
        Locale locale = locale(lang);
        Climate climate = new Climate(place);
        ZonedDateTime now = Instant.now().atZone(ZoneId.of(place.getString("tz")));
        JSONObject root = new JSONObject().put("response", response);
        if (features.contains("conditions")) {
            root.put("current_observation", observation(place, climate, now, words));
        }
        int days = features.contains("forecast10day") ? 10 : features.contains("forecast") ? 4 : 0;
        if (days > 0) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < days; i++) {
                list.put(forecastDay(climate, now.toLocalDate().plusDays(i), words, locale, i + 1));
            }
            root.put("forecast", new JSONObject().put("simpleforecast", new JSONObject().put("forecastday", list)));
        }
        if (features.contains("hourly")) {
            JSONArray hours = new JSONArray();
            ZonedDateTime hour = now.withMinute(0).withSecond(0).withNano(0).plusHours(1);
            for (int i = 0; i < 36; i++, hour = hour.plusHours(1)) {
                hours.put(hourly(climate, hour, words, locale));
            }
            root.put("hourly_forecast", hours);
        }
        if (features.contains("alerts")) {
            root.put("alerts", alerts(climate, now, words));
        }
        return Endpoint.Response.json(200, root);
    }

    private static Endpoint.Response error(JSONObject response, String type, String description) throws Exception {
        response.put("error", new JSONObject().put("type", type).put("description", description));
        return Endpoint.Response.json(200, new JSONObject().put("response", response));
    }

    /** The place nearest to "lat,lon" within MAX_DISTANCE_KM, or null. */
    private static JSONObject nearest(String query) throws Exception {
        String[] ll = query.split(",");
        if (ll.length != 2) {
            return null;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(ll[0]);
            lon = Double.parseDouble(ll[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        JSONArray places = places();
        JSONObject best = null;
        double bestKm = MAX_DISTANCE_KM;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double km = distanceKm(lat, lon, p.getDouble("lat"), p.getDouble("lon"));
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Weather Underground's language codes: DL is German, SP Spanish. */
    private static Locale locale(String lang) {
        switch (lang) {
            case "DL": return Locale.GERMAN;
            case "SP": return new Locale("es");
            default: return new Locale(lang.toLowerCase(Locale.ROOT));
        }
    }

    private static JSONObject observation(JSONObject place, Climate climate, ZonedDateTime now, JSONObject words)
            throws Exception {
        Day day = climate.day(now.toLocalDate());
        double hour = now.getHour() + now.getMinute() / 60.0;
        double temp = day.tempAt(hour);
        boolean night = climate.isNight(now);
        int windKph = (int) Math.round(day.windKph);
        double visibilityKm = day.visibilityKm();
        // The observation is built from the synthetic day rather than measured. Pressure is 1013
        // mb, or 1004 mb on a wet day. Visibility is one fixed figure per icon. UV is 0 whenever
        // the local time falls outside the computed sunrise and sunset.
        return new JSONObject()
                .put("display_location", new JSONObject()
                        .put("full", place.getString("name") + ", " + place.getString("country"))
                        .put("city", place.getString("name")).put("state", place.getString("region"))
                        .put("country_iso3166", place.getString("countryCode"))
                        .put("latitude", String.valueOf(place.getDouble("lat")))
                        .put("longitude", String.valueOf(place.getDouble("lon"))))
                .put("local_epoch", String.valueOf(now.toEpochSecond()))
                .put("local_tz_short", now.format(DateTimeFormatter.ofPattern("z", Locale.US)))
                .put("local_tz_long", place.getString("tz"))
                .put("local_tz_offset", now.format(DateTimeFormatter.ofPattern("xx")))
                .put("weather", words.getString(day.icon))
                .put("temp_c", round1(temp)).put("temp_f", round1(f(temp)))
                .put("relative_humidity", Math.round(day.humidity) + "%")
                .put("wind_kph", windKph).put("wind_mph", Math.round(windKph * 0.621371))
                .put("dewpoint_c", Math.round(day.dewPoint(temp))).put("dewpoint_f", Math.round(f(day.dewPoint(temp))))
                .put("feelslike_c", String.valueOf(Math.round(day.feelsLike(temp))))
                .put("feelslike_f", String.valueOf(Math.round(f(day.feelsLike(temp)))))
                .put("visibility_km", String.valueOf(round1(visibilityKm)))
                .put("visibility_mi", String.valueOf(round1(visibilityKm * 0.621371)))
                .put("UV", String.valueOf(night ? 0 : climate.uv(day, now)))
                .put("pressure_mb", String.valueOf(1013 - (day.wet ? 9 : 0)))
                .put("icon", day.icon).put("icon_url", iconUrl(day.icon, night));
    }

    private static JSONObject forecastDay(Climate climate, LocalDate date, JSONObject words, Locale locale, int period)
            throws Exception {
        Day day = climate.day(date);
        ZonedDateTime evening = date.atTime(19, 0).atZone(climate.zone);
        return new JSONObject()
                .put("date", new JSONObject().put("epoch", String.valueOf(evening.toEpochSecond()))
                        .put("day", date.getDayOfMonth()).put("month", date.getMonthValue()).put("year", date.getYear())
                        .put("yday", date.getDayOfYear() - 1)
                        .put("monthname", date.getMonth().getDisplayName(TextStyle.FULL, locale))
                        .put("monthname_short", date.getMonth().getDisplayName(TextStyle.SHORT, locale))
                        .put("weekday", date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale))
                        .put("weekday_short", date.getDayOfWeek().getDisplayName(TextStyle.SHORT, locale))
                        .put("tz_long", climate.zone.getId()))
                .put("period", period)
                .put("high", temps(day.hi)).put("low", temps(day.lo))
                .put("conditions", words.getString(day.icon))
                .put("icon", day.icon).put("icon_url", iconUrl(day.icon, false))
                .put("avehumidity", Math.round(day.humidity))
                .put("avewind", new JSONObject().put("kph", Math.round(day.windKph))
                        .put("mph", Math.round(day.windKph * 0.621371)));
    }

    private static JSONObject hourly(Climate climate, ZonedDateTime time, JSONObject words, Locale locale)
            throws Exception {
        Day day = climate.day(time.toLocalDate());
        double temp = day.tempAt(time.getHour());
        boolean night = climate.isNight(time);
        return new JSONObject()
                .put("FCTTIME", new JSONObject().put("hour", String.valueOf(time.getHour()))
                        .put("epoch", String.valueOf(time.toEpochSecond()))
                        .put("mday", String.valueOf(time.getDayOfMonth()))
                        .put("weekday_name", time.getDayOfWeek().getDisplayName(TextStyle.FULL, locale)))
                .put("temp", both(temp)).put("feelslike", both(day.feelsLike(temp))).put("dewpoint", both(day.dewPoint(temp)))
                .put("condition", words.getString(day.icon))
                .put("icon", day.icon).put("icon_url", iconUrl(day.icon, night))
                .put("humidity", String.valueOf(Math.round(day.humidity)))
                .put("wspd", new JSONObject().put("metric", String.valueOf(Math.round(day.windKph)))
                        .put("english", String.valueOf(Math.round(day.windKph * 0.621371))))
                .put("uvi", String.valueOf(night ? 0 : climate.uv(day, time)));
    }

    /** Heat (a high of 35 °C or more), hard freeze (a low of -10 °C or less) and thunderstorms, today and tomorrow. */
    private static JSONArray alerts(Climate climate, ZonedDateTime now, JSONObject words) throws Exception {
        // These alerts are derived from the synthetic days, not issued by any weather service.
        // Each carries only type, description, expires_epoch and message. Each of the three kinds
        // appears at most once, for the first of today and tomorrow that meets its threshold.
        JSONArray alerts = new JSONArray();
        String[][] kinds = {{"HEA", "alert_heat"}, {"FRE", "alert_frost"}, {"WAT", "alert_storm"}};
        for (String[] kind : kinds) {
            for (int i = 0; i < 2; i++) {
                LocalDate date = now.toLocalDate().plusDays(i);
                Day day = climate.day(date);
                boolean on = kind[0].equals("HEA") ? day.hi >= 35 : kind[0].equals("FRE") ? day.lo <= -10
                        : day.icon.endsWith("tstorms");
                if (on) {
                    long expires = date.plusDays(1).atStartOfDay(climate.zone).toEpochSecond();
                    alerts.put(new JSONObject().put("type", kind[0]).put("description", words.getString(kind[1]))
                            .put("expires_epoch", String.valueOf(expires))
                            .put("message", words.getString(kind[1]) + " " + date));
                    break;
                }
            }
        }
        return alerts;
    }

    private static String iconUrl(String icon, boolean night) {
        return "http://icons.wxug.com/i/c/k/" + (night ? "nt_" : "") + icon + ".gif";
    }

    private static JSONObject temps(double c) throws Exception {
        return new JSONObject().put("celsius", String.valueOf(Math.round(c)))
                .put("fahrenheit", String.valueOf(Math.round(f(c))));
    }

    private static JSONObject both(double c) throws Exception {
        return new JSONObject().put("metric", String.valueOf(Math.round(c)))
                .put("english", String.valueOf(Math.round(f(c))));
    }

    static double f(double c) {
        return c * 9 / 5 + 32;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** A place's climate: its monthly normals, and the days made from them. */
    static final class Climate {
        final JSONObject place;
        final ZoneId zone;
        final double lat;
        final double lon;

        Climate(JSONObject place) throws Exception {
            this.place = place;
            this.zone = ZoneId.of(place.getString("tz"));
            this.lat = place.getDouble("lat");
            this.lon = place.getDouble("lon");
        }

        /** A monthly figure at a date: the month's value at mid-month, straight lines between. */
        double normal(String key, LocalDate date) throws Exception {
            JSONArray values = place.getJSONArray(key);
            int m = date.getMonthValue() - 1;
            double t = (date.getDayOfMonth() - 15.0) / date.lengthOfMonth();
            int other = t < 0 ? (m + 11) % 12 : (m + 1) % 12;
            return values.getDouble(m) + (values.getDouble(other) - values.getDouble(m)) * Math.abs(t);
        }

        /**
         * One day: the normals of its date moved by three figures in [0,1) drawn from a hash of the
         * place and the date, so a day is the same on every request. Wet on a share of days equal to
         * the month's wet days.
         */
        Day day(LocalDate date) throws Exception {
            long h = mix(place.getString("name").hashCode() * 1_000_003L + date.toEpochDay());
            double u1 = (h & 0xffff) / 65536.0;
            double u2 = ((h >>> 16) & 0xffff) / 65536.0;
            double u3 = ((h >>> 32) & 0xffff) / 65536.0;
            Day day = new Day();
            day.wet = u1 < normal("wetDays", date) / date.lengthOfMonth();
            day.hi = normal("hi", date) + (u3 - 0.5) * 5 - (day.wet ? 2 : 0);
            day.lo = Math.min(normal("lo", date) + (u2 - 0.5) * 4, day.hi - 2);
            day.humidity = Math.max(10, Math.min(100, normal("humidity", date) + (day.wet ? 12 : 0) + u1 * 6 - 3));
            if (day.wet) {
                if (day.hi <= 1) {
                    day.icon = u2 < 0.5 ? "chancesnow" : "snow";
                } else if (day.lo <= 1 && day.hi <= 5) {
                    day.icon = "sleet";
                } else if (day.hi >= 20 && u2 < 0.3) {
                    day.icon = u3 < 0.5 ? "chancetstorms" : "tstorms";
                } else {
                    day.icon = u2 < 0.5 ? "chancerain" : "rain";
                }
            } else if (day.humidity >= 85 && u2 < 0.15) {
                day.icon = "fog";
            } else if (day.humidity <= 50 && day.hi >= 30 && u2 < 0.15) {
                day.icon = "hazy";
            } else {
                day.icon = u2 < 0.4 ? "clear" : u2 < 0.6 ? "mostlysunny" : u2 < 0.75 ? "partlycloudy"
                        : u2 < 0.9 ? "mostlycloudy" : "cloudy";
            }
            day.windKph = 6 + u3 * 18 + (day.icon.endsWith("tstorms") ? 15 : 0);
            return day;
        }

        private static long mix(long z) {
            z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
            z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
            return z ^ (z >>> 31);
        }

        double declination(LocalDate date) {
            return 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        }

        /** Sunrise and sunset in local hours: the day length from latitude and date, centred on solar noon. */
        double[] sun(ZonedDateTime time) {
            double decl = Math.toRadians(declination(time.toLocalDate()));
            double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
            double noon = 12 + (time.getOffset().getTotalSeconds() / 3600.0 * 15 - lon) / 15;
            return new double[] {noon - halfDay, noon + halfDay};
        }

        boolean isNight(ZonedDateTime time) {
            double[] sun = sun(time);
            double hour = time.getHour() + time.getMinute() / 60.0;
            return hour < sun[0] || hour > sun[1];
        }

        /** The sun's height at noon, the time of day and the cloud of the day. */
        long uv(Day day, ZonedDateTime time) {
            double[] sun = sun(time);
            double hour = time.getHour() + time.getMinute() / 60.0;
            double noonElevation = Math.toRadians(90 - Math.abs(lat - declination(time.toLocalDate())));
            double ofDay = Math.max(0, Math.sin(Math.PI * (hour - sun[0]) / (sun[1] - sun[0])));
            return Math.round(12.5 * Math.pow(Math.max(0, Math.sin(noonElevation)), 2.5) * ofDay * day.clearness());
        }
    }

    /** One day's weather at a place, in metric figures. */
    static final class Day {
        double hi;
        double lo;
        double humidity;
        double windKph;
        boolean wet;
        String icon;

        /** Lowest at 3 h, highest at 15 h. */
        double tempAt(double hour) {
            return (hi + lo) / 2 + (hi - lo) / 2 * Math.cos(2 * Math.PI * (hour - 15) / 24);
        }

        /** Magnus formula. */
        double dewPoint(double temp) {
            double g = Math.log(humidity / 100) + 17.62 * temp / (243.12 + temp);
            return 243.12 * g / (17.62 - g);
        }

        /** The apparent temperature (Steadman): vapour pressure and wind in m/s. */
        double feelsLike(double temp) {
            double e = humidity / 100 * 6.105 * Math.exp(17.27 * temp / (237.7 + temp));
            return temp + 0.33 * e - 0.70 * windKph / 3.6 - 4.0;
        }

        double visibilityKm() {
            switch (icon) {
                case "fog": return 0.4;
                case "snow": case "chancesnow": return 2;
                case "sleet": return 3;
                case "hazy": return 4;
                case "tstorms": case "chancetstorms": return 5;
                case "rain": case "chancerain": return 6;
                default: return 16;
            }
        }

        double clearness() {
            switch (icon) {
                case "clear": return 1;
                case "mostlysunny": return 0.9;
                case "partlycloudy": return 0.7;
                case "mostlycloudy": case "hazy": return 0.5;
                default: return 0.3;
            }
        }
    }
}
