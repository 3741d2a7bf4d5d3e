/*
 * Reads the device pressure sensor and turns each accepted reading into an altitude for listeners.
 * The constructor looks up the platform sensor. registerSensorUpdates and unregisterSensorUpdates
 * start and stop delivery, and do nothing on devices without one. Until setSeaLevelPressure is
 * called, altitude uses the standard atmosphere; afterwards it uses the stored sea-level pressure.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.dranotia.exalocation.interfaces.OnPressureChangedListener;
import com.dranotia.exalocation.interfaces.OnSensorAltitudeChangedListener;

public class SensorManager implements SensorEventListener{

    private boolean hasSensor;
    private long lastSensorUpdateTime;
    /**
     * Used twice: as the sampling period passed to registerListener, which the platform reads in
     * microseconds, and as the millisecond gap enforced in onSensorChanged.
     */
    private int sensorUpdateInterval;
    private boolean calibrated;
    /**
     * Reference pressure in the unit of the sensor readings; it is used only while calibrated is
     * true.
     */
    private float seaLevelPressure;

    private Context context;
    private android.hardware.SensorManager sensorManager;
    private Sensor pressureSensor;
    private OnSensorAltitudeChangedListener onSensorAltitudeChangedListener;
    private OnPressureChangedListener onPressureChangedListener;

    public SensorManager(Context context, int sensorUpdateInterval, OnSensorAltitudeChangedListener onSensorAltitudeChangedListener, OnPressureChangedListener onPressureChangedListener) {
        this.context = context;
        this.sensorUpdateInterval = sensorUpdateInterval;
        this.onSensorAltitudeChangedListener = onSensorAltitudeChangedListener;
        this.onPressureChangedListener = onPressureChangedListener;

        initSensor();
    }

    private void initSensor(){
        sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no barometer; hasSensor records that
        // and guards the register and unregister calls.
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if(pressureSensor != null){
            hasSensor = true;
        } else {
            hasSensor = false;
        }
    }

    public boolean hasSensor(){
        return hasSensor;
    }

    public boolean isCalibrated(){
        return calibrated;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // Readings closer than sensorUpdateInterval ms to the last accepted one are dropped; the
        // first passes because lastSensorUpdateTime starts at 0.
        if(currentTime - lastSensorUpdateTime >= sensorUpdateInterval){
            lastSensorUpdateTime = currentTime;
            float pressure = event.values[0];
            double altitude;
            // getAltitude(p0, p) is the platform's barometric formula: with the standard 1013.25
            // hPa, a reading of 1013.25 gives 0 m and lower readings give positive heights.
            if(calibrated){
                altitude = (double) android.hardware.SensorManager.getAltitude(seaLevelPressure, pressure);
            } else {
                altitude = android.hardware.SensorManager.getAltitude(android.hardware.SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
            }
            if(onSensorAltitudeChangedListener != null){
                // The calibrated flag tells listeners which reference pressure the altitude used.
                onSensorAltitudeChangedListener.onSensorAltitudeChanged(altitude, calibrated);
            }
            if(onPressureChangedListener != null){
                onPressureChangedListener.onPressureChanged(pressure);
            }
        }
    }

    public void registerSensorUpdates(){
        if(this.hasSensor){
            sensorManager.registerListener(this, pressureSensor, sensorUpdateInterval);
        }
    }

    /**
     * Called from NetworkManager's station task; calibrated is never cleared in this class, so
     * every later reading uses this reference.
     */
    public void setSeaLevelPressure(float value){
        seaLevelPressure = value;
        calibrated = true;
    }

    public void unregisterSensorUpdates(){
        if(hasSensor){
            sensorManager.unregisterListener(this);
        }
    }
}
