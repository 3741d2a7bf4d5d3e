package app.listener;

/**
 * Told by PressureCalculator when a pressure value arrives: the sea-level pressure, and the station
 * pressure, the fallback a listener shows when no sea-level value is known.
 */
public interface ElevationCallback {
    void onSeaLevelPressure(double seaLevelPressure);

    /**
     * Station pressure is measured at the device's height, not reduced to sea level.
     */
    void onStationPressure(double stationPressure);
}
