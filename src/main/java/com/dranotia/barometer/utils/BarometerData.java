package com.dranotia.barometer.utils;

/**
 * Shared holder for the latest pressure reading and whether the device has a pressure sensor.
 */
public class BarometerData {
    private static BarometerData barometerData;

    private double pressure;

    private boolean hasSensor;

    public static BarometerData getInstance() {
        // Created lazily on first access; the check is unsynchronized, so first use is expected
        // from a single thread.
        if (barometerData == null)
            barometerData = new BarometerData();
        return barometerData;
    }

    /*
        Correct pressure on certain altitude and certain temperature
     */
    public double correctPressure(double measuredPressure, double altitude, double temperature) {
        // Reduces a measured pressure to sea level using the barometric formula, with altitude in
        // meters and temperature in Celsius (273.16 shifts to Kelvin). At altitude 0 the factor is
        // 1, so the value is unchanged.
        return measuredPressure * Math.pow(1 - ((0.0065 * altitude) / (temperature + (0.0065 * altitude) + 273.16)), -5.257);
    }

    /*
        Get pressure value
     */
    public double getPressure() {
        return pressure;
    }

    /*
        Set pressure value
     */
    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    /*
        Perform check if sensor is available on device
     */
    public boolean hasSensor() {
        return hasSensor;
    }

    /*
        Set data if sensor is available
     */
    public void setHasSensor(boolean hasSensor) {
        this.hasSensor = hasSensor;
    }
}
