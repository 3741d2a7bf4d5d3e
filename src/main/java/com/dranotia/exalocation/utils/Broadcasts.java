/*
 * Holds three public static string constants, fixed identifiers that other classes can refer to by
 * name instead of repeating the literals.
 */
package com.dranotia.exalocation.utils;

public class Broadcasts {

    public  static final String BROADCAST_SHOW_NO_GPS_DIALOG = "com.dranotia.skitracker.NO_GPS_DIALOG";
    public  static final String BROADCAST_ADJUST_GPS_SETTINGS = "com.dranotia.skitracker.ADJUST_GPS_SETTINGS";
    public  static final String BROADCAST_REQUEST_GPS_PERMISSION = "com.dranotia.skitracker.REQUEST_GPS_PERMISSION";
}
