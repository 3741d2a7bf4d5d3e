package app.location;

import android.location.LocationManager;
import android.location.OnNmeaMessageListener;

/**
 * Small helper used by the GPS manager to remove the NMEA message listener
 * from a location manager.
 */
public abstract class NmeaRemover {

    /**
     * Unregister the nmea listener from the provided location manager.
     *
     * @param mgr location manager that holds the listener
     * @param listener listener to remove
     */
    public static void unregister(LocationManager mgr, OnNmeaMessageListener listener) {
        mgr.removeNmeaListener(listener);
    }

}
