package com.dranotia.exalocation.interfaces;

/**
 * Tells listeners when GPS is switched on or off.
 */
public interface OnGpsStateChangedListener {

    /*
        Called when GPS is enabled
     */
    void onGpsEnabled();

    /*
        Called when GPS is disabled
     */
    void onGpsDisabled();
}
