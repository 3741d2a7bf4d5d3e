package com.dranotia.exalocation.interfaces;

/*
    Called when GPS is initializing
 */
public interface OnGpsInitializedListener {

    /*
        Called when GPS is initialized
     */
    void onGpsInitialized();

    /*
        Called when GPS fails to initialize
     */
    void onGpsFailedToInitialize();
}
