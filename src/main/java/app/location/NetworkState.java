package app.location;

public class NetworkState {

    private static NetworkState instance;
    private boolean enabled;

    public static NetworkState getInstance() {
        // Lazy and unsynchronized, like BarometerState.
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setActive(boolean active) {
        this.enabled = active;
    }
}
