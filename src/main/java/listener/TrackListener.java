package listener;

import android.location.Location;

import location.NmeaModel;

/**
 * Told of each position, each NMEA fix, and of losing and regaining a fix.
 */
public interface TrackListener {
    void onLocation(Location location);

    void onNmeaFix(NmeaModel fix);

    /**
     * Losing the fix calls onFallback; regaining it calls onFixRestored.
     */
    void onFallback();

    void onFixRestored();
}
