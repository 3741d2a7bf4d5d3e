package app.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import settings.DistanceSettings;
import settings.IntervalSettings;
import settings.SatelliteSettings;
import settings.TimeSettings;
import listener.AddressListener;
import listeners.AltitudeListener;
import listener.GpsStatusListener;
import listener.PointListener;
import listener.SignalListener;
import listener.TrackListener;
import app.weather.AltitudeFilter;
import tracking.ElevationModel;
import app.weather.StationaryDetector;
import location.NmeaModel;
import location.Sample;
import provider.ConnectionHelper;
import provider.ErrorInfo;
import provider.LocationProvider;
import provider.PermissionCallback;
import provider.ProviderCallback;

/**
 * Central location component responsible for gathering GPS, network and NMEA
 * positions. It coordinates fused location, satellite tracking and geocoding.
 */
public class GpsTracker implements ProviderCallback, LocationListener,
        SpeedSampler.SpeedListener, NmeaManager.NmeaFixListener,
        AddressListener {

    private boolean started;
    private boolean active;
    private Context context;
    private ElevationModel modelInstance;
    private TrackCallback callback;
    private LocationProvider locationProvider;
    private TimeSettings timeSettings;
    private NmeaManager nmeaTracker;
    private SatelliteSettings satelliteSettings;
    private DistanceSettings distanceSettings; // used for altitude pace
    private IntervalSettings intervalSettings; // used for geocode pace
    private AltitudeListener altitudeListener;
    private SpeedSampler speedSampler;
    private TrackListener trackListener;
    private SignalListener signalListener;
    private GpsStatusListener gpsStatusListener;
    private PointListener pointListener;
    private AddressListener addressListener;
    private GeocodeManager geocoder;
    private long lastUpdate;
    private long lastAltitudeUpdate;
    private boolean debugLogging;
    private Timer fallbackTimer;

    private boolean fusedActive; // fused altitude is in use
    private boolean externalFix;

    private boolean nmeaRegistered;
    /**
     * The HDOP ceiling and minimum satellite count are passed to the NMEA tracker and also used in
     * hasGoodSatellites.
     */
    private final int maxHdop = 6;
    private final int minSatellites = 15;
    /**
     * A fix whose accuracy is 0 or above 30 m is rejected for speed, altitude and fallback
     * handling.
     */
    private final int maxAccuracy = 30; // meters for fused accepted fixes
    /**
     * If no fix arrives within 12 s after the timer is scheduled, the track listener is told that
     * the tracker fell back.
     */
    private final int gpsFallbackMs = 12000;
    /**
     * Window of 20 s used to decide that NMEA data is stale or that the tracker is still in its
     * startup period.
     */
    private final int networkFallbackMs = 20000;
    private boolean gpsRequested;
    private boolean networkRequested;
    private boolean speedEnabled;

    private volatile boolean fallbackFired;
    private boolean fusedSmoothing = true;           // forward fused fixes as nmea fixes
    private boolean fusedSmoothingEnabled;

    private LocationManager locationManager;
    /**
     * The constructor argument is passed through as given.
     */
    private AltitudeFilter altitudeFilter = new AltitudeFilter(10000);
    private StationaryDetector stationaryDetector =
            new StationaryDetector(60000, 45000, 5);

    /**
     * Create the tracker and wire the listeners used to transport data.
     *
     * @param context application context
     * @param recorder elevation recorder used to store samples
     * @param callback callback invoked when a sample is ready
     * @param time time settings used to request updates
     * @param satellite satellite settings used by the nmea tracker
     * @param distance distance settings used to throttle altitude updates
     * @param interval interval settings used to throttle geocoding
     * @param altitudeListener receiver of altitude updates
     * @param trackListener receiver of nmea track information
     * @param signalListener receiver of signal related events
     * @param gpsListener receiver of gps status information
     * @param point receiver of speed point updates
     * @param address receiver of reverse geocoding callbacks
     */
    public GpsTracker(Context context, ElevationModel recorder, TrackCallback callback,
                      TimeSettings time, SatelliteSettings satellite,
                      DistanceSettings distance, IntervalSettings interval,
                      AltitudeListener altitudeListener, TrackListener trackListener,
                      SignalListener signalListener, GpsStatusListener gpsListener,
                      PointListener point, AddressListener address) {
        this.context = context;
        this.modelInstance = recorder;
        this.callback = callback;
        this.timeSettings = time;
        this.satelliteSettings = satellite;
        this.distanceSettings = distance;
        this.intervalSettings = interval;
        this.altitudeListener = altitudeListener;
        this.trackListener = trackListener;
        this.signalListener = signalListener;
        this.gpsStatusListener = gpsListener;
        this.pointListener = point;
        this.addressListener = address;
        locationProvider = new ConnectionHelper(this);
        createNmeaTracker();
        // Updates are requested before the speed sampler and geocoder exist, so callbacks that
        // come in during construction would find them null.
        startUpdates();
        createSpeedSampler();
        createGeocoder();
    }

    /**
     * Push a speed sample to the speed sampler if all quality conditions are met.
     *
     * @param location the current location provided by gps, network or fused provider
     * @param timestamp current time reported by the caller
     */
    private void recordSpeed(Location location,long timestamp) {
        // Speed is used only from fixes accurate to 30 m and only when satellites are good, a
        // fused or external fix is active, or NMEA is stale.
        if (location.hasSpeed() && location.hasAccuracy()
                && location.getAccuracy() != 0 && location.getAccuracy() <= maxAccuracy
                && (hasGoodSatellites() || isFixActive() || isNmeaStale(timestamp))) {
            if (speedEnabled && modelInstance.isReady()) {
                speedSampler.addSample(new Sample(location.getSpeed(), timestamp));
            }
        }
    }

    /**
     * Process a new location and forward the filtered altitude to interested listeners.
     *
     * @param location the received location
     * @param timestamp current time reported by the caller
     */
    private void processAltitude(Location location,long timestamp) {
        if (trackListener != null) {
            trackListener.onLocation(location);

            // fused fix if possible
            if (isValidFix(location)
                    && location.getProvider().equals("fused")) {
                if ((isFixActive() || isNmeaStale(timestamp)
                        || (isNetworkStale(timestamp)))) {
                    if (AppRegistry.get().isFusedEnabled()) {
                        // The filter is fed with every eligible fused fix, even ones that are not
                        // due, so its state keeps up between samples.
                        float accLevel = altitudeFilter.filter((float) location.getAltitude());
                        if (isAltitudeDue(timestamp)) {
                            // The source is reported only on the switch to fused, not with every
                            // sample.
                            if (!fusedActive) {
                                fusedActive = true;
                                if (signalListener != null) {
                                    signalListener.onSignalSource("fused");
                                }
                            }
                            if (debugLogging) {
                                Log.d("ExaLocationAltitude", location.getProvider() + ": " + location.getAltitude() + " acc:" + location.getAccuracy() + " avg:" + accLevel);
                            }

                            altitudeListener.onAltitude(accLevel);
                            modelInstance.setAltitude(accLevel);
                            callback.onSample(modelInstance);
                            lastAltitudeUpdate = System.currentTimeMillis();
                        }
                    }
                }

                // While fused is in use or NMEA is stale, the NMEA tracker is stopped and the
                // fused fix is sent on in NMEA form.
                if ((isFixActive() || isNmeaStale(timestamp))
                        && fusedSmoothing) {
                    nmeaTracker.stop();
                    NmeaModel nmeaInstance = nmeaTracker.toNmeaFix(location);
                    trackListener.onNmeaFix(nmeaInstance);
                }
            }
        }
    }

    /**
     * Check a location and reset related flags, timers or update the location manager listener.
     *
     * @param location the latest location used to validate fallback status
     */
    private void handleFix(Location location) {
        if (isFixActive()) {
            if (isValidFix(location)) {
                // Network fixes never count as a restored fix, because they are too coarse to end
                // a GPS fallback.
                if (!location.getProvider().equals("network")) {
                    cancelFallbackTimer();
                    // fix had been lost, notify the restoration
                    if (this.fallbackFired) {
                        this.trackListener.onFixRestored();
                        this.fallbackFired = false;
                    }
                }
            }
        }
        // This runs after any cancel, so the timer is always running again when the method
        // returns; it only starts a new one when none exists.
        scheduleFallbackTimer();
    }

    /**
     * Return true while the nmea tracker has no fix yet and was started less than the
     * fallback window ago.
     *
     * @param timestamp current time reported by the caller
     * @return true when the tracker is still within its initial window
     */
    private boolean hasRecentSatellites(long timestamp) {
        // Zero last-fix time means the tracker has not yet produced a fix.
        return nmeaTracker.getLastFixTime() == 0 &&
                (System.currentTimeMillis() - nmeaTracker.getStartTime()) < networkFallbackMs;
    }

    /**
     * Stop the fallback timer when a valid fix is received.
     */
    private void cancelFallbackTimer() {
        if (fallbackTimer != null) {
            // A cancelled Timer cannot be used again, so the field is cleared and the next
            // schedule creates a new one.
            fallbackTimer.cancel();
            fallbackTimer = null;
        }
    }

    /**
     * Submit a location to the geocoding manager depending on the selected interval.
     *
     * @param location the location to resolve
     * @param timestamp current time reported by the caller
     */
    private void sendToGeocoder(Location location, long timestamp) {
        // reverse geocoding request
        boolean addressDue =  (timestamp - lastUpdate)
                >= (intervalSettings.getSeconds() * 1000);
        if (addressDue) {
            geocoder.requestAddress(location);
        }
    }

    /**
     * Return true if the application has the fine location permission. Otherwise a broadcast is
     * sent to notify the UI.
     *
     * @return true when location access is granted
     */
    private boolean hasLocationPermission() {
        // A denied permission both returns false and broadcasts a request, so every stop or start
        // call without permission sends a broadcast.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent("com.dranotia.skitracker.REQUEST_GPS_PERMISSION");
            this.context.sendBroadcast(intent);
            return false;
        }
        return true;
    }

    /**
     * Ask the connection helper if location settings are valid. If one of the checks fails the
     * tracking is either started anyway when GPS is available or a dialog is broadcasted so the UI
     * can guide the user to the settings screen.
     */
    private void checkGpsSettings() {

        locationProvider.checkAccess(timeSettings, new PermissionCallback() {

            @Override
            public void onGranted() {
                startTracking();
            }

            @Override
            public void onDenied() {
                // When the settings check fails, tracking still starts if GPS alone is on;
                // otherwise the UI is asked to show its dialog.
                if (isGpsEnabled()) {
                    startTracking();
                } else {
                    Intent intent = new Intent("com.dranotia.skitracker.NO_GPS_DIALOG");
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                gpsStatusListener.onStatusError(info);
            }


        });
    }

    /**
     * Initialise the asynchronous geocoder used to resolve coordinates into an address.
     */
    private void createGeocoder() {
        geocoder = new GeocodeManager(context, this);
    }

    /**
     * Build the nmea tracker with the configured limits.
     */
    private void createNmeaTracker() {
        nmeaTracker = new NmeaManager(satelliteSettings.getLimit(), minSatellites, maxHdop, this);
    }

    /**
     * Create the speed sampler used to analyse movement.
     */
    private void createSpeedSampler() {
        speedSampler = new SpeedSampler(this);
    }

    /**
     * Check if a location contains valid altitude and accuracy data.
     *
     * @param location location to validate
     * @return true when altitude is present and the accuracy is acceptable
     */
    private boolean isValidFix(Location location) {
        // An altitude of exactly 0 counts as missing.
        return location != null
                && location.hasAccuracy()
                && location.getAccuracy() != 0
                && location.getAccuracy() <= maxAccuracy
                && location.hasAltitude()
                && location.getAltitude() != 0;
    }

    /**
     * Detect when no nmea fix has been received within the fallback window.
     *
     * @param timestamp current time reported by the caller
     * @return true when nmea data is stale
     */
    private boolean isNmeaStale(long timestamp) {
        // NMEA is stale once the startup window has passed and the last fix is at least 20 s old;
        // before any fix the last time is 0, so this is true after startup.
        return !hasRecentSatellites(timestamp) && (timestamp - nmeaTracker.getLastFixTime()) >= networkFallbackMs;
    }

    /**
     * Validate that the tracker has enough satellites and a valid hdop.
     *
     * @return true when the current nmea data is good for altitude usage
     */
    private boolean hasGoodSatellites() {
        // The last NMEA HDOP must be within the limit, and the warm-up counter must exceed the
        // satellite minimum.
        return nmeaTracker.getLastAltitude() <= maxHdop &&
                nmeaTracker.getWarmupCounter() > minSatellites;
    }

    /**
     * Check if the next altitude update is due according to the distance setting.
     *
     * @param timestamp current time reported by the caller
     * @return true when a new altitude sample can be taken
     */
    private boolean isAltitudeDue(long timestamp) {
        // With a setting of 5 s, a sample is due once 5000 ms have passed since the last one; it
        // starts at 0, so the first one is due at once.
        return (timestamp - lastAltitudeUpdate)
                >= (distanceSettings.getSeconds() * 1000);
    }

    /**
     * Check if the nmea tracker is past its initial window, not in bad signal and initialised
     * at least the fallback window ago.
     *
     * @param timestamp current time reported by the caller
     * @return true when these conditions hold
     */
    private boolean isNetworkStale(long timestamp) {
        return !hasRecentSatellites(timestamp) && !nmeaTracker.isInBadSignal()
                && (timestamp - nmeaTracker.getInitTime()) >= networkFallbackMs;
    }

    /**
     * Start a timer that notifies the track listener when no fix arrives within the fallback
     * delay.
     */
    private void scheduleFallbackTimer() {
        // Only one timer runs at a time; a second call while one is pending does nothing.
        if (fallbackTimer == null) {
            fallbackTimer = new Timer();
            fallbackTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread, not on the UI thread.
                    trackListener.onFallback();
                    fallbackFired = true;
                }
            }, gpsFallbackMs);
        }
    }


    /**
     * Called by the geocoder when a new address was resolved.
     *
     * @param address human readable address string
     */
    @Override
    public void onAddress(String address) {
        modelInstance.setAddress(address);
        if (addressListener != null) {
            // The time of the last address is stored only when an address listener exists, so
            // without one every fix counts as due.
            lastUpdate = System.currentTimeMillis();
            addressListener.onAddress(address);
        }
    }

    /**
     * Stop periodic location updates but keep the tracker instance alive.
     */
    public void stopUpdates() {
        if (locationManager != null)
            if (hasLocationPermission()) {
                // NMEA registration and the fused provider stay active; only platform GPS and
                // network updates are removed, so startUpdates can request them again.
                locationManager.removeUpdates(this);
                gpsRequested = false;
                networkRequested = false;
            }
    }

    /**
     * Disable provider callbacks, unregister nmea updates and reset the tracker state.
     */
    public void stopTracking() {
        // Platform GPS and network updates and a pending fallback end with the tracking.
        stopUpdates();
        cancelFallbackTimer();

        if (locationProvider != null) {
            locationProvider.disconnect();
        }
        if (locationManager != null) {
            if (hasLocationPermission()) {
                // The listener type must match the one used at registration, which picks by the
                // same API level.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    NmeaRemover.unregister(locationManager, nmeaTracker.getNmeaMessageListener());
                } else {
                    locationManager.removeNmeaListener(nmeaTracker.getNmeaListener());
                }
                // Cleared only when permission is held; without it the registration flag stays set
                // and a later start will not register again.
                nmeaRegistered = false;
            }
        }
        started = false;
        active= false;
    }

    /**
     * Notify the track listener of a lost signal when no fused fix is in use and no fallback
     * has been reported yet.
     */
    @Override
    public void onFixRejected() {
        // Reported at most once until a fix clears fallbackFired.
        if (!isFixActive() && !fallbackFired) {
            trackListener.onFallback();
            fallbackFired = true;
        }
    }

    /**
     * Callback from the connection helper; starts tracking when gps is enabled.
     */
    @Override
    public void onProviderReady() {
        if (isGpsEnabled()) {
            startTracking();
        }
    }

    /**
     * Receive speed points from the sampler and forward them to the listener.
     *
     * @param a first speed sample
     * @param b second speed sample
     * @param estimate value passed along with the samples
     */
    @Override
    public void onSpeed(Sample a, Sample b, float estimate) {
        pointListener.onPoint(a, b, estimate);
    }

    /**
     * Called when the nmea tracker delivers a fix.
     *
     * @param nmeaFix the structured nmea sample
     * @param localTimestamp time of the fix
     */
    @Override
    public void onFixAccepted(NmeaModel nmeaFix, long localTimestamp) {
        // nmea fixes are used unless fused data is active and the detector does not allow it
        if (!isFixActive() || stationaryDetector.isStationary()) {
            if (isFixActive()) {
                if (fusedActive) {
                    fusedActive = false;
                    if (signalListener != null) {
                        signalListener.onSignalSource("nmea");
                    }
                }
            }
            trackListener.onNmeaFix(nmeaFix);
            // Each NMEA fix restarts the 12 s fallback window.
            cancelFallbackTimer();
            if (fallbackFired) {
                fallbackFired = false;
                trackListener.onFixRestored();
            }
            scheduleFallbackTimer();
            modelInstance.setLatitude(nmeaFix.getLatitude());
            modelInstance.setLongitude(nmeaFix.getLongitude());

            if (isAltitudeDue(localTimestamp) && AppRegistry.get().isNmeaEnabled()) {
                if (debugLogging) {
                    Log.d("ExaLocationAltitude", "NMEA: " + nmeaFix.getAltitude() + " hdop:" + nmeaFix.getHdop());
                }
                // update intermediate altitude listener
                altitudeListener.onAltitude((nmeaFix.getAltitude() <= 0) ? -9999 : nmeaFix.getAltitude());
                // update recorder with altitude
                modelInstance.setAltitude(!(nmeaFix.getAltitude() <= 0) ? nmeaFix.getAltitude() : -9999);
                callback.onSample(modelInstance);
                // Wall-clock time is stored, while due checks use the time passed in, so both must
                // come from the same clock.
                lastAltitudeUpdate = System.currentTimeMillis();
            }
        }
    }

    /**
     * Indicates when the tracker is currently using fused location data.
     *
     * @return true when the fused provider is active
     */
    public boolean isFixActive() {
        return fusedActive || externalFix;
    }

    /**
     * Request updates from gps, network and nmea sources and update the indicator states.
     */
    public void startUpdates() {
        if (locationProvider != null) {
            locationProvider.connect(context);
        }
        if (hasLocationPermission()) {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            // to avoid double requests
            if (!gpsRequested && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // The minimum interval is in milliseconds and the minimum distance is 0, so
                // updates are time-paced only.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        timeSettings.getSeconds() * 1000, 0.0f, this);
                gpsRequested = true;
            }
            if (!networkRequested && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        timeSettings.getSeconds() * 1000, 0.0f, this);
                networkRequested = true;
            }
            // needs to be initialized only once
            if (!nmeaRegistered) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    NmeaRegistrar.register(locationManager, nmeaTracker.getNmeaMessageListener());
                } else {
                    locationManager.addNmeaListener(nmeaTracker.getNmeaListener());
                }
                // The tracker is started only on the first registration.
                nmeaTracker.start(locationManager);
                nmeaRegistered = true;
            }
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // update status indicator
            AppRegistry.get().indicators().gps().setActive(gpsEnabled);
            AppRegistry.get().indicators().network().setActive(networkEnabled);
        } else {
            // update status indicator
            AppRegistry.get().indicators().gps().setActive(false);
            AppRegistry.get().indicators().network().setActive(false);
        }
        // Also sets the location manager when permission was denied, since isGpsEnabled fetches
        // it.
        if (isGpsEnabled()) {
            StatusIndicator.getInstance().setActive(true);
        } else {
            StatusIndicator.getInstance().setActive(false);
        }
    }

    /**
     * Called when the location provider connects; checks the location settings.
     *
     * @param bundle extra data provided on connection
     */
    @Override
    public void onConnected(Bundle bundle) {
        // check for location settings validity
        checkGpsSettings();
    }

    /**
     * Notification that the provider connection was suspended.
     *
     * @param i reason for suspension
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Main callback for fused or platform location updates. It validates the fix, updates altitude
     * trackers and triggers the geocoder request.
     *
     * @param location current measured location
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (debugLogging) {
                Log.d("GPSManager", "Location Received:" + location.toString());
            }
            long timestamp = System.currentTimeMillis();

            // Fallback state is updated first so that the later steps see the current fused and
            // fallback flags.
            handleFix(location);

            recordSpeed(location, timestamp);

            processAltitude(location, timestamp);

            // Geocoding comes last, after altitude and speed have used the same timestamp.
            sendToGeocoder(location, timestamp);
        }
    }

    /**
     * Notification triggered when a location provider is disabled by the user or system.
     *
     * @param provider name of the provider affected by the change
     */
    @Override
    public void onProviderDisabled(String provider) {
        // Both checks run on their own because the provider names are distinct.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (this.signalListener != null) {
                this.signalListener.onGpsDisabled();
            }
        }
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            if (this.signalListener != null) {
                this.signalListener.onNetworkDisabled();
            }
        }
    }

    /**
     * Notification triggered when a location provider becomes available again.
     *
     * @param provider name of the provider enabled by the system
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (this.signalListener != null) {
                this.signalListener.onGpsEnabled();
            }
        }
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            if (this.signalListener != null) {
                this.signalListener.onNetworkEnabled();
            }
        }
    }

    /**
     * Generic status update for a provider; not used.
     *
     * @param provider name of the provider reporting a status change
     * @param status new provider status
     * @param extras additional extra values provided by Android
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Query the location manager to know if gps is available.
     *
     * @return true when the gps provider is enabled
     */
    public boolean isGpsEnabled() {
        // Fetched on demand so that this works before startUpdates has run.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Lets accurate fixes be paired into speed points for the point listener.
     */
    public void setSpeedEnabled(boolean enabled) {
        speedEnabled = enabled;
    }

    /**
     * True while location may be used and the GPS or network provider is on.
     */
    public boolean isAvailable() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (isGpsEnabled() || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Enable forwarding of fused fixes as nmea fixes.
     *
     * @param enabled true to enable fused smoothing
     */
    public void setFusedSmoothing(boolean enabled) {
        fusedSmoothing = enabled;
    }

    /**
     * Initialize all listeners and start requesting updates when the location permission is
     * granted.
     */
    public void startTracking() {
        if (hasLocationPermission()) {
            // The fallback timer starts before any update is requested, so a start with no fix at
            // all still reaches onFallback after 12 s.
            scheduleFallbackTimer();
            started = true;
            active = true;
            if (locationProvider != null) {
                // Fused updates are routed into the same handlers as platform updates.
                locationProvider.listen(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        GpsTracker.this.onLocationChanged(location);
                    }
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        GpsTracker.this.onStatusChanged(provider, status, extras);
                    }
                    @Override
                    public void onProviderEnabled(String provider) {
                        GpsTracker.this.onProviderEnabled(provider);
                    }
                    @Override
                    public void onProviderDisabled(String provider) {
                        GpsTracker.this.onProviderDisabled(provider);
                    }
                });
            }
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            // to avoid double requests
            if (!gpsRequested && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        timeSettings.getSeconds() * 1000, 0.0f, this);
                gpsRequested = true;
            }
            if (!networkRequested && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        timeSettings.getSeconds() * 1000, 0.0f, this);
                networkRequested = true;
            }
            // needs to be initialized only once
            if (!nmeaRegistered) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    NmeaRegistrar.register(locationManager, nmeaTracker.getNmeaMessageListener());
                } else {
                    locationManager.addNmeaListener(nmeaTracker.getNmeaListener());
                }
                nmeaTracker.start(locationManager);
                nmeaRegistered = true;
            }
            if (gpsStatusListener != null) {
                gpsStatusListener.onGpsReady();
            }
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // update status indicator
            AppRegistry.get().indicators().gps().setActive(gpsEnabled);
            AppRegistry.get().indicators().network().setActive(networkEnabled);
        } else {
            // update status indicator
            AppRegistry.get().indicators().gps().setActive(false);
            AppRegistry.get().indicators().network().setActive(false);
        }
    }
}
