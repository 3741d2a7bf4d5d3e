package app.pressure;

import android.location.Location;

import app.weather.LocationCache;

/**
 * Filters location updates by time and distance.
 *
 */
public class LocationUpdateFilter extends LocationCache {

    /**
     * Initializes a new instance of the {@code LocationUpdateFilter}.
     *
     * @param timeThreshold     the time threshold
     * @param distanceThreshold the distance threshold
     */
    public LocationUpdateFilter(long timeThreshold, double distanceThreshold) {
        super(timeThreshold, distanceThreshold);
    }

    /**
     * Accepts the update if it passes either the time threshold or the distance threshold.
     */
    @Override
    public boolean checkUpdate(Location locationOld, Location locationNew,
                        long timeOld, long timeNew) {
        // Either the time check or the distance check is enough.
        return checkTimeThreshold(timeOld, timeNew) ||
                checkDistanceThreshold(locationOld, locationNew);
    }
}
