package app.location;

public class BarometerState {

    private static BarometerState instance;
    private boolean enabled;

    public static BarometerState getInstance() {
        // Lazy and unsynchronized, so it is intended for single-thread access.
        if (instance == null) {
            instance = new BarometerState();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean active) {
        this.enabled = active;
    }
}
