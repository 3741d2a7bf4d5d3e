package sources;

/**
 * Where a pressure reading comes from: the device's barometer, or the sea-level pressure of a
 * weather service.
 */
public enum ElevationSourceType {
    BAROMETER_LOCAL,
    /**
     * Sea-level pressure reported by a weather service, not measured here.
     */
    NETWORK_SEA_LEVEL
}
