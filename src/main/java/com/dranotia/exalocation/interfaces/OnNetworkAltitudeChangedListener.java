package com.dranotia.exalocation.interfaces;

/**
 * Reports an altitude worked out from network location rather than from the pressure sensor.
 */
public interface OnNetworkAltitudeChangedListener {

    /*
        Called when altitude value is changed based on wifi networks
     */
    void onNetworkAltitudeChanged(double altitudeValue);
}
