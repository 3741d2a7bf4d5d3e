package settings;

/**
 * The least time between two NMEA fixes passed on, in seconds.
 */
public class SatelliteSettings {
    /**
     * No range check; 0 or negative values are kept as given.
     */
    private final int limit;

    public SatelliteSettings(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
