package settings;

/**
 * How often location updates are asked for, in seconds.
 */
public class TimeSettings {
    /**
     * ConnectionHelper multiplies this by 1000, so 0 asks for updates as often as possible.
     */
    private final int seconds;

    public TimeSettings(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }
}
