/*
 * Robolectric tests that drive MainActivity's altimeter tab. GPS fixes and NMEA sentences are fed
 * through the shadow LocationManager, and the shown altitude, unit and place name are read back.
 * Each test grants fine-location permission before start when it needs tracking, or leaves it out
 * to check the request flow. Results that arrive later are polled for with short sleeps and
 * main-looper idling. One test swaps in a blocking elevation registry to check that queued
 * coordinates are fetched in order.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import app.config.DeviceUtils;
import app.dialog.InfoDialogFragment;
import app.location.ElevationManager;
import app.pressure.PressureCalculator;
import com.dranotia.barometer.activities.MainActivity;
import elevation.ElevationSourceRegistry;
import location.AltitudeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AltimeterTabTest {
    @Rule
    public final StubServers servers = new StubServers();

    /**
     * Every Geocoder on the device knows the test's town.
     */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Town");
            address.setCountryCode("CC");
            return Collections.singletonList(address);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Creates, starts and resumes the activity, then runs main-looper work due within the next two
     * seconds, so startup callbacks have run before the test checks anything.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Fixes always land at 46.5, 7.9 with 5 m accuracy, so only the altitude varies between calls.
     * Both timestamps are set to now.
     */
    private void fix(double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(46.5);
        location.setLongitude(7.9);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // updates are asked for every two seconds
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With the GPS altitude at 1500 m and the service at 1850 m, equal weights give (1500 + 1850)
     * / 2 = 1675, shown as "1 675".
     */
    @Test
    @Config(shadows = TownGeocoder.class)
    public void gpsFixShowsAltitudeInTheChosenUnitAndThePlaceName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        // The test reads the views of tab 1, so that tab is selected before any fix arrives.
        activity.selectTab(1);
        fix(1500);
        // the altimeter shows the mean of the GPS altitude and the elevation service's 1850 m, both
        // of weight 45
        for (int wait = 0; wait < 50 && !(text(activity, R.id.address).equals("Town, CC")
                && text(activity, R.id.altitude).equals("1 675")); wait++) {
            // The loop waits up to 50 × 100 ms, about five seconds, for both texts. Main-looper
            // work is run after each pause so results delivered back to that looper are applied.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1 675", text(activity, R.id.altitude));
        assertEquals("m", text(activity, R.id.unit));
        assertEquals("Town, CC", text(activity, R.id.address));
        // sea-level pressure is reduced with the GPS altitude
        assertEquals(1500, PressureCalculator.getInstance().getAltitude(), 0.1);

        // commit writes the unit synchronously, so the next fix already sees distance_units 1.
        DeviceUtils.getPreferences(context).edit().putInt("distance_units", 1).commit();
        fix(1500);
        // The same 1675 m mean, at 3.28084 ft per metre, is about 5495.4 ft, shown as "5 495".
        assertEquals("5 495", text(activity, R.id.altitude));
        assertEquals("ft", text(activity, R.id.unit));
    }

    @Test
    public void withoutADeviceAddressThePlaceNameComesFromTheGeocodingService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        activity.selectTab(1);
        fix(1500);
        // Robolectric's own Geocoder has no address, so the stand-in service's nearest place is shown
        for (int wait = 0; wait < 50 && !text(activity, R.id.address).equals("Wengen, CH"); wait++) {
            // The loop polls up to about five seconds for the service's answer, idling the main
            // looper between tries.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Wengen, CH", text(activity, R.id.address));
    }

    @Test
    public void withoutPermissionTrackingAsksForItAndStartsOnceGranted() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull("GpsTracker's REQUEST_GPS_PERMISSION broadcast ends in the request", request);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // No GPS updates may be requested before the grant.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Two GRANTED entries are passed, one for each permission the activity may have asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Stopping tracking must remove every GPS listener, which the next line checks through the
        // shadow.
        activity.getAltitudeManager().stopTracking();
        assertTrue("no GPS updates once tracking stops", shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * Builds a network-provider location carrying only coordinates, the only input
     * requestNetworkElevation needs here.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The injected registry records each latitude it is asked for. It then blocks on a latch, so
     * the first fetch is still running when the second coordinates arrive.
     */
    @Test
    public void coordinatesThatArriveDuringAnElevationFetchAreFetchedAfterIt() throws Exception {
        ElevationManager manager = start().getElevationManager();
        List<Double> asked = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch secondQueued = new CountDownLatch(1);
        manager.setElevationProvider(new ElevationSourceRegistry() {
            @Override
            public AltitudeResult getElevation(double latitude, double longitude, boolean any) {
                asked.add(latitude);
                try {
                    // The wait is capped at five seconds, so a queue that never hands over the
                    // second request fails the assertion instead of hanging.
                    secondQueued.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // After recording the request, it delegates to the real registry so the fetch
                // completes as usual.
                return ElevationSourceRegistry.getInstance(context).getElevation(latitude, longitude, any);
            }
        });
        manager.requestNetworkElevation(at(46.5, 7.9));
        // The loop waits until the first fetch has started, so the second request really arrives
        // during it.
        for (int wait = 0; wait < 50 && asked.isEmpty(); wait++) {
            Thread.sleep(100);
        }
        manager.requestNetworkElevation(at(46.95, 7.45));
        secondQueued.countDown();
        // After the latch is released, the loop waits up to about five seconds for the second
        // fetch.
        for (int wait = 0; wait < 50 && asked.size() < 2; wait++) {
            Thread.sleep(100);
        }
        // The list must hold 46.5 then 46.95. That shows the second coordinates were fetched after
        // the first and neither was dropped.
        assertEquals(List.of(46.5, 46.95), asked);
    }

    /**
     * Builds a GGA sentence at 46°30' N, 7°54' E, which is 46.5, 7.9, with fix quality 1, nine
     * satellites, and the given HDOP and altitude. The checksum is the XOR of every character
     * between '$' and '*', written as two upper-case hex digits.
     */
    private static String gga(int second, double hdop, double altitude) {
        String body = String.format(Locale.US, "GPGGA,1200%02d.00,4630.000,N,00754.000,E,1,09,%.1f,%.1f,M,47.0,M,,", second, hdop, altitude);
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X", body, sum);
    }

    @Test
    public void nmeaFixesGiveTheAltitudeAndBadHdopReportsTheLostFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        activity.selectTab(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the first sixteen sentences only warm the tracker up
        for (int second = 0; second < 17; second++) {
            // Seconds 0 to 16 make seventeen sentences, one more than the warm-up needs, each with
            // HDOP 0.9 and 1234 m.
            shadowOf(locationManager).simulateNmeaMessage(gga(second, 0.9, 1234.0), System.currentTimeMillis());
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1 234", text(activity, R.id.altitude));

        // fixes are passed on at most once a second
        Thread.sleep(1100);
        // An HDOP of 9.5 marks this fix as bad, so the shown altitude must stay at 1 234 m.
        shadowOf(locationManager).simulateNmeaMessage(gga(30, 9.5, 1300.0), System.currentTimeMillis());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1 234", text(activity, R.id.altitude));
        View help = activity.findViewById(R.id.helpProgress);
        // The lost fix is reported through the visible help control. Tapping it opens the help
        // dialog with type 2.
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        ShadowLooper.idleMainLooper();
        InfoDialogFragment dialog = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HelpDialog");
        assertEquals(2, dialog.getArguments().getInt("type"));
    }
}
