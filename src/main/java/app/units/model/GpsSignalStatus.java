/*
 * Enumerates four GPS signal states, from connecting to no signal.
 */
package app.units.model;

public enum GpsSignalStatus {
   CONNECTING,
   WEAK_SIGNAL,
   GOOD_SIGNAL,
   NO_GPS_SIGNAL
}
