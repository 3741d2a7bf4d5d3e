/*
 * Tracks device position by combining Google Play services fused updates, the platform GPS and
 * network providers, and raw NMEA sentences, and reports positions, averaged speed, signal quality
 * and GPS on/off state to four listener interfaces. The constructor starts an asynchronous
 * GoogleApiClient connection and registers the platform providers at once; when the client
 * connects, a settings check either starts full updates or broadcasts an intent so the app can
 * resolve it. Fused and platform locations both arrive in onLocationChanged, while NMEA text goes
 * through NmeaParser in onNmeaReceived. The two paths share hdop, lastNmeaFixReceived and
 * valuesNumberRejectCounter, which decide when speed is trusted and when platform positions stand
 * in for NMEA fixes.
 */
package com.dranotia.exalocation.managers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.dranotia.exalocation.interfaces.OnGpsInitializedListener;
import com.dranotia.exalocation.interfaces.OnGpsLocationChangedListener;
import com.dranotia.exalocation.interfaces.OnGpsSpeedChangedListener;
import com.dranotia.exalocation.interfaces.OnGpsStateChangedListener;
import com.dranotia.exalocation.models.NmeaModel;
import com.dranotia.exalocation.nmea.GnssStatus;
import com.dranotia.exalocation.nmea.MockLocationProvider;
import com.dranotia.exalocation.nmea.NmeaParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Both the fused and the platform LocationListener declare onLocationChanged(Location), so the
 * single method below serves both sources.
 */
public class GpsManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, android.location.LocationListener, GpsStatus.NmeaListener {

    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    public final int REQUEST_CHECK_SETTINGS = 101;
    /**
     * HDOP ceiling: an NMEA fix above 10 is reported as a weak signal, and speed is accepted only
     * at or below it unless NMEA fixes have stopped for 20 s.
     */
    private final int MIN_DOP_ALLOWED = 10;
    /**
     * valuesNumberRejectCounter must exceed 15, so the first 16 NMEA sentences that pass the
     * interval gate are counted and dropped, and speed stays blocked until then.
     */
    private final int FIRST_VALUES_NUMBER_TO_REJECT = 15;
    /**
     * Largest reported accuracy radius, in meters, for a speed reading to be used; the platform
     * fallback in onLocationChanged uses the same value as a literal.
     */
    private final int MIN_SPEED_ACCURACY = 30;
    /**
     * One-shot delay of the weak-signal timer: 12 s without a location carrying altitude.
     */
    private final int MILISECONDS_TO_NOTIFY_ABOUT_WEAK_SIGNAL = 12000;
    /**
     * Speeds are collected in batches of this size and averaged once per full batch.
     */
    private final int MAX_SPEED_ARRAY_SIZE = 2;
    private final int MINUTE = 60000;

    private Context context;
    /**
     * Minimum milliseconds between delivered NMEA fixes; compared with lastGpsUpdateTime, which
     * advances only when a fix is accepted.
     */
    private int gpsUpdateInterval;
    private long lastGpsUpdateTime;

    private LocationManager locationManager;

    private OnGpsLocationChangedListener onGpsLocationChangedListener;
    private OnGpsStateChangedListener onGpsStateChangedListener;
    private OnGpsInitializedListener onGpsInitializedListener;
    private OnGpsSpeedChangedListener onGpsSpeedChangedListener;

    private boolean gpsAvailable;
    private boolean gpsInitialized;
    private boolean gpsRunning;
    private int valuesNumberRejectCounter;
    /**
     * Wall-clock time of the last new NMEA fix; starting at 0 means the 20 s fallback and the
     * speed HDOP bypass are active from the first location.
     */
    private long lastNmeaFixReceived;
    /**
     * Parser fix timestamp of the last NMEA fix seen, used to detect whether the parser holds a
     * newer fix.
     */
    private long lastNmeaTimeFix;
    /**
     * Set from outside; speed is never reported while false.
     */
    private boolean hasAnyDistance;
    /**
     * Refreshed from the parser on each processed NMEA sentence; the initial 20 is above
     * MIN_DOP_ALLOWED, so speed waits for a good HDOP or the 20 s bypass.
     */
    private double hdop;

    private Timer gpsCheckerTimer;
    private MockLocationProvider gpsMockProvider;
    private NmeaParser nmeaParser;

    /**
     * Batch buffer for speed readings, filled at maxSpeedArrayCounter and reset to index 0 after
     * each average.
     */
    private float[] maxSpeedArray;
    private int maxSpeedArrayCounter;

    /**
     * Listeners are stored before initLocationUpdates because that call registers this object for
     * callbacks that use them.
     */
    public GpsManager(Context context, int gpsUpdateInterval, OnGpsLocationChangedListener onGpsLocationChangedListener, OnGpsStateChangedListener onGpsStateChangedListener, OnGpsInitializedListener onGpsInitializedListener, OnGpsSpeedChangedListener onGpsSpeedChangedListener) {
        this.context = context;
        this.gpsUpdateInterval = gpsUpdateInterval;
        this.onGpsLocationChangedListener = onGpsLocationChangedListener;
        this.onGpsStateChangedListener = onGpsStateChangedListener;
        this.onGpsInitializedListener = onGpsInitializedListener;
        this.onGpsSpeedChangedListener = onGpsSpeedChangedListener;
        this.valuesNumberRejectCounter = 0;

        initLocationUpdates();

        hdop = 20;
        maxSpeedArray = new float[MAX_SPEED_ARRAY_SIZE];
        maxSpeedArrayCounter = 0;
    }

    private boolean hasFinePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes when either fine or coarse permission is granted; otherwise it broadcasts a
     * permission-request intent and returns false, so every failed caller also triggers that
     * broadcast.
     */
    private boolean checkGPSPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            context.sendBroadcast(new Intent("com.dranotia.skitracker.REQUEST_GPS_PERMISSION"));
            return false;
        }

        return true;
    }

    /**
     * Builds a 3 s high-accuracy request and checks device settings asynchronously;
     * googleApiClient must already be connected, which holds because onConnected is the caller.
     */
    private void createLocationRequest() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(3000);
        this.locationRequest.setFastestInterval(3000);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();

                // SUCCESS starts updates; RESOLUTION_REQUIRED hands the Status to a broadcast
                // receiver; SETTINGS_CHANGE_UNAVAILABLE falls back to whether the GPS provider is
                // on; any other code does nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Intent intent = new Intent("com.dranotia.skitracker.ADJUST_GPS_SETTINGS");
                        intent.putExtra("status", status);
                        context.sendBroadcast(intent);
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        if (isGpsEnabled()) {
                            startLocationUpdates();
                        } else {
                            Intent dialogIntent = new Intent("com.dranotia.skitracker.NO_GPS_DIALOG");
                            context.sendBroadcast(dialogIntent);
                        }
                        break;
                }
            }
        });
    }

    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Copies the parser's current fix into an NmeaModel and refreshes the shared hdop even when
     * there is no fix; a fix timestamp of 0 means no fix and yields null.
     */
    private NmeaModel notifyGpsStatus() {
        NmeaModel nmeaModel = null;
        GnssStatus gnssStatus = nmeaParser.getGnssStatus();
        long timeFix = gnssStatus.getFixTimestamp();

        hdop = gnssStatus.getHDOP();
        if (timeFix != 0) {
            double lat = gnssStatus.getLatitude();
            double lon = gnssStatus.getLongitude();
            gnssStatus.getNbSat();
            int satellitesNumber = gnssStatus.getNumSatellites();
            double alt = gnssStatus.getAltitude();

            nmeaModel = new NmeaModel(lat, lon, hdop, satellitesNumber, alt);
            nmeaModel.setFixTime(timeFix);
        } else {
            gnssStatus.getNumSatellites();
        }

        return nmeaModel;
    }

    public float getDistanceBetweenPositions(double lastLatitude, double lastLongitude, double currentLatitude, double currentLongitude) {
        float[] distance = new float[1];
        // Location.distanceBetween writes the distance in meters into the first array element.
        Location.distanceBetween(lastLatitude, lastLongitude, currentLatitude, currentLongitude, distance);

        return distance[0];
    }

    /**
     * connect() returns at once, and onConnected or onConnectionFailed follows later. Without any
     * location permission, locationManager, gpsMockProvider and nmeaParser stay null, which is why
     * the NMEA and fallback paths test nmeaParser for null.
     */
    public void initLocationUpdates() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        if (checkGPSPermission()) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Providers are requested only if the device has them. Both feed the same
            // onLocationChanged. GPS and NMEA need the fine permission; coarse allows network only.
            boolean fine = hasFinePermission();
            if (fine && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // 2000 ms minimum time and 0 m minimum distance, so every update at that rate is
                // delivered regardless of movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
            }

            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this);
            }

            if (fine)
                locationManager.addNmeaListener(this);
            gpsMockProvider = new MockLocationProvider(locationManager);
            nmeaParser = new NmeaParser(5.1f);
            nmeaParser.setGpsMockProvider(gpsMockProvider);
        }
    }

    public boolean isGpsAvailable() {
        return gpsAvailable;
    }

    public boolean isGpsEnabled() {
        // The manager is fetched lazily because it stays null when permissions were missing during
        // initLocationUpdates.
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isGpsInitialized() {
        return gpsInitialized;
    }

    public boolean isGpsRunning() {
        return gpsRunning;
    }

    public boolean isLocationEnabled() {
        return isGpsEnabled() || isNetworkGpsEnabled();
    }

    public boolean isNetworkGpsEnabled() {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        createLocationRequest();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (isGpsEnabled()) {
            try {
                startLocationUpdates();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        long currentTime = System.currentTimeMillis();

        // A location with altitude cancels the pending timer, so the block below schedules a fresh
        // one; each altitude-bearing location thus restarts the 12 s countdown.
        if (location.hasAltitude()) {
            if (gpsCheckerTimer != null) {
                gpsCheckerTimer.cancel();
                gpsCheckerTimer = null;
            }
            onGpsLocationChangedListener.onNmeaGoodSignal();
        }

        // Report a weak signal if no location with altitude arrives in time
        if (gpsCheckerTimer == null) {
            gpsCheckerTimer = new Timer();
            gpsCheckerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onGpsLocationChangedListener.onNmeaWeakSignal();
                }
            }, MILISECONDS_TO_NOTIFY_ABOUT_WEAK_SIGNAL);
        }

        // Speed is reported as the average of the last MAX_SPEED_ARRAY_SIZE accurate readings
        if (onGpsSpeedChangedListener != null && location.hasSpeed() && location.hasAccuracy() && location.getAccuracy() <= MIN_SPEED_ACCURACY &&
                (hdop <= MIN_DOP_ALLOWED || currentTime - lastNmeaFixReceived >= 20000) && valuesNumberRejectCounter > FIRST_VALUES_NUMBER_TO_REJECT && hasAnyDistance) {
            // Example: accepted speeds 4.0 then 6.0 fill the buffer, the counter wraps to 0 and
            // 5.0 is reported; a speed is therefore reported once for every two accepted readings,
            // not on each.
            maxSpeedArray[maxSpeedArrayCounter] = location.getSpeed();
            maxSpeedArrayCounter++;
            if (maxSpeedArrayCounter >= MAX_SPEED_ARRAY_SIZE) {
                maxSpeedArrayCounter = 0;
                float speedSum = 0;

                for (float aMaxSpeedArray : maxSpeedArray)
                    speedSum += aMaxSpeedArray;

                onGpsSpeedChangedListener.onGpsSpeedChanged(speedSum / MAX_SPEED_ARRAY_SIZE);
            }
        }

        if (onGpsLocationChangedListener != null) {
            onGpsLocationChangedListener.onGpsLocationChanged(location);

            // Without a recent NMEA fix, use the platform location instead
            if (currentTime - lastNmeaFixReceived >= 20000) {
                if (location.hasAccuracy() && location.getAccuracy() <= 30 && location.hasAltitude()) {
                    if (nmeaParser != null)
                        nmeaParser.clearGnssStatusFix();

                    // HDOP and satellite count are set to 0 since a platform location does not
                    // carry them.
                    NmeaModel nmeaModel = new NmeaModel(location.getLatitude(), location.getLongitude(), 0, 0, location.getAltitude());
                    onGpsLocationChangedListener.onNmeaLocationChanged(nmeaModel);
                }
            }
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmeaString) {
        if (nmeaParser != null) {
            nmeaParser.parseNmeaSentence(nmeaString);
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastGpsUpdateTime >= gpsUpdateInterval) {
                if (onGpsLocationChangedListener != null) {
                    // The first few NMEA values are skipped
                    if (valuesNumberRejectCounter > FIRST_VALUES_NUMBER_TO_REJECT) {
                        NmeaModel nmeaModel = notifyGpsStatus();
                        // Altitude 0 is treated as an incomplete fix and skipped.
                        if (nmeaModel != null && nmeaModel.getAltitude() != 0) {
                            long nmeaTime = nmeaModel.getFixTime();
                            // Only a strictly newer parser timestamp counts; lastNmeaFixReceived
                            // is set before the HDOP test, so even a weak fix holds off the
                            // platform fallback for 20 s.
                            if (nmeaTime - lastNmeaTimeFix > 0) {
                                lastNmeaFixReceived = System.currentTimeMillis();
                                // A weak fix does not advance lastGpsUpdateTime, so the very next
                                // sentence is checked again.
                                if (nmeaModel.getHdop() > MIN_DOP_ALLOWED)
                                    onGpsLocationChangedListener.onNmeaWeakSignal();
                                else {
                                    onGpsLocationChangedListener.onNmeaLocationChanged(nmeaModel);
                                    lastGpsUpdateTime = currentTime;
                                }
                            }
                            // Updated even when the timestamp did not increase, so the comparison
                            // is always against the latest timestamp seen.
                            lastNmeaTimeFix = nmeaTime;
                        }
                    } else {
                        // The counter only grows while the interval gate passes and a listener is
                        // set; before the first accepted fix lastGpsUpdateTime is 0, so every
                        // early sentence passes.
                        valuesNumberRejectCounter++;
                    }
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the GPS provider's state is reported; network provider changes are ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (onGpsStateChangedListener != null)
                onGpsStateChangedListener.onGpsDisabled();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (onGpsStateChangedListener != null)
                onGpsStateChangedListener.onGpsEnabled();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Setter for an externally managed flag; this class never sets it itself.
     */
    public void setGpsInitialized(boolean gpsInitialized) {
        this.gpsInitialized = gpsInitialized;
    }

    public void setHasAnyDistance(boolean hasAnyDistance) {
        this.hasAnyDistance = hasAnyDistance;
    }

    /**
     * Full start: sets both flags, adds fused updates only when the client is connected and the
     * request has been built, and re-registers the platform providers and NMEA listener. A new
     * NmeaParser replaces the old one, so earlier parse state is dropped.
     */
    public void startLocationUpdates() {
        if (checkGPSPermission()) {
            gpsAvailable = true;
            gpsRunning = true;

            if (googleApiClient != null && locationRequest != null && googleApiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean fine = hasFinePermission();
            if (fine && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
            }

            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this);
            }

            if (fine)
                locationManager.addNmeaListener(this);
            gpsMockProvider = new MockLocationProvider(locationManager);
            nmeaParser = new NmeaParser(5.1f);
            nmeaParser.setGpsMockProvider(gpsMockProvider);

            if (onGpsInitializedListener != null)
                onGpsInitializedListener.onGpsInitialized();
        }
    }

    /**
     * Starts only when the network provider is enabled, never requests fused updates and leaves
     * gpsAvailable unchanged, while still registering GPS and NMEA when fine permission is held.
     */
    public void startPartialLocationUpdates() {
        if (checkGPSPermission() && isNetworkGpsEnabled()) {
            gpsRunning = true;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean fine = hasFinePermission();
            if (fine && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
            }

            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this);
            }

            if (fine)
                locationManager.addNmeaListener(this);
            gpsMockProvider = new MockLocationProvider(locationManager);
            nmeaParser = new NmeaParser(5.1f);
            nmeaParser.setGpsMockProvider(gpsMockProvider);

            if (onGpsInitializedListener != null)
                onGpsInitializedListener.onGpsInitialized();
        }
    }

    /**
     * Removes the platform provider registrations made for this listener; a missing permission
     * also triggers the request broadcast.
     */
    public void stopGpsUpdates() {
        if (locationManager != null && checkGPSPermission())
            locationManager.removeUpdates(this);
    }

    /**
     * Removes fused updates and the NMEA listener, cancels the weak-signal timer and clears both
     * flags. Platform location updates are removed only by stopGpsUpdates.
     */
    public void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        if (gpsCheckerTimer != null) {
            gpsCheckerTimer.cancel();
            gpsCheckerTimer = null;
        }

        // The permission check here may also send the permission-request broadcast.
        if (locationManager != null && checkGPSPermission())
            locationManager.removeNmeaListener(this);

        gpsAvailable = false;
        gpsRunning = false;
    }
}
