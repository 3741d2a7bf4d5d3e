/*
 * Holds one location reading's quality figures (accuracy, speed, satellite count, hdop, vdop,
 * altitude) and a mock flag, and implements Android Parcelable so readings can be passed through a
 * Parcel. The public constructor stamps the creation time, and setters fill the other values.
 * writeToParcel and the private Parcel constructor serialize and restore every field, time
 * included, in one fixed order.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationData implements Parcelable {

    /**
     * Used by the Android framework to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in) {
            return new LocationData(in);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };
    /**
     * -9999 serves as the not-set value for each numeric reading until a setter supplies one.
     */
    private float accuracy = -9999;
    private float speed = -9999;
    private int satelliteCount = -9999;
    private float hdop = -9999;
    private float vdop = -9999;
    private float altitude = -9999;
    private boolean mock = false;
    private long time;

    public LocationData() {
        // There is no setter for time, so it stays at creation time unless restored from a Parcel.
        this.time = System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    private LocationData(Parcel in) {
        this.accuracy = in.readFloat();
        this.speed = in.readFloat();
        this.satelliteCount = in.readInt();
        this.hdop = in.readFloat();
        this.vdop = in.readFloat();
        this.time = in.readLong();
        // Any positive int reads as true; writeToParcel writes 1 or 0.
        this.mock = in.readInt() > 0;
        this.altitude = in.readFloat();
    }

    public float getAltitude() {
        return altitude;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public float getHdop() {
        return hdop;
    }

    public float getVdop() {
        return vdop;
    }

    public boolean isMock() {
        return mock;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setHdop(float hdop) {
        this.hdop = hdop;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    public void setVdop(float vdop) {
        this.vdop = vdop;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(accuracy);
        dest.writeFloat(speed);
        dest.writeInt(satelliteCount);
        dest.writeFloat(hdop);
        dest.writeFloat(vdop);
        dest.writeLong(time);
        dest.writeInt(mock ? 1 : 0);
        dest.writeFloat(altitude);
    }
}
