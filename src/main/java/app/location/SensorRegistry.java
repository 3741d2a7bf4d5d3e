/*
 * Holds the barometer's flags and the last known sea-level pressure in one lazily created shared
 * instance, read and written through plain getters and setters. getInstance creates it on first
 * use without locking.
 */
package app.location;

/**
 * The barometer's state: whether a sensor exists, whether it is switched on or paused, and the
 * sea-level pressure it calculates altitude from once one is known.
 */
public class SensorRegistry {

    private static SensorRegistry instance;
    private boolean enabled;
    private boolean paused;
    private boolean sensorAvailable;
    /**
     * The sea-level value and this availability flag are set separately; one setter does not
     * change the other.
     */
    private boolean seaLevelPressureAvailable;
    /**
     * Stays at -9999 until setSeaLevelPressure is called.
     */
    private float seaLevelPressure = -9999;

    public static SensorRegistry getInstance() {
        if (instance == null) {
            instance = new SensorRegistry();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean active) {
        this.enabled = active;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isSensorAvailable() {
        return sensorAvailable;
    }

    public void setSensorAvailable(boolean sensorAvailable) {
        this.sensorAvailable = sensorAvailable;
    }

    public boolean isSeaLevelPressureAvailable() {
        return seaLevelPressureAvailable;
    }

    public void setSeaLevelPressureAvailable(boolean available) {
        this.seaLevelPressureAvailable = available;
    }

    public float getSeaLevelPressure() {
        return seaLevelPressure;
    }

    public void setSeaLevelPressure(float seaLevelPressure) {
        this.seaLevelPressure = seaLevelPressure;
    }
}
