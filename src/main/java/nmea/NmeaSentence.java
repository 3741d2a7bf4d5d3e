/*
 * Holds the latest GNSS fix and satellite state that callers build up through the setters, and
 * turns it into an Android Location. setTimestamp records the session start and zeroes the
 * satellite count when the time changes. setFixTimestamp records the first fix, and getTTFF takes
 * the difference between the two. clear resets the fix fields, the time to first fix and the
 * satellite map, but leaves the tracked-PRN list until clearTrackedSatellites.
 */
package nmea;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Accumulates the current fix and per-satellite data. Satellites are keyed by getPrn(), so adding
 * one with an existing key replaces the old entry.
 */
public class NmeaSentence
{
    // Fix data
    private long timestamp;
    /**
     * Set by the first setTimestamp call after construction or clear. getTTFF measures from it.
     */
    private long startTimestamp;
    private long fixTimestamp;
    /**
     * 0 means no fix yet since construction, clearTTFF or clear.
     */
    private long firstFixTimestamp = 0;
    /**
     * getFixLocation multiplies HDOP by this to get the accuracy. It is 0 until clear or
     * setPrecision runs, and clear sets it to 10.
     */
    private float precision;
    private float HDOP;
    private float PDOP;
    private float VDOP;
    private double latitude;
    private double longitude;
    private double altitude;
    private double height;
    private float speed;
    /**
     * Summed by addNumSatellites, unlike nbsat, which is set directly and goes into the Location
     * extras.
     */
    private int numSatellites;
    private int fixMode;
    private int quality;
    private float angle;
    private String mode;
    private int nbsat;

    // Satellites data
    private HashMap<Integer, GnssSatellite> gnssSatellitesList;
    /**
     * Keeps insertion order and may hold duplicates, because addTrackedSatellites does not check
     * for them.
     */
    private ArrayList<Integer> satellitesPrnListInFix;

    public NmeaSentence() {
        gnssSatellitesList = new HashMap<Integer, GnssSatellite>();
        satellitesPrnListInFix = new ArrayList<Integer>();
    }

    /**
     * Adds rather than replaces, so counts from several sentences with one timestamp build up.
     * setTimestamp zeroes the count when the time changes.
     */
    public void addNumSatellites(int numSatellites) {
        this.numSatellites += numSatellites;
    }

    public void addSatellite(GnssSatellite satellite) {
        gnssSatellitesList.put(satellite.getPrn(), satellite);
    }

    public void addTrackedSatellites(int trackedPrn) {
        satellitesPrnListInFix.add(trackedPrn);
    }

    public void clear() {
        clearTTFF();
        clearSatellitesList();

        timestamp = 0;
        startTimestamp = 0;
        fixTimestamp = 0;
        precision = (float)10;
        PDOP = 0.0f;
        HDOP = 0.0f;
        VDOP = 0.0f;
        latitude = 0.0f;
        longitude = 0.0f;
        altitude = 0.0f;
        height = 0;
        speed = 0.0f;
        angle = 0.0f;
        nbsat = 0;
        numSatellites = 0;
        fixMode = 0;
        quality = 0;
        mode = "N";
    }

    public void clearSatellitesList() {
        gnssSatellitesList.clear();
    }

    /**
     * Removes every satellite whose PRN is not in the given list. For example, the map {3, 7, 12}
     * with the list [7] leaves {7}. The keys are copied first because removing from the map while
     * iterating its key set would throw ConcurrentModificationException.
     */
    public void clearSatellitesList(ArrayList<Integer> listCurrentGNSSSat) {
        ArrayList<Integer> listRemoveSat = new ArrayList<Integer>();
        for(Integer rpnRemove : gnssSatellitesList.keySet())
            listRemoveSat.add(rpnRemove);
        for(Integer rpnRemove : listRemoveSat)
        {
            if(!listCurrentGNSSSat.contains(rpnRemove))
                removeSatellite(rpnRemove);
        }
    }

    public double getAltitude() {
        return altitude;
    }

    public double getBearing() {
        return angle;
    }

    public void clearTTFF() {
        firstFixTimestamp = 0;
    }

    public void clearTrackedSatellites() {
        satellitesPrnListInFix.clear();
    }

    public Location getFixLocation() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);

        // setElapsedRealtimeNanos exists only from API 17, so on older devices the Location does
        // not get this value.
        if(android.os.Build.VERSION.SDK_INT >= 17)
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        // For example, HDOP 1.2 times precision 10 gives an accuracy of 12.
        loc.setAccuracy(HDOP * precision);
        loc.setTime(fixTimestamp);
        loc.setAltitude(altitude);
        Bundle bundle = new Bundle();
        // The satellite count goes under the "satellites" key and comes from nbsat, not
        // numSatellites.
        bundle.putInt("satellites", nbsat);
        loc.setExtras(bundle);
        loc.setBearing(angle);
        loc.setSpeed(speed);

        return loc;
    }

    public int getFixMode() {
        return fixMode;
    }

    public long getFixTimestamp() {
        return fixTimestamp;
    }

    public double getHDOP() {
        return HDOP;
    }

    public double getHeight() {
        return height;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMode() {
        return mode;
    }

    public int getNbSat() {
        return nbsat;
    }

    public int getNumSatellites() {
        return numSatellites;
    }

    public double getPDOP() {
        return PDOP;
    }

    public float getPrecision() {
        return precision;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Looks the satellite up by its PRN key, not by position. The map returns null for an unknown
     * PRN.
     */
    public GnssSatellite getSatellite(int i) {
        return gnssSatellitesList.get(i);
    }

    public Iterator<Map.Entry<Integer, GnssSatellite>> getSatellitesIter() {
        return gnssSatellitesList.entrySet().iterator();
    }

    /**
     * Changes to the returned list do not alter the map. Its order follows the HashMap and is not
     * by PRN.
     */
    public ArrayList<GnssSatellite> getSatellitesList(){
        return new ArrayList<>(gnssSatellitesList.values());
    }

    public float getSpeed() {
        return speed;
    }

    public long getTTFF() {
        // Returns 0 unless both times are set and the first fix is not before the start. For
        // example, start 1000 and first fix 4500 give 3500.
        if (firstFixTimestamp != 0 && startTimestamp != 0 && firstFixTimestamp >= startTimestamp)
            return firstFixTimestamp - startTimestamp;
        else
            return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<Integer> getTrackedSatellites() {
        // Returns the live list, so changes the caller makes show up here.
        return satellitesPrnListInFix;
    }

    public double getVDOP() {
        return VDOP;
    }

    public GnssSatellite removeSatellite(int i) {
        // The int is boxed to an Integer key. The map returns the removed satellite, or null if
        // none had that PRN.
        return gnssSatellitesList.remove(i);
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setBearing(float angle) {
        this.angle = angle;
    }

    public void setFixMode(int fixMode) {
        this.fixMode = fixMode;
    }

    public void setFixTimestamp(long fixTimestamp) {
        // Sets timestamp directly, bypassing setTimestamp, so it neither records startTimestamp
        // nor zeroes numSatellites.
        timestamp = fixTimestamp;
        this.fixTimestamp = fixTimestamp;
        // Only the first call with a nonzero value after a reset fixes the TTFF end point. Later
        // calls leave it unchanged.
        if (firstFixTimestamp == 0)
            firstFixTimestamp = fixTimestamp;
    }

    public void setHDOP(float HDOP) {
        this.HDOP = HDOP;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNbSat(int nbsat) {
        this.nbsat = nbsat;
    }

    public void setNumSatellites(int numSatellites) {
        this.numSatellites = numSatellites;
    }

    public void setPDOP(float PDOP) {
        this.PDOP = PDOP;
    }

    public void setPrecision(float precision) {
        this.precision = precision;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTimestamp(long timestamp) {
        if (startTimestamp == 0)
            startTimestamp = timestamp;
        // Compares with the previous timestamp, so repeated calls with the same time keep the
        // accumulated count.
        if (this.timestamp != timestamp)
            numSatellites = 0; // New time needs new satellite counting
        this.timestamp = timestamp;
    }

    public void setTrackedSatellites(ArrayList<Integer> trackedPrnListInView) {
        // Replaces the previous contents with a copy, so the list passed in is not kept.
        satellitesPrnListInFix.clear();
        for (Integer gnssSatellite : trackedPrnListInView) {
            satellitesPrnListInFix.add(gnssSatellite);
        }
    }

    public void setVDOP(float VDOP) {
        this.VDOP = VDOP;
    }
}
