package listeners;

import sources.ElevationSourceType;

/**
 * Told of each pressure reading (hPa) and where it comes from.
 */
public interface PressureListener {
    /**
     * pressure is in hPa; source names the kind of source that gave it.
     */
    void onPressureChanged(double pressure, ElevationSourceType source);
}
