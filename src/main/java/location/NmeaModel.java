/*
 * Holds one position fix: provider, coordinates, hdop, satellite count and altitude, with the fix
 * time set separately after construction.
 */
package location;

public class NmeaModel {

    private String provider;
    private double latitude;
    private double longitude;
    private double hdop;
    private int satNum;
    /**
     * Left at 0 by the constructor and stays 0 until setFixTime is called.
     */
    private long fixTime;
    private float altitude;


    public NmeaModel(String provider, double latitude, double longitude, double hdop, int satNum, float altitude) {
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
        this.hdop = hdop;
        this.satNum = satNum;
        this.altitude = altitude;
    }


    public float getAltitude() {
        return altitude;
    }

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

    public void setFixTime(long fixTime) {
        this.fixTime = fixTime;
    }

    @Override
    public String toString() {
        // provider and satNum have no getters and are exposed only through this text.
        return "NmeaModel:[provider:" + provider + ", lat:" + latitude + ", lon:" + longitude + ", alt: " + altitude + ", hdop:" + hdop + ", satNum:" + satNum + ", fixTime:" + fixTime + "]";
    }
}
