package com.dranotia.barometer;

import android.content.Context;

import app.config.DeviceUtils;
import app.location.SensorRegistry;
import app.pressure.PressureCalculator;
import com.android.billingclient.api.BillingClient;
import com.google.android.ump.UserMessagingPlatform;
import servers.ElevationServer;
import servers.ForecastServer;
import servers.GeocodeServer;
import servers.MetarServer;
import servers.RecomServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Before each test: starts the stand-in servers, points every service setting of the app at them,
 * and resets the static state that outlives a test (the store's purchases, the consent state, the
 * pressure readings). The A4U configuration counts as fetched a moment ago, so a start-up fetches
 * it only where a test removes "a4uUptime". After the test: stops the servers.
 */
public class StubServers extends ExternalResource {
    RecomServer recom;
    private MetarServer metar;
    private ForecastServer forecast;
    private ElevationServer elevation;
    private GeocodeServer geocode;

    @Override
    protected void before() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        metar = new MetarServer();
        forecast = new ForecastServer();
        elevation = new ElevationServer();
        geocode = new GeocodeServer();
        recom = new RecomServer();
        // Metar and recom are started once into a local because each base URL feeds several
        // settings. The other servers are started inline.
        String metarBase = metar.start();
        String recomBase = recom.start();
        // commit() writes synchronously, so the URLs are in place before any activity of the test
        // reads them.
        DeviceUtils.getPreferences(context).edit()
                .putString("metar_stations_url", MetarServer.stationsUrl(metarBase))
                .putString("metar_url", MetarServer.metarsUrl(metarBase))
                .putString("forecast_url", ForecastServer.forecastUrl(forecast.start()))
                .putString("elevation_url", ElevationServer.elevationUrl(elevation.start()))
                .putString("geocode_url", GeocodeServer.geocodeUrl(geocode.start()))
                .putString("recom_concepts_url", RecomServer.conceptsUrl(recomBase))
                .putString("recom_update_url", RecomServer.updateUrl(recomBase))
                .putString("recom_report_url", RecomServer.reportUrl(recomBase))
                .putString("a4u_config_url", RecomServer.configUrl(recomBase))
                .putLong("a4uUptime", System.currentTimeMillis())
                .commit();

        // Purchases and consent are held statically and would otherwise carry over into the next
        // test.
        BillingClient.clearPurchases();
        UserMessagingPlatform.getConsentInformation(context).reset();
        PressureCalculator calculator = PressureCalculator.getInstance();
        // -9999 marks "no value". UnitsTest shows reduceToSeaLevel passing -9999 through
        // unchanged.
        calculator.setStationPressure(-9999);
        calculator.setSeaLevelPressure(-9999);
        calculator.setAltitude(-9999);
        // The registry is reset too, because WeatherTabTest waits for its value to turn positive.
        SensorRegistry.getInstance().setSeaLevelPressure(-9999);
    }

    @Override
    protected void after() {
        metar.stop();
        forecast.stop();
        elevation.stop();
        geocode.stop();
        recom.stop();
    }
}
