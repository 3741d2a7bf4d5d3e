/*
 * Holds the latest location, altitude readings, pressure, weather, session identity, timing and
 * recorded speeds in one shared instance returned by getInstance. calculateAverageAltitude
 * averages whichever altitude sources are not NO_DATA, and while measuring is on, it also widens
 * the running minimum and maximum. clear resets only the per-session values, so position, source
 * altitudes and session identity survive it. The constructor starts every numeric reading at
 * NO_DATA and both measuring times at 0.
 */
package com.dranotia.exalocation.utils;

import android.util.Log;

import com.dranotia.exalocation.models.SpeedModel;
import com.dranotia.exalocation.models.WeatherConditionsModel;

import java.util.ArrayList;

public class Data {
    private double latitude;
    private double longitude;
    private double gpsAltitude;
    private double networkAltitude;
    private double sensorAltitude;
    private double averageAltitude;
    private double minAltitude;
    private double maxAltitude;
    private String address;
    private double pressure;
    private WeatherConditionsModel weatherConditionsModel;
    private String sessionName;
    private long time;
    private long startMeasuringTime;
    private long stopMeasuringTime;

    /**
     * Marks an absent reading; comparing with != is exact because the fields are assigned this
     * same value.
     */
    public final double NO_DATA = -9999;
    public final double COLLECTING_DATA = -9998;
    private ArrayList<SpeedModel> speedArray;
    private static Data instance;
    private long sessionId;
    private boolean isMeasuring;
    /**
     * Creates the instance lazily on first call and returns that same object afterwards; the
     * public constructor can still build separate instances.
     */
    public static Data getInstance() {
        if(instance==null){
            instance = new Data();
        }
        return instance;
    }

    /**
     * Appends to the list that clear replaces, so speeds added before clear no longer appear in
     * this object.
     */
    public void addSpeed(SpeedModel speedModel){
        speedArray.add(speedModel);
    }
    /**
     * Sums only the sources that are not NO_DATA and divides by their count. For example, GPS
     * 1200, network NO_DATA and sensor 1180 give 2380 / 2 = 1190. With no source present, the
     * previous average is left unchanged.
     */
    public void calculateAverageAltitude(){
        int alti = 0;
        double alt = 0;
        if(gpsAltitude!=NO_DATA){
            Log.d("SkiTracker","Calc gps: "+gpsAltitude);
            alt+=gpsAltitude;
            alti++;
        }
        if(networkAltitude!=NO_DATA){
            Log.d("SkiTracker","Calc network: "+networkAltitude);
            alt+=networkAltitude;
            alti++;
        }
        if(sensorAltitude!=NO_DATA){
            Log.d("SkiTracker","Calc sensor: "+sensorAltitude);
            alt+=sensorAltitude;
            alti++;
        }
        Log.d("SkiTracker","Alt: "+alt+", counter: "+alti);
        if(alti!=0){
            averageAltitude = alt/alti;
            // The minimum and maximum are updated before the clamp below, so they can hold a
            // negative average even while averageAltitude itself is raised to 0.
            if(isMeasuring){
                // NO_DATA marks an empty range, so the first average computed while measuring sets
                // both bounds.
                if(minAltitude==NO_DATA)minAltitude=averageAltitude;
                else if(averageAltitude<minAltitude) minAltitude=averageAltitude;
                if(maxAltitude==NO_DATA)maxAltitude = averageAltitude;
                else if(averageAltitude>maxAltitude)maxAltitude = averageAltitude;
            }
            if(averageAltitude<0)averageAltitude=0;
        }
    }
    /**
     * Resets speeds, times, bounds and address. Latitude, longitude, the source altitudes, the
     * average, pressure, weather, session id and name, and the measuring flag keep their values.
     */
    public void clear(){
        Log.d("SKiTrackerService","Data clear");
        speedArray=new ArrayList<>();
        time = 0;
        startMeasuringTime = 0;
        stopMeasuringTime = 0;
        minAltitude = NO_DATA;
        maxAltitude = NO_DATA;
        address="";
    }
    public String getAddress() {
        return address;
    }

    public double getAverageAltitude() {
        return averageAltitude;
    }

    public double getGpsAltitude() {
        return gpsAltitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public double getNetworkAltitude() {
        return networkAltitude;
    }

    public double getPressure() {
        return pressure;
    }

    public double getSensorAltitude() {
        return sensorAltitude;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public ArrayList<SpeedModel> getSpeedArray() {
        return speedArray;
    }

    public long getStartMeasuringTime() {
        return startMeasuringTime;
    }

    public long getStopMeasuringTime() {
        return stopMeasuringTime;
    }

    public long getTime() {
        return time;
    }

    public WeatherConditionsModel getWeatherConditionsModel() {
        return weatherConditionsModel;
    }

    public boolean isMeasuring() {
        return isMeasuring;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAverageAltitude(double averageAltitude) {
        this.averageAltitude = averageAltitude;
    }

    public void setGpsAltitude(double gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMeasuring(boolean measuring) {
        isMeasuring = measuring;
    }

    public void setNetworkAltitude(double networkAltitude) {
        this.networkAltitude = networkAltitude;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setSensorAltitude(double sensorAltitude) {
        this.sensorAltitude = sensorAltitude;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setStartMeasuringTime(long startMeasuringTime) {
        this.startMeasuringTime = startMeasuringTime;
    }

    public void setStopMeasuringTime(long stopMeasuringTime) {
        this.stopMeasuringTime = stopMeasuringTime;
    }

    public void setTime(long time) {
        this.time = time;
        Log.d("SkiTrackerService","Data setTime: "+time);
    }

    public void setWeatherConditionsModel(WeatherConditionsModel weatherConditionsModel) {
        this.weatherConditionsModel = weatherConditionsModel;
    }

    /**
     * Readings start as NO_DATA so that calculateAverageAltitude skips sources that were never
     * set; pressure, time and the session fields keep Java's defaults.
     */
    public Data() {
        Log.d("SkiTrackerService","Data constructor");
        latitude = NO_DATA;
        longitude = NO_DATA;
        gpsAltitude = NO_DATA;
        networkAltitude = NO_DATA;
        sensorAltitude = NO_DATA;
        averageAltitude = NO_DATA;
        minAltitude = NO_DATA;
        maxAltitude = NO_DATA;
        startMeasuringTime=0;
        stopMeasuringTime=0;
        speedArray=new ArrayList<>();
        address="";
    }
}
