package app.location;

public class LocationStates {

    private static LocationStates instance;
    /**
     * Captures the singletons when this object is first created. Later changes to their state are
     * seen through these references.
     */
    private BarometerState barometerState = BarometerState.getInstance();
    private NetworkState networkState = NetworkState.getInstance();

    private boolean locationReady = false;
    private boolean locationBlocked = false;

    public static LocationStates getInstance() {
        if (instance == null) {
            instance = new LocationStates();
        }
        return instance;
    }

    public BarometerState getBarometerState() {
        return barometerState;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    public boolean isLocationReady() {
        return locationReady;
    }

    public boolean isLocationBlocked() {
        return locationBlocked;
    }

    /**
     * True when either the barometer or network state is enabled.
     */
    public boolean isAnyStateEnabled() {
        return barometerState.isEnabled() || networkState.isEnabled();
    }
}
