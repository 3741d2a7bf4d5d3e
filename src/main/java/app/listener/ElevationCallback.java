package app.listener;

/**
 * Told by PressureCalculator when a pressure value arrives: sea-level pressure as loaded, station
 * pressure through onFailed, the fallback a listener shows when no sea-level value is known.
 */
public interface ElevationCallback {
    void onLoaded(double seaLevelPressure);

    void onFailed(double stationPressure);
}
