/*
 * Enumerates two distance unit systems: metric and imperial.
 */
package app.units.model;

public enum DistanceUnit {
   METRIC,
   IMPERIAL
}
