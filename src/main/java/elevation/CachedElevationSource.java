package elevation;

import android.location.Location;

import app.weather.LocationCache;
import location.AltitudeResult;

/**
 *  Elevation source that reuses the last valid result until the cache
 *  says it must be updated.
 */
public abstract class CachedElevationSource implements ElevationSource {
    private Location lastLocation;
    private LocationCache cache;
    private long lastTime;
    private AltitudeResult lastResult;

    public CachedElevationSource() {
        // The refresh decision is left entirely to LocationCache, built here with zero limits.
        this.cache = new LocationCache(0L,0.0);
    }

    /* Implements getElevation() and leaves getting the altitude
    to the subclass, in the method fetchElevation() */
    @Override
    public final AltitudeResult getElevation(double latitude, double longitude) {
        // check if we are valid for fetching a new one
        Location currentLocation = new Location("ConditionalUpdateNetworkElevationSource");
        currentLocation.setLatitude(latitude);
        currentLocation.setLongitude(longitude);

        long time = System.currentTimeMillis();

        // Fetches again when there is no cache, the cache asks for it, or no successful result is
        // stored yet. Otherwise the stored result is returned with no network call.
        if (cache == null || cache.checkUpdate(lastLocation,currentLocation,lastTime,time) ||
                lastResult == null || lastResult.getStatusCode() != 0) {
            // need to fetch a new one
            AltitudeResult result = fetchElevation(latitude, longitude);
            // Only status 0 results with altitude above -9000 are stored. Failed results are still
            // returned but never replace lastResult, so the next call fetches again.
            if (result != null && result.getStatusCode() == 0 && result.getAltitude() > -9000) { // valid
                // cache it
                lastTime = time;
                lastLocation = currentLocation;
                lastResult = result;
            };
            return result;
        } else {
            return lastResult;
        }
    }

    // abstract method that the subclass overrides with an implementation that suits
    // the elevation source. Usually HttpElevationSource
    public abstract AltitudeResult fetchElevation(double latitude, double longitude);
}
