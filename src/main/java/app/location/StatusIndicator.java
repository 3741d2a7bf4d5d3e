package app.location;

/**
 * Whether a location source is switched on; the shared instance is the GPS one.
 */
public class StatusIndicator {
    /**
     * Created on the first call and then kept for the process. The null check is not synchronized.
     */
    private static StatusIndicator instance;
    /**
     * False until setActive is called.
     */
    private boolean active;

    public static StatusIndicator getInstance() {
        if (instance == null) {
            instance = new StatusIndicator();
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
