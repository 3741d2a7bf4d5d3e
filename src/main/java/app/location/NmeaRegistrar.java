package app.location;

import android.location.LocationManager;
import android.location.OnNmeaMessageListener;

/**
 * Registrar used to add an OnNmeaMessageListener to a location manager.
 */
public abstract class NmeaRegistrar {

    /**
     * Register the listener inside the location manager.
     *
     * @param mgr location manager requiring registration
     * @param listener listener receiving nmea messages
     * @return true when the listener was registered
     */
    public static boolean register(LocationManager mgr, OnNmeaMessageListener listener) {
        return mgr.addNmeaListener(listener);
    }

}
