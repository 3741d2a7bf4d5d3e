/*
 * Carries an altitude lookup result with its coordinates and a status code and message; the status
 * is either derived from the altitude or supplied directly.
 */
package location;

public class AltitudeResult {
    private int statusCode;
    private String statusMessage;
    private double altitude;
    private double latitude;
    private double longitude;

    public AltitudeResult(double altitude, double latitude, double longitude) {
        this.statusCode = 0;
        this.statusMessage = "OK";

        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;

        // Values below -9000 mark a missing altitude: for example -9999 yields status 1 instead of
        // 0 and OK.
        if (altitude < -9000) {
            this.statusCode = 1;
            this.statusMessage = "AltitudeNotFoundInDatabase";
        }
    }

    public AltitudeResult(int statusCode, String statusMessage) {
        // Error results keep the -9999 altitude marker; latitude and longitude stay 0.0.
        this.altitude = -9999;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }


    /**
     * Does not recompute the status code or message.
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
