/*
 * Runs MainActivity under Robolectric with the StubServers rule, then checks the weather tab. The
 * tests cover the values shown and a refresh, humidity derived from the dew point, barometer
 * calibration from the station's sea-level pressure, the elevation source, and the offline state.
 * startAt grants location permission, builds the activity, idles the main looper, selects tab 2
 * and feeds in a GPS fix. await then polls until the expected value shows. Views are looked up
 * through the weather fragment's own root, because the same ids occur on other tabs.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import app.config.DeviceUtils;
import app.location.SensorRegistry;
import app.pressure.PressureCalculator;
import com.dranotia.barometer.activities.MainActivity;
import elevation.ElevationSourceRegistry;
import location.AltitudeResult;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubServers servers = new StubServers();

    /**
     * Polls at most 100 times, 100 ms apart, for about 10 s in all. Each round idles the main
     * looper so that posted results reach the views. A timeout returns silently, so the assertion
     * after it is what reports the failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private MainActivity startAt(double altitude) {
        // Granted before the activity is built, so the permission is already in place when the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Idling lets the startup work that was posted run before the tab is selected. The second
        // idle does the same for the tab's views before weather() looks them up.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.selectTab(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(46.5);
        location.setLongitude(7.9);
        // Altitude is set only when positive, so startAt(0) yields a fix that has no altitude.
        if (altitude > 0) {
            location.setAltitude(altitude);
        }
        location.setAccuracy(5);
        // The fix is stamped with the current elapsed time so that it counts as fresh.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return activity;
    }

    /**
     * The weather tab's views; other tabs use some of the same ids.
     */
    private static View weather(MainActivity activity) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof app.altimeter.WeatherFragment) {
                return fragment.getView();
            }
        }
        // Thrown when no WeatherFragment is attached, for example when the tab was never selected.
        throw new AssertionError("no weather tab");
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) weather(activity).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStubsWeatherAndRefreshFetchesAgain() throws Exception {
        MainActivity activity = startAt(1500);
        // The wait keys on humidity alone; the other values are asserted on the assumption that
        // they arrived in the same update.
        await(() -> text(activity, R.id.humidity).startsWith("76"));
        assertTrue(text(activity, R.id.temperature), text(activity, R.id.temperature).startsWith("-2"));
        assertEquals("°C", text(activity, R.id.temperature_unit));
        assertTrue(text(activity, R.id.speed), text(activity, R.id.speed).startsWith("18.5 km/h"));
        assertTrue(text(activity, R.id.distance), text(activity, R.id.distance).startsWith("10.0 km"));
        assertEquals("76 %", text(activity, R.id.humidity));
        assertTrue(text(activity, R.id.time_view).startsWith("Updated: "));
        assertEquals(View.VISIBLE, weather(activity).findViewById(R.id.data_layout).getVisibility());
        assertEquals(View.VISIBLE, weather(activity).findViewById(R.id.column_altitude).getVisibility());

        Date first = activity.getLastUpdateDate();
        assertNotNull(first);
        // The 20 ms pause lets the next update time differ from the first one at millisecond
        // resolution.
        Thread.sleep(20);
        weather(activity).findViewById(R.id.refresh_button).performClick();
        await(() -> activity.getLastUpdateDate().after(first));
        assertTrue(activity.getLastUpdateDate().after(first));
    }

    @Test
    public void withoutTheForecastTheHumidityComesFromTheStationsDewPoint() throws Exception {
        // nothing listens on port 1 of this machine
        DeviceUtils.getPreferences(context).edit().putString("forecast_url", "http://127.0.0.1:1/?lat=%s;lon=%s").commit();
        MainActivity activity = startAt(1500);
        // LSMM reports 3 °C with a dew point of -2 °C
        await(() -> text(activity, R.id.humidity).startsWith("69"));
        // The percentage is shown without decimals.
        assertEquals("69 %", text(activity, R.id.humidity));
    }

    @Test
    public void stationSeaLevelPressureCalibratesTheBarometricAltitude() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The pressure sensor is added before the activity starts, so the app can find it when it
        // registers.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        // A fix without altitude leaves the altitude to the elevation service and the barometer.
        MainActivity activity = startAt(0);
        await(() -> SensorRegistry.getInstance().getSeaLevelPressure() > 0);
        // LSMM reports 30.15 inHg
        assertEquals(1021.0, SensorRegistry.getInstance().getSeaLevelPressure(), 0.1);
        // Both singletons must hold the same calibrated value.
        assertEquals(1021.0, PressureCalculator.getInstance().getSeaLevelPressure(), 0.1);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] {1000.0f})
                .setTimestamp(System.nanoTime()).build());
        // With the standard-atmosphere formula, 1000 hPa against 1021 hPa gives about 175 m. The
        // expected value is then (45 × 1850 + 10 × 175) / 55 ≈ 1545.
        double barometric = SensorManager.getAltitude(1021.0f, 1000.0f);
        // the altimeter shows the weighted mean of the elevation service (1850 m, weight 45) and
        // the barometer (weight 10)
        long expected = Math.round((45 * 1850.0 + 10 * barometric) / 55);
        // Spaces are stripped because the display groups thousands with a space. The next line
        // also removes a ",0" suffix before comparing.
        await(() -> text(activity, R.id.altitude).replace(" ", "").startsWith(String.valueOf(expected)));
        assertEquals(String.valueOf(expected), text(activity, R.id.altitude).replace(" ", "").replace(",0", ""));
    }

    @Test
    public void elevationSourceGivesTheStubsElevation() throws Exception {
        // getElevation runs on a separate executor thread, and get() blocks the test until it
        // returns.
        AltitudeResult result = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                ElevationSourceRegistry.getInstance(context).getElevation(46.5, 7.9, true)).get();
        assertEquals(1850.0, result.getAltitude(), 0.01);
        assertEquals(46.5, result.getLatitude(), 1e-9);
    }

    @Test
    public void offlineTheTabShowsItsOfflineState() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Built directly rather than through startAt, so there is no permission grant and no
        // location fix.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.selectTab(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, weather(activity).findViewById(R.id.empty_layout).getVisibility());
        // Offline, the data layout stays in place but is dimmed to alpha 0.05.
        assertEquals(0.05f, weather(activity).findViewById(R.id.data_layout).getAlpha(), 0.001f);
    }
}
