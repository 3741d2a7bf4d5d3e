/*
 * Downloads the met.no location forecast XML for a position and lets PressureXmlHandler pick out
 * the values of its first hour. Both public methods go through forecast, which builds the URL,
 * downloads and parses; any failure there gives null. fetchSeaLevelPressure turns that null into
 * -1, and fetchWeather returns it. The handler hands values over as text, so they are parsed to
 * numbers here.
 */
package api;

import android.util.Log;

import app.config.DeviceUtils;
import app.weather.LocationData;
import app.weather.PressureXmlHandler;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The first hour of the location forecast (weather service's locationforecast document): sea-level
 * pressure, temperature, humidity and wind, for the position at its known elevation.
 */
public class ElevationApi {
    /**
     * The two %s take latitude and longitude in that order; an elevation is appended later as a
     * separate ";msl=" parameter.
     */
    static final String FORECAST_URL = "https://api.met.no/weatherapi/locationforecast/1.9/?lat=%s;lon=%s";

    /**
     * Sea-level pressure (hPa), -1 when the forecast has none.
     */
    public static float fetchSeaLevelPressure(String userAgent, double latitude, double longitude, double elevation) {
        PressureXmlHandler forecast = forecast(userAgent, latitude, longitude, elevation);
        return forecast != null && forecast.getPressure() != null ? Float.parseFloat(forecast.getPressure()) : -1;
    }

    /**
     * The forecast's weather, null when it cannot be had.
     */
    public static LocationData fetchWeather(String userAgent, double latitude, double longitude, double elevation) {
        PressureXmlHandler forecast = forecast(userAgent, latitude, longitude, elevation);
        if (forecast == null) {
            return null;
        }
        LocationData weather = new LocationData();
        if (forecast.getTemperature() != null) {
            weather.setTemperature(Float.parseFloat(forecast.getTemperature()));
        }
        if (forecast.getHumidity() != null) {
            // Rounded to the nearest whole number, so 63.6 becomes 64.
            weather.setHumidity(Math.round(Float.parseFloat(forecast.getHumidity())));
        }
        if (forecast.getWindSpeed() != null) {
            // The factor converts metres per second to kilometres per hour: 5 m/s becomes 18.
            weather.setWindSpeed(Float.parseFloat(forecast.getWindSpeed()) * 3.6f);
        }
        if (forecast.getPressure() != null) {
            weather.setPressure(Float.parseFloat(forecast.getPressure()));
        }
        return weather;
    }

    private static PressureXmlHandler forecast(String userAgent, double latitude, double longitude, double elevation) {
        try {
            // Double.toString and Locale.US keep the decimal point a dot whatever the device
            // locale; the "forecast_url" setting can replace the template.
            String url = String.format(Locale.US, DeviceUtils.getServiceUrl("forecast_url", FORECAST_URL),
                    Double.toString(latitude), Double.toString(longitude));
            // Only a positive elevation is sent, rounded, so 123.6 m adds ";msl=124"; zero or a
            // negative elevation is left out.
            if (elevation > 0) {
                url += ";msl=" + Math.round(elevation);
            }
            String xml = HttpGet.read(url, userAgent);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            PressureXmlHandler handler = new PressureXmlHandler();
            reader.setContentHandler(handler);
            // The handler keeps what it parsed before the exception, so it is still returned with
            // the first hour's values.
            try {
                reader.parse(new InputSource(new StringReader(xml)));
            } catch (SAXException endOfFirstHour) {
                // the handler stops at the end of the first time element
            }
            return handler;
        } catch (Exception e) {
            Log.w("ElevationApi", "no forecast: " + e);
            return null;
        }
    }
}
