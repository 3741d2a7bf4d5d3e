/*
 * Process-wide singleton, created lazily on first access, that hands out the shared sensor and
 * network state objects and exposes flags for location, fused, NMEA and network-elevation
 * handling.
 */
package app.location;

public class AppRegistry {

    private static AppRegistry instance;
    /**
     * Captured once at construction, so these point at whichever singletons exist when the
     * registry is first created.
     */
    private SensorRegistry barometerState = SensorRegistry.getInstance();
    private NetworkState networkState = NetworkState.getInstance();

    private boolean locationReady = false;
    private boolean locationBlocked = false;
    private boolean fusedEnabled = true;
    private boolean networkElevationEnabled = true;
    private boolean elevationSuppressed = false;
    private boolean nmeaEnabled = true;

    public static AppRegistry get() {
        return getInstance();
    }

    public static AppRegistry getInstance() {
        if (instance == null) {
            instance = new AppRegistry();
        }
        return instance;
    }

    public SensorRegistry getBarometerStatus() {
        return barometerState;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    /**
     * The fused provider's fixes give the altitude while NMEA has none.
     */
    public boolean isFusedEnabled() {
        return fusedEnabled;
    }

    public boolean isNmeaEnabled() {
        return nmeaEnabled;
    }

    /**
     * Elevation of the position is asked from the network elevation service.
     */
    public boolean isNetworkElevationEnabled() {
        return networkElevationEnabled;
    }

    public boolean isElevationSuppressed() {
        return elevationSuppressed;
    }

    /**
     * Returns the same NetworkState object as getNetworkState and network, so suppression and
     * enabled state are shared among all three.
     */
    public NetworkState getElevationState() {
        return networkState;
    }

    /**
     * The GPS and network indicators.
     */
    public AppRegistry indicators() {
        // Returns the registry itself so indicator lookups can be chained, as in
        // indicators().network().
        return this;
    }

    public StatusIndicator gps() {
        return StatusIndicator.getInstance();
    }

    public NetworkState network() {
        return networkState;
    }

    public boolean isLocationReady() {
        return locationReady;
    }

    public boolean isLocationBlocked() {
        return locationBlocked;
    }

    public boolean isAnyStateEnabled() {
        // False only when both the barometer state and the network state report disabled.
        return barometerState.isEnabled() || networkState.isEnabled();
    }
}
