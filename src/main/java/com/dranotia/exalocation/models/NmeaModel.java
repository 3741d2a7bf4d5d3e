/*
 * Holds one position reading (latitude, longitude, HDOP, satellite count and altitude) set in the
 * constructor. Only the fix time can change afterwards, through setFixTime.
 */
package com.dranotia.exalocation.models;

public class NmeaModel
{
    private long fixTime;
    private double latitude;
    private double longitude;
    private double hdop;
    private int numOfSatellites;
    private double altitude;

    public NmeaModel(double latitude, double longitude, double hdop, int numOfSatellites, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hdop = hdop;
        this.numOfSatellites = numOfSatellites;
        this.altitude = altitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Reads 0 until setFixTime is called, because the constructor never sets it.
     */
    public long getFixTime() {
        return fixTime;
    }

    public double getHdop() {
        return hdop;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getNumOfSatellites() {
        return numOfSatellites;
    }

    public void setFixTime(long fixTime) {
        this.fixTime = fixTime;
    }
}
