/*
 * Lists the signal states that can be reported as a status.
 */
package com.dranotia.barometer.enums;

public enum StatusType {
    CONNECTING,
    WEAK_SIGNAL,
    GOOD_SIGNAL,
    NO_GPS_SIGNAL
}
