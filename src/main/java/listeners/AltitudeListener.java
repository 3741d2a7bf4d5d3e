package listeners;

import android.location.Location;

/**
 * Told of the altitudes the location, network and barometer sources find (m), and of the
 * weighted average over them with its lowest and highest value.
 */
public interface AltitudeListener {
    void onAltitude(float altitude);

    /**
     * The elevation (m) comes with the position it was found for.
     */
    void onNetworkElevationChanged(double elevation, double latitude, double longitude);

    /**
     * Gives the location for which no elevation could be found.
     */
    void onElevationUnavailable(Location location);

    /**
     * calibrated says whether a calibration was applied to this altitude.
     */
    void onBarometricAltitudeChanged(double altitude, boolean calibrated);

    void onAverageUpdated(float average);

    void onNewLowest(float lowest);

    void onNewHighest(float highest);
}
