package nmea;

import android.location.LocationManager;

/**
 * The location manager whose GPS receiver the parsed NMEA sentences come from.
 */
public class NmeaLocationSource {
    private final LocationManager locationManager;

    public NmeaLocationSource(LocationManager locationManager) {
        this.locationManager = locationManager;
    }
}
