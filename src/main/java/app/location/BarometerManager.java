/*
 * Turns raw pressure-sensor readings into averaged pressure and altitude updates. The system
 * sensor calls onSensorChanged, which passes each reading to onPressureSample. There, two optional
 * SampleInterval gates, one for pressure and one for altitude, decide when the readings gathered
 * so far are averaged and emitted. Pressure goes to the ElevationModel and the pressure listener.
 * Altitude is derived from the averaged pressure and a sea-level reference, then goes to the
 * altitude listener, the model and the TrackCallback. The gates also set the sensor's sampling
 * period, so changing one re-registers an active listener.
 */
package app.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.lang.ref.WeakReference;

import sources.ElevationSourceType;
import listeners.AltitudeListener;
import listeners.PressureListener;
import tracking.ElevationModel;

/**
 * Barometric altitude manager which requests updates from the system sensor services
 * at defined time interval and provides calculated altitudes as callbacks.
 */
public class BarometerManager implements SensorEventListener {
    /**
     * A timestamp of -1 means no reading yet; the first call to onPressureSample replaces it with
     * that reading's time.
     */
    private double lastPressure = -1.0;
    private long lastPressureTime = -1;
    private boolean skipAltitude;
    private SampleInterval pressureGate = null;
    private double lastAltitude = -9998.0;
    private long lastAltitudeTime = -1;
    private SampleInterval altitudeGate = null;
    /**
     * Any value not above zero counts as unset, so altitude falls back to standard atmosphere or
     * is skipped.
     */
    private float seaLevelPressure = -9998;
    /**
     * Counts exclude the reading being processed, hence the +1 when averaging.
     */
    private int pressureSampleCount = 0;
    private double pressureSum = 0.0f;
    private int altitudeSampleCount = 0;
    private double altitudeSum = 0.0f;
    private WeakReference<PressureListener> pressureListener;
    private WeakReference<AltitudeListener> elevationListener;
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private final Context context;
    private boolean registered;
    private ElevationModel elevationModel;
    private TrackCallback callback;

    /**
     * Barometer sensor sampling interval limit by time
     */
    public static class SampleInterval {
        long intervalMs;

        /**
         * Barometer sensor sampling interval limit by time
         */
        public SampleInterval(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        protected boolean isIntervalElapsed(long lastTime, long newTime) {
            long interval = intervalMs;
            // An interval of 0 makes every reading due; any negative interval makes none due.
            // Example: interval 1000 and last 5000 give false at 5999 and true at 6000.
            return interval == 0L || (interval > -1L && newTime - lastTime >= interval);
        }

        /**
         * Interval between samples in milliseconds.
         */
        public long getIntervalMs() {
            return intervalMs;
        }

        boolean isDue(long lastTimestamp, long now) {
            return isIntervalElapsed(lastTimestamp, now);
        }
    }

    /**
     * Creates a new altitude manager and initialises the underlying barometric sensor wrapper.
     */
    public BarometerManager(Context context,
                            ElevationModel hint,
                            TrackCallback callback,
                            AltitudeListener altitudeListener,
                            PressureListener pressureListener,
                            boolean skipNa) {
        this.context = context;
        elevationModel = hint;
        this.callback = callback;
        elevationListener = new WeakReference<>(altitudeListener);
        this.pressureListener = new WeakReference<>(pressureListener);
        skipAltitude = skipNa;
        initSensor();
    }

    /**
     * Derives the sensor sampling period in microseconds from the smaller gate interval, capped at
     * 10 seconds. Example: a pressure gate of 2000 ms and an altitude gate of 500 ms give 500 ms,
     * returned as 500000; with no gates the result is 10000 ms, returned as 10000000.
     */
    private int computeSamplingInterval() {
        long pGate = pressureGate == null ? -1L : pressureGate.getIntervalMs();
        long aGate = altitudeGate == null ? -1L : altitudeGate.getIntervalMs();
        long baseInterval;
        if (pGate < 0 || pGate >= 10_000L) {
            baseInterval = 10_000L;
        } else {
            baseInterval = pGate;
        }
        if (aGate >= 0 && aGate < baseInterval) {
            baseInterval = aGate;
        }
        int delay = (int) (baseInterval * 1_000L);
        return delay < 0 ? SensorManager.SENSOR_DELAY_NORMAL : delay;
    }

    private void initSensor() {
        // With no context the sensor stays null, which turns registerListener, unregisterListener
        // and restartSensor into no-ops.
        if (context == null) {
            return;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            pressureSensor =
                    sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        }

        // Availability is published to the shared barometer state so other code can see whether a
        // pressure sensor exists.
        AppRegistry.getInstance().getBarometerStatus().setSensorAvailable(pressureSensor != null);
    }

    private void restartSensor() {
        // Re-registration runs only while a listener is active, so a new gate's sampling period
        // takes effect. Unregistering resets registered, and registerListener sets it again from
        // the sensor manager's answer; exceptions here are ignored.
        if (registered && isSensorAvailable()) {
            try {
                unregisterListener();
                registerListener();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Quick check for any pressure sensor on the device.
     */
    public boolean isSensorAvailable() {
        return pressureSensor != null;
    }

    public boolean isSensorEnabled() {
        return AppRegistry.getInstance().getBarometerStatus().isEnabled();
    }

    /**
     * Processes a raw pressure sample.
     */
    void onPressureSample(long timestamp, float rawPressure) {
        // The first reading seeds both timestamps, so a gate above zero is not yet due on it and
        // the reading is accumulated.
        if (lastPressureTime == -1) {
            lastPressureTime = timestamp;
        }
        if (lastAltitudeTime == -1) {
            lastAltitudeTime = timestamp;
        }

        // Example with a 1000 ms gate: readings come at 0, 400, 800 and 1200 ms. The first three
        // are summed, and at 1200 all four are averaged and emitted.
        if ((pressureGate != null) && !(pressureGate.isDue(lastPressureTime, timestamp))) {
            pressureSum += rawPressure;
            pressureSampleCount++;
        } else {
            double sum = pressureSum + rawPressure;
            lastPressure = sum / (pressureSampleCount + 1);

            pressureSum = 0.0f;
            pressureSampleCount = 0;

            // The time advances only on emission, so the gate measures from the last emitted
            // average.
            lastPressureTime = timestamp;

            elevationModel.setPressure(lastPressure);

            PressureListener listener = pressureListener.get();
            if (listener != null) {

                listener.onPressureChanged(
                        lastPressure, ElevationSourceType.BAROMETER_LOCAL);
            }
        }

        // The altitude gate keeps its own sum of raw pressures and its own clock, independent of
        // the pressure gate.
        if ((altitudeGate != null) && !(altitudeGate.isDue(lastAltitudeTime, timestamp))) {
            altitudeSum += rawPressure;
            altitudeSampleCount++;
        } else {
            float altitude;
            double sum = altitudeSum + rawPressure;
            float avgAltitude = (float) (sum / (altitudeSampleCount + 1));

            altitudeSum = 0.0f;
            altitudeSampleCount = 0;

            // A positive sea-level pressure gives a calibrated altitude. Otherwise standard
            // atmosphere is used, unless skipAltitude is set, in which case -9998 marks no
            // altitude.
            if (seaLevelPressure > 0) {
                altitude = SensorManager.getAltitude(seaLevelPressure, avgAltitude);
            } else {
                if (skipAltitude) {
                    altitude = -9998.0f;
                } else {
                    altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
                            avgAltitude);
                }

            }


            // Values at or below -100 m, including the -9998 marker, are dropped without advancing
            // the altitude time, though the sum has already been cleared.
            if (altitude > -100.0f) {
                lastAltitudeTime = timestamp;
                lastAltitude = altitude;

                // The boolean tells the listener whether the altitude was computed against a real
                // sea-level reference.
                if (elevationListener.get() != null) {

                    elevationListener.get().onBarometricAltitudeChanged(lastAltitude, (seaLevelPressure > 0));
                }

                elevationModel.setBarometricAltitude(altitude);
                callback.onSample(elevationModel);
            }
        }
    }

    /**
     * Registers the sensor listener if not already active.
     */
    public void registerListener() {
        if (isSensorAvailable()) {
            // registered holds the sensor manager's result, so a refused registration leaves it
            // false and later gate changes will not restart the sensor.
            registered = sensorManager.registerListener(this, pressureSensor, computeSamplingInterval());
        }
    }

    /**
     * Sets the time interval between sensor measurement readings.
     */
    public void setPressureGate(SampleInterval gate) {
        pressureGate = gate;
        restartSensor();
    }

    /**
     * Sets the barometric pressure at sea level used for altitude calculation.
     */
    public void setSeaLevelPressure(float pressure) {
        seaLevelPressure = pressure;
        // Besides local use, the value and its availability are copied into the shared
        // SensorRegistry.
        SensorRegistry.getInstance().setSeaLevelPressureAvailable(true);
        SensorRegistry.getInstance().setSeaLevelPressure(pressure);
    }

    public void setAltitudeGate(SampleInterval gate) {
        altitudeGate = gate;
        restartSensor();
    }

    public void setSkipAltitude(boolean skipIt) {
        skipAltitude = skipIt;
    }

    /**
     * Releases the sensor listener.
     */
    public void unregisterListener() {
        if (isSensorAvailable()) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While the shared barometer state is paused, readings are dropped and do not enter either
        // sum.
        if (AppRegistry.getInstance().getBarometerStatus().isPaused()) {
            return;
        }
        // Wall-clock time, not the event's own timestamp, drives the gates; values[0] is the
        // pressure in hPa.
        onPressureSample(System.currentTimeMillis(), event.values[0]);
    }
}
