package com.dranotia.exalocation.interfaces;

/**
 * Reports speed changes from GPS as a float value.
 */
public interface OnGpsSpeedChangedListener {

    /*
        Called when speed value is changed
     */
    void onGpsSpeedChanged(float speed);
}
