/*
 * Fetches altitude-related data from web services and hands the results back through listeners.
 * checkForAltitude, throttled by networkUpdateInterval, starts background AsyncTasks for several
 * jobs: network elevation, and a sea-level pressure from nearby aviation stations that calibrates
 * the SensorManager barometer. It also starts a forecast pressure when the device has no
 * barometer, and weather conditions when the cached ones are older than an hour. Each task runs
 * its blocking HTTP request and XML or JSON parsing in doInBackground, then delivers a non-null
 * result on the main thread in onPostExecute. setLatLng should be called first, since the tasks
 * read the latitude and longitude fields, which start at 0.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dranotia.exalocation.interfaces.OnNetworkAltitudeChangedListener;
import com.dranotia.exalocation.interfaces.OnPressureChangedListener;
import com.dranotia.exalocation.interfaces.OnWeatherConditionsChangedListener;
import com.dranotia.exalocation.models.ElevationAPIResponseModel;
import com.dranotia.exalocation.models.WeatherConditionsModel;
import com.dranotia.exalocation.utils.HttpConnectHelper;
import com.dranotia.exalocation.utils.JsonParser;
import com.dranotia.exalocation.utils.XmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NetworkManager {

    /**
     * The weather query is built as this prefix + "lat,lon" + the second part + a unit letter +
     * "&format=xml"; spaces in it are escaped later, in getWeatherConditionsFromYahooApi.
     */
    public static final String YAHOO_WEATHER_URL = "http://query.yahooapis.com/v1/public/yql?q=select * from weather.forecast where woeid in (SELECT woeid FROM geo.places WHERE text=%22(";
    public static final String YAHOO_WEATHER_URL_2 = ")%22) and u=%22";
    /**
     * One hour in milliseconds (3600 × 1000 = 3,600,000); weather conditions younger than this are
     * reused instead of fetched again.
     */
    public static final long WEATHER_CONDITIONS_TIMEOUT = 3600*1000;

    /**
     * Format arguments are the search radius (%d) and two coordinate strings, filled in by
     * checkStationIds.
     */
    private final String STATION_ID_URL = "http://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&radialDistance=%d;%s,%s";
    /**
     * Filled with a station id and an hour window; getSeaLevelPressure asks for the last 3 hours
     * and only the most recent report.
     */
    private final String SEA_LEVEL_PRESSURE_URL = "http://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&stationString=%s&hoursBeforeNow=%d&MostRecent=true";

    private Context context;
    /**
     * Time of the last accepted checkForAltitude round; starting at 0 lets the first call always
     * pass the interval check.
     */
    private long lastNetworkUpdateTime;
    /**
     * Minimum gap in milliseconds between network rounds, compared against
     * System.currentTimeMillis().
     */
    private int networkUpdateInterval;
    /**
     * Written by setLatLng and read whenever a task is started; both are 0 until then.
     */
    private double latitude, longitude;

    private SensorManager sensorManager;
    private OnNetworkAltitudeChangedListener onNetworkAltitudeChangedListener;
    private OnPressureChangedListener onPressureChangedListener;
    private OnWeatherConditionsChangedListener onWeatherConditionsChangedListener;

    /**
     * Weather cache state: weatherConditionsCollected and lastWeatherConditionsUpdate are set only
     * in the weather task's onPostExecute. isObtainingWeatherConditions is true between that
     * task's onPreExecute and onPostExecute.
     */
    private boolean weatherConditionsCollected;
    private long lastWeatherConditionsUpdate;
    private boolean isObtainingWeatherConditions;

    public NetworkManager(Context context, SensorManager sensorManager, int networkUpdateInterval, OnNetworkAltitudeChangedListener onNetworkAltitudeChangedListener, OnPressureChangedListener onPressureChangedListener, OnWeatherConditionsChangedListener onWeatherConditionsChangedListener) {
        this.context = context;
        this.sensorManager = sensorManager;
        this.networkUpdateInterval = networkUpdateInterval;
        this.onNetworkAltitudeChangedListener = onNetworkAltitudeChangedListener;
        this.onPressureChangedListener = onPressureChangedListener;
        this.onWeatherConditionsChangedListener = onWeatherConditionsChangedListener;
    }

    /**
     * Returns the ids of aviation weather stations within radialDistance of a point. It returns
     * null when the request fails, the status is not HTTP 200, or the answer has no station_id;
     * exceptions are printed, not thrown. The parameter named latitude is formatted first, and
     * readSeaLevelPressure passes its longitude into it, so the query reads
     * radius;longitude,latitude.
     */
    private List<String> checkStationIds(int radialDistance, double longitude, double latitude){
        List<String> stationIds = null;
        URL url = null;

        // Make sure longitude and latitude have dots.
        String latStr = ""+latitude;
        String lonStr = ""+longitude;
        latStr = latStr.replaceAll(",", ".");
        lonStr = lonStr.replaceAll(",", ".");

        String urlString = String.format(STATION_ID_URL, radialDistance, latStr, lonStr);
        HttpURLConnection urlConnection = null;

        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts are 10 s to read and 15 s to connect; a timeout raises an IOException,
            // caught below, so the method returns null.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect();
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                String response = readInputStream(urlConnection.getInputStream());
                // The cheap substring check skips XML parsing for answers that contain no station
                // element.
                if(response.contains("station_id")) stationIds = readStationIds(response);
                else stationIds = null;
            }
            else stationIds = null;
            urlConnection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return stationIds;
    }

    /**
     * Queries an elevation JSON service for one point and parses the answer with JsonParser;
     * returns null on a non-200 status. Network and JSON errors propagate to
     * ElevationAPIAsyncTask, which turns them into null.
     */
    private ElevationAPIResponseModel getElevationFromAPI(double lat, double lon) throws IOException, JSONException {
        URL url = null;
        String urlString = "http://maps.googleapis.com/maps/api/elevation/json?locations="+lat+","+lon+"&sensor=true";

        HttpURLConnection urlConnection = null;
        ElevationAPIResponseModel elevationAPIResponse = null;

        url = new URL(urlString);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(10000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);

        urlConnection.connect();
        if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
            String response = readInputStream(urlConnection.getInputStream());
            elevationAPIResponse = new JsonParser(context).parseElevationAPIResponse(response);
        }
        else elevationAPIResponse = null;
        urlConnection.disconnect();
        return elevationAPIResponse;
    }

    /**
     * Returns the text of the first altim_in_hg element in the station's most recent report from
     * the last 3 hours. It returns null on any failure or when the answer lacks that element. The
     * value stays text; readSeaLevelPressure(double, double) parses and scales it.
     */
    private String getSeaLevelPressure(String stationId){
        URL url;
        HttpURLConnection urlConnection;
        String seaLevelPressure = null;

        String urlString = String.format(SEA_LEVEL_PRESSURE_URL, stationId, 3);

        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect();
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                String response = readInputStream(urlConnection.getInputStream());
                if(response.contains("altim_in_hg")) seaLevelPressure = readSeaLevelPressure(response);
            }
            urlConnection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }


        return seaLevelPressure;
    }

    /**
     * Builds a WeatherConditionsModel in two passes. The first reads temperature, humidity,
     * visibility and wind speed from attributes of the query answer; the model exists only when
     * all three elements are present and every number parses. The second parses a location
     * forecast with XmlParser over SAX and overwrites humidity, wind speed and temperature, in
     * that order. A failure at any step is printed and leaves that field and the later ones as
     * they were. An IOException from fetching the first document reaches the caller.
     */
    private WeatherConditionsModel getWeatherConditionsFromYahooApi(double lat, double lon) throws IOException {
        HttpConnectHelper con = new HttpConnectHelper();
        // format for Celsius
        String format = "c";

        String url = YAHOO_WEATHER_URL + lat + "," + lon + YAHOO_WEATHER_URL_2
                + format + "&format=xml";
        // The final url for Yahoo query
        String yahooURL = url;

        String norwayURL = "http://api.yr.no/weatherapi/locationforecast/1.9/?lat="+lat+";lon="+lon;

        // Only the request URL is escaped; yahooURL keeps the readable form for the log line
        // below.
        url = url.replace(" ", "%20");

        // Url
        Document doc = con.getDocumentFromURL(url);
        Element rootElement = doc.getDocumentElement();
        rootElement.normalize();

        // Temperature, windDirection, humidity, pressure, visibility
        Log.d("Barometer", "WEATHER URL: "+yahooURL);

        // get all the item nodes with the tag "yweather:condition"

        NodeList items = rootElement.getElementsByTagName("yweather:condition");
        // NodeList.item returns null for an empty list, which the null checks below rely on.
        Node x = items.item(0);


        // An answer without these elements (no results for the place) leaves them null, and only
        // the forecast below is tried.
        NamedNodeMap conditions = x != null ? x.getAttributes() : null;
        NodeList windItems = rootElement.getElementsByTagName("yweather:wind");
        NodeList atmosphere = rootElement.getElementsByTagName("yweather:atmosphere");


        // also gets the wind direction
        NamedNodeMap windDirection = windItems.item(0) != null ? windItems.item(0).getAttributes() : null;
        NamedNodeMap humidityMap = atmosphere.item(0) != null ? atmosphere.item(0).getAttributes() : null;

        WeatherConditionsModel weatherConditions = null;

        if (humidityMap != null && conditions != null && windDirection != null) {
            String temp = conditions.getNamedItem("temp").getNodeValue();
            String hum = humidityMap.getNamedItem("humidity").getNodeValue();
            String visi = humidityMap.getNamedItem("visibility").getNodeValue();
            String wind = windDirection.getNamedItem("speed").getNodeValue();
            try {
                // Humidity must be an integer string here ("65" parses, "65.5" throws); any parse
                // error leaves weatherConditions null.
                weatherConditions = new WeatherConditionsModel(Float.parseFloat(temp), Integer.parseInt(hum), Float.parseFloat(visi), Float.parseFloat(wind));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        XmlParser xmlParser = new XmlParser();

        try {

            URL urlcustom = new URL(norwayURL.toString());
            URLConnection conn = urlcustom.openConnection();
            // Both connect and read time out after 25 s. Any failure is only logged, leaving
            // xmlParser with whatever it had collected, and the override block below decides what
            // to use.
            conn.setConnectTimeout(25 * 1000);

            conn.setReadTimeout(25 * 1000);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xr = parser.getXMLReader();
            xr.setContentHandler(xmlParser);
            try (InputStream in = conn.getInputStream()) {
                xr.parse(new InputSource(in));
            }



        }catch(Exception e)
        {
            Log.d("XML", "SAXXMLParser: parse() failed");
        }
        // Override the Yahoo values with the parsed forecast values

        try {

            // Forecast humidity may be fractional, so it is parsed as a float and truncated:
            // "81.7" becomes 81.
            int newHumidity = (int) Float.parseFloat(xmlParser.getHumidity());
            weatherConditions.setHumidity(newHumidity);
            float newWindSpeed = Float.parseFloat(xmlParser.getWindspeed());
            // Scaled by 3.6, the factor from metres per second to kilometres per hour: 5.0 becomes
            // 18.0.
            weatherConditions.setWindSpeed(newWindSpeed*3.6f);
            float newTemperature = Float.parseFloat(xmlParser.getTemperature());
            weatherConditions.setTemperature(newTemperature);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return weatherConditions;
    }

    /**
     * True when a model arrived less than an hour ago: one stored at time t counts until t +
     * 3,600,000 ms. It is never true before the first successful fetch.
     */
    private boolean isWeatherConditionsActual(){
        return weatherConditionsCollected && System.currentTimeMillis()-lastWeatherConditionsUpdate < WEATHER_CONDITIONS_TIMEOUT;
    }

    /**
     * Joins lines without their line breaks, which is enough for the substring checks and XML
     * parsers applied to the result; closing the reader also closes the stream.
     */
    private String readInputStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            String line = null;

            while((line = br.readLine()) != null){
                sb.append(line);
            }
        }

        return sb.toString();
    }

    /**
     * Searches for a sea-level pressure near the point by trying station radii 10, 50 and 100 in
     * order, and each station id in answer order within a radius. The first altim_in_hg text that
     * parses is multiplied by 33.8638, the inches-of-mercury to hectopascal factor, so 29.92 gives
     * about 1013.2. A null or unparsable string throws inside the try and moves on to the next
     * station. null means no station in any radius gave a value. Every step makes blocking
     * requests, so this runs only in doInBackground.
     */
    private Float readSeaLevelPressure(double lat, double lon) {

        int[] distances = {10, 50, 100};
        for(int distance : distances){
            List<String> stationIds = checkStationIds(distance, lat, lon);
            if(stationIds != null){
                for(String id : stationIds){
                    String pressureString = getSeaLevelPressure(id);
                    try {
                        Float pressure = Float.parseFloat(pressureString)*33.8638f;
                        return pressure;
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }

        return null;
    }

    /**
     * Pull-parses the response and returns the text of the first TEXT event after a start tag
     * named altim_in_hg, compared without case. Returns null if the document ends first.
     */
    private String readSeaLevelPressure(String response) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(response));

        int eventType = xpp.getEventType();

        String nodeString = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.START_DOCUMENT) {

            } else if(eventType == XmlPullParser.START_TAG) {
                nodeString = xpp.getName();

            } else if(eventType == XmlPullParser.END_TAG) {

            } else if(eventType == XmlPullParser.TEXT) {
                if(nodeString.equalsIgnoreCase("altim_in_hg")) return xpp.getText();
            }
            eventType = xpp.next();
        }
        return null;
    }

    /**
     * Collects the text of every station_id element in document order, duplicates included; an
     * answer without any yields an empty list.
     */
    private List<String> readStationIds(String response) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(response));

        int eventType = xpp.getEventType();

        List<String> stationIds = new ArrayList<>();
        String nodeString = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.START_DOCUMENT) {

            } else if(eventType == XmlPullParser.START_TAG) {
                nodeString = xpp.getName();

            } else if(eventType == XmlPullParser.END_TAG) {
                // text after an element's end (indentation) belongs to no station id
                nodeString = "";
            } else if(eventType == XmlPullParser.TEXT) {
                if(nodeString.equalsIgnoreCase("station_id")) stationIds.add(xpp.getText());
            }
            eventType = xpp.next();
        }
        return stationIds;
    }

    /**
     * Runs at most once per networkUpdateInterval ms. With an interval of 60000 and a last run at
     * 100000, a call at 150000 does nothing and one at 160000 proceeds. The timestamp moves before
     * the online check, so an offline call still uses up the interval. A due round always starts
     * the elevation task. It adds a station pressure task if the sensor is present but
     * uncalibrated, or a forecast pressure task if there is no sensor. It adds the weather task
     * when the cache is stale, without checking isObtainingWeatherConditions.
     */
    public void checkForAltitude(){
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastNetworkUpdateTime >= networkUpdateInterval){
            lastNetworkUpdateTime = currentTime;
            if(isOnline()){
                // Elevation update
                new ElevationAPIAsyncTask().execute(latitude, longitude);
                // Pressure update
                if(sensorManager.hasSensor() && !sensorManager.isCalibrated()) {
                    // Once SensorManager.setSeaLevelPressure has run, isCalibrated stays true and
                    // this lookup is not repeated.
                    new SeaLevelPressureAsyncTask().execute(latitude, longitude);
                }
                // Pressure update if no barometer
                if(!sensorManager.hasSensor()){
                    new YahooPressureAsyncTask().execute(latitude, longitude);
                }
                // Weather conditions update
                if(!isWeatherConditionsActual()){
                    // weather conditions
                    new YahooWeatherConditionsAsyncTask().execute(latitude, longitude);
                }
            }
        }
    }

    /**
     * Fetches a location forecast over HTTPS, parses it with XmlParser and returns its pressure
     * value as a Float. It returns null when the fetch, the parse or the number conversion fails;
     * all errors are caught and logged here. The call blocks and is made from
     * YahooPressureAsyncTask.
     */
    public Float getPressureFromYahooApi(double lat, double lon) throws IOException {
        XmlParser xmlParser = new XmlParser();
        try {

            URL urlcustom = new URL(("https://api.met.no/weatherapi/locationforecast/1.9/?lat="+lat+";lon="+lon).toString());
            URLConnection conn = urlcustom.openConnection();
            conn.setConnectTimeout(25 * 1000);

            conn.setReadTimeout(25 * 1000);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xr = parser.getXMLReader();
            xr.setContentHandler(xmlParser);
            try (InputStream in = conn.getInputStream()) {
                xr.parse(new InputSource(in));
            }



        }catch(Exception e)
        {
            Log.d("Barometer", "SAXXMLParser: parse() failed");
        }

        Float pressure = null;

        try {
            Log.d("Barometer", "GOT PRESS");

            // A null or non-numeric getPressure() value makes parseFloat throw, which leaves
            // pressure null.
            float newPressure = Float.parseFloat(xmlParser.getPressure());
            pressure = newPressure;
        }catch(Exception e)
        {
            Log.d("Barometer", "PRESSURE EXC: "+e.toString());
            e.printStackTrace();
        }
        return pressure;

    }

    public boolean isOnline(){
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Only stores the point; nothing is fetched until checkForAltitude or updateWeatherConditions
     * starts a task, which takes these values as its parameters.
     */
    public void setLatLng(double lat, double lng){
        latitude = lat;
        longitude = lng;
    }

    /**
     * Starts a weather fetch unless the cached model is under an hour old, the device is offline,
     * or a fetch is already running between onPreExecute and onPostExecute. Returns whether a task
     * was started, not whether it will succeed.
     */
    public boolean updateWeatherConditions(){
        boolean update = false;
        if(!isWeatherConditionsActual() && isOnline() && !isObtainingWeatherConditions){
            new YahooWeatherConditionsAsyncTask().execute(latitude, longitude);
            update = true;
        }
        return update;
    }

    /**
     * Params are (latitude, longitude) boxed as Double. Errors become null, and onPostExecute on
     * the main thread reports the elevation only for a non-null model and a set listener.
     */
    private class ElevationAPIAsyncTask extends AsyncTask<Double, Void, ElevationAPIResponseModel>{

        @Override
        protected ElevationAPIResponseModel doInBackground(Double... params) {
            double lat, lon;
            lat = params[0];
            lon = params[1];

            try {
                return getElevationFromAPI(lat, lon);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ElevationAPIResponseModel elevationAPIResponseModel) {
            super.onPostExecute(elevationAPIResponseModel);
            if(elevationAPIResponseModel != null && onNetworkAltitudeChangedListener != null){
                onNetworkAltitudeChangedListener.onNetworkAltitudeChanged(elevationAPIResponseModel.getElevation());
            }
        }
    }

    /**
     * Runs the radius-widening station search off the main thread. On success it stores the
     * sea-level pressure in SensorManager, which switches that class from the standard atmosphere
     * to this reference.
     */
    private  class SeaLevelPressureAsyncTask extends AsyncTask<Double, Void, Float>{

        @Override
        protected Float doInBackground(Double... params) {
            double lat, lon;
            lat = params[0];
            lon = params[1];
            return readSeaLevelPressure(lat, lon);
        }

        @Override
        protected void onPostExecute(Float pressure) {
            super.onPostExecute(pressure);
            if(pressure != null && sensorManager != null){
                sensorManager.setSeaLevelPressure(pressure);
            }
        }
    }

    /**
     * Used only when the device has no pressure sensor: the forecast pressure goes straight to the
     * pressure listener. Exceptions thrown by the listener are printed instead of reaching the
     * main thread's looper.
     */
    private class YahooPressureAsyncTask extends AsyncTask<Double, Void, Float>{

        @Override
        protected Float doInBackground(Double... params) {
            double lat, lon;
            lat = params[0];
            lon = params[1];
            Float pressure = null;

            try {
                pressure = getPressureFromYahooApi(lat, lon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return pressure;
        }

        @Override
        protected void onPostExecute(Float pressure) {
            super.onPostExecute(pressure);
            if(pressure != null && onPressureChangedListener != null){
                try{
                    onPressureChangedListener.onPressureChanged(pressure);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The pre and post hooks run on the main thread and bracket the fetch with
     * isObtainingWeatherConditions.
     */
    private class YahooWeatherConditionsAsyncTask extends AsyncTask<Double, Void, WeatherConditionsModel>{

        @Override
        protected WeatherConditionsModel doInBackground(Double... params) {
            double lat, lon;
            lat = params[0];
            lon = params[1];
            WeatherConditionsModel weatherConditions = null;
            try {
                weatherConditions = getWeatherConditionsFromYahooApi(lat, lon);
            } catch (Exception e) {
                Log.d("Barometer", "Failed to get weather conditions: "+e.toString());
                e.printStackTrace();
            }

            return weatherConditions;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isObtainingWeatherConditions = true;
        }

        @Override
        protected void onPostExecute(WeatherConditionsModel weatherConditionsModel) {
            super.onPostExecute(weatherConditionsModel);
            isObtainingWeatherConditions = false;
            if(weatherConditionsModel != null && onWeatherConditionsChangedListener != null){
                // The cache is marked fresh only when a listener receives the model, so with no
                // listener isWeatherConditionsActual stays false and every round fetches again.
                weatherConditionsCollected = true;
                lastWeatherConditionsUpdate = System.currentTimeMillis();
                onWeatherConditionsChangedListener.onWeatherConditionsChanged(weatherConditionsModel);
            }
        }
    }
}
