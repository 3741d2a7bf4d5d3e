/*
 * Holds position and altitude state but computes nothing. The three readings are stored through
 * setAltitude, setNetworkElevation and setBarometricAltitude and read back as primary, secondary
 * and auxiliary. The average and its lowest and highest values are whatever the caller sets.
 */
package tracking;

/**
 * The current position and the altitudes found for it: the location fix's (primary), the
 * network elevation service's (secondary) and the barometer's (auxiliary), with their weighted
 * average and its lowest and highest value. -9999 marks a value not known yet.
 */
public class ElevationModel {
    private double latitude = -9999;
    private double longitude = -9999;
    /**
     * Starts null rather than at the -9999 marker, so it is checked for null before use.
     */
    private String address;
    private double pressure = -9999;
    private float primaryReading = -9999;
    private float secondaryReading = -9999;
    private float auxiliaryReading = -9999;
    private float average = -9999;
    private float lowestAverage = -9999;
    private float highestAverage = -9999;

    /**
     * True once a position is known.
     */
    public boolean isReady() {
        // Both coordinates must be set. A position at 0, 0 counts as ready, since only the marker
        // value means unknown.
        return latitude != -9999 && longitude != -9999;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    /**
     * The location fix's altitude is read back through getPrimaryReading; the setter and getter
     * names differ.
     */
    public void setAltitude(float altitude) {
        primaryReading = altitude;
    }

    /**
     * The network service's elevation is read back through getSecondaryReading.
     */
    public void setNetworkElevation(float elevation) {
        secondaryReading = elevation;
    }

    /**
     * The barometer's altitude is read back through getAuxiliaryReading.
     */
    public void setBarometricAltitude(float altitude) {
        auxiliaryReading = altitude;
    }

    public float getPrimaryReading() {
        return primaryReading;
    }

    public float getSecondaryReading() {
        return secondaryReading;
    }

    public float getAuxiliaryReading() {
        return auxiliaryReading;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public float getLowestAverage() {
        return lowestAverage;
    }

    public void setLowestAverage(float lowestAverage) {
        this.lowestAverage = lowestAverage;
    }

    public float getHighestAverage() {
        return highestAverage;
    }

    public void setHighestAverage(float highestAverage) {
        this.highestAverage = highestAverage;
    }
}
