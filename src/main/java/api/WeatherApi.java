/*
 * Finds aviation weather stations within 50 miles, sorts them nearest first and asks each in turn
 * for its latest METAR of the last 3 hours, stopping at the first that has one. That METAR becomes
 * a flat map from field name to text, which feeds both public methods. Any failure during the
 * lookup gives a null map, which fetchSeaLevelPressure turns into -1 and fetchWeather returns as
 * null. fetchWeather converts knots to km/h and statute miles to km, and seaLevelPressure prefers
 * the altimeter setting over the reported sea-level pressure.
 */
package api;

import android.location.Location;
import android.util.Log;

import app.config.DeviceUtils;
import app.weather.LocationData;
import app.weather.MetarParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The latest METAR of the nearest reporting station (aviation weather data server): its sea-level
 * pressure and its weather.
 */
public class WeatherApi {
    /**
     * The placeholders are filled in the order radius, longitude, latitude.
     */
    static final String STATIONS_URL = "http://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&radialDistance=%d;%s,%s";
    /**
     * Filled with the station id and the number of hours to look back.
     */
    static final String METARS_URL = "http://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&stationString=%s&hoursBeforeNow=%d&MostRecent=true";
    private static final int RADIUS_MILES = 50;
    private static final int HOURS_BEFORE_NOW = 3;
    /**
     * Multiplying inches of mercury by this gives hPa: 29.92 inHg × 33.8639 ≈ 1013.2 hPa.
     */
    private static final double HPA_PER_INHG = 33.8638866667;

    /**
     * Sea-level pressure (hPa) of the nearest station, -1 when none reports one.
     */
    public static float fetchSeaLevelPressure(String userAgent, double latitude, double longitude) {
        Map<String, String> metar = nearestMetar(userAgent, latitude, longitude);
        double pressure = seaLevelPressure(metar);
        // A missing or non-positive value becomes -1.
        return pressure > 0 ? (float) pressure : -1;
    }

    /**
     * The nearest station's weather, null when no station reports.
     */
    public static LocationData fetchWeather(String userAgent, double latitude, double longitude) {
        Map<String, String> metar = nearestMetar(userAgent, latitude, longitude);
        if (metar == null) {
            return null;
        }
        LocationData weather = new LocationData();
        weather.setStationName(metar.containsKey("station_id") ? metar.get("station_id") : "");
        if (metar.containsKey("temp_c")) {
            weather.setTemperature(number(metar.get("temp_c")));
        }
        if (metar.containsKey("dewpoint_c")) {
            weather.setDewPoint(number(metar.get("dewpoint_c")));
        }
        if (metar.containsKey("wind_speed_kt")) {
            // Knots to km/h: 10 kt becomes 18.52 km/h. The direction is set only together with a
            // speed and is -9999 when the report has none.
            weather.setWindSpeed(number(metar.get("wind_speed_kt")) * 1.852f);
            weather.setWindDirection(metar.containsKey("wind_dir_degrees") ? number(metar.get("wind_dir_degrees")) : -9999);
        }
        if (metar.containsKey("visibility_statute_mi")) {
            // Statute miles to km, so "10+" reads as 10 and becomes 16.09 km.
            weather.setVisibility(number(metar.get("visibility_statute_mi")) * 1.609344f);
        }
        double pressure = seaLevelPressure(metar);
        if (pressure > 0) {
            weather.setPressure((float) pressure);
        }
        return weather;
    }

    /**
     * Falls back to -1 for a null map or when the report has neither field; with 30.00 inHg it
     * returns about 1015.9 hPa.
     */
    private static double seaLevelPressure(Map<String, String> metar) {
        if (metar == null) {
            return -1;
        }
        if (metar.containsKey("altim_in_hg")) {
            return number(metar.get("altim_in_hg")) * HPA_PER_INHG;
        }
        if (metar.containsKey("sea_level_pressure_mb")) {
            return number(metar.get("sea_level_pressure_mb"));
        }
        return -1;
    }

    /**
     * "10+" (visibility beyond the scale) reads as 10.
     */
    private static float number(String value) {
        return Float.parseFloat(value.replace("+", "").trim());
    }

    /**
     * The fields of the latest METAR of the nearest station within the radius that has one.
     */
    private static Map<String, String> nearestMetar(String userAgent, double latitude, double longitude) {
        try {
            String stationsUrl = String.format(Locale.US, DeviceUtils.getServiceUrl("metar_stations_url", STATIONS_URL),
                    RADIUS_MILES, Double.toString(longitude), Double.toString(latitude));
            List<Map<String, String>> stations = elements(HttpGet.read(stationsUrl, userAgent), "Station");
            Location here = new Location("");
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            // Sorts nearest first by Location.distanceTo in metres; each comparison parses the two
            // stations' coordinates again.
            stations.sort((a, b) -> Float.compare(distance(here, a), distance(here, b)));
            for (Map<String, String> station : stations) {
                String metarsUrl = String.format(Locale.US, DeviceUtils.getServiceUrl("metar_url", METARS_URL),
                        station.get("station_id"), HOURS_BEFORE_NOW);
                // An empty result moves on to the next station.
                List<String> metars = MetarParser.parseMetars(new String[] {HttpGet.read(metarsUrl, userAgent)});
                if (!metars.isEmpty()) {
                    // The first METAR element of the first entry supplies the map.
                    return elements(metars.get(0), "METAR").get(0);
                }
            }
        } catch (Exception e) {
            Log.w("WeatherApi", "no METAR: " + e);
        }
        // Reached when no station in the radius has a recent METAR, or after any error.
        return null;
    }

    private static float distance(Location here, Map<String, String> station) {
        Location there = new Location("");
        there.setLatitude(Double.parseDouble(station.get("latitude")));
        there.setLongitude(Double.parseDouble(station.get("longitude")));
        return here.distanceTo(there);
    }

    /**
     * The text of the child elements of each named element.
     */
    private static List<Map<String, String>> elements(String xml, String name) throws Exception {
        // Walks the events flat: a start tag with the given name opens a new map, any other start
        // tag becomes the current field, non-blank text inside an open map is stored under that
        // field, and the named end tag closes the map. For example,
        // <Station><station_id>KSEA</station_id></Station> gives {station_id=KSEA}. Attributes are
        // not read, and text outside a named element is dropped.
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        List<Map<String, String>> found = new ArrayList<>();
        Map<String, String> current = null;
        String field = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (name.equals(parser.getName())) {
                    current = new HashMap<>();
                } else {
                    field = parser.getName();
                }
            } else if (event == XmlPullParser.TEXT && current != null && field != null && !parser.getText().trim().isEmpty()) {
                current.put(field, parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG) {
                if (name.equals(parser.getName()) && current != null) {
                    found.add(current);
                    current = null;
                }
                // Any end tag clears the field, so text that follows a closed child element is not
                // stored under that child's name.
                field = null;
            }
        }
        return found;
    }
}
