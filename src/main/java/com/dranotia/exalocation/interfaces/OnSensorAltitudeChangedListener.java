package com.dranotia.exalocation.interfaces;

/**
 * Interface called when altitude is changed
 */
public interface OnSensorAltitudeChangedListener {

    /*
        Called when altitude value is changed
     */
    void onSensorAltitudeChanged(double altitudeValue, boolean useProblem);
}
