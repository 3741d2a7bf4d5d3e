/*
 * Keeps three network-backed lookups for the current position: elevation, sea-level pressure and
 * weather. Each is started from onNewLocation or requestElevation and may be throttled by an
 * optional LocationCache, which compares the new position and time with the last stored ones. Each
 * also has a busy flag, and elevation and pressure each have a one-slot queue that holds only the
 * newest coordinates while a fetch runs. Elevation runs on plain threads through the elevation
 * source registry, while pressure and weather run as AsyncTasks whose results arrive on the main
 * thread. Results go to weakly held listeners, the ElevationModel and callback, and sea-level
 * pressure also feeds the BarometerManager.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import sources.ElevationSourceType;
import listeners.AltitudeListener;
import listeners.PressureListener;
import listeners.WeatherListener;
import elevation.ElevationSourceRegistry;
import tracking.ElevationModel;
import app.weather.LocationCache;
import location.AltitudeResult;
import app.weather.LocationData;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import api.ElevationApi;
import api.WeatherApi;

/**
 * Central helper for network-derived elevation, weather, and sea level pressure
 * retrieval. The class encapsulates asynchronous fetches and notifies listeners via
 * {@link AltitudeListener}, {@link WeatherListener}, and {@link PressureListener}
 * callbacks as data arrives.
 */
public class ElevationManager {
    /**
     * Fixed agent built from the device's release, model and build id; used while userAgent is
     * still empty and when a task's owner is gone.
     */
    private static final String USER_AGENT = String.format(Locale.US, "Mozilla/5.0 "
            + "(Linux; Android %s; %s Build/%s; wv) AppleWebKit/537.36 (KHTML, like Gecko)"
            + " Version/4.0 Chrome/68.0.3440.91 Mobile Safari/537.36",
            Build.VERSION.RELEASE, Build.MODEL, Build.ID);

    /**
     * Static, so one loaded value serves every instance; empty means not loaded yet.
     */
    private static String userAgent = "";

    /**
     * Each lookup stores the location and time of its last result, and these are what its filter
     * compares against.
     */
    private LocationData weatherData = null;
    private Location lastLocation = null;
    private Location weatherLocation = null;
    private LocationCache weatherFilter = null;
    private double lastNetworkAltitude = -1.0;
    private long lastNetworkTime = -1;
    private Location networkLocation = null;
    private LocationCache networkFilter = null;
    private double seaLevelPressure = -1.0;
    private long seaLevelTime = -1;
    private Location seaLevelLocation = null;
    private LocationCache seaLevelFilter = null;
    private ElevationSourceRegistry elevationProvider = null;
    /**
     * One-slot queue for an elevation request that arrived while a fetch was running; a newer
     * request overwrites it.
     */
    private double[] pendingCoordinates = null;
    /**
     * Written by the requesting thread and by the elevation worker thread, hence volatile.
     */
    private volatile boolean fetchingElevation = false;
    /**
     * Plays the same one-slot role for sea-level pressure, with coordinatesQueued set while a
     * pressure task runs.
     */
    private double[] queuedCoordinates = null;
    private boolean coordinatesQueued = false;
    /**
     * -9998 marks that no elevation is stored yet. This value is still reported when the elevation
     * filter declines, and it is sent to the pressure and weather services.
     */
    private double lastElevation = -9998.0;
    
    private long lastElevationTime = -1;
    private Location lastElevationLocation = null;
    private LocationCache elevationFilter = null;

    private WeakReference errorHandler;
    private final WeakReference<PressureListener> pressureListener;

    private final WeakReference<WeatherListener> weatherListener;

    private final WeakReference<AltitudeListener> elevationListener;

    private final ElevationModel elevationModel;

    private final Context appContext;

    private final BarometerManager barometerListener;

    private final TrackCallback elevationCallback;

    private ConnectivityManager connectivityManager = null;
    /**
     * Starting at 0 makes the first isNetworkAvailable call query the system.
     */
    private long lastConnectivityCheck = 0L;
    private boolean connected = false;

    /**
     * Set in WeatherFetchTask.onPreExecute and cleared by its result; requestWeather starts
     * nothing while it is set.
     */
    private boolean weatherInProgress;

    /**
     * Creates a new helper wired to the given barometer, model, callback and listeners.
     */
    public ElevationManager(Context context,
                            BarometerManager barometerManager,
                            ElevationModel hint,
                            TrackCallback callback,
                            AltitudeListener altitudeListener,
                            PressureListener pressureListener,
                            WeatherListener weatherListener) {
        this.elevationModel = hint;
        this.appContext = context;
        this.barometerListener = barometerManager;
        elevationCallback = callback;
        elevationListener = new WeakReference<>(altitudeListener);
        this.pressureListener = new WeakReference<>(pressureListener);
        this.weatherListener = new WeakReference<>(weatherListener);
        // A fetch made before this load completes uses the fixed USER_AGENT.
        startUserAgentFetch(context);
    }

    /**
     * A null result leaves the previous weather and its location untouched and notifies no one.
     */
    private void updateWeather(LocationData weather, Location location) {
        if (weather != null) {
            weatherData = weather;
            weatherLocation = location;
            if (weatherListener.get() != null) {

                LocationData latest = weather;
                WeatherListener listener = weatherListener.get();
                listener.onWeatherChanged(latest);
            }
        }
    }

    /**
     * Loads the current WebView user agent.
     */
    public static void initialize(Context context) {
        // Loads on the caller's thread and replaces any cached agent.
        loadUserAgent(context);
    }

    /**
     * An injected provider wins; otherwise the registry's instance for the context is looked up on
     * each call.
     */
    private ElevationSourceRegistry getElevationProvider() {
        if (elevationProvider == null) {
            return ElevationSourceRegistry.getInstance(appContext);
        } else {
            return elevationProvider;
        }
    }

    /**
     * Returns the cached WebView user agent string, falling back to the static
     * {@link #USER_AGENT} when no dynamic value was fetched yet.
     */
    public static String getUserAgent(Context context) {
        // Any non-empty loaded value takes precedence over the fixed string.
        return userAgent.isEmpty() ? USER_AGENT : userAgent;
    }

    private static void loadUserAgent(Context context) {
        userAgent = WebSettings.getDefaultUserAgent(context);
    }

    private void reportError(String message) {
        Log.w("ElevationManager", message);
    }

    /**
     * Reports that no elevation could be had for the location. Called when offline, when no source
     * is usable, or when a fetch returns nothing.
     */
    private void notifyLocationListener(Location location) {
        if ((elevationListener != null) && (elevationListener.get() != null)) {
            
            AltitudeListener listener = elevationListener.get();
            listener.onElevationUnavailable(location);
        }
    }

    /**
     * Runs on the elevation worker thread after a fetch. Values at or below -100 count as no
     * elevation and skip storage and notification, but the pending-coordinate drain below still
     * runs.
     */
    private void handleNetworkElevation(double altitude, Location location) {
        if (altitude > -100) {
            // Listener and model updates sit in separate try blocks, so a failing listener does
            // not stop the model update and callback.
            try {
                lastElevation = altitude;
                lastElevationLocation = location;
                lastElevationTime = System.currentTimeMillis();

                if (elevationListener.get() != null) {

                    AltitudeListener listener = elevationListener.get();
                    listener.onNetworkElevationChanged(altitude, location.getLatitude(), location.getLongitude());
                }
            } catch (Exception ex) {
                reportError("onNetworkElevationChanged: Part I. " + ex.getLocalizedMessage());
            }

            try {
                if (elevationModel != null) {
                    elevationModel.setNetworkElevation((float) altitude);
                    if (elevationCallback != null) {

                        elevationCallback.onSample(elevationModel);
                    }
                }
            } catch (Exception ex) {
                reportError("onNetworkElevationChanged: Part II. " + ex.getLocalizedMessage());
            }
        }

        // Drains the one-slot queue by starting a request that arrived during the fetch, with
        // fetchingElevation set first so a concurrent request is queued rather than started twice.
        // If there is neither a network nor a usable source, the coordinates stay pending until
        // the next completion.
        if (!fetchingElevation && pendingCoordinates != null) {
            boolean network = false;

            try {
                network = isNetworkAvailable();
            } catch (Exception ex) {
                reportError("onNetworkElevationChanged: Part III. " + ex.getLocalizedMessage());
            }

            try {
                if (network ||
                        (getElevationProvider().hasUsableSource())) {

                    if (pendingCoordinates != null) {
                        fetchingElevation = true;
                        // Here the task's fromNetwork argument carries the connectivity result,
                        // while the other starts pass false.
                        Thread fetchThread = new Thread(new NetworkElevationTask(this,
                                network, pendingCoordinates[0], pendingCoordinates[1]));

                        fetchThread.start();
                    }
                    pendingCoordinates = null;
                }

            } catch (Exception ex) {
                reportError("onNetworkElevationChanged: Part IV. " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Stores the new reference, notifies the pressure listener and hands the value to the
     * barometer, clearing its skip flag so altitude is computed against it.
     */
    private void handleSeaLevelPressure(float pressure, Location location) {
        if (pressure > 0) {
            seaLevelTime = System.currentTimeMillis();
            seaLevelLocation = location;
            seaLevelPressure = pressure;
            if (pressureListener.get() != null) {

                PressureListener listener = pressureListener.get();
                listener.onPressureChanged(seaLevelPressure, ElevationSourceType.NETWORK_SEA_LEVEL);
            }
            if (barometerListener != null) {
                barometerListener.setSeaLevelPressure(pressure);
                barometerListener.setSkipAltitude(false);
                AppRegistry.getInstance().getBarometerStatus().setSeaLevelPressureAvailable(true);
            }
        }

        // Then drains the pressure queue. The calling task has already cleared coordinatesQueued,
        // so a queued position starts a new task; on rejection the coordinates stay queued.
        if (isNetworkAvailable() && !coordinatesQueued) {
            if (queuedCoordinates != null) {
                try {
                    // The queued pair is rebuilt into a Location because the task takes Location
                    // arguments.
                    Location location1 = new Location("ExaLocation");
                    location1.setLatitude(queuedCoordinates[0]);
                    location1.setLongitude(queuedCoordinates[1]);
                    new ElevationFetchTask(this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Location[]{location1});
                    queuedCoordinates = null;

                } catch (RejectedExecutionException ignored) {
                    coordinatesQueued = false;
                }
            }
        }
    }

    /**
     * Requests network elevation, weather and sea-level pressure for the location.
     */
    public void onNewLocation(Location location) {
        // Stored so requestElevation can repeat the lookups later for the same position.
        lastLocation = location;
        requestNetworkElevation(location);
        requestWeather(location, false);
        requestSeaLevelPressure(location, ElevationSourceType.NETWORK_SEA_LEVEL);
    }

    /**
     * True while network elevation is switched on.
     */
    public boolean isEnabled() {
        return AppRegistry.getInstance().isNetworkElevationEnabled();
    }

    /**
     * True when a network or an elevation source can answer.
     */
    public boolean isAvailable() {
        return isNetworkAvailable() || getElevationProvider().hasUsableSource();
    }

    /**
     * Asks again for the last position's weather and sea-level pressure, and for its elevation when
     * elevation is available; force skips the weather throttle.
     */
    public void requestElevation(boolean available, boolean force) {
        // Nothing happens until onNewLocation has supplied a position.
        if (lastLocation == null) {
            return;
        }
        if (available) {
            // Elevation is asked only when the caller passes available; weather and pressure are
            // always asked again.
            requestNetworkElevation(lastLocation);
        }
        requestWeather(lastLocation, force);
        requestSeaLevelPressure(lastLocation, ElevationSourceType.NETWORK_SEA_LEVEL);
    }

    /**
     * Overrides the provider used to resolve elevation requests.
     */
    public void setElevationProvider(ElevationSourceRegistry elevationProvider) {
        this.elevationProvider = elevationProvider;
    }

    /**
     * Stores the network filter; this class does not consult it.
     */
    public void setNetworkFilter(LocationCache filter) {
        this.networkFilter = filter;
    }

    /**
     * Replaces the cache responsible for throttling elevation API calls.
     */
    public void setElevationFilter(LocationCache filter) {
        this.elevationFilter = filter;
    }

    /**
     * Replaces the cache responsible for throttling sea-level pressure calls.
     */
    public void setSeaLevelFilter(LocationCache filter) {
        this.seaLevelFilter = filter;
    }

    /**
     * Replaces the cache responsible for throttling weather API calls.
     */
    public void setWeatherFilter(LocationCache filter) {
        this.weatherFilter = filter;
    }

    /**
     * Fetches altitude (and optionally reference pressure) for the supplied coordinates if elevation services are enabled.
     */
    public boolean requestNetworkElevation(Location location) {
        // Returns true only when a network fetch was started or queued. When enabled, there are
        // three outcomes: if the filter passes and the network is up, the fetch starts or is
        // queued; if the filter passes but the device is offline, unavailability is reported; if
        // the filter declines, the cached elevation is reported.
        if ((location != null) && AppRegistry.getInstance().isNetworkElevationEnabled()) {

            // A null filter lets every request through.
            if ((elevationFilter == null) || elevationFilter.checkUpdate(
                    lastElevationLocation, location,
                    lastElevationTime, System.currentTimeMillis())) {
                if (isNetworkAvailable()) {
                    // While a fetch runs, only the newest coordinates are kept; earlier pending
                    // ones are overwritten.
                    if (fetchingElevation) {
                        pendingCoordinates = new double[]{location.getLatitude(), location.getLongitude()};
                    } else {
                        fetchingElevation = true;
                        Thread task = new Thread(new NetworkElevationTask(this,
                                false,
                                location.getLatitude(),
                                location.getLongitude()));

                        task.start();
                        pendingCoordinates = null;
                    }
                    // With a barometer sensor present but not enabled, sea-level pressure is
                    // requested as well.
                    if ((barometerListener != null) && barometerListener.isSensorAvailable() &&
                            !barometerListener.isSensorEnabled()) {

                        requestSeaLevelPressure(location, ElevationSourceType.NETWORK_SEA_LEVEL);
                    }
                    return true;
                } else {
                    if (barometerListener != null) {
                        // Offline, the barometer's skip flag is cleared, so it falls back to
                        // standard atmosphere when it has no reference.
                        barometerListener.setSkipAltitude(false);
                    }
                    notifyLocationListener(location);
                }
            } else {
                if (elevationListener.get() != null) {
                    
                    AltitudeListener listener = elevationListener.get();
                    // May send -9998 when no elevation has been stored yet.
                    listener.onNetworkElevationChanged(lastElevation, location.getLatitude(), location.getLongitude());
                }
            }
        } else if (!(AppRegistry.getInstance().getElevationState().isSuppressed())
                && !(AppRegistry.getInstance().isElevationSuppressed())) {
            // Reached when elevation is disabled or the location is null. Unless either
            // suppression flag is set, a usable source is asked directly; this start bypasses the
            // filter and the pending queue, and run() sets fetchingElevation itself.
            if ((location != null) &&
                    (getElevationProvider().hasUsableSource())) {

                Thread fetchThread = new Thread(new NetworkElevationTask(this,
                        false,
                        location.getLatitude(),
                        location.getLongitude()));

                fetchThread.start();

            } else {
                // Location may be null here, and it is passed on to onElevationUnavailable as is.
                notifyLocationListener(location);
            }
        }
        return false;
    }

    /**
     * Requests network-derived sea-level pressure, or reports the cached value when the filter declines.
     */
    public void requestSeaLevelPressure(Location location, ElevationSourceType sourceType) {
        // Only NETWORK_SEA_LEVEL requests are handled; any other source type does nothing.
        if ((sourceType ==
                ElevationSourceType.NETWORK_SEA_LEVEL) && (location != null)) {
            
            // Without a filter, a fetch needs the network; with a filter, the filter alone decides
            // and connectivity is not checked here.
            if (((isNetworkAvailable()) && (seaLevelFilter == null))
                    || ((seaLevelFilter != null) && seaLevelFilter.checkUpdate(
                            seaLevelLocation, location, seaLevelTime, System.currentTimeMillis()))) {
                // While a pressure task runs, the newest position waits in the one-slot queue for
                // handleSeaLevelPressure.
                if (coordinatesQueued) {
                    queuedCoordinates = new double[]{location.getLatitude(), location.getLongitude()};
                } else {
                    try {
                        new ElevationFetchTask(this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Location[]{location});
                        queuedCoordinates = null;

                    } catch (RejectedExecutionException ex) {
                        // executeOnExecutor runs onPreExecute, which sets coordinatesQueued,
                        // before handing the task to the executor, so a rejected task must clear
                        // the flag; the position is kept for a later drain.
                        coordinatesQueued = false;
                        queuedCoordinates = new double[]{location.getLatitude(), location.getLongitude()};
                    }
                }
            } else if (!(pressureListener == null || pressureListener.get() == null)) {

                // When the request is declined, the cached value is reported, which is -1.0 until
                // a fetch has succeeded.
                pressureListener.get().onPressureChanged(seaLevelPressure, ElevationSourceType.NETWORK_SEA_LEVEL);
            }
        }
    }

    /**
     * Requests surface weather reports for a location, honouring cache filters and in-flight requests.
     */
    public void requestWeather(Location location, boolean force) {
        // Stays 0 when no weather exists yet, and that value is what the filter compares.
        long lastWeatherTime = 0;

        if (weatherData != null) {
            lastWeatherTime = weatherData.getTimestamp();
        }
        
        // While a weather task is flagged as running, the call does nothing, not even reporting
        // the cached data.
        if (!weatherInProgress) {
            if (force ||
                    (weatherFilter == null) ||
                    weatherFilter.checkUpdate(weatherLocation, location, lastWeatherTime, System.currentTimeMillis())) {

                try {
                    new WeatherFetchTask(this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Location[]{location});

                } catch (RejectedExecutionException ignored) {
                    // As with pressure, onPreExecute set the flag before the rejection, so it is
                    // reset here.
                    weatherInProgress = false;
                }
            } else if (weatherListener.get() != null) {
                
                // When the filter declines, the cached data is reported, which may be null before
                // the first fetch.
                weatherListener.get().onWeatherChanged(weatherData);
            }
        }
    }

    /**
     * Returns the user agent used for network requests.
     */
    public String getUserAgentString() {
        return getUserAgent(appContext);
    }

    /**
     * Returns the location that produced the most recent weather snapshot.
     */
    public Location getWeatherLocation() {
        return weatherLocation;
    }

    /**
     * Returns the timestamp associated with the most recently retrieved weather payload.
     */
    public long getWeatherTime() {
        return weatherData != null ? weatherData.getTimestamp() : 0;
    }

    /**
     * Checks whether the device currently has a usable network connection.
     */
    public boolean isNetworkAvailable() {
        // Caches the answer for 3 seconds. Example: a check at 10000 ms is reused at 12500 and
        // redone at 13000.
        long now = System.currentTimeMillis();
        if ((now - lastConnectivityCheck) < 3000) {
            return connected;
        }

        // With no context, connected keeps its previous value, but the check time still advances.
        if (appContext != null) {
            try {
                if (connectivityManager == null) {
                    connectivityManager =

                            (ConnectivityManager) appContext.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                NetworkInfo ni = null;
                if (connectivityManager != null) {

                    ni = connectivityManager.getActiveNetworkInfo();
                    // Connected only when an active network exists and reports itself connected.
                    connected = ni != null && ni.isConnected();
                } else {
                    connected = false;
                }

            } catch (Exception ex) {
                connected = false;
            }
        }
        lastConnectivityCheck = System.currentTimeMillis();
        return connected;
    }
    
    /**
     * Carrier from doInBackground to onPostExecute for both AsyncTasks: the pressure task fills
     * pressure and the weather task fills weather.
     */
    static class FetchResult {
        Location location;
        long timestamp;
        LocationData weather;
        float pressure;
    }
    
    // Runs the context task on a background thread while no user agent is cached.
    protected void startUserAgentFetch(Context context) {
        if (userAgent.isEmpty()) {
            // shutdown lets the submitted task finish and then ends the single worker thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new ContextTask(context));
            executor.shutdown();
        }
    }

    /**
     * Background sea-level pressure fetch. The owner is held weakly, and when it is gone the fixed
     * user agent and an elevation of 0 are used.
     */
    private static class ElevationFetchTask extends AsyncTask {
        private final WeakReference<ElevationManager> ownerRef;

        ElevationFetchTask(ElevationManager owner) {
            ownerRef = new WeakReference<>(owner);
        }

        /**
         * Queries the first service off the main thread and falls back to the second when it yields no positive value.
         */
        protected FetchResult fetchSeaLevelPressure(Location... params) {
            double lat = params[0].getLatitude();
            double lng = params[0].getLongitude();

            FetchResult result = new FetchResult();
            String agent = USER_AGENT;

            double lastElevation = 0.0;

            if (ownerRef.get() != null) {
                agent = ownerRef.get().getUserAgentString();
                // The owner's elevation, possibly the -9998 marker, is passed to the second
                // service.
                lastElevation = ownerRef.get().lastElevation;
            }
            
            result.location = params[0];
            result.timestamp = System.currentTimeMillis();
            result.pressure = WeatherApi.fetchSeaLevelPressure(
                    agent, lat, lng);

            // A result not above zero from the first service triggers the second.
            if (result.pressure <= 0) {
                result.pressure = ElevationApi.fetchSeaLevelPressure(
                        agent, lat, lng, lastElevation);
            }

            return result;
        }

        /**
         * Applies pressure updates to the owning manager after a background sea-level pressure fetch completes.
         */
        protected void onSeaLevelPressureResult(FetchResult result) {
            super.onPostExecute(result);
            if (ownerRef.get() == null) {
                return;
            }
            ElevationManager owner = ownerRef.get();

            // The busy flag is cleared on every completion. The queue drains only through
            // handleSeaLevelPressure, so after a failed fetch queued coordinates wait for the next
            // request.
            owner.coordinatesQueued = false;

            // The fetched sea-level pressure is passed on only when it is positive.
            if ((result != null) && (result.pressure > 0)) {
                
                ownerRef.get().handleSeaLevelPressure(result.pressure, result.location);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            
            return fetchSeaLevelPressure((Location[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            
            onSeaLevelPressureResult((FetchResult) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that calls executeOnExecutor, before the task is submitted.
            if (ownerRef.get() != null) {
                ownerRef.get().coordinatesQueued = true;
            }
        }
    }

    /**
     * Elevation lookup run on a plain thread, so handleNetworkElevation and notifyLocationListener
     * run on that thread and listeners are called off the main thread.
     */
    private static class NetworkElevationTask implements Runnable {
        private final WeakReference<ElevationManager> ownerRef;
        private final double latitude;
        private final double longitude;
        private final boolean fromNetwork;

        /**
         * coordinates must hold latitude and then longitude.
         */
        NetworkElevationTask(ElevationManager owner, boolean fromNetwork, double...coordinates) {
            ownerRef = new WeakReference<>(owner);
            latitude = coordinates[0];
            longitude = coordinates[1];
            this.fromNetwork = fromNetwork;
        }

        /**
         * Resolves elevation data for the supplied coordinates on a background thread.
         */
        @Override
        public void run() {
            ElevationManager owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            // Set by the starter and here; volatile, as it is read on other threads.
            owner.fetchingElevation = true;

            // fromNetwork is passed through to the source registry as its third argument.
            AltitudeResult elevationData = owner.getElevationProvider().getElevation(latitude, longitude, fromNetwork);
            // The fetch is over: the handlers below may start the pending coordinates. If
            // getElevation throws, this line is not reached and the flag stays true.
            owner.fetchingElevation = false;

            Location out = new Location("ExaLocation.NetworkManager");

            // The reported position comes from the result, which may differ from the requested
            // coordinates.
            if (elevationData != null) {
                
                out.setLatitude(elevationData.getLatitude());
                out.setLongitude(elevationData.getLongitude());

                owner.handleNetworkElevation(elevationData.getAltitude(), out);

            } else {
                // With no result, the requested coordinates are reported as unavailable.
                out.setLatitude(latitude);
                out.setLongitude(longitude);
                owner.notifyLocationListener(out);
            }

        }
    }

    /**
     * Background weather fetch that merges two services. The first gives the base record and the
     * second fills only the fields the first lacks, except wind, which the second overrides
     * whenever it has a speed.
     */
    private static class WeatherFetchTask extends AsyncTask {
        private final WeakReference<ElevationManager> ownerRef;

        WeatherFetchTask(ElevationManager owner) {
            ownerRef = new WeakReference<>(owner);
        }

        /**
         * Fetches surface weather including temperature, humidity, and dew point for a given location.
         */
        protected FetchResult fetchWeather(Location... params) {
            LocationData weather = null;

            FetchResult result = new FetchResult();
            // The timestamp is taken before the network calls, so it marks the request time.
            result.location = params[0];
            result.timestamp = System.currentTimeMillis();

            double lastElevation = 0.0;
            String agent = USER_AGENT;
            
            if (ownerRef.get() != null) {
                lastElevation = ownerRef.get().lastElevation;
                agent = ownerRef.get().getUserAgentString();
            }
            
            try {
                // A failure here leaves result.weather null, so the second service's data becomes
                // the whole record.
                result.weather = ElevationApi.fetchWeather(agent,
                        params[0].getLatitude(), params[0].getLongitude(),
                        lastElevation);

            } catch (Exception ex) {
                Log.d("Barometer", "Failed to get weather conditions: " + ex.toString());
                ex.printStackTrace();
            }

            try {
                weather = WeatherApi.fetchWeather(agent,
                        params[0].getLatitude(), params[0].getLongitude());
                
            } catch (Exception ignore) {
            }

            // Gaps are recognised by out-of-range markers: temperature below -100, pressure below
            // 0, dew point below -1000, and humidity and visibility below 0.
            if (weather != null) {
                if (result.weather == null) {
                    result.weather = new LocationData();
                }
                if (weather.getWindSpeed() >= 0) {
                    result.weather.setWindSpeed(weather.getWindSpeed());
                    result.weather.setWindDirection(weather.getWindDirection());
                }
                
                // A temperature is copied only if it is at least -100 and below 100.
                if ((result.weather.getTemperature() < -100) &&
                        (weather.getTemperature() >= -100) && (weather.getTemperature() < 100)) {
                    result.weather.setTemperature(weather.getTemperature());
                }
                
                if ((result.weather.getPressure() < 0) && (weather.getPressure() > 0)) {
                    result.weather.setPressure(weather.getPressure());
                }
                
                if ((result.weather.getDewPoint() < -1000) &&
                        (weather.getDewPoint() > -1000)) {
                    result.weather.setDewPoint(weather.getDewPoint());
                }
                
                // Humidity is derived from the second service's temperature and dew point with the
                // Magnus formula. Example: t = 20 and td = 10 give exp(0.6965) / exp(1.3401) × 100
                // ≈ 52.5.
                if ((result.weather.getHumidity() < 0) &&
                        (weather.getTemperature() > -100) && (weather.getDewPoint() > -100)) {
                    double td = weather.getDewPoint();
                    double t = weather.getTemperature();
                    double humidity = Math.exp((17.625 * td) / (td + 243.04))
                            / Math.exp((17.625 * t) / (t + 243.04)) * 100.0;
                    
                    // Results outside 0 to 100 are not stored; the int cast truncates, so 52.5
                    // becomes 52.
                    if ((humidity >= 0) && (humidity <= 100)) {
                        result.weather.setHumidity((int) humidity);
                    }
                    // The second service's temperature then replaces the base one, even if the
                    // base had one.
                    result.weather.setTemperature(weather.getTemperature());
                }

                if ((result.weather.getVisibility() < 0) && (weather.getVisibility() > 0)) {
                    result.weather.setVisibility(weather.getVisibility());
                }
            }

            return result;
        }

        /**
         * Applies weather updates to the owning manager after a background weather fetch completes.
         */
        protected void onWeatherResult(FetchResult result) {
            // The busy flag is cleared only when both the result and the owner still exist.
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (ownerRef.get() == null) {
                return;
            }

            ElevationManager owner = ownerRef.get();
            owner.weatherInProgress = false;

            ownerRef.get().updateWeather(result.weather, result.location);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchWeather((Location[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onWeatherResult((FetchResult) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (ownerRef != null) {
                // Runs before submission, so the flag is already set if the executor rejects the
                // task.
                ownerRef.get().weatherInProgress = true;
            }
        }
    }
}
