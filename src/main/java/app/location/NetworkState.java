/*
 * Lazily created singleton with two flags: enabled, changed by setActive, and suppressed, which
 * ElevationManager reads to hold back direct elevation lookups.
 */
package app.location;

public class NetworkState {

    private static NetworkState instance;
    private boolean enabled;
    private boolean suppressed;

    public static NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    /**
     * True while elevation lookups over the network are held back.
     */
    public boolean isSuppressed() {
        return suppressed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setActive(boolean active) {
        this.enabled = active;
    }
}
