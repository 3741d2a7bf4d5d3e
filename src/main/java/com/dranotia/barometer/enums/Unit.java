/*
 * Lists the two measurement systems a unit can be, metric or imperial.
 */
package com.dranotia.barometer.enums;

public enum Unit {
    METRIC,
    IMPERIAL
}
