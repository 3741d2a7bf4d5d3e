package settings;

/**
 * How often a new altitude is taken from the location sources, in seconds.
 */
public class DistanceSettings {
    /**
     * No range check; 0 or negative values are kept as given.
     */
    private final int seconds;

    public DistanceSettings(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }
}
