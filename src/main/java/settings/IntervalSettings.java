package settings;

/**
 * How often the place name is looked up, in seconds.
 */
public class IntervalSettings {
    /**
     * No range check; 0 or negative values are kept as given.
     */
    private final int seconds;

    public IntervalSettings(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }
}
