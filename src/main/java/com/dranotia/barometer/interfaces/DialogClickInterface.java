package com.dranotia.barometer.interfaces;

/**
 * Callback for when a dialog is closed, so the caller can react after it goes away.
 */
public interface DialogClickInterface {
    void onDismiss();
}
